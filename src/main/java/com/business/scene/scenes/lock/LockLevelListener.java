/*
 * Forwards each battery level change to the fragment's percent view, together with the current
 * minutes-per-percent, unless the view is already gone.
 */
package com.business.scene.scenes.lock;

import com.business.scene.scenes.lock.lock.BatteryLevelManager;

class LockLevelListener implements BatteryLevelManager.BatteryLevelListener {

    final ChargeLockFragment fragment;

    LockLevelListener(ChargeLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryLevelChanged(int level) {
        if (fragment.percentView != null) {
            fragment.percentView.postPercentUpdate(level, BatteryLevelManager.getInstance(fragment.getActivity()).getMinutesPerPercent());
        }
    }
}
