/*
 * Hands React Native the list of native modules the app exposes to JavaScript; it provides no
 * custom views.
 */
package ch.makeorder.mini;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers all native modules for this application.
 */
public class NativePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances, and BuiltInPrinterModule starts binding its
        // printer service in its constructor, so that binding begins here.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BuiltInPrinterModule(reactContext));
        modules.add(new USBPrinterModule(reactContext));
        modules.add(new NetworkPrinterModule(reactContext));
        modules.add(new BluetoothPrinterModule(reactContext));
        modules.add(new SoundModule(reactContext));
        modules.add(new PagerServiceModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components are provided.
        return Collections.emptyList();
    }
}
