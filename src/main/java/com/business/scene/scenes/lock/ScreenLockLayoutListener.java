/*
 * Handles ChargeLayout's unlock callback for the screen lock by finishing the hosting activity,
 * then telling every still-live lock-scene listener that the scene finished.
 */
package com.business.scene.scenes.lock;

import android.app.Activity;

import com.business.scene.widget.ChargeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScreenLockLayoutListener implements ChargeLayout.ChargeListener {

    /**
     * A weak reference keeps this callback from holding a finished activity alive; the list is
     * shared with ScreenLockFragment and may already have been emptied by its onDestroy.
     */
    private WeakReference<Activity> activityRef;
    private ArrayList<WeakReference<LockSceneListener>> lockListeners;

    public ScreenLockLayoutListener(Activity activity, ArrayList<WeakReference<LockSceneListener>> lockListeners) {
        activityRef = new WeakReference<>(activity);
        this.lockListeners = lockListeners;
    }

    @Override
    public void onUnlock() {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }

        if (lockListeners != null) {
            for (WeakReference<LockSceneListener> ref : lockListeners) {
                if (ref != null) {
                    LockSceneListener listener = ref.get();
                    if (listener != null) {
                        listener.onSceneFinish();
                    }
                }
            }
        }
    }
}
