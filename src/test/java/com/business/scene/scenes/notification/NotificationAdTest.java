/*
 * Tests the notification ad scene. With the stub server up, starting BusinessService must post
 * notification 1024, whose expanded view carries the ad title; it must also count one show in
 * SpHelper and log a click statistic when its content intent fires. The other tests call
 * NotifyStrategyUtils.canShowAd and loadAd directly with configs built by config(). They check the
 * hour segment, the minimum interval, the daily limit with its reset on a new day, and a
 * failed-load callback when the placement id is empty.
 */
package com.business.scene.scenes.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.BusinessService;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.SpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {

    private static final long MINUTE = 60 * 1000L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test, so every test can reach the server.
        StubServer.startForTests();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sceneStartPostsAdNotificationAndItsClickIsReported() throws Exception {
        Robolectric.buildService(BusinessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        long deadline = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, because the config, the ad and its image come from the stub server
        // in real time.
        while (notifications.getNotification(1024) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Notification notification = notifications.getNotification(1024);
        assertNotNull("notification 1024 posted", notification);
        // strategy_16.json has style 1: the custom layout is the expanded view.
        View view = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Color Puzzle", ((TextView) view.findViewById(R.id.notificationAdTitle)).getText().toString());
        assertEquals(1, (int) SpHelper.get(app, "notification_times", 0));

        // send fires the PendingIntent, and idling the main looper runs the click handling before
        // the log is searched.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("click statistic", statisticSent("|102|1||1|||notify_16|"));
    }

    @Test
    public void showRulesHoldTheAdBack() {
        // Taking the next hour modulo 24 wraps 23 to 0. A segment from that hour to itself leaves
        // out the current hour; at 14, for example, the segment is "15-15".
        int nextHour = (DateUtils.getCurrentHour() + 1) % 24;
        assertFalse("outside show_segment", NotifyStrategyUtils.canShowAd(app, config(nextHour + "-" + nextHour, 30, 3, "p")));

        long now = System.currentTimeMillis();
        // Last notification 10 minutes ago with an interval of 30 blocks the ad, and 31 minutes
        // ago allows it.
        SpHelper.put(app, "last_notification_time", now - 10 * MINUTE);
        assertFalse("inside ad_interval", NotifyStrategyUtils.canShowAd(app, config("0-23", 30, 3, "p")));
        SpHelper.put(app, "last_notification_time", now - 31 * MINUTE);
        assertTrue("after ad_interval", NotifyStrategyUtils.canShowAd(app, config("0-23", 30, 3, "p")));

        // Three shows with ad_max 3 on the same day block the ad; interval 0 leaves only the limit
        // in play.
        SpHelper.put(app, "notification_times", 3);
        SpHelper.put(app, "last_notification_time", now);
        assertFalse("daily limit", NotifyStrategyUtils.canShowAd(app, config("0-23", 0, 3, "p")));
        // A last time one full day back counts as a new day: canShowAd resets notification_times
        // to 0 and allows the ad.
        SpHelper.put(app, "last_notification_time", now - 24 * 60 * MINUTE);
        assertTrue("limit reset on a new day", NotifyStrategyUtils.canShowAd(app, config("0-23", 0, 3, "p")));
        assertEquals(0, (int) SpHelper.get(app, "notification_times", 0));
    }

    @Test
    public void noPlacementIdReportsFailedLoad() {
        // ad_max 0 and an empty ad id still pass canShowAd, so this is the case where loadAd is
        // reached with no placement.
        assertTrue(NotifyStrategyUtils.canShowAd(app, config("0-23", 0, 0, "")));
        final boolean[] failed = {false};
        NotifyStrategyUtils.loadAd(app, new NotifyStrategyUtils.NotifyAdCallback() {
            public void onLoadStart(String placementId) {
            }

            public void onAdLoaded(int adStyle, NotifyAdInfo adInfo) {
            }

            public void onAdClicked(int adType) {
            }

            public void onAdLoadFailed() {
                failed[0] = true;
            }
        });
        // Checked right after the call, so onAdLoadFailed must run synchronously inside loadAd.
        assertTrue(failed[0]);
    }

    /**
     * Builds one config object with style 1 and the ad switch on; segment is an hour range written
     * "start-end".
     */
    private static String config(String segment, int interval, int max, String adId) {
        return "{\"group_id\":1,\"plan_id\":1,\"configs\":[{\"style\":1,\"show_segment\":\"" + segment
                + "\",\"ad_switch\":1,\"ad_max\":" + max + ",\"ad_interval\":" + interval
                + ",\"ad_id\":\"" + adId + "\"}]}";
    }

    private static boolean statisticSent(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BusinessStat")) {
            // Matches anywhere in the message, not only at its start.
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
