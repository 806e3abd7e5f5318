/*
 * Supplies the app's React Native host, built from the PackageList packages plus NativePackage,
 * and loads React Native when the application process starts.
 */
package ch.makeorder.mini

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultReactHost

class MainApplication : Application(), ReactApplication {
    /**
     * Lazy, so the host is built once, on first access, when applicationContext is already set.
     */
    override val reactHost: ReactHost by lazy {
        DefaultReactHost.getDefaultReactHost(
            applicationContext,
            PackageList(this).packages.apply {
                add(NativePackage())
            },
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate() so the Application is fully initialized first.
        ReactNativeApplicationEntryPoint.loadReactNative(this)
    }
}
