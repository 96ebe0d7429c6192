/*
 * Shows the lock chosen by the mode extra as a fragment that fills the content area, with the
 * window flagged to appear over the lock screen. Each new intent replaces the fragment that is
 * shown.
 */
package com.business.scene;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.business.scene.scenes.lock.ChargeLockFragment;
import com.business.scene.scenes.lock.ScreenLockFragment;

/**
 * Shows a lock screen over the system lock screen: mode 1 the charge lock (ChargeLockFragment),
 * mode 2 the screen lock (ScreenLockFragment), in the window's content container.
 */
public class LockActivity extends Activity {

    private static final String EXTRA_MODE = "mode";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity, such as
     * a service or a receiver.
     */
    public static void startActivity(Context context, int mode) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is shown above the keyguard and without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // After a recreation the fragment manager restores the shown fragment itself, so a second
        // one is not added.
        if (savedInstanceState == null) {
            showLock(getIntent());
        }
    }

    /**
     * The activity is single-task: a lock started while one is shown replaces it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest request.
        setIntent(intent);
        showLock(intent);
    }

    private void showLock(Intent intent) {
        // A missing extra reads as 1, and every mode other than 2, for example 3, shows the charge
        // lock.
        int mode = intent.getIntExtra(EXTRA_MODE, 1);
        Fragment fragment = mode == 2 ? new ScreenLockFragment() : new ChargeLockFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
