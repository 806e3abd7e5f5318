/*
 * Prints to network printers by opening a TCP connection for each job, writing the decoded bytes
 * and closing it again, so no connection state is kept between calls. scanNetwork finds the
 * device's private IPv4 address and probes, in parallel on one port, every host sharing its first
 * three octets. It reports those that accept a connection. testConnection checks a single address
 * the same way. Each method runs on its own thread and answers through its promise.
 */
package ch.makeorder.mini;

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
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Network (WLAN) Thermal Printer Module
 * Sends raw ESC/POS data over TCP socket (RAW printing, usually on port 9100).
 * Includes device discovery via parallel port scanning.
 */
public class NetworkPrinterModule extends ReactContextBaseJavaModule {
    private static final String TAG = "NetworkPrinter";

    public NetworkPrinterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NetworkPrinterModule";
    }

    /**
     * Send raw data directly to a network printer via TCP socket.
     * @param ip Printer IP address
     * @param port Printer port (usually 9100 for RAW)
     * @param base64Data ESC/POS data encoded as base64
     */
    @ReactMethod
    public void printRawData(String ip, int port, String base64Data, Promise promise) {
        // A fresh thread per job keeps the blocking connect and write off the calling thread.
        new Thread(() -> {
            Socket socket = null;
            try {
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
                socket = new Socket();
                // The connect gives up after 5000 ms, and the failure rejects the promise.
                socket.connect(new InetSocketAddress(ip, port), 5000);
                socket.setSoTimeout(5000);
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                Log.i(TAG, "Print sent to " + ip + ":" + port + " (" + data.length + " bytes)");
                // Resolving means only that the bytes were handed to the socket, not that the
                // printer printed them.
                promise.resolve(true);
            } catch (Exception e) {
                Log.e(TAG, "Print failed: " + e.getMessage());
                promise.reject("NET_ERROR", "Netzwerk-Druckfehler: " + e.getMessage());
            } finally {
                // The socket is closed whether printing succeeded or not, so each job uses exactly
                // one connection.
                if (socket != null) {
                    try { socket.close(); } catch (Exception e) { /* ignore */ }
                }
            }
        }).start();
    }

    @ReactMethod
    public void scanNetwork(int port, Promise promise) {
        // A port of 0 or below falls back to 9100.
        final int resolvedPort = port > 0 ? port : 9100;
        new Thread(() -> {
            WritableArray results = Arguments.createArray();
            ExecutorService executor = null;
            try {
                String localIp = getLocalIpAddress();
                // With no private IPv4 address, the scan resolves an empty result rather than an
                // error.
                if (localIp == null || localIp.lastIndexOf('.') < 0) {
                    promise.resolve(results);
                    return;
                }

                String subnet = localIp.substring(0, localIp.lastIndexOf('.') + 1);
                // With 32 threads and a 350 ms timeout, the 254 probes run in 8 rounds, so a scan
                // in which no host answers takes roughly 2.8 s.
                executor = Executors.newFixedThreadPool(32);
                List<Future<String>> futures = new ArrayList<>();

                for (int host = 1; host <= 254; host++) {
                    final String address = subnet + host;
                    futures.add(executor.submit(() -> {
                        Socket socket = new Socket();
                        try {
                            socket.connect(new InetSocketAddress(address, resolvedPort), 350);
                            // Any host that accepts a TCP connection on the port counts, whatever
                            // kind of device it is.
                            return address;
                        } catch (Exception ignored) {
                            return null;
                        } finally {
                            try { socket.close(); } catch (Exception ignored) { /* ignore */ }
                        }
                    }));
                }

                // Reading the futures in submission order keeps the results sorted by host number,
                // and get() waits for each probe to finish.
                for (Future<String> future : futures) {
                    try {
                        String reachableAddress = future.get();
                        if (reachableAddress != null) {
                            WritableMap map = Arguments.createMap();
                            map.putString("ip", reachableAddress);
                            map.putInt("port", resolvedPort);
                            results.pushMap(map);
                        }
                    } catch (Exception ignored) { /* ignore single host errors */ }
                }

                Log.i(TAG, "Network scan found " + results.size() + " printer(s) on :" + resolvedPort);
                promise.resolve(results);
            } catch (Exception e) {
                promise.reject("SCAN_ERROR", "Netzwerk-Scan fehlgeschlagen: " + e.getMessage());
            } finally {
                if (executor != null) {
                    // shutdownNow stops the pool threads on both the success path and the failure
                    // path.
                    executor.shutdownNow();
                }
            }
        }).start();
    }

    /**
     * Returns the first site-local IPv4 address on an up, non-loopback interface, in the order the
     * system lists them; any error or no match yields null.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }

                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            /* ignore */
        }
        return null;
    }

    @ReactMethod
    public void testConnection(String ip, int port, Promise promise) {
        new Thread(() -> {
            Socket socket = null;
            try {
                socket = new Socket();
                // Only reachability is reported: a successful connect resolves true, and any
                // failure, including the 3000 ms timeout, resolves false instead of rejecting.
                socket.connect(new InetSocketAddress(ip, port), 3000);
                promise.resolve(true);
            } catch (Exception e) {
                promise.resolve(false);
            } finally {
                if (socket != null) {
                    try { socket.close(); } catch (Exception e) { /* ignore */ }
                }
            }
        }).start();
    }
}
