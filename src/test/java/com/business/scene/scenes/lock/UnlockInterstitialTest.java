/*
 * Tests the unlock interstitial. The first test opens LockActivity with type 1 and uses reflection
 * to pull two objects: the ChargeListener that the lock gave its ChargeLayout, and the
 * UnlockSceneImpl held in that listener's weak list. It waits until the scene's ad is ready, calls
 * onUnlock as a swipe would, and builds the InterstitialActivity that starts. The second test
 * feeds UnlockSceneImpl configs under type 3. It tells whether a load was requested by looking for
 * a statistic line under the BusinessStat tag. The stub server, started once for the class,
 * supplies the configs and ads.
 */
package com.business.scene.scenes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.business.scene.LockActivity;
import com.business.scene.utils.SpHelper;
import com.business.scene.widget.ChargeLayout;
import com.business.tools.ad.interstitial.InterstitialActivity;
import com.business.tools.ad.interstitial.style.DefaultStyleFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnlockInterstitialTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startForTests();
    }

    @Test
    public void unlockOfTheChargeLockShowsTheLoadedInterstitial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startActivity only queues an intent; next() picks out the LockActivity one so that
        // Robolectric can build it.
        LockActivity.startActivity(app, 1);
        Activity lock = Robolectric.buildActivity(LockActivity.class, next(app, LockActivity.class)).setup().get();
        // The listener is a private field of the layout, found by its type because its name is not
        // used.
        ChargeLayout.ChargeListener unlock = chargeListener(lock.findViewById(com.business.newscene.R.id.mChargeLayout));
        // fun id 3 from the stub server, then the ad of its placement: UnlockAdListener.onAdLoaded
        for (long end = System.currentTimeMillis() + 10000; !unlockScene(unlock).readyToShow && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Calls onUnlock directly rather than simulating the swipe gesture.
        unlock.onUnlock();

        Activity page = Robolectric.buildActivity(InterstitialActivity.class, next(app, InterstitialActivity.class)).setup().get();
        assertTrue(page.getFragmentManager().findFragmentById(android.R.id.content) instanceof DefaultStyleFragment);
        TextView title = page.findViewById(com.scene.control.R.id.interstitialAdTitle);
        assertEquals("Color Garden Puzzle", title.getText().toString());
    }

    @Test
    public void controlInfoGatesTheLoad() {
        Application app = RuntimeEnvironment.getApplication();
        UnlockSceneImpl scene = new UnlockSceneImpl(app);
        long now = System.currentTimeMillis();
        // The opening count stays at 1 for every check below.
        SpHelper.put(app, "unlcok_lockopen_count", 1);
        assertFalse(loads(scene, 2, 0, 0, 5));   // first show: 2 openings needed
        assertTrue(loads(scene, 1, 0, 0, 5));
        // Last show 5 minutes ago: an interval of 10 blocks the load and 4 allows it.
        SpHelper.put(app, "unlock_last_showtime", now - 5 * 60000L);
        assertFalse(loads(scene, 1, 10, 0, 5));  // interval: 10 minutes since the last show
        assertTrue(loads(scene, 1, 4, 0, 5));
        // Init 5 minutes ago: delay_minutes 10 blocks and 4 allows. These calls pass interval 0
        // because the last-show time set above is still stored.
        SpHelper.put(app, "sdk_initialized_time", now - 5 * 60000L);
        assertFalse(loads(scene, 1, 0, 10, 5));  // delay: 10 minutes since init
        assertTrue(loads(scene, 1, 0, 4, 5));
        // Three shows counted: ad_max 3 blocks, since the count is not below the max, and 4
        // allows.
        SpHelper.put(app, "unlock_show_count", 3);
        assertFalse(loads(scene, 1, 0, 0, 3));   // daily max reached
        assertTrue(loads(scene, 1, 0, 0, 4));
    }

    /**
     * The log is cleared first, so only a statistic logged by this one onStrategyConfig call can
     * match.
     */
    private static boolean loads(UnlockSceneImpl scene, int showFirst, int interval, int delay, int max) {
        ShadowLog.clear();
        scene.onStrategyConfig("{\"configs\":[{\"ad_switch\":1,\"ad_id\":\"unlock_interstitial\",\"ad_touch_type\":\"1\""
                + ",\"ad_show_first\":" + showFirst + ",\"ad_interval\":" + interval
                + ",\"delay_minutes\":" + delay + ",\"ad_max\":" + max + "}]}", 3);
        // The match is on a prefix, so any fields after the placement id may vary.
        return logged("|108|1||||||unlock_interstitial");
    }

    private static boolean logged(String stat) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BusinessStat")) {
            if (item.msg.startsWith(stat)) return true;
        }
        return false;
    }

    /**
     * Consumes started intents in order and skips those for other classes, so skipped intents are
     * gone afterwards; it fails once the queue is empty.
     */
    private static Intent next(Application app, Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The unlock scene the charge lock handed to its layout listener. */
    @SuppressWarnings("unchecked")
    private static UnlockSceneImpl unlockScene(ChargeLayout.ChargeListener listener) throws Exception {
        // lockListeners is a private list of weak references; an entry whose referent was
        // collected yields null and fails the instanceof check.
        Field scenes = ScreenLockLayoutListener.class.getDeclaredField("lockListeners");
        scenes.setAccessible(true);
        // Field.get throws IllegalArgumentException if the listener is not a
        // ScreenLockLayoutListener.
        for (WeakReference<LockSceneListener> scene : (List<WeakReference<LockSceneListener>>) scenes.get(listener)) {
            if (scene.get() instanceof UnlockSceneImpl) return (UnlockSceneImpl) scene.get();
        }
        throw new AssertionError("no UnlockSceneImpl");
    }

    /** The listener the charge lock handed to its ChargeLayout (the swipe calls its onUnlock). */
    private static ChargeLayout.ChargeListener chargeListener(Object layout) throws Exception {
        // Walks the class and its superclasses and returns the first field whose type is
        // ChargeListener or a subtype of it.
        for (Class<?> c = layout.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (ChargeLayout.ChargeListener.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (ChargeLayout.ChargeListener) f.get(layout);
                }
            }
        }
        throw new AssertionError("no ChargeListener");
    }
}
