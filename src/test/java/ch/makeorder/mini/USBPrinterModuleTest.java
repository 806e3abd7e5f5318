package ch.makeorder.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs the recording shadow below for UsbManager in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = USBPrinterModuleTest.RecordingUsbManager.class)
public class USBPrinterModuleTest {
    /**
     * Robolectric's UsbManager shadow, keeping the connection it opened and the permission request.
     */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        /**
         * Static because the shadow instance is not reachable from the test; attach resets both
         * fields before each print.
         */
        static UsbDeviceConnection opened;
        static UsbDevice permissionRequested;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Keeps the connection the module opened so the test can read the bytes it
            // transferred.
            return opened = super.openDevice(device);
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            // Only records the device and does not call the superclass, so no permission is
            // granted and the module must reject.
            permissionRequested = device;
        }
    }

    /** A device with one interface of the given class: a bulk IN endpoint, then a bulk OUT one. */
    private static UsbDevice attach(int interfaceClass, boolean permitted) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "Drucker", interfaceClass, 1, 2);
        // The IN endpoint comes first, so bulkOut has to skip it; bit 7 of the address, set in
        // 0x81, marks device-to-host.
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "", "", "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The permitted flag decides what hasPermission returns for this device in the module.
        shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
        // Reset after the device is added, since the static fields would otherwise keep values
        // from an earlier test.
        RecordingUsbManager.opened = null;
        RecordingUsbManager.permissionRequested = null;
        return device;
    }

    private static Example.Settled print(String base64) throws Exception {
        return Example.call("USBPrinterModule", "printRawData", base64);
    }

    @Test
    public void bytesArriveAtThePrinter() throws Exception {
        attach(UsbConstants.USB_CLASS_PRINTER, true);
        assertEquals(true, print("G0BIaQodVgE=").value);
        byte[] received = new byte[8];
        // Reads back the bytes the module wrote through bulkTransfer on the connection it opened.
        shadowOf(RecordingUsbManager.opened).readOutgoingData(received);
        assertArrayEquals(new byte[]{0x1B, 0x40, 'H', 'i', '\n', 0x1D, 0x56, 0x01}, received);
    }

    @Test
    public void noPrinterRejects() throws Exception {
        // A HID interface is not of the printer class, so the module finds no printer, rejects and
        // never opens the device.
        attach(UsbConstants.USB_CLASS_HID, true);
        assertEquals("USB_ERROR", print("G0A=").code);
        assertNull(RecordingUsbManager.opened);
    }

    @Test
    public void printerWithoutPermissionRejectsAndRequestsIt() throws Exception {
        UsbDevice device = attach(UsbConstants.USB_CLASS_PRINTER, false);
        assertEquals("USB_ERROR", print("G0A=").code);
        // The module must request permission for exactly the attached printer and not open it.
        assertEquals(device, RecordingUsbManager.permissionRequested);
        assertNull(RecordingUsbManager.opened);
    }
}
