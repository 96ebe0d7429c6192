/*
 * Drives the screen lock end to end under Robolectric. The stub server supplies the config and the
 * ad. The running BusinessService receives a discharging battery broadcast and then a screen-on
 * broadcast, and the test catches the LockActivity intent that the scene starts. It builds that
 * activity and checks the screen lock fragment, the ad card texts and the two show counters in
 * SpHelper, then swipes the charge layout and expects the activity to finish. A LockListener on
 * the ChannelProvider singleton records lock and unlock events, and the @After method clears it so
 * no later test sees it.
 */
package com.business.scene.scenes.lock;

import static com.business.scene.scenes.lock.ChargeLockFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.BusinessService;
import com.business.scene.LockActivity;
import com.business.scene.common.ChannelProvider;
import com.business.scene.utils.SpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/** Screen on (not charging), from the running service, to the screen lock with its ad card; a swipe up unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockFlowTest {

    @Test
    public void screenOnShowsScreenLockWithAdCardAndSwipeUnlocks() throws Exception {
        // The server must be up before the service starts, because the scene gets its config and
        // its ad from it.
        StubServer.startForTests();
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder events = new StringBuilder();
        // Registered before the service starts so the coming lock event is not missed. Each event
        // appends "locked N;" or "unlocked N;", so order and type are checked together as one
        // string at the end.
        ChannelProvider.getInstance().setLockListener(new ChannelProvider.LockListener() {
            public void onLocked(int type) { events.append("locked ").append(type).append(';'); }
            public void onUnLocked(int type) { events.append("unlocked ").append(type).append(';'); }
        });
        // getNextStartedService takes the intent the application already queued for
        // BusinessService; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(BusinessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // the scene ignores screen events for 5 s after its start, timed by the wall clock
        for (long end = System.currentTimeMillis() + 5100; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling the main looper in 50 ms steps while also sleeping real time lets both the
            // wall-clock guard and posted main-thread work move on. Looper idling alone advances
            // only Robolectric's clock, so the 5 s guard would never expire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll consumes the next queued started activity, so intents for other activities are
        // dropped until the LockActivity one appears.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && LockActivity.class.getName().equals(started[0].getComponent().getClassName()));
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, started[0]).setup();
        Activity lock = controller.get();
        // The fragment placed in android.R.id.content shows which lock variant LockActivity chose
        // for this intent.
        assertTrue(lock.getFragmentManager().findFragmentById(android.R.id.content) instanceof ScreenLockFragment);

        View card = lock.findViewById(R.id.adLayoutContainer);
        await(() -> card.getVisibility() == View.VISIBLE); // shown once the ad's image has loaded
        assertEquals("Color Puzzle", ((TextView) lock.findViewById(R.id.screenAdTitle)).getText().toString());
        assertEquals("BBColor", ((TextView) lock.findViewById(R.id.lockAppName)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.screenLockSetting).getVisibility());
        assertTrue(((TextView) lock.findViewById(R.id.timeview)).getText().length() > 0);
        // Both counters default to 0 here, so 1 means this single screen-on counted one lock show
        // and one ad show.
        assertEquals(1, (int) (Integer) SpHelper.get(app, "screen_lock_times", 0));
        assertEquals(1, (int) (Integer) SpHelper.get(app, "screen_lock_ad_times", 0));

        ChargeLockFlowTest.swipeUp(lock.findViewById(R.id.mChargeLayout));
        await(lock::isFinishing);
        controller.pause().stop().destroy();
        // Exactly one lock and then one unlock are expected, both reported with type 2.
        assertEquals("locked 2;unlocked 2;", events.toString());
    }

    @After
    public void dropListener() {
        ChannelProvider.getInstance().setLockListener(null);
    }
}
