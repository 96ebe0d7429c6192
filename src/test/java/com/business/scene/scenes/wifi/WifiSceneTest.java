/*
 * Tests the wifi scene. The first test starts BusinessService and fakes a connected wifi network
 * with a BSSID in the connectivity and wifi shadows. It then broadcasts a network state change and
 * waits for WifiWellActivity. It checks the title, the show count kept by AppExiter, the load
 * statistic, and that the close button finishes the activity. The second test feeds WifiScene
 * configs for id 12 and tells whether a load was requested by whether the static placementId got
 * set.
 */
package com.business.scene.scenes.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.BusinessService;
import com.business.scene.WifiWellActivity;
import com.business.scene.common.AppExiter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WifiSceneTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForTests();
    }

    @Test
    public void connectingToWifiShowsTheAdScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(BusinessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The network info and the connection info are both set before the broadcast, so they are
        // in place when the scene reacts to it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        Intent page = null;
        // Each round drains every started intent and keeps the first WifiWellActivity one, giving
        // up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; page == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            for (Intent i; page == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(WifiWellActivity.class.getName())) page = i;
            }
        }
        assertTrue("WifiWellActivity not started", page != null);
        Activity activity = Robolectric.buildActivity(WifiWellActivity.class, page).setup().get();
        assertEquals("Speed Booster", ((TextView) activity.findViewById(R.id.wifiWellTitle)).getText().toString());
        // AppExiter's count starts at 0 in a fresh application, so 1 means exactly this one show.
        assertEquals(1, AppExiter.getShowCount(app));
        boolean stat = false;  // the load's statistic names the Batmobi ad type (1) and the placement
        // ORing over all lines passes if any one statistic line has the prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BusinessStat")) stat |= item.msg.startsWith("|109|1||1||||wifi_scene_12|");
        assertTrue(stat);
        activity.findViewById(R.id.wifiWellClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void strategyRulesGateTheAdLoad() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresh scenes for the switch checks, so no per-scene counter carries over from one check
        // to the next.
        assertFalse(loads(new WifiScene(app, 12), "0", "1", 1, 0, 0));  // scene switch off
        assertFalse(loads(new WifiScene(app, 12), "1", "0", 1, 0, 0));  // ad switch off
        WifiScene scene = new WifiScene(app, 12);
        // The same instance is reused, so the skipped first call counts toward ad_show_first 2 and
        // the second call loads.
        assertFalse(loads(scene, "1", "1", 2, 0, 0));                   // ad_show_first 2: the first is skipped
        assertTrue(loads(scene, "1", "1", 2, 0, 0));
        scene = new WifiScene(app, 12);
        // lastShowTime is set directly: 20 minutes ago is inside a 30-minute interval, and 31
        // minutes ago is past it.
        scene.lastShowTime = System.currentTimeMillis() - 20 * 60000L;
        assertFalse(loads(scene, "1", "1", 1, 30, 0));                  // ad_interval 30 minutes
        scene.lastShowTime = System.currentTimeMillis() - 31 * 60000L;
        assertTrue(loads(scene, "1", "1", 1, 30, 0));
        // The count lives in AppExiter, not in the scene, so even new WifiScene instances see
        // these two shows: ad_max 2 blocks and 3 allows.
        AppExiter.addShowCount(app);
        AppExiter.addShowCount(app);
        assertFalse(loads(new WifiScene(app, 12), "1", "1", 1, 0, 2));  // ad_max reached by today's shows
        assertTrue(loads(new WifiScene(app, 12), "1", "1", 1, 0, 3));
    }

    /** Whether the config made the scene ask AdLoader for an ad (onPlacementId stamps the id). */
    private static boolean loads(WifiScene scene, String sceneSwitch, String adSwitch, int showFirst, int interval, int max) {
        // placementId is static and shared by all scenes, so it is cleared first and only this
        // call can set it.
        WifiScene.placementId = null;
        scene.onStrategyConfig("{\"group_id\":1,\"plan_id\":2,\"configs\":[{\"scene_switch\":\"" + sceneSwitch
                + "\",\"ad_switch\":\"" + adSwitch + "\",\"ad_show_first\":" + showFirst + ",\"ad_interval\":" + interval
                + ",\"ad_max\":" + max + ",\"ad_id\":\"wifi_scene_12\"}]}", 12);
        return WifiScene.placementId != null;
    }
}
