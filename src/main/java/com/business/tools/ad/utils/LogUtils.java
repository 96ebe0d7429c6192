/*
 * Wraps android.util.Log for the ad tools, with one static switch that decides whether info lines
 * are written.
 */
package com.business.tools.ad.utils;

import android.util.Log;

/**
 * Log of the ad tools. Info lines only while DEBUG is on; errors always.
 */
public class LogUtils {

    /**
     * Public and mutable, and read on every call to i, so a change takes effect from the next line
     * on.
     */
    public static boolean DEBUG = false;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
