/*
 * Checks that PagerServiceModule starts PagerService as a foreground service with an ongoing
 * notification on the "pager" channel, and that stop stops the same component.
 */
package ch.makeorder.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PagerServiceModuleTest {
    @Test
    public void startRunsTheForegroundServiceAndStopStopsIt() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric records the started service intent instead of running the service, so it is
        // read back and started by hand below.
        assertEquals(true, Example.call("PagerServiceModule", "start").value);
        Intent started = app.getNextStartedService();
        assertEquals(PagerService.class.getName(), started.getComponent().getClassName());

        // Runs onCreate, then onStartCommand with flags 0 and start id 1, which posts the
        // foreground notification.
        PagerService service = Robolectric.buildService(PagerService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("pager", notification.getChannelId());
        // FLAG_ONGOING_EVENT is set by setOngoing(true) in PagerService.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        assertEquals(true, Example.call("PagerServiceModule", "stop").value);
        assertEquals(started.getComponent(), app.getNextStoppedService().getComponent());
    }
}
