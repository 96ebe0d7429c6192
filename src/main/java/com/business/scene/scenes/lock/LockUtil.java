/*
 * Decides whether the charge lock (type 1) or the screen lock (type 2) may be shown, may show an
 * ad, should preload an ad, or shows the app icon and name. It bases these answers on a cloud
 * strategy saved in shared preferences and on counters it keeps there. getLocalStrategy picks the
 * JSON config that the config classes parse, and the canShow...Ad methods run four limit checks in
 * a fixed order. recordLockShown and recordAdShown update the per-type counters and timestamps
 * that those checks and the ...TimesExceeded methods read back, so a check made before recording
 * sees the count without the current showing, as in ScreenLockFragment. Daily counters are reset
 * lazily, when a stored timestamp turns out not to be from today.
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.business.scene.bean.ChargeLockConfig;
import com.business.scene.bean.ScreenLockConfig;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁屏·通用工具类
 */
public class LockUtil {

    /**
     * Process-wide lock states starting at 1; being private, they change only through the setters
     * below, and nothing in this class interprets them.
     */
    private static int screenLockState = 1;
    private static int chargeLockState = 1;

    public static int getChargeLockState() {
        return chargeLockState;
    }

    public static int getScreenLockState() {
        return screenLockState;
    }

    public static void setChargeLockState(int state) {
        chargeLockState = state;
    }

    public static void setScreenLockState(int state) {
        screenLockState = state;
    }

