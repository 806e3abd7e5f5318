/*
 * Sends a base64 payload of raw printer bytes from a JavaScript call to an attached USB printer.
 * printRawData decodes the data on a new thread, walks the attached devices and their interfaces,
 * and uses the first interface of the printer class on which bulkOut finds a host-to-device bulk
 * endpoint. Without permission it asks Android and rejects at once; with permission it opens the
 * device, claims the interface, writes the data in chunks and resolves. The connection it opened
 * is closed in the finally block on every path.
 */
package ch.makeorder.mini;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;

/**
 * USB Thermal Printer Module
 * Sends raw ESC/POS data to the first attached USB printer over its bulk OUT endpoint.
 */
public class USBPrinterModule extends ReactContextBaseJavaModule {
    private static final String TAG = "USBPrinter";
    /**
     * The permission intent carries this action and is limited to the app's own package by
     * setPackage.
     */
    private static final String ACTION_USB_PERMISSION = "ch.makeorder.mini.USB_PERMISSION";
    /**
     * Applies to each bulkTransfer call, so a payload of several chunks can block this thread for
     * several multiples of it.
     */
    private static final int TIMEOUT_MS = 5000;
    // Older devices take at most 16 KB in one bulk transfer.
    private static final int CHUNK = 16384;

    public USBPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "USBPrinterModule";
    }

    @ReactMethod
    public void printRawData(String base64Data, Promise promise) {
        // Runs off the calling thread because bulk transfers block; the promise is settled from
        // this worker thread.
        new Thread(() -> {
            // Declared outside the try so the finally block can close it after success, rejection
            // or an exception.
            UsbDeviceConnection connection = null;
            try {
                // android.util.Base64 throws IllegalArgumentException on malformed input, which
                // the catch turns into a USB_ERROR rejection before any device is touched.
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
                Context context = getReactApplicationContext();
                UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // The first printer-class interface with a bulk OUT endpoint ends the search,
                // whether it then prints, lacks permission or fails.
                for (UsbDevice device : manager.getDeviceList().values()) {
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        UsbInterface usbInterface = device.getInterface(i);
                        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) continue;
                        UsbEndpoint endpoint = bulkOut(usbInterface);
                        if (endpoint == null) continue;
                        // Permission is checked only after a usable interface is found, so devices
                        // of other classes never cause a request.
                        if (!manager.hasPermission(device)) {
                            // Android asks the user; the caller retries once it was allowed.
                            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                            manager.requestPermission(device,
                                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                            promise.reject("USB_ERROR", "Keine Berechtigung für den USB-Drucker");
                            return;
                        }
                        connection = manager.openDevice(device);
                        // claimInterface with force true detaches a kernel driver bound to the
                        // interface; a null connection or a failed claim ends in the catch with
                        // this message.
                        if (connection == null || !connection.claimInterface(usbInterface, true)) {
                            throw new IOException("Gerät kann nicht geöffnet werden");
                        }
                        // Example: 40000 bytes go out as 16384, 16384 and 7232 when each transfer
                        // sends all it is given; a shorter count only moves offset by that much.
                        // Empty data skips the loop and still resolves true.
                        for (int offset = 0; offset < data.length; ) {
                            int sent = connection.bulkTransfer(endpoint, data, offset,
                                    Math.min(CHUNK, data.length - offset), TIMEOUT_MS);
                            // A negative count means the transfer failed; zero is treated as
                            // failure too, so the loop cannot repeat forever without progress.
                            if (sent <= 0) throw new IOException("Übertragung fehlgeschlagen");
                            offset += sent;
                        }
                        Log.i(TAG, "Print sent to " + device.getDeviceName() + " (" + data.length + " bytes)");
                        promise.resolve(true);
                        return;
                    }
                }
                // Reached when no attached device, or none with a printer interface having a bulk
                // OUT endpoint, was found.
                promise.reject("USB_ERROR", "Kein USB-Drucker gefunden");
            } catch (Exception e) {
                Log.e(TAG, "Print failed: " + e.getMessage());
                promise.reject("USB_ERROR", "USB-Druckfehler: " + e.getMessage());
            } finally {
                if (connection != null) connection.close();
            }
        }).start();
    }

    /**
     * Returns the interface's bulk endpoint from host to device, or null when it has none.
     */
    private static UsbEndpoint bulkOut(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // Endpoints of other transfer types, and bulk IN endpoints, are skipped; with an IN
            // endpoint listed before an OUT one, the second is returned.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }
}
