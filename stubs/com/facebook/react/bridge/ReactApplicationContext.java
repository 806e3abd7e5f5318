// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context that the host hands to every native module.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}
