/*
 * Tests the rules that decide whether the charge lock and its ad appear, by feeding
 * NewLockSceneImpl strategy JSON and watching whether LockActivity starts. Counters and times are
 * set straight in SpHelper first. The gates tested are the daily limit, which resets on a new day,
 * the reopen interval after a manual turn-off, the spare hours, the ad's first show, interval and
 * daily max, and the file shared between apps that picks which running app holds the lock. A final
 * test resets the ScreenStateManager singleton by reflection to check delivery after its listeners
 * change.
 */
package com.business.scene.scenes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.business.scene.LockActivity;
import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.scenes.lock.holder.ChargeLockHolder;
import com.business.scene.scenes.lock.lock.ScreenStateManager;
import com.business.scene.utils.SpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules that decide whether the charge lock and its ad show. */
@RunWith(RobolectricTestRunner.class)
public class ChargeLockRulesTest {

    /**
     * Switches the scene on and names the ad, and each check adds its own keys after these.
     */
    private static final String BASE = "\"scene_switch\":1,\"ad_id\":\"charge_lock_10\"";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NewLockSceneImpl scene = new NewLockSceneImpl(app);

    /**
     * Drains earlier starts, feeds one config with funId 10, and reports whether that call itself
     * started LockActivity. Nothing is pumped, so only a start made during the call counts.
     */
    private boolean opens(String extra) {
        while (shadowOf(app).getNextStartedActivity() != null) { }
        scene.onStrategyConfig("{\"group_id\":1,\"plan_id\":1,\"configs\":[{" + BASE + extra + "}]}", 10);
        Intent i = shadowOf(app).getNextStartedActivity();
        return i != null && LockActivity.class.getName().equals(i.getComponent().getClassName());
    }

    @Test
    public void dailyLimitReopenIntervalAndSpareHoursGateTheLock() {
        scene.start();
        long now = System.currentTimeMillis();
        // Three shows already today, with the last one now.
        SpHelper.put(app, "charge_lock_times", 3);
        SpHelper.put(app, "charge_lock_time", now);
        // A limit of 3 with 3 shows blocks the lock, while a limit of 4 lets it open.
        assertFalse(opens(",\"daily_limit\":3"));
        assertTrue(opens(",\"daily_limit\":4"));
        // With the last show moved to yesterday, the same limit of 3 opens again.
        SpHelper.put(app, "charge_lock_time", now - 24 * 3600000L); // a new day starts the count again
        assertTrue(opens(",\"daily_limit\":3"));

        // The user turned the lock off 2 hours ago.
        SpHelper.put(app, "user_manual_turn_off_charge_lock_time", now - 2 * 3600000L);
        // An interval of 0 keeps it off. 3 hours has not passed yet, while 1 hour has, and opening
        // then sets the stored turn-off time back to 0.
        assertFalse(opens(",\"reopen_interval_hours\":0"));
        assertFalse(opens(",\"reopen_interval_hours\":3"));
        assertTrue(opens(",\"reopen_interval_hours\":1"));
        assertEquals(0L, (long) (Long) SpHelper.get(app, "user_manual_turn_off_charge_lock_time", -1L));

        // other is two hours on from the current hour, modulo 24, so at 23 it is 1.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), other = (hour + 2) % 24;
        // spare_times is a comma-separated list of hour ranges. The lock opens while the current
        // hour falls in one of them, and a range such as 5-5 covers that single hour.
        assertTrue(opens(",\"spare_times\":\"" + other + "-" + other + "," + hour + "-" + hour + "\""));
        assertFalse(opens(",\"spare_times\":\"" + other + "-" + other + "\""));
    }

    @Test
    public void adShowsOnlyWithinFirstShowIntervalAndMax() throws Exception {
        long now = System.currentTimeMillis();
        // One earlier lock show is recorded.
        SpHelper.put(app, "charge_lock_times_ad", 1);
        assertFalse(adAllowed(",\"ad_show_first\":3"));   // this is the 2nd lock show
        assertTrue(adAllowed(",\"ad_show_first\":2"));
        // A later ad_switch of 0 overrides the leading 1, and the ad is blocked.
        assertFalse(adAllowed(",\"ad_switch\":0"));
        // The last ad was shown 5 minutes ago.
        SpHelper.put(app, "show_chargelock_ad_time", now - 5 * 60000L);
        assertFalse(adAllowed(",\"ad_interval\":10"));     // minutes since the last ad
        assertTrue(adAllowed(",\"ad_interval\":4"));
        // Three ads shown today.
        SpHelper.put(app, "charge_lock_ad_times", 3);
        assertFalse(adAllowed(",\"ad_max\":3"));
        assertTrue(adAllowed(",\"ad_max\":4"));
        SpHelper.put(app, "show_chargelock_ad_time", now - 24 * 3600000L); // the max counts today's ads only
        assertTrue(adAllowed(",\"ad_max\":3"));
    }

    private boolean adAllowed(String extra) throws Exception {
        // a key given twice: the later one counts
        return LockUtil.canShowChargeLockAd(app, ChargeLockConfig.fromJson(new JSONObject("{\"ad_switch\":1" + extra + "}")));
    }

    @Test
    public void anotherRunningAppWithMoreLockShowsHoldsTheLock() throws Exception {
        // Makes external storage writable, so the shared config directory can be created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.bm.chargelock.config");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // Another app with a process running, which is what lets its entry in sdk.cfg count.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.app", 2, new String[]{"com.other.app"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));

        // Each sdk.cfg entry is a package and a show count. The other app's 200 beats this app's
        // 100, so this app is not the holder and the lock does not open.
        write(new File(dir, "sdk.cfg"), "{\"packages\":[\"com.other.app-200\"]}");
        scene.start(); // ChargeLockHolder.init: this app's count is 100 without a kept config
        assertFalse(ChargeLockHolder.isHolder(app));
        assertFalse(opens(""));

        // With the other app at 50, this app's 100 is higher, and init run again makes it the
        // holder.
        write(new File(dir, "sdk.cfg"), "{\"packages\":[\"com.other.app-50\"]}");
        ChargeLockHolder.init(app);
        assertTrue(ChargeLockHolder.isHolder(app));
        assertTrue(opens(""));

        // an app with more shows listed before this one wins, whatever follows
        ActivityManager.RunningAppProcessInfo low = new ActivityManager.RunningAppProcessInfo("com.low.app", 3, new String[]{"com.low.app"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other, low));
        write(new File(dir, "sdk.cfg"), "{\"packages\":[\"com.other.app-200\",\"" + app.getPackageName() + "-100\",\"com.low.app-5\"]}");
        ChargeLockHolder.init(app);
        assertFalse(ChargeLockHolder.isHolder(app));
    }

    @Test
    public void screenStateReachesAListenerAddedAfterTheLastOneWasRemoved() throws Exception {
        Field instance = ScreenStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenStateManager manager = ScreenStateManager.getInstance(app);
        List<Boolean> first = new ArrayList<>(), second = new ArrayList<>();
        ScreenStateManager.ScreenStateListener a = first::add, b = second::add;
        // Adding and then removing the only listener leaves the manager empty before b is added.
        manager.addListener(a);
        manager.removeListener(a);
        manager.addListener(b);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[false, true]", second.toString()); // the last known state, then the broadcast
    }

    /**
     * Overwrites the file, and closing it before the next init means the new text is there when
     * init reads it.
     */
    private static void write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }
}
