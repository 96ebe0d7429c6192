/*
 * Checks the screen lock scene's rules by feeding NewLockSceneImpl its config directly, without
 * the service. open() stores the config in SpHelper, drains queued activity starts and calls
 * onStrategyConfig with type 8. It builds LockActivity only if a new start of it was queued and
 * returns null otherwise. One test turns the lock off through the settings popup and its dialog,
 * and checks that the lock stays off until the stored turn-off time is older than
 * reopen_interval_hours. The other test checks hidden app info and a daily limit of two shows.
 * Each test starts the scene, and @After stops it.
 */
package com.business.scene.scenes.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.LockActivity;
import com.business.scene.utils.SpHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The turn-off dialog, the reopen interval, app info hidden by config, the daily limit. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NewLockSceneImpl scene = new NewLockSceneImpl(app);

    /** Hands the scene a screen-lock config (kept as BaseScene keeps it) and shows the lock if it starts one. */
    private Activity open(String extra) {
        // The extra text lands inside the single config object, so it must begin with a comma; an
        // empty string leaves only the switches and the ad id.
        String config = "{\"group_id\":1,\"plan_id\":1,\"configs\":[{\"scene_switch\":1,\"dev_switch\":1,"
                + "\"ad_id\":\"screen_lock_8\"" + extra + "}]}";
        SpHelper.put(app, "server_config_8", "{\"service_8\":" + config + "}");
        // The empty loop body drains every start already queued, so the check below sees only what
        // this onStrategyConfig call started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        scene.onStrategyConfig(config, 8);
        Intent i = shadowOf(app).getNextStartedActivity();
        // null means the scene declined to show the lock under the current rules.
        if (i == null || !LockActivity.class.getName().equals(i.getComponent().getClassName())) return null;
        return Robolectric.buildActivity(LockActivity.class, i).setup().get();
    }

    /**
     * The settings button opens settingPopup, and its turnOffLock item must close the popup and
     * show a dialog; that dialog is returned.
     */
    private static Dialog turnOffDialog(Activity lock) {
        lock.findViewById(R.id.screenLockSetting).performClick();
        ScreenLockFragment f = (ScreenLockFragment) lock.getFragmentManager().findFragmentById(android.R.id.content);
        f.settingPopup.getContentView().findViewById(R.id.turnOffLock).performClick();
        assertFalse(f.settingPopup.isShowing());
        // getLatestDialog returns the most recently created dialog, which is the one the turn-off
        // item just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @After
    public void stopScene() {
        scene.stop();
    }

    @Test
    public void turnOffDialogClosesTheLockUntilTheReopenInterval() {
        scene.start();
        String cfg = ",\"show_app_icon_and_name\":1,\"reopen_interval_hours\":2";
        Activity lock = open(cfg);
        Dialog d = turnOffDialog(lock);
        assertEquals("Turn off the lock screen?", ((TextView) d.findViewById(R.id.texthead)).getText().toString());
        // The negative button only dismisses the dialog; the lock stays open.
        d.findViewById(R.id.negative).performClick();
        assertFalse(d.isShowing());
        assertFalse(lock.isFinishing());

        d = turnOffDialog(lock);
        d.findViewById(R.id.positive).performClick();
        assertFalse(d.isShowing());
        assertTrue(lock.isFinishing());
        // The default passed to get is true, so the assertion holds only if the key was actually
        // written as false.
        assertFalse((Boolean) SpHelper.get(app, "user_switch_screen_lock", true));

        // Right after the turn-off, the same config starts no lock.
        assertNull(open(cfg));
        // Moving the turn-off time 3 hours back puts it past the 2-hour reopen interval. The next
        // open shows the lock again and sets the user switch back to true.
        SpHelper.put(app, "user_manual_turn_off_screen_lock_time", System.currentTimeMillis() - 3 * 3600000L);
        assertTrue(open(cfg) != null);
        assertTrue((Boolean) SpHelper.get(app, "user_switch_screen_lock", false));
    }

    @Test
    public void appInfoHiddenByConfigAndDailyLimitCountsShows() {
        scene.start();
        String cfg = ",\"show_app_icon_and_name\":0,\"daily_limit\":2";
        Activity lock = open(cfg);
        // With show_app_icon_and_name at 0, the app info is INVISIBLE and keeps its space, while
        // the settings button is GONE, so the turn-off path cannot be reached.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.lockAppInfoContainer).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.screenLockSetting).getVisibility());
        // With daily_limit 2, the first and second opens show the lock and the third returns null.
        assertTrue(open(cfg) != null);
        assertNull(open(cfg));
    }
}
