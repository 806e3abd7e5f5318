package ch.makeorder.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.sunmi.peripheral.printer.StandInPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuiltInPrinterModuleTest {
    private final StandInPrinter printer = new StandInPrinter();

    @Before
    public void plugIn() {
        StandInPrinter.plugged = printer;
        Example.host();
    }

    private static Example.Settled call(String method, Object... args) throws Exception {
        return Example.call("BuiltInPrinterModule", method, args);
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void printRawDataPrintsEveryHandledCommand() throws Exception {
        idleFor(0);
        String receipt = "\u001b@" + "\u001ba\u0001" + "\u001bE\u0001Gr\u0081ezi\r\n" + "\u001bE\u0000"
                + "\u001b!\u0030Total" + "\u001b!\u0010"
                // Code page and beep parameters are skipped, not printed.
                + "\u001btA" + "\u001bBBC"
                + "\u008e\u0099\u009a\u00e1\u0084\u0094\n" + "\u001bd\u0003" + "\u001bd\u0000"
                + "\u001d(k\u0003\u0000\u0031\u0043\u0008" + "\u001d(k\u0003\u0000\u0031\u0045\u0033"
                + "\u001d(k\u0008\u0000\u0031\u0050\u0030mo.ch" + "\u001d(k\u0003\u0000\u0031\u0051\u0030"
                + "\u001dV";
        String data = Base64.encodeToString(receipt.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
        assertEquals(true, call("printRawData", data).value);
        assertEquals(List.of("init", "align 1", "style 1002=1", "text Grüezi\\n", "style 1002=2",
                "style 1001=1", "style 1000=1", "text Total", "style 1001=1", "style 1000=2",
                "text ÄÖÜßäö\\n", "feed 3", "qr mo.ch size 8 level 3", "cut"), printer.transcript);
    }

    @Test
    public void printRawDataWithoutServiceRejectsAndBindsAgain() throws Exception {
        idleFor(0);
        printer.dropConnections();
        Example.Settled result = call("printRawData", "G0A=");
        assertEquals("PRINT_ERROR", result.code);
        // The module's own rebind after the drop is 3 s away; this one comes from printRawData.
        idleFor(0);
        assertEquals("READY", call("getPrinterStatus").value);
        assertTrue(printer.transcript.isEmpty());
    }

    @Test
    public void statusAndDeviceTypeFollowTheService() throws Exception {
        assertEquals("unknown", call("getDeviceType").value);
        assertEquals("NOT_FOUND", call("getPrinterStatus").value);
        idleFor(0);
        assertEquals("sunmi", call("getDeviceType").value);
        String[] byState = {"READY", "READY", "PREPARING", "ABNORMAL", "PAPER_NOT_FOUND", "OVERHEATED",
                "COVER_OPEN", "PAPER_CUT", "READY", "ABNORMAL"};
        for (int state = 0; state < byState.length; state++) {
            printer.state = state;
            assertEquals(byState[state], call("getPrinterStatus").value);
        }
        printer.state = 505;
        assertEquals("NOT_FOUND", call("getPrinterStatus").value);
        printer.state = 42;
        assertEquals("UNKNOWN", call("getPrinterStatus").value);
    }

    @Test
    public void cutPaperCuts() throws Exception {
        idleFor(0);
        assertEquals(true, call("cutPaper").value);
        assertEquals(List.of("cut"), printer.transcript);
    }

    @Test
    public void reconnectResolvesSunmiAfterThreeSeconds() throws Exception {
        idleFor(0);
        long start = SystemClock.uptimeMillis();
        assertEquals("sunmi", call("reconnect").value);
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
    }

    @Test
    public void droppedServiceIsBoundAgainAfterThreeSeconds() throws Exception {
        idleFor(0);
        printer.dropConnections();
        assertEquals("NOT_FOUND", call("getPrinterStatus").value);
        idleFor(2900);
        assertEquals("NOT_FOUND", call("getPrinterStatus").value);
        idleFor(100);
        assertEquals("READY", call("getPrinterStatus").value);
    }
}
