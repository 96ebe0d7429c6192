/*
 * Posted by hideAdDelayed on the parent view, it hides the layout's parent when it runs.
 */
package com.business.scene.scenes.lock.ad;

import android.view.View;

class HideAdTask implements Runnable {
    final ChargeLockAdLayout layout;

    HideAdTask(ChargeLockAdLayout chargeLockAdLayout) {
        layout = chargeLockAdLayout;
    }

    public void run() {
        layout.parentView.setVisibility(View.GONE);
    }
}
