// Stand-in for the Batmobi SDK's statistics uploader com.batmobi.chargelock.HttpRequest: a small
// working replacement that logs each statistic line (android.util.Log.i, tag "BusinessStat")
// instead of uploading it.
package com.batmobi.chargelock;

import android.content.Context;
import android.util.Log;

public class HttpRequest {
    public static final String TAG = "BusinessStat";

    public static void uploadStatisticData(Context context, String data) {
        Log.i(TAG, data);
    }
}
