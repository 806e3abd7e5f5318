// Replacement for Sunmi's printer library (not served here): what BuiltInPrinterModule calls.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Binds the app to the device's printer service.
 */
public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the device's printer service to the callback on the main looper, as a service
     * connection arrives. On a device without that printer nothing connects and false is returned.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null) throw new InnerPrinterException("context is null");
        StandInPrinter printer = StandInPrinter.plugged;
        if (printer == null) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            printer.connections.add(callback);
            callback.onConnected(printer);
        });
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) {
        if (StandInPrinter.plugged != null) StandInPrinter.plugged.connections.remove(callback);
    }
}
