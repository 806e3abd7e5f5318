// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * A JavaScript array built on the native side.
 */
public class WritableArray extends ArrayList<WritableMap> {
    public void pushMap(WritableMap map) {
        add(map);
    }
}
