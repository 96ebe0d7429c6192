/*
 * Runnable that hides the ad container but keeps its layout space (INVISIBLE rather than GONE); it
 * needs adContainer to be non-null when it runs.
 */
package com.business.scene.scenes.lock.screen;

import android.view.View;

class HideAdViewTask implements Runnable {
    final ScreenLockAdLayout layout;

    HideAdViewTask(ScreenLockAdLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.adContainer.setVisibility(View.INVISIBLE);
    }
}
