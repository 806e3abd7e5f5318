// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

/**
 * Settles the JavaScript promise of a native call.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
