// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

/**
 * Creates the values that native modules hand to JavaScript.
 */
public class Arguments {
    public static WritableArray createArray() {
        return new WritableArray();
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
