/*
 * The SDK's Android log under one default tag. Info lines go through logInfoTagged and only reach
 * the log while debugEnabled is true. Warnings and errors ignore that flag.
 */
package com.business.scene.utils;

import android.util.Log;

/**
 * The SDK's log. Info lines and stack traces appear only while debugEnabled is set; warnings and
 * errors are always logged.
 */
public class DebugLog {

    /**
     * A process-wide switch that anyone may set. It is read on every info call, so flipping it
     * takes effect at once.
     */
    public static boolean debugEnabled = false;

    public static final String defaultTag = "business_scene";

    public static void logInfo(String msg) {
        logInfoTagged(defaultTag, msg);
    }

    public static void logInfoTagged(String tag, String msg) {
        if (debugEnabled) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logWarn(String msg) {
        Log.w(defaultTag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(defaultTag, String.valueOf(msg));
    }
}
