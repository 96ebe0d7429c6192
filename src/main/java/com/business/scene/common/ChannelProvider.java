/*
 * A process-wide singleton the host app calls. The user switches go straight to preferences under
 * user_switch_charge_lock and user_switch_screen_lock, while the lock listener is held in memory
 * only. The three stage labels are fixed strings. The turnOff and closed methods are inverted
 * wrappers over the two enabled setters.
 */
package com.business.scene.common;

import android.content.Context;

import com.business.scene.utils.SpHelper;

/**
 * What the integrating app can switch and hand in: the user's on/off state of the charge lock and
 * the screen lock, a listener told when a lock screen opens and closes (1 charge lock, 2 screen
 * lock), and the names of the three charging stages the charge lock shows.
 *
 * The user's state is kept under its own keys. It never touches the developer switches
 * (sp_key_switch_charge_lock / sp_key_switch_screen_lock): NewLockSceneImpl checks those first,
 * and its reopen interval after a user's turn-off must stay reachable.
 */
public class ChannelProvider {

    /**
     * Told when a lock screen is shown and when it is gone; lockType 1 is the charge lock, 2 the
     * screen lock.
     */
    public interface LockListener {
        void onLocked(int lockType);

        void onUnLocked(int lockType);
    }

    /**
     * Created lazily under the class lock; the listener lives only as long as this instance, so
     * after the process restarts it is null until set again.
     */
    private static ChannelProvider instance;

    private LockListener lockListener;

    public static synchronized ChannelProvider getInstance() {
        if (instance == null) {
            instance = new ChannelProvider();
        }
        return instance;
    }

    public void setChargeLockEnabled(Context context, boolean enabled) {
        SpHelper.put(context, "user_switch_charge_lock", enabled);
    }

    /**
     * The flag is inverted: turnOffChargeLock(ctx, true) stores false through
     * setChargeLockEnabled(ctx, false).
     */
    public void turnOffChargeLock(Context context, boolean turnOff) {
        setChargeLockEnabled(context, !turnOff);
    }

    public void setScreenLockEnabled(Context context, boolean enabled) {
        SpHelper.put(context, "user_switch_screen_lock", enabled);
    }

    /**
     * closed true stores the screen lock as disabled, the same inversion as turnOffChargeLock.
     */
    public void setScreenLockClosed(Context context, boolean closed) {
        setScreenLockEnabled(context, !closed);
    }

    /**
     * Null until setLockListener is called, so callers can get null here.
     */
    public LockListener getLockListener() {
        return lockListener;
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * The stage labels are fixed English strings, not localized resources.
     */
    public String getFirstSpeedData() {
        return "Speed";
    }

    public String getSecondSpeedData() {
        return "Continuous";
    }

    public String getThirdSpeedData() {
        return "Trickle";
    }
}
