/*
 * Checks start-up from end to end. The manifest's application has logged its Unity line and stored
 * its init flag and time, and it has started BusinessService. Building that service registers the
 * scenes' receivers and destroying it removes them. A manifest broadcast starts the same service
 * again. Receiver counts are taken before the service runs, so any change can be put down to the
 * service.
 */
package com.business.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.business.scene.utils.SpHelper;
import com.tj.sdk.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** The manifest's application starts the SDK, and BusinessService runs the scenes. */
@RunWith(RobolectricTestRunner.class)
public class BusinessStartTest {

    @Test
    public void applicationStartsSdkAndServiceRunsScenes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The first line logged under the unity tag must end with this exact text.
        assertTrue(ShadowLog.getLogsForTag("unity").get(0).msg.endsWith("= bbcolor-app"));
        assertTrue((boolean) SpHelper.get(app, "sdk_initialized", false));
        // The stored init time is read as a long with a 0 default, so a missing key fails the
        // check.
        assertTrue((long) SpHelper.get(app, "sdk_initialized_time", 0L) > 0);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusinessService.class.getName(), started.getComponent().getClassName());
        // Counted before the service starts, so a later increase comes from the service alone.
        int power = listeners(Intent.ACTION_POWER_CONNECTED), tick = listeners(Intent.ACTION_TIME_TICK);
        int wifi = listeners(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ServiceController<BusinessService> service =
                Robolectric.buildService(BusinessService.class, started).create().startCommand(0, 1);
        // the lock, notification and Wi-Fi scenes listen for their broadcasts
        assertEquals(power + 1, listeners(Intent.ACTION_POWER_CONNECTED));
        // Only checked to grow, since more than one scene may listen for the minute tick.
        assertTrue(listeners(Intent.ACTION_TIME_TICK) > tick);
        assertEquals(wifi + 1, listeners(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // Destroying the service must unregister the power and Wi-Fi receivers, bringing both
        // counts back to their values before the start.
        service.destroy();
        assertEquals(power, listeners(Intent.ACTION_POWER_CONNECTED));
        assertEquals(wifi, listeners(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // the activate broadcast (manifest receiver) starts the same service
        app.sendBroadcast(new Intent("com.business.lock.action.ACTION_ACTIVATE"));
        // Delivers the broadcast to the manifest receiver before its started service is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        assertEquals(BusinessService.class.getName(), again.getComponent().getClassName());
    }

    /**
     * Counts registered receivers whose filter includes the action. A receiver whose filter has
     * several actions is counted once for each action it is asked about.
     */
    private static int listeners(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(action)) {
                count++;
            }
        }
        return count;
    }
}
