/*
 * On screen-on, sets the fragment's percent view directly from the current battery level and
 * minutes-per-percent; screen-off events are ignored.
 */
package com.business.scene.scenes.lock;

import com.business.scene.scenes.lock.lock.BatteryLevelManager;
import com.business.scene.scenes.lock.lock.ScreenStateManager;

class LockStateListener implements ScreenStateManager.ScreenStateListener {

    final ChargeLockFragment fragment;

    LockStateListener(ChargeLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScreenStateChanged(boolean isOn) {
        if (isOn) {
            if (fragment.percentView != null) {
                // Uses setPercent rather than postPercentUpdate, so the value is applied
                // immediately when the screen comes back on.
                fragment.percentView.setPercent(BatteryLevelManager.getInstance(fragment.getActivity()).getBatteryLevel(), BatteryLevelManager.getInstance(fragment.getActivity()).getMinutesPerPercent());
            }
        }
    }
}
