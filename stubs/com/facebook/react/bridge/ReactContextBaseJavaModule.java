// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

/**
 * Base of the native modules: keeps the context the host created them with.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
