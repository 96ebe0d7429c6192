/*
 * Runnable posted by the SimpleDateView constructor; it builds the view's children through
 * initViews using the constructor's context.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;

class SimpleDateViewInitTask implements Runnable {
    final SimpleDateView view;
    final Context context;

    SimpleDateViewInitTask(SimpleDateView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.initViews(context);
    }
}
