package ch.makeorder.mini;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/**
 * Runs only inside the test LAN's network namespace (.ci/test), where 10.203.0.1/24 is the only
 * site-local address. Outside it the listeners can't bind, so no scan of another network starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkScanTest {
    @Test
    public void scanFindsThePrinterOnTheGivenPortOr9100() throws Exception {
        InetAddress lan = InetAddress.getByName("10.203.0.1");
        try (ServerSocket printer = new ServerSocket(0, 50, lan); ServerSocket raw = new ServerSocket(9100, 50, lan)) {
            int port = printer.getLocalPort();
            assertEquals(List.of(Map.of("ip", "10.203.0.1", "port", port)),
                    Example.call("NetworkPrinterModule", "scanNetwork", port).value);
            assertEquals(List.of(Map.of("ip", "10.203.0.1", "port", 9100)),
                    Example.call("NetworkPrinterModule", "scanNetwork", 0).value);
        }
    }
}
