// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react.uimanager;

/**
 * Manages a native view type; this app registers none.
 */
public abstract class ViewManager {
}
