// Stand-in for the built-in printer of a Sunmi device (a device, not rebuilt): it writes into a
// transcript what it is asked to do, reports the state its user sets and can drop its connections.
package com.sunmi.peripheral.printer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StandInPrinter implements SunmiPrinterService {
    /**
     * The device's printer; null on a device without one, where bindService connects nothing.
     */
    public static StandInPrinter plugged;

    /**
     * One line a call; line feeds inside printed text are written as \n.
     */
    public final List<String> transcript = new ArrayList<>();
    /**
     * What updatePrinterState reports; 1 is ready.
     */
    public int state = 1;
    final Set<InnerPrinterCallback> connections = new LinkedHashSet<>();

    /**
     * Drops every service connection, as when the printer service stops, so that
     * onDisconnected runs.
     */
    public void dropConnections() {
        List<InnerPrinterCallback> dropped = new ArrayList<>(connections);
        connections.clear();
        for (InnerPrinterCallback callback : dropped) callback.onDisconnected();
    }

    @Override
    public void printerInit(InnerResultCallback callback) {
        transcript.add("init");
    }

    @Override
    public int updatePrinterState() {
        return state;
    }

    @Override
    public void setAlignment(int alignment, InnerResultCallback callback) {
        transcript.add("align " + alignment);
    }

    @Override
    public void setPrinterStyle(int key, int value) {
        transcript.add("style " + key + "=" + value);
    }

    @Override
    public void printText(String text, InnerResultCallback callback) {
        transcript.add("text " + text.replace("\n", "\\n"));
    }

    @Override
    public void lineWrap(int lines, InnerResultCallback callback) {
        transcript.add("feed " + lines);
    }

    @Override
    public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
        transcript.add("qr " + data + " size " + moduleSize + " level " + errorLevel);
    }

    @Override
    public void cutPaper(InnerResultCallback callback) {
        transcript.add("cut");
    }

    @Override
    public void sendRAWData(byte[] data, InnerResultCallback callback) {
        StringBuilder hex = new StringBuilder("raw");
        for (byte b : data) hex.append(String.format(" %02x", b));
        transcript.add(hex.toString());
    }
}
