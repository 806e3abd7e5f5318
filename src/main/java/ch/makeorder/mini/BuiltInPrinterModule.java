/*
 * Binds to the device's built-in printer service and turns ESC/POS byte streams from JavaScript
 * into calls on that service. The callback fills printerService and connected when the binding
 * comes up, and clears them on loss before scheduling a rebind. Each public method that calls the
 * service checks both fields first. printRawData walks the bytes once, buffering plain text and
 * flushing it before each command, so that a style change applies only to text that follows it. QR
 * size, level and data come in separate commands, so they are held in local variables until a
 * print sub-command uses them.
 */
package ch.makeorder.mini;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * Sunmi Built-in Thermal Printer Module
 * Uses SunmiPrinterService for native print APIs (cut, alignment, text styles, QR codes).
 */
public class BuiltInPrinterModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BuiltInPrinter";

    private SunmiPrinterService printerService;
    private boolean connected = false;
    /**
     * Becomes "sunmi" on the first connection and returns to "unknown" only in reconnect, not on
     * disconnect.
     */
    private String deviceType = "unknown";

    private final InnerPrinterCallback callback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            printerService = service;
            connected = true;
            deviceType = "sunmi";
            Log.i(TAG, "Sunmi printer service connected");
        }

        @Override
        protected void onDisconnected() {
            printerService = null;
            connected = false;
            Log.w(TAG, "Sunmi printer service disconnected, attempting rebind");
            // Retry binding after 3 s
            new Handler(Looper.getMainLooper()).postDelayed(() -> bindPrinter(), 3000);
        }
    };

    public BuiltInPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Binding starts as soon as the module is built, but the connection arrives later through
        // the callback, so early calls may still see NOT_FOUND.
        bindPrinter();
    }

    @Override
    public String getName() {
        return "BuiltInPrinterModule";
    }

    /**
     * Bind failures are only logged; the module then stays disconnected until a later bindPrinter
     * call succeeds.
     */
    private void bindPrinter() {
        try {
            InnerPrinterManager.getInstance().bindService(getReactApplicationContext(), callback);
        } catch (InnerPrinterException e) {
            Log.w(TAG, "bindService failed: " + e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "bindService unexpected: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getDeviceType(Promise promise) {
        promise.resolve(deviceType);
    }

    @ReactMethod
    public void getPrinterStatus(Promise promise) {
        // A missing service yields the NOT_FOUND string rather than a rejection.
        if (!connected || printerService == null) {
            promise.resolve("NOT_FOUND");
            return;
        }
        try {
            int state = printerService.updatePrinterState();
            // Several raw codes collapse onto one status; for example 0, 1 and 8 all give READY,
            // and any code not listed gives UNKNOWN.
            switch (state) {
                case 0: case 1: case 8: promise.resolve("READY"); break;
                case 2:        promise.resolve("PREPARING"); break;
                case 3: case 9: promise.resolve("ABNORMAL"); break;
                case 4:        promise.resolve("PAPER_NOT_FOUND"); break;
                case 5:        promise.resolve("OVERHEATED"); break;
                case 6:        promise.resolve("COVER_OPEN"); break;
                case 7:        promise.resolve("PAPER_CUT"); break;
                case 505:      promise.resolve("NOT_FOUND"); break;
                default:       promise.resolve("UNKNOWN"); break;
            }
        } catch (RemoteException e) {
            // A remote failure is also reported as a status string; only RemoteException is caught
            // here.
            promise.resolve("ERROR");
        }
    }

    @ReactMethod
    public void printRawData(String base64Data, Promise promise) {
        if (!connected || printerService == null) {
            // Attempt reconnect; the caller will get a rejection for now and can retry
            bindPrinter();
            promise.reject("PRINT_ERROR", "Kein integrierter Drucker gefunden");
            return;
        }
        try {
            byte[] raw = Base64.decode(base64Data, Base64.DEFAULT);
            // Runs on the calling thread; if an exception occurs part-way, the commands already
            // sent stay sent, and the promise is rejected.
            executeEscPos(raw);
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "printRawData failed: " + e.getMessage());
            promise.reject("PRINT_ERROR", "Druckfehler: " + e.getMessage());
        }
    }

    @ReactMethod
    public void cutPaper(Promise promise) {
        if (!connected || printerService == null) {
            promise.reject("PRINT_ERROR", "Kein Drucker verbunden");
            return;
        }
        try {
            // Any exception from the SDK cut, not only a remote one, triggers the raw fallback
            // below.
            printerService.cutPaper(null);
            promise.resolve(true);
        } catch (Exception e) {
            // Fallback: raw ESC/POS partial cut
            try {
                printerService.sendRAWData(new byte[]{0x1D, 0x56, 0x01}, null);
                promise.resolve(true);
            } catch (RemoteException e2) {
                promise.reject("PRINT_ERROR", e2.getMessage());
            }
        }
    }

    @ReactMethod
    public void reconnect(Promise promise) {
        try {
            InnerPrinterManager.getInstance().unBindService(getReactApplicationContext(), callback);
        } catch (Exception e) { /* ignore */ }
        deviceType = "unknown";
        connected = false;
        printerService = null;
        bindPrinter();
        // The 3 s wait gives the callback time to fire; the promise resolves "sunmi" if the
        // service connected by then and "unknown" otherwise, and is never rejected.
        new Handler(Looper.getMainLooper()).postDelayed(() -> promise.resolve(deviceType), 3000);
    }

    /**
     * Parses ESC/POS bytes and re-issues them through the Sunmi SDK.
     *
     * Handles ESC @, ESC a, ESC E, ESC !, ESC t, ESC B, ESC d, GS V and
     * GS ( k (QR code); CP858 umlauts are mapped to their characters.
     */
    private void executeEscPos(byte[] data) throws RemoteException {
        // The buffer collects text between commands; i is the read position, and each branch must
        // advance it past every byte it consumes.
        StringBuilder textBuffer = new StringBuilder(256);
        int i = 0;
        int len = data.length;

        // QR code state collected from GS ( k commands
        int qrModulePx = 6;
        // Holds the level byte as sent, for example '1'; it is converted to a number by
        // subtracting '0' only when the code is printed.
        int qrEcc = '1';
        String pendingQR = null;

        while (i < len) {
            int b = data[i] & 0xFF;

            // An ESC that is the very last byte fails the length test and falls through to the
            // final branch, where it is dropped.
            if (b == 0x1B && i + 1 < len) {
                // Flushing first makes the buffered text print with the style that was active when
                // it was read.
                flushText(textBuffer);
                int cmd = data[i + 1] & 0xFF;
                switch (cmd) {
                    case 0x40: // ESC @ — Init
                        printerService.printerInit(null);
                        i += 2;
                        break;
                    case 0x61: // ESC a n — Alignment
                        i += 2;
                        // A command cut off at the end of the data still moves i past the end,
                        // which ends the loop.
                        if (i < len) printerService.setAlignment(data[i] & 0xFF, null);
                        i++;
                        break;
                    case 0x45: // ESC E n — Bold on/off
                        i += 2;
                        if (i < len)
                            printerService.setPrinterStyle(
                                    1002, // bold
                                    (data[i] & 0xFF) != 0 ? 1 : 2);
                        i++;
                        break;
                    case 0x21: { // ESC ! n — Print mode
                        i += 2;
                        if (i < len) {
                            int mode = data[i] & 0xFF;
                            // Example: n = 0x30 sets both bits, so height and width are doubled; n
                            // = 0x08 sets neither, and both styles return to normal.
                            boolean dh = (mode & 0x10) != 0;
                            boolean dw = (mode & 0x20) != 0;
                            printerService.setPrinterStyle(
                                    1001, // double height
                                    dh ? 1 : 2); // 1=double, 2=normal
                            printerService.setPrinterStyle(
                                    1000, // double width
                                    dw ? 1 : 2);
                        }
                        i++;
                        break;
                    }
                    case 0x74: // ESC t n — Code page
                        // The code page byte is skipped because non-ASCII bytes are mapped to
                        // characters further down instead.
                        i += 2;
                        if (i < len) i++;
                        break;
                    case 0x42: // ESC B n t — Beep
                        i += 2;
                        if (i < len) i++;
                        if (i < len) i++;
                        break;
                    case 0x64: // ESC d n — Feed n lines
                        i += 2;
                        if (i < len) {
                            int feedLines = data[i] & 0xFF;
                            // A count of 0 feeds nothing.
                            if (feedLines > 0) printerService.lineWrap(feedLines, null);
                            i++;
                        }
                        break;
                    default:
                        // Unknown ESC commands skip only the ESC and command bytes; any parameter
                        // bytes that follow are then read as ordinary data.
                        i += 2;
                        break;
                }
            } else if (b == 0x1D && i + 1 < len) {
                flushText(textBuffer);
                int cmd = data[i + 1] & 0xFF;
                if (cmd == 0x56) {
                    // GS V m — cut; skips the mode byte, and the feed byte n of modes 65 and 66
                    i += 2;
                    // Example: 1D 56 42 03 consumes four bytes and 1D 56 01 consumes three; the
                    // cut is sent even if the mode byte is missing.
                    if (i < len) i += (data[i] == 0x41 || data[i] == 0x42) ? 2 : 1;
                    printerService.cutPaper(null);
                } else if (cmd == 0x28) {
                    // GS ( k pL pH cn fn [parameters...]
                    if (i + 5 >= len) break;
                    int function = data[i + 2] & 0xFF;
                    int pL = data[i + 3] & 0xFF;
                    int pH = data[i + 4] & 0xFF;
                    // pL is the low byte: pL = 5 and pH = 0 give a length of 5, so the block ends
                    // at i + 10.
                    int blockLen = pL | (pH << 8);
                    int end = i + 5 + blockLen;

                    if (function == 0x6B && blockLen >= 1 && end <= len) {
                        int fn = data[i + 5] & 0xFF;
                        int cn = data[i + 6] & 0xFF;
                        int paramLen = blockLen - 2;
                        int baseOff = i + 7;

                        // Only blocks whose first byte after pH is 0x31 are acted on; any other
                        // block is skipped whole by the jump to end.
                        if (fn == 0x31) {
                            // fn=0x31 encompasses all QR Code sub-commands
                            if (cn == 0x43 && paramLen >= 1) {
                                qrModulePx = data[baseOff] & 0xFF;
                            } else if (cn == 0x45 && paramLen >= 1) {
                                qrEcc = data[baseOff] & 0xFF;
                            } else if (cn == 0x50 && paramLen >= 1) {
                                // The store block holds 0x31, the sub-command and one extra byte
                                // before the text, hence the offset of 1 and the minus 3; for
                                // "AB", blockLen is 5 and dataLen is 2.
                                int dataLen = blockLen - 3;
                                pendingQR = new String(data, baseOff + 1, dataLen);
                            } else if (cn == 0x51 && pendingQR != null) {
                                // Example: level byte '1' (0x31) gives 1; a byte below '0' is
                                // clamped to 0.
                                int ecc = Math.max(0, qrEcc - 0x30);
                                try {
                                    printerService.printQRCode(pendingQR, qrModulePx, ecc, null);
                                } catch (RemoteException e) {
                                    Log.w(TAG, "printQRCode failed: " + e.getMessage());
                                    // Rethrowing aborts the rest of the data and makes
                                    // printRawData reject.
                                    throw e;
                                }
                                // Cleared after printing, so a second print command without newly
                                // stored data prints nothing.
                                pendingQR = null;
                            }
                        }
                    }
                    // Jumping to end skips the whole block, whatever it contained; if end lies
                    // past the data, the loop simply stops.
                    i = end;
                } else {
                    i += 2;
                }
            } else if (b == 0x0A) {
                textBuffer.append('\n');
                i++;
            } else if (b == 0x0D) {
                // CR is dropped, so a CR LF pair yields a single newline.
                i++; // skip CR
            } else if (b >= 0x20 && b <= 0x7E) {
                textBuffer.append((char) b);
                i++;
            } else {
                switch (b) {
                    case 0x84: textBuffer.append('ä'); break; // CP858 ä
                    case 0x94: textBuffer.append('ö'); break; // CP858 ö
                    case 0x81: textBuffer.append('ü'); break; // CP858 ü
                    case 0x8E: textBuffer.append('Ä'); break; // CP858 Ä
                    case 0x99: textBuffer.append('Ö'); break; // CP858 Ö
                    case 0x9A: textBuffer.append('Ü'); break; // CP858 Ü
                    case 0xE1: textBuffer.append('ß'); break; // CP858 ß
                    // Any other byte outside printable ASCII, including other control codes, is
                    // discarded.
                    default:   break;
                }
                i++;
            }
        }
        flushText(textBuffer);
    }

    private void flushText(StringBuilder buf) throws RemoteException {
        // An empty buffer makes no service call, so back-to-back commands do not send empty text.
        if (buf.length() == 0) return;
        printerService.printText(buf.toString(), null);
        buf.setLength(0);
    }
}
