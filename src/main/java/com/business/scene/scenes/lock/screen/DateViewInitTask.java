package com.business.scene.scenes.lock.screen;

import android.content.Context;

/**
 * Runnable that calls initViews on a SimpleDateView with the captured context.
 */
class DateViewInitTask implements Runnable {
    final SimpleDateView view;
    final Context context;

    DateViewInitTask(SimpleDateView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void run() {
        view.initViews(context);
    }
}
