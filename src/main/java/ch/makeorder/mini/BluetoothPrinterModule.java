/*
 * Lists the phone's paired Bluetooth devices and keeps a single serial socket to one of them,
 * through which raw print bytes are written. connect tears down any earlier socket before opening
 * a new one on a background thread. The output stream it obtains is the shared state that
 * printRawData checks and writes to, and that disconnect closes and clears. Calls therefore run
 * connect first, then any number of prints, then disconnect.
 */
package ch.makeorder.mini;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth Thermal Printer
 * Connects via Bluetooth SPP (Serial Port Profile) to paired printers.
 */
public class BluetoothPrinterModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BluetoothPrinter";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Both fields are null while nothing is connected; printRawData treats a null outputStream as
     * "no printer connected".
     */
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BluetoothPrinterModule";
    }

    @ReactMethod
    public void getPairedDevices(Promise promise) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth resolves an empty list instead of failing.
            if (adapter == null) {
                promise.resolve(Arguments.createArray());
                return;
            }

            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            WritableArray result = Arguments.createArray();
            for (BluetoothDevice device : devices) {
                WritableMap map = Arguments.createMap();
                String name = device.getName();
                // Devices that report no name still get an entry with a fixed placeholder, so
                // every bonded device appears in the list.
                map.putString("name", name != null ? name : "Unbekannt");
                map.putString("address", device.getAddress());
                result.pushMap(map);
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("BT_ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void connect(String address, Promise promise) {
        // The work runs on its own thread because socket.connect blocks until the link is up or
        // fails.
        new Thread(() -> {
            // Two connects in a row take turns, so neither overwrites the other's socket.
            synchronized (this) {
                try {
                    // Closing the previous connection first keeps at most one printer link open;
                    // if the connect below fails, outputStream stays null and later prints are
                    // rejected.
                    disconnect();
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // With no adapter this line throws, which lands in the catch and rejects the
                    // promise.
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    outputStream = socket.getOutputStream();
                    Log.i(TAG, "Connected to " + device.getName());
                    promise.resolve(true);
                } catch (Exception e) {
                    Log.e(TAG, "Connect failed: " + e.getMessage());
                    promise.reject("BT_ERROR", "Verbindung fehlgeschlagen: " + e.getMessage());
                }
            }
        }).start();
    }

    @ReactMethod
    public void printRawData(String base64Data, Promise promise) {
        // The check runs on the calling thread, so a missing connection is rejected at once,
        // before any thread starts.
        if (outputStream == null) {
            promise.reject("BT_ERROR", "Kein Bluetooth-Drucker verbunden");
            return;
        }

        new Thread(() -> {
            try {
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
                outputStream.write(data);
                outputStream.flush();
                promise.resolve(true);
            } catch (Exception e) {
                promise.reject("BT_ERROR", "Druckfehler: " + e.getMessage());
            }
        }).start();
    }

    @ReactMethod
    public void disconnect(Promise promise) {
        // Resolves true even when nothing was connected.
        disconnect();
        promise.resolve(true);
    }

    private void disconnect() {
        try {
            // The stream is closed before the socket, and each close swallows its own error so
            // that one failure cannot stop the other close or the reset below.
            if (outputStream != null) outputStream.close();
        } catch (Exception e) { /* ignore */ }
        try {
            if (socket != null) socket.close();
        } catch (Exception e) { /* ignore */ }
        outputStream = null;
        socket = null;
    }
}
