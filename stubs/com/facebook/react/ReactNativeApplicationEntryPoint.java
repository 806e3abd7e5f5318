// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react;

import android.content.Context;

/**
 * Loads React Native when the application starts.
 */
public class ReactNativeApplicationEntryPoint {
    private static boolean loaded = false;

    /**
     * There is no native code to load here; this only marks React Native as loaded.
     */
    public static void loadReactNative(Context context) {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
