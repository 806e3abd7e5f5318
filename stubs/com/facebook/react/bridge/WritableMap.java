// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/**
 * A JavaScript object built on the native side.
 */
public class WritableMap extends LinkedHashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }
}
