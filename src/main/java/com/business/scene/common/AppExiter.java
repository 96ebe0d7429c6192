/*
 * Keeps a per-day show counter in shared preferences as a count plus the time of the last show,
 * and the count is only valid while that time falls on today. addShowCount reads through
 * getShowCount, so the first show of a new day stores 1 and does not continue the previous day's
 * total.
 */
package com.business.scene.common;

import android.content.Context;

import com.business.scene.utils.DateUtils;
import com.business.scene.utils.SpHelper;

/**
 * Counts the Wi-Fi scene's ad shows per day (WifiScene's ad_max reads the count).
 */
public class AppExiter {
    private static final String KEY_SHOW_COUNT = "wifi_scene_show_count";
    private static final String KEY_SHOW_TIME = "wifi_scene_show_time";

    /**
     * Today's count of shows; a count kept from an earlier day reads as 0.
     */
    public static int getShowCount(Context context) {
        // With no show recorded yet, the 0L default is a time on a different day, so the count
        // reads as 0.
        long lastShowTime = (long) SpHelper.get(context, KEY_SHOW_TIME, 0L);
        if (!DateUtils.isSameDay(System.currentTimeMillis(), lastShowTime)) {
            return 0;
        }
        return (int) SpHelper.get(context, KEY_SHOW_COUNT, 0);
    }

    /**
     * Called by the screen that shows the ad, once per show.
     */
    public static void addShowCount(Context context) {
        int count = getShowCount(context) + 1;
        SpHelper.put(context, KEY_SHOW_COUNT, count);
        SpHelper.put(context, KEY_SHOW_TIME, System.currentTimeMillis());
    }
}
