/*
 * Each call creates a new main-looper Handler and posts the task after delayMillis; the Handler is
 * not kept, so the post cannot be removed through it.
 */
package com.business.scene.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class TaskExecutor {

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
