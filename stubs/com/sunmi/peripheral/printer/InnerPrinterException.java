// Replacement for Sunmi's printer library (not served here): what BuiltInPrinterModule calls.
package com.sunmi.peripheral.printer;

/**
 * Binding to the printer service could not be started.
 */
public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
