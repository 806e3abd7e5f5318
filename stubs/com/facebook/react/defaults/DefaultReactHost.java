// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactPackage;

import java.util.List;

public class DefaultReactHost {
    /**
     * Builds the host from the given packages. React Native must be loaded first.
     */
    public static ReactHost getDefaultReactHost(Context context, List<ReactPackage> packages) {
        if (!ReactNativeApplicationEntryPoint.isLoaded()) {
            throw new IllegalStateException("React Native is not loaded: call loadReactNative in onCreate");
        }
        return new ReactHost(context, packages);
    }
}
