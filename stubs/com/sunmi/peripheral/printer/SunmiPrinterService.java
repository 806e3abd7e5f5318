// Replacement for Sunmi's printer library (not served here): what BuiltInPrinterModule calls.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * The printer service of the device. Every call crosses to the service, so each may throw
 * RemoteException.
 */
public interface SunmiPrinterService {
    void printerInit(InnerResultCallback callback) throws RemoteException;

    int updatePrinterState() throws RemoteException;

    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    /**
     * Sets one style key (for example 1002, bold) to a value: 1 on, 2 off.
     */
    void setPrinterStyle(int key, int value) throws RemoteException;

    void printText(String text, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) throws RemoteException;

    void cutPaper(InnerResultCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException;
}
