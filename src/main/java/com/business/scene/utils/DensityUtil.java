/*
 * Converts dp to pixels and reads the screen size from the system-wide display metrics, not from
 * any activity's resources.
 */
package com.business.scene.utils;

import android.content.res.Resources;

/**
 * Sizes from the device's display metrics.
 */
public class DensityUtil {

    /**
     * Read once, when the class loads. Later changes to the metrics are not seen here.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 5dp at density
        // 2.625 gives 13.125 + 0.5, which is 13.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
