/*
 * Runnable that ChargeLockFragment posts when the first battery reading is 0; it re-reads the
 * level once and pushes it to the percent view if that view still exists.
 */
package com.business.scene.scenes.lock;

import com.business.scene.scenes.lock.lock.BatteryLevelManager;

class LevelUpdateTask implements Runnable {

    final ChargeLockFragment fragment;

    LevelUpdateTask(ChargeLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int level = BatteryLevelManager.getInstance(fragment.getActivity()).getBatteryLevel();
        if (fragment.percentView != null) {
            fragment.percentView.postPercentUpdate(level, BatteryLevelManager.getInstance(fragment.getActivity()).getMinutesPerPercent());
        }
    }
}
