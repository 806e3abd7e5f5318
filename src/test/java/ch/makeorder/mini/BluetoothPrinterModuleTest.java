/*
 * Robolectric tests of BluetoothPrinterModule, called through Example.call as JavaScript would and
 * using shadow Bluetooth devices. They cover listing bonded devices, printing only while
 * connected, and a failed connect.
 */
package ch.makeorder.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterModuleTest {
    /**
     * Used both for the device the module connects to and for socket(), so the test reads from the
     * socket the module wrote to.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private static Example.Settled call(String method, Object... args) throws Exception {
        return Example.call("BluetoothPrinterModule", method, args);
    }

    /** The socket Robolectric hands out for every RFCOMM connection. */
    private static BluetoothSocket socket() throws IOException {
        return ShadowBluetoothDevice.newInstance(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @Test
    public void pairedDevicesAreListedByNameAndAddress() throws Exception {
        BluetoothDevice named = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(named).setName("Bondrucker");
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        // The bonded devices go in a LinkedHashSet, but the assertion below compares sets, so the
        // order of the result is not checked.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(List.of(named, unnamed)));
        Object devices = call("getPairedDevices").value;
        // A device without a name must be listed with "Unbekannt" as its name.
        assertEquals(Set.of(Map.of("name", "Bondrucker", "address", ADDRESS),
                Map.of("name", "Unbekannt", "address", "66:77:88:99:AA:BB")), new HashSet<>((List<?>) devices));
    }

    @Test
    public void connectPrintDisconnect() throws Exception {
        // Before connect there is no connection, so printing must reject with BT_ERROR.
        assertEquals("BT_ERROR", call("printRawData", "G0A=").code);
        assertEquals(true, call("connect", ADDRESS).value);
        assertEquals(true, call("printRawData", "G0BIaQo=").value);
        byte[] received = new byte[5];
        // Reading 5 bytes from the output sink shows the whole decoded payload reached the socket.
        assertEquals(5, shadowOf(socket()).getOutputStreamSink().read(received));
        assertArrayEquals(new byte[]{0x1B, 0x40, 'H', 'i', '\n'}, received);
        assertEquals(true, call("disconnect").value);
        // After disconnect, printing must reject again, showing the connection was dropped.
        assertEquals("BT_ERROR", call("printRawData", "G0A=").code);
    }

    @Test
    public void failedConnectRejects() throws Exception {
        // A closed socket fails to connect, as when the printer is out of reach.
        socket().close();
        // Connecting over the already closed socket must reject rather than resolve.
        assertEquals("BT_ERROR", call("connect", ADDRESS).code);
    }
}
