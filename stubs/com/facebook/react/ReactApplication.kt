// Stand-in for React Native (native code, not served here): only the members this app uses.
package com.facebook.react

/**
 * An Application that gives React Native its host.
 */
interface ReactApplication {
    val reactHost: ReactHost
}
