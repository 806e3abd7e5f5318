package ch.makeorder.mini;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Starts and stops PagerService, which keeps the app running in the background while the pager
 * is on.
 */
public class PagerServiceModule extends ReactContextBaseJavaModule {
    public PagerServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PagerServiceModule";
    }

    @ReactMethod
    public void start(Promise promise) {
        try {
            getReactApplicationContext().startForegroundService(serviceIntent());
            promise.resolve(true);
        } catch (Exception e) {
            // Android refuses a foreground service started while the app is in the background.
            promise.reject("PAGER_ERROR", "Pager-Dienst konnte nicht gestartet werden: " + e.getMessage());
        }
    }

    @ReactMethod
    public void stop(Promise promise) {
        getReactApplicationContext().stopService(serviceIntent());
        promise.resolve(true);
    }

    private Intent serviceIntent() {
        return new Intent(getReactApplicationContext(), PagerService.class);
    }
}