    /**
     * 充电锁屏是否可以显示广告，返回true表示可以显示，返回false表示不能显示
     */
    public static boolean canShowChargeLockAd(Context context, ChargeLockConfig chargelockConfig) {
        // Stays false unless every check passes; a null config or any exception, such as a stored
        // preference of the wrong type failing its cast, also yields false.
        boolean canShowAd = false;
        try {
            // Checks run in the order switch, first-show, interval, daily max; the first one that
            // blocks returns at once, so the later limits are not read.
            if (chargelockConfig != null) {
                //广告开关
                if (!chargelockConfig.isAdSwitchOn()) {
                    DebugLog.logInfoTagged("LockUtil", "ad_switch limit");
                    return false;
                }
                //首次播放广告限制
                if (isAdShowFirstLimited(chargelockConfig.getAdShowFirst(), context, 1)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_show_first limit");
                    return false;
                }
                //播放广告间隔限制
                if (isAdIntervalLimited(chargelockConfig.getAdInterval(), context, 1)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_interval limit");
                    return false;
                }
                //每天广告播放最大次数限制
                if (isAdMaxLimited(chargelockConfig.getAdMax(), context, 1)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_max limit");
                    return false;
                }
                // Reached only when none of the four limits blocked.
                canShowAd = true;
            } else {
                DebugLog.logInfoTagged("LockUtil", "get chargelock control info failed ,can not show ad");
            }
            if (canShowAd) {
                DebugLog.logInfoTagged("LockUtil", "can show chargelock ad");
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            DebugLog.logInfoTagged("LockUtil", "unknown error ad limit");
        }
        return canShowAd;
    }

    /**
     * 广告播放间隔限制
     *
     * @param adIntervalLimit 限制时间
     * @return true:不能显示 false:可以显示
     */
    private static boolean isAdIntervalLimited(int adIntervalLimit, Context context, int type) {
        // Reads the last ad time for the type (1 charge, 2 screen; any other type keeps 0). With
        // no stored time the difference is the whole epoch time, so nothing is blocked. The limit
        // is in minutes: 30 gives 30*60*1000 = 1,800,000 ms, so an ad shown 20 minutes ago
        // (1,200,000 ms) blocks and one shown 31 minutes ago does not. A limit of 0 blocks only if
        // the stored time lies in the future.
        long showadTime = 0;
        if (type == 1) {
            showadTime = (Long) SpHelper.get(context, "show_chargelock_ad_time", 0l);
        } else if (type == 2) {
            showadTime = (Long) SpHelper.get(context, "show_screenlock_ad_time", 0l);
        }
        //用当前时间减去上次播放广告时间计算时间差,看是否超过预定时间
        return System.currentTimeMillis() - showadTime < adIntervalLimit * 60 * 1000;
    }

    /**
     * 判断是否达到最大显示次数
     * The stored count is cleared first when the last ad was not shown today.
     *
     * @return true:不能显示 false:可以显示
     */
    private static boolean isAdMaxLimited(int adMaxLimit, Context context, int type) {
        // Before the daily count is read, it is removed when the last ad time for the type is not
        // today, so the count restarts each day; type 1 uses the charge-lock keys, type 2 the
        // screen-lock keys.
        int adMaxTimes = 0;
        if (type == 1) {
            if (!DateUtils.isSameDay(System.currentTimeMillis(), (Long) SpHelper.get(context, "show_chargelock_ad_time", 0l))) {
                SpHelper.remove(context, "charge_lock_ad_times");
            }
            adMaxTimes = (Integer) (SpHelper.get(context, "charge_lock_ad_times", 0));//获取保存显示的广告次数
        } else if (type == 2) {
            if (!DateUtils.isSameDay(System.currentTimeMillis(), (Long) SpHelper.get(context, "show_screenlock_ad_time", 0l))) {
                SpHelper.remove(context, "screen_lock_ad_times");
            }
            adMaxTimes = (Integer) (SpHelper.get(context, "screen_lock_ad_times", 0));//获取保存显示的广告次数
        }
        // A limit of 0 means unlimited; for example, limit 5 blocks once 5 ads are counted today,
        // while a count of 4 still allows one more.
        return adMaxLimit != 0 && adMaxLimit <= adMaxTimes;//如果最大次数不为零且已显示次数达到最大次数时不显示广告
    }

    /**
     * 首次播放广告限制
     *
     * @return true:不能显示 false:可以显示
     */

    private static boolean isAdShowFirstLimited(int firstAdShowLimit, Context context, int type) {
        // The stored value is the lock-show count copied by recordLockShown; the increment below
        // stands for the showing now being checked, which matches a caller that checks before
        // calling recordLockShown.
        int adTimes = 0;
        if (type == 1) {
            adTimes = (Integer) (SpHelper.get(context, "charge_lock_times_ad", 0));//获取保存显示的次数
        } else if (type == 2) {
            adTimes = (Integer) (SpHelper.get(context, "screen_lock_times_ad", 0));//获取保存显示的次数
        }
        adTimes++;
        // With limit 3, stored 1 gives 2 < 3 and blocks, and stored 2 gives 3 and allows, so ads
        // start on the third lock showing; a limit of 0 or 1 never blocks.
        return firstAdShowLimit != 0 && adTimes < firstAdShowLimit;//如果显示次数小于预定次数就不显示
    }

    /**
     * 每天广告播放最大次数限制 累加增加广告显示次数
     *
     * @param type    广告类型
     */
    public static void recordAdShown(Context context, int type) {
        // Increments the day's ad count for the type. It then compares now with the last lock-show
        // time (charge_lock_time or screen_lock_show_time, written by recordLockShown) rather than
        // the last ad time. When that time is not today, the count just written is removed again.
        int tmpCount = 0;
        long lStartTime = 0l;

        if (type == 1) {
            tmpCount = (Integer) SpHelper.get(context,
                    "charge_lock_ad_times", 0);
            SpHelper.put(context, "charge_lock_ad_times", tmpCount + 1);//累加增加广告显示次数

            lStartTime = (Long) SpHelper.get(context, "charge_lock_time", 0l);
        } else if (type == 2) {
            tmpCount = (Integer) SpHelper.get(context,
                    "screen_lock_ad_times", 0);
            SpHelper.put(context, "screen_lock_ad_times", tmpCount + 1);//累加增加广告显示次数
            lStartTime = (Long) SpHelper.get(context,
                    "screen_lock_show_time", 0l);
        }

        boolean isSameDay = DateUtils.isSameDay(System.currentTimeMillis(), lStartTime);//判断是否在同一天内

        //如果不在同一天的时候，清空存储锁屏次数
        if (!isSameDay) {
            if (type == 1) {
                SpHelper.remove(context, "charge_lock_ad_times");
            } else if (type == 2) {
                SpHelper.remove(context, "screen_lock_ad_times");
            }
        }
    }

    /**
     * 记录显示充电锁屏次数和需要显示广告的次数
     *
     * @param type    锁屏类型
     */
    public static void recordLockShown(Context context, int type) {
        // Writes the same incremented value to the total counter and to the ...times_ad counter
        // read by isAdShowFirstLimited. It then stamps the show time that the day checks in
        // recordAdShown and the ...TimesExceeded methods compare against. Because ...times_ad is
        // copied from a counter that the ...TimesExceeded methods reset daily, such a reset also
        // restarts the first-show count at the next record. An exception skips the remaining
        // writes of that branch.
        try {
            if (type == 1) {
                //记录显示的充电锁屏次数
                int tmpCount = (Integer) SpHelper
                        .get(context, "charge_lock_times", 0);
                SpHelper.put(context, "charge_lock_times",
                        tmpCount + 1);
                //记录需要显示广告的次数(用于判断是否显示广告)
                SpHelper.put(context, "charge_lock_times_ad",tmpCount + 1);

                SpHelper.put(context, "charge_lock_time", System.currentTimeMillis());
            } else if (type == 2) {
                //记录显示的屏幕锁屏次数
                int tmpCount = (Integer) SpHelper
                        .get(context, "screen_lock_times", 0);
                SpHelper.put(context, "screen_lock_times",
                        tmpCount + 1);
                //记录需要显示广告的次数(用于判断是否显示广告)
                SpHelper.put(context, "screen_lock_times_ad", tmpCount + 1);

                SpHelper.put(context, "screen_lock_show_time",
                        System.currentTimeMillis());
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 屏幕锁屏是否可以显示广告，返回true表示可以显示，返回false表示不能显示
     */
    public static boolean canShowScreenLockAd(Context context, ScreenLockConfig screenLockConfig) {
        // Same four checks, in the same order and with the same null and exception handling as
        // canShowChargeLockAd, but using the screen-lock counters (type 2).
        boolean canShowAd = false;
        try {
            if (screenLockConfig != null) {
                if (!screenLockConfig.isAdSwitchOn()) {
                    DebugLog.logInfoTagged("LockUtil", "ad_switch limit");
                    return false;
                }
                if (isAdShowFirstLimited(screenLockConfig.getAdShowFirst(), context, 2)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_show_first limit");
                    return false;
                }
                if (isAdIntervalLimited(screenLockConfig.getAdInterval(), context, 2)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_interval limit");
                    return false;
                }
                if (isAdMaxLimited(screenLockConfig.getAdMax(), context, 2)) {
                    DebugLog.logInfoTagged("LockUtil", "ad_max limit");
                    return false;
                }
                canShowAd = true;
            } else {
                DebugLog.logInfoTagged("LockUtil", "get chargelock control info failed ,can not show ad");
            }
            if (canShowAd) {
                DebugLog.logInfoTagged("LockUtil", "can show screenlock ad");
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            DebugLog.logInfoTagged("LockUtil", "unknown error ad limit");
        }
        return canShowAd;
    }

    /**
     * sceneType 1 reads the charge-lock config and 2 the screen-lock config, each located through
     * a fun id stored in preferences (default 10 and 8). A null config or any other sceneType
     * gives false.
     */
    public static boolean shouldShowAppIconAndName(Context context, int sceneType) {
        if (sceneType == 1) {
            ChargeLockConfig chargeLockSceneCase =
                    ChargeLockConfig.fromJson(getLocalStrategy(context, (Integer) SpHelper.get(context.getApplicationContext(),
                            "sp_key_fun_id_charge_lock", 10)));
            if (chargeLockSceneCase == null) {
                DebugLog.logInfo("showAppIconAndName:chargeLockSceneCase == null");
                return false;
            }
            return chargeLockSceneCase.isShowAppIconAndName();
        } else if (sceneType == 2) {
            ScreenLockConfig screenLockSceneCase =
                    ScreenLockConfig.fromJson(getLocalStrategy(context, (Integer) SpHelper.get(context.getApplicationContext(),
                            "sp_key_fun_id_screen_lock", 8)));
            if (screenLockSceneCase == null) {
                DebugLog.logInfo("showAppIconAndName:screenLockSceneCase == null");
                return false;
            }
            return screenLockSceneCase.isShowAppIconAndName();
        }

        return false;
    }


    /**
     * 是否应该预加载充电锁屏广告
     */
    public static boolean shouldPreloadChargeLockAd(Context context) {
        // Preloads only when a config exists and both its switch and dev flags are on. The current
        // hour must also fall in a spare window, and, when the config requires charging, the
        // battery must report BATTERY_STATUS_CHARGING.
        boolean shouldPreload = false;
        try {
            ChargeLockConfig config = ChargeLockConfig.fromJson(
                    LockUtil.getLocalStrategy(context, (Integer) SpHelper.get(context.getApplicationContext(),
                            "sp_key_fun_id_charge_lock", 10)));
            if (config == null) {
                //没有控制信息，默认不缓存、预加载
                DebugLog.logInfoTagged("LockUtil", "没有控制信息,默认不缓存、预加载");
            } else {
                DebugLog.logInfoTagged("LockUtil", config.toString());
                // 开关打开&&有准入状态
                if (config.isSwitchOn() && config.isDevOn()) {
                    //查询是否在预加载时间段
                    boolean inPreloadSpareTime = true;
                    // An absent or empty window list means every hour qualifies; otherwise one
                    // matching window is needed. Each entry is "start-end" in hours with both ends
                    // inclusive, so "2-5" matches hours 2 through 5, while "22-2" matches no hour.
                    // Empty entries are skipped; an entry without a dash or with non-numbers
                    // throws, and the outer catch returns false.
                    ArrayList<String> preloadSpareTimes = config.getPreloadSpareTimes();
                    if (preloadSpareTimes != null && preloadSpareTimes.size() > 0) {
                        inPreloadSpareTime = false;
                        int now = DateUtils.getCurrentHour();
                        for (int i = 0; i < preloadSpareTimes.size(); i++) {
                            String spareTime = preloadSpareTimes.get(i);
                            if (!StringUtil.isEmpty(spareTime)) {
                                String[] split = spareTime.split("-");
                                int start = Integer.valueOf(split[0]);
                                int end = Integer.valueOf(split[1]);

                                if (start <= now && now <= end) {
                                    inPreloadSpareTime = true;
                                    break;
                                }
                            }
                        }
                    }

                    DebugLog.logInfoTagged("LockUtil", "在预加载时间段：" + inPreloadSpareTime + " 需要充电状态：" + config.isUsbChargeRequired());
                    //是否充电状态
                    DebugLog.logInfoTagged("LockUtil", "inPreloadSpareTime :" + inPreloadSpareTime + " usbcharge:" + config.isUsbChargeRequired() + " currentChargeStatus:" + NewLockSceneImpl.getBatteryStatus());
                    // The battery status is consulted only when isUsbChargeRequired is true;
                    // otherwise the window result alone decides.
                    shouldPreload = inPreloadSpareTime && (!config.isUsbChargeRequired() || NewLockSceneImpl.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING);
                } else {
                    DebugLog.logInfoTagged("LockUtil", "charge lock switch is off or dev off,not need preload");
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            DebugLog.logInfoTagged("LockUtil", "异常情况,不需要预加载");
        }
        return shouldPreload;
    }

    /**
     * 是否应该预加载屏幕锁屏
     */
    public static boolean shouldPreloadScreenLockAd(Context context) {
        // Uses the same switch, dev-flag and spare-window rules as shouldPreloadChargeLockAd but
        // has no charging condition. A malformed window entry throws and leaves the result false.
        boolean shouldPreload = false;
        try {
            ScreenLockConfig screenLockConfig = ScreenLockConfig.fromJson(
                    LockUtil.getLocalStrategy(context, (Integer) SpHelper.get(context.getApplicationContext(),
                            "sp_key_fun_id_screen_lock", 8)));
            if (screenLockConfig == null) {
                //没有控制信息，默认不缓存、预加载
                DebugLog.logInfoTagged("ad_manager", "no screen lock control info ,default:not need preload ad");
            } else if (screenLockConfig.isSwitchOn() && screenLockConfig.isDevOn()) {
                //查询是否在预加载时间段
                boolean inPreloadSpareTime = true;
                ArrayList<String> preloadSpareTimes = screenLockConfig.getPreloadSpareTimes();
                if (preloadSpareTimes != null && preloadSpareTimes.size() > 0) {
                    inPreloadSpareTime = false;
                    int now = DateUtils.getCurrentHour();
                    for (int i = 0; i < preloadSpareTimes.size(); i++) {
                        String spareTime = preloadSpareTimes.get(i);
                        if (!StringUtil.isEmpty(spareTime)) {
                            String[] split = spareTime.split("-");
                            int start = Integer.valueOf(split[0]);
                            int end = Integer.valueOf(split[1]);

                            if (start <= now && now <= end) {
                                inPreloadSpareTime = true;
                                break;
                            }
                        }
                    }
                }
                shouldPreload = inPreloadSpareTime;
                DebugLog.logInfoTagged("ad_manager", "screen lock preload in SpareTime");
            } else {
                //开关关闭,不预下载
                DebugLog.logInfoTagged("ad_manager", "screen lock preload ad switch is off or dev off");
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            DebugLog.logInfoTagged("ad_manager", "the wrong case,default:not preload");
        }
        return shouldPreload;
    }

    /**
     * 获取同一天内显示锁屏的次数是否达到设置值
     *
     * @return 若返回true，则表示已经达到设置值，不再显示；若返回false，则表示未达到设置值，可以继续显示充电锁屏
     */
    public static boolean isScreenLockTimesExceeded(Context context, int maxCount) {
        // A maxCount of 0 disables the cap. Otherwise, when the last screen-lock show time is not
        // today, the counter is removed first, so only today's showings count. For example,
        // maxCount 3 with 3 showings today returns true, and the first call on a new day sees 0
        // and returns false. An exception gives false.
        boolean isExceeded = false;
        if (maxCount == 0) {
            return isExceeded;
        }
        try {
            long lStartTime = (Long) SpHelper.get(context, "screen_lock_show_time", 0l);
            boolean isSameDay = DateUtils.isSameDay(System.currentTimeMillis(), lStartTime);
            //如果不是同一天,则清空屏幕锁屏显示次数
            if (!isSameDay) {
                SpHelper.remove(context, "screen_lock_times");
                DebugLog.logInfoTagged("ChargeLockConfig", "interval one day，remove screen lock times");
            }
            int tmpCount = (Integer) SpHelper.get(context, "screen_lock_times", 0);
            return tmpCount >= maxCount;
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return isExceeded;
    }

    /**
     * 获取设置中的最大充电锁屏显示次数
     */
    public static int getChargeLockMaxCount(Context context) {
        // Returns 100 when the parsed charge-lock config is null, otherwise the configured
        // maximum.
        JSONObject strategy = LockUtil.getLocalStrategy(context, (Integer) SpHelper.get(context.getApplicationContext(),
                "sp_key_fun_id_charge_lock", 10));
        ChargeLockConfig chargeLockSceneCase = ChargeLockConfig.fromJson(strategy);
        if (chargeLockSceneCase == null) {
            return 100;
        } else {
           return chargeLockSceneCase.getMaxLockTimes();
        }
    }

    /**
     * 获取同一天内显示充电锁屏的次数是否达到设置值
     *
     * @return 若返回true，则表示已经达到设置值，不再显示；若返回false，则表示未达到设置值，可以继续显示充电锁屏
     */
    public static boolean isChargeLockTimesExceeded(Context context, int maxCount) {
        // Mirrors isScreenLockTimesExceeded with the charge-lock keys: 0 means no cap, the counter
        // is removed when charge_lock_time is not today, and an exception gives false.
        boolean isExceeded = false;
        if (maxCount == 0) {
            return isExceeded;
        }
        try {
            long lStartTime = (Long) SpHelper.get(context, "charge_lock_time", 0l);
            boolean isSameDay = DateUtils.isSameDay(System.currentTimeMillis(), lStartTime);
            //如果不是同一天，则清空充电锁屏显示次数
            if (!isSameDay) {
                SpHelper.remove(context, "charge_lock_times");
                DebugLog.logInfoTagged("ChargeLockConfig", "间隔一天，清空锁屏次数");
            }
            int tmpCount = (Integer) SpHelper.get(context, "charge_lock_times", 0);
            return tmpCount >= maxCount;
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return isExceeded;
    }

    /**
     * 获取云端的控制信息
     *
     * @param funId  业务ID
     */
    public static JSONObject getLocalStrategy(Context context, int funId) {

        JSONObject adJsonObject = null;
        JSONArray jArr = null;

        // A single SDK-wide control string takes precedence, and the per-service
        // server_config_<funId> string is read only when that is empty. When the shared string
        // exists but lacks service_<funId>, the per-service string is not consulted.
        String controlInfo = (String) SpHelper.get(context, "sdk_strategy_control_info", "");

        if (TextUtils.isEmpty(controlInfo)) {
            controlInfo = (String) SpHelper.get(context, "server_config_" + funId, "");//获取云端的控制信息
        }

        if (TextUtils.isEmpty(controlInfo)) {
            DebugLog.logInfo("getLocalStrategy：strategyConfigs ==null,funId=" + funId);
            return adJsonObject;
        }

        try {
            // The JSON must hold service_<funId>, e.g. service_10 for funId 10, with a non-empty
            // configs array. A missing level, an empty array or a JSONException leaves null, so
            // every caller has to handle null.
            JSONObject jsonObject = new JSONObject(controlInfo);
            DebugLog.logInfo("getLocalStrategy:funId=" + funId + ",jsonObject=" + jsonObject.toString());
            JSONObject scObject = jsonObject.optJSONObject("service_" + funId);
            if (scObject != null) {
                jArr = scObject.optJSONArray("configs");
                if (jArr != null && jArr.length() > 0) {
                    // Only the first entry of configs is used; any later entries are ignored.
                    adJsonObject = jArr.getJSONObject(0);
                    DebugLog.logInfo("getLocalStrategy = " + adJsonObject + " funId = " + funId);
                }
            }
        } catch (JSONException e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return adJsonObject;
    }
}
