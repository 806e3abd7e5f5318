// Replacement for Sunmi's printer library (not served here): what BuiltInPrinterModule calls.
package com.sunmi.peripheral.printer;

/**
 * Receives the result of a print call; the app passes none.
 */
public interface InnerResultCallback {
}
