/*
 * Checks that Robolectric starts the app as MainApplication and that its ReactHost registers six
 * native modules in a fixed order, each under its class's simple name.
 */
package ch.makeorder.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startRegistersTheSixModulesByName() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Map<String, NativeModule> modules = Example.host().getNativeModules();
        // The host keeps modules in a LinkedHashMap, so keySet order is registration order and
        // comparing lists checks that order.
        assertEquals(List.of("BuiltInPrinterModule", "USBPrinterModule", "NetworkPrinterModule",
                "BluetoothPrinterModule", "SoundModule", "PagerServiceModule"), new ArrayList<>(modules.keySet()));
        modules.forEach((name, module) -> assertEquals(name, module.getClass().getSimpleName()));
    }
}
