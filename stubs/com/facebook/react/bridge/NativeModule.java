// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

/**
 * A module that JavaScript calls by its name.
 */
public interface NativeModule {
    String getName();
}
