// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the native modules that JavaScript calls. Every package's modules are created once, with
 * one ReactApplicationContext over the application context.
 */
public class ReactHost {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public ReactHost(Context context, List<ReactPackage> packages) {
        ReactApplicationContext reactContext = new ReactApplicationContext(context.getApplicationContext());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    /**
     * The registered modules by name, in registration order.
     */
    public Map<String, NativeModule> getNativeModules() {
        return Collections.unmodifiableMap(modules);
    }
}
