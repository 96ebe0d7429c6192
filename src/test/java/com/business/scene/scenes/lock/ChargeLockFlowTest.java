/*
 * Runs the charge lock flow with the real service and the stub server. A power broadcast, sent
 * after the scene's 5 s quiet period, starts LockActivity with ChargeLockFragment. The ad card
 * appears once its image loads and both counters reach 1. Swiping the card aside logs one
 * dismissal, only after it settles. Closing system dialogs refills the card from the charge lock's
 * preload. A swipe up finishes the activity. The ad style set for the test is a static that
 * outlives the test, so it is reset afterwards.
 */
package com.business.scene.scenes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.BusinessService;
import com.business.scene.LockActivity;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.utils.SpHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Power connected, from the running service, to the charge lock with its ad card; a swipe up unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ChargeLockFlowTest {

    /**
     * One stub server for all tests in the class, started before any of them.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForTests();
    }

    @Test
    public void powerConnectedShowsChargeLockWithAdCardAndSwipeUnlocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChargeLockConfig.setAdStyle(1); // as an AdMob or MoPub card leaves it for the process
        Robolectric.buildService(BusinessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the scene ignores power events for 5 s after its start, timed by the wall clock
        for (long end = System.currentTimeMillis() + 5100; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Each round moves looper time by 50 ms and sleeps 50 ms of wall-clock time, until
            // just over 5 s of real time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));

        // A one-slot array, so the lambda can store the intent it found.
        Intent[] started = new Intent[1];
        // Pulls started activities until a LockActivity appears. Any other started activity is
        // dropped along the way.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && LockActivity.class.getName().equals(started[0].getComponent().getClassName()));
        Activity lock = Robolectric.buildActivity(LockActivity.class, started[0]).setup().get();
        assertTrue(lock.getFragmentManager().findFragmentById(android.R.id.content) instanceof ChargeLockFragment);

        View card = lock.findViewById(R.id.adLayoutContainer);
        await(() -> card.getVisibility() == View.VISIBLE); // shown once the ad's image has loaded
        // The title must be the name from the stub server's ad.
        assertEquals("Battery Saver Pro", ((TextView) lock.findViewById(R.id.adName)).getText().toString());
        // Both counters are 1 after this single show: one lock and one ad.
        assertEquals(1, (int) (Integer) SpHelper.get(app, "charge_lock_times", 0));
        assertEquals(1, (int) (Integer) SpHelper.get(app, "charge_lock_ad_times", 0));

        // A swipe left starting on the card's clickable ad dismisses it, reported once it has
        // settled and not on the redraws while it is dragged
        View adLayout = lock.findViewById(R.id.adLayout);
        // The swipe runs across the middle height of the ad view.
        int w = adLayout.getWidth(), y = adLayout.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Cleared, so dismissals counts only this swipe.
        ShadowLog.clear();
        // Starts at 80% of the width and moves 10% left every 20 ms, so the sixth move reaches
        // 20%. computeScroll after each move stands in for the redraws during the drag.
        touch(adLayout, t, MotionEvent.ACTION_DOWN, w * 0.8f, y);
        for (int i = 1; i <= 6; i++) {
            touch(adLayout, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.8f - 0.1f * i), y);
            adLayout.computeScroll();
        }
        // No dismissal may be reported while the card is still being dragged.
        assertEquals(0, dismissals());
        touch(adLayout, t + 140, MotionEvent.ACTION_UP, w * 0.2f, y);
        // computeScroll on each round lets the scroller finish moving the card out until it is
        // gone.
        await(() -> {
            adLayout.computeScroll();
            return card.getVisibility() == View.GONE;
        });
        // One more redraw after the card settles must not report the dismissal a second time.
        adLayout.computeScroll();
        assertEquals(1, dismissals());

        // Home (system dialogs closed) hands the card the charge lock's own preload and refills it
        await(() -> LockAdManager.getInstance().getChargeLockAd() != null);
        ShadowLog.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        // The refill must log a statistic line with this prefix that names the charge_lock_10 ad
        // id.
        assertTrue(ShadowLog.getLogsForTag("BusinessStat").stream().anyMatch(l -> l.msg.startsWith("|108|1|") && l.msg.contains("charge_lock_10")));

        swipeUp(lock.findViewById(R.id.mChargeLayout));
        // A finishing LockActivity is the sign that the swipe up unlocked.
        await(lock::isFinishing);
    }

    /**
     * The ad style is static and stays for the rest of the process, so it is set back to 2 for the
     * tests that follow.
     */
    @After
    public void defaultAdStyle() {
        ChargeLockConfig.setAdStyle(2);
    }

    /**
     * Counts the statistic lines with this prefix logged since the last clear.
     */
    private static long dismissals() {
        return ShadowLog.getLogsForTag("BusinessStat").stream().filter(l -> l.msg.startsWith("|104|1|")).count();
    }

    /** A real swipe up over the lock's ChargeLayout, the gesture that unlocks. */
    static void swipeUp(View layout) {
        int x = layout.getWidth() / 2, h = layout.getHeight();
        long t = SystemClock.uptimeMillis();
        touch(layout, t, MotionEvent.ACTION_DOWN, x, h * 0.7f);
        for (int i = 1; i <= 5; i++) {
            touch(layout, t + i * 20, MotionEvent.ACTION_MOVE, x, h * (0.7f - 0.1f * i));
        }
        touch(layout, t + 120, MotionEvent.ACTION_UP, x, h * 0.2f);
    }

    private static void touch(View v, long time, int action, float x, float y) {
        // Down and event time are the same value, with no modifier keys, and the event goes back
        // to the pool once dispatched.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Checks the condition before each round. Each round advances the main looper 50 ms and sleeps
     * 20 ms. After 401 rounds, about 20 s of looper time, the next failed check throws.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 400) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
