// Stand-in for the business logger com.bmb.logger.BusLogger: a small working replacement that
// writes each line to android.util.Log (bsLog at debug level, bsWarnLog at warning level).
package com.bmb.logger;

import android.util.Log;

public class BusLogger {
    private static final String TAG = "BusLogger";

    public static void bsLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void bsLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The flag (whether the line matters beyond debugging) makes no difference to the log here. */
    public static void bsLog(String tag, String msg, boolean flag) {
        Log.d(tag, msg);
    }

    public static void bsWarnLog(String tag, String msg, boolean flag) {
        Log.w(tag, msg);
    }
}
