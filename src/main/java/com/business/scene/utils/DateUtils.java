/*
 * Static helpers that use the device's default time zone and calendar: a same-day test, the
 * current hour, month length, and whether a package has a running process. Days are compared
 * through Calendar fields rather than by dividing milliseconds, so they follow local midnight and
 * daylight-saving shifts.
 */
package com.business.scene.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Calendar;
import java.util.List;

public class DateUtils {

    /**
     * Whether both times (epoch ms) fall on the same local calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Year and day-of-year must both match, because 1 January of any two years is day 1 in
        // both.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The hour of the day, 0-23, local time.
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @param month 1-12
     */
    public static int getDaysInMonth(int month, int year) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only the year, the month and day 1 are set.
        c.clear();
        // Calendar months are 0-based, so month 2 becomes 1, which is February, giving 29 days in
        // a leap year and 28 otherwise.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whether a process of the given package is running.
     */
    public static boolean isPackageRunning(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not running. On recent Android
        // versions it lists only this app's processes, so other packages usually read as not
        // running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A process matches by its name or by any package loaded in it, so a process named
            // pkg:remote still matches through pkgList.
            if (info.processName != null && info.processName.equals(pkg)) {
                return true;
            }
            if (info.pkgList != null) {
                for (String p : info.pkgList) {
                    if (p.equals(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
