/*
 * Tests NetworkPrinterModule against real sockets on the loopback address: a local ServerSocket
 * acts as the printer and receives what printRawData sends, and testConnection must tell a
 * listening port from a closed one.
 */
package ch.makeorder.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class NetworkPrinterModuleTest {
    private static Example.Settled call(String method, Object... args) throws Exception {
        return Example.call("NetworkPrinterModule", method, args);
    }

    @Test
    public void printRawDataDeliversTheDecodedBytes() throws Exception {
        // The byte above 0x7F checks that the payload is sent unchanged as bytes, not passed
        // through a text encoding.
        byte[] data = {0x1B, 0x40, 'H', 'i', (byte) 0x84, 0x0A, 0x1D, 0x56, 0x01};
        // Port 0 lets the system pick a free port; the backlog of one is enough for the single
        // connection.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts on another thread because Example.call blocks until the promise settles;
            // readAllBytes returns only once the module closes its socket.
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = printer.accept(); InputStream in = socket.getInputStream()) {
                    return in.readAllBytes();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            String base64 = Base64.getEncoder().encodeToString(data);
            assertEquals(true, call("printRawData", "127.0.0.1", printer.getLocalPort(), base64).value);
            assertArrayEquals(data, received.get());
        }
        // Input that is not valid base64 must reject with NET_ERROR.
        assertEquals("NET_ERROR", call("printRawData", "127.0.0.1", 9100, "!!not base64!!").code);
    }

    @Test
    public void testConnectionTellsListeningFromClosedPorts() throws Exception {
        int port;
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = printer.getLocalPort();
            // The port is known to listen while the server socket is open, so the call must
            // resolve true.
            assertEquals(true, call("testConnection", "127.0.0.1", port).value);
        }
        // The server socket is closed by now, so the same port must give false instead of a
        // rejection.
        assertEquals(false, call("testConnection", "127.0.0.1", port).value);
    }
}
