// Replacement for Sunmi's printer library (not served here): what BuiltInPrinterModule calls.
package com.sunmi.peripheral.printer;

/**
 * Told when the printer service connects and when it drops. Both arrive on the main looper.
 */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
