/*
 * Decides whether a notification ad may be shown, then loads and prepares it. canShowAd parses the
 * first entry of the config JSON into the static adConfig and checks, in order, SDK
 * initialization, the switch, the hour segments, the interval since the last show, the daily
 * count, the delay since SDK init and the total count. loadAd requests one native ad with an
 * AdLoadListener, which passes the result to showAd. showAd fills the static currentAdInfo and
 * starts two bitmap downloads whose callbacks count down pendingImageCount. The static fields hold
 * one config and one ad at a time, and each new call replaces them.
 */
package com.business.scene.scenes.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;
import com.bmb.logger.BusLogger;
import com.business.image.Picasso;
import com.business.scene.bean.AdConfig;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyStrategyUtils {

    /**
     * Created from the context of the first showAd call and then reused; BatmobiImageCallback and
     * BatmobiIconCallback register it with the native ad, and getAdView returns it.
     */
    static TextView adView;
    static int pendingImageCount = 0;//等待图片回调结果的数量
    /**
     * Replaced for each ad that showAd prepares; getAdType falls back to 1 while it is null.
     */
    static NotifyAdInfo currentAdInfo;
    /**
     * Cleared and re-parsed on each canShowAd call; it stays null when the config has no entries
     * or parsing throws first.
     */
    static AdConfig adConfig;

    public interface NotifyAdCallback {
        void onLoadStart(String placementId);

        void onAdLoaded(int adStyle, NotifyAdInfo adInfo);

        void onAdClicked(int adType);

        void onAdLoadFailed();
    }

    /**
     * 解析config后判断是否展示广告
     */
    public static boolean canShowAd(Context context, String config) {
        // Every rejected check returns this initial false, and an exception also ends in false;
        // only passing all checks sets true.
        boolean canShowNotificationAd = false;
        boolean initOk = (boolean) SpHelper.get(context, "sdk_initialized", false);
        if (!initOk) {
            BusLogger.bsLog("NotifyStrategyUtils", "has not init sdk", true);
            return canShowNotificationAd;
        }

        if (config == null || config.equals("")) {
            BusLogger.bsWarnLog("NotifyStrategyUtils", "config is null", true);
            return canShowNotificationAd;
        }

        try {
            if (adConfig != null) {
                adConfig = null;
            }

            JSONObject configJson = new JSONObject(config);
            // getJSONArray throws when "configs" is missing, which the catch turns into false with
            // adConfig left null.
            JSONArray configsJsonArr = configJson.getJSONArray("configs");
            if (configsJsonArr != null && configsJsonArr.length() > 0) {
                JSONObject firstConfig = (JSONObject) configsJsonArr.get(0);
                adConfig = parseConfig(firstConfig);
            }

            if (adConfig == null) {
                BusLogger.bsLog("NotifyStrategyUtils", "no notification ad control info :default:off", false);
                return canShowNotificationAd;
            }

            if (!adConfig.isAdSwitchOn()) {
                BusLogger.bsLog("NotifyStrategyUtils", "notification ad switch:off", false);
                return canShowNotificationAd;
            }

            boolean inSpareTime = false;//该消息规定时间是否允许通知

            //检查当前时间是否在指定区间
            ArrayList<String> timesSegments = adConfig.getShowSegments();
            // With no segments configured, inSpareTime stays false, so a config without
            // show_segment never allows an ad.
            if (timesSegments != null && timesSegments.size() > 0) {
                int currentHour = DateUtils.getCurrentHour();
                for (int i = 0; i < timesSegments.size(); i++) {
                    String timesStr = timesSegments.get(i);
                    if (!TextUtils.isEmpty(timesStr)) {
                        // Each segment is "from-to" in hours, inclusive on both ends: "8-22"
                        // allows hours 8 through 22, while "22-6" never matches because from must
                        // not exceed to. A segment without "-", with non-numeric parts or with
                        // spaces makes Integer.valueOf or the index throw, so the whole check
                        // returns false.
                        String[] times = timesStr.split("-");
                        int leftTime = Integer.valueOf(times[0]);
                        int rightTime = Integer.valueOf(times[1]);
                        if ((leftTime <= currentHour) && (currentHour <= rightTime)) {
                            inSpareTime = true;
                            break;
                        }
                    }
                }
            }

            if (!inSpareTime) {
                BusLogger.bsLog("NotifyStrategyUtils", "notification ad not in spareTime", false);
                return canShowNotificationAd;
            }

            //检查间隔是否满足
            int adInterval = adConfig.getAdInterval();
            //获取上次的通知时间
            long lastNotificationTime = (long) SpHelper.get(context, "last_notification_time", 0L);
            //两者间隔是否大于广告的配置,如果大于了才会更新广告
            boolean timeLimit = (System.currentTimeMillis() - lastNotificationTime) > adInterval * 60 * 1000;
            // adInterval is in minutes: with 30 the last show must be more than 1,800,000 ms ago,
            // while 0 skips the check.
            if (adInterval == 0 || timeLimit) {

            } else {
                BusLogger.bsLog("NotifyStrategyUtils", "interval limit", false);
                return canShowNotificationAd;
            }

            // reachedDailyLimit also removes the stored count when the last show was on another
            // day, so the total check below reads the reset value.
            if (reachedDailyLimit(context, adConfig.getAdMax())) {
                BusLogger.bsLog("NotifyStrategyUtils", "more than daily limit", false);
                return canShowNotificationAd;
            }

            //检测是否过了延迟配置时间
            long initTime = (long) SpHelper.get(context, "sdk_initialized_time", 0L);
            long interval = System.currentTimeMillis() - initTime;
            // adDelayTime is in minutes since the stored SDK init time; with 60, 3,600,000 ms must
            // have passed.
            if (interval < adConfig.getAdDelayTime() * 60 * 1000) {
                BusLogger.bsLog("NotifyStrategyUtils", "chargelock delayed limit", false);
                return canShowNotificationAd;
            }

            //检测广告请求上限次数
            int adTimes = (int) SpHelper.get(context, "notification_times", 0);
            BusLogger.bsLog("NotifyStrategyUtils", "广告请求上限次数_adTimes = " + adTimes);
            // adMax 0 means no limit.
            if (adConfig.getAdMax() != 0 && adConfig.getAdMax() <= adTimes) {
                return canShowNotificationAd;
            }

            BusLogger.bsLog("NotifyStrategyUtils", "can show notification ad");

            canShowNotificationAd = true;
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            BusLogger.bsWarnLog("NotifyStrategyUtils", "the wrong case,default:not show notification ad", false);
        }
        return canShowNotificationAd;
    }

    /**
     * 解析json对象
     */
    public static AdConfig parseConfig(JSONObject configJsonObject) {
        // optInt and optString turn missing keys into 0 or an empty string, so {} parses into a
        // config with no segments, which canShowAd then rejects at the hour check.
        if (configJsonObject == null) {
            return null;
        }

        AdConfig config = new AdConfig();
        try {
            config.setStyle(configJsonObject.optInt("style"));
            String showSegment = configJsonObject.optString("show_segment");// 广告展示时段：时段之间逗号分隔，同一时段内以中划线分开，表示从-到
            if (!TextUtils.isEmpty(showSegment)) {
                // Split on commas without trimming, so "8-12,18-22" gives "8-12" and "18-22".
                String[] segments = showSegment.split(",");
                ArrayList<String> list = new ArrayList<>();
                if (segments != null && segments.length > 0) {
                    for (String s : segments) {
                        list.add(s);
                    }
                    config.setShowSegments(list);
                }
            }
            config.setAdTouchType(configJsonObject.optInt("ad_touch_type"));
            config.setAdSwitch(configJsonObject.optInt("ad_switch"));
            config.setAdMax(configJsonObject.optInt("ad_max"));//广告天请求上限
            config.setAdInterval(configJsonObject.optInt("ad_interval"));//广告间隔
            config.setAdId(configJsonObject.optString("ad_id"));
            config.setAdDelayTime(configJsonObject.optInt("ad_delaytime"));//广告展示延迟
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Returns true when the stored show count has reached adMax, and adMax 0 means no limit. If
     * the last show time is not on the current day, the count is removed first, so the first check
     * of a new day reads 0. Exceptions give false.
     */
    private static boolean reachedDailyLimit(Context context, int adMax) {
        boolean limit = false;
        if (adMax != 0) {
            try {
                long lastNotificationTime = (long) SpHelper.get(context, "last_notification_time", 0L);
                boolean outDay = !DateUtils.isSameDay(System.currentTimeMillis(), lastNotificationTime);
                if (outDay) {
                    //过了一天，移除广告次数配置
                    SpHelper.remove(context, "notification_times");
                    DebugLog.logInfoTagged("NotifyStrategyUtils", "interval one day，remove notification ad times");
                }

                int notificationTimes = (int) SpHelper.get(context, "notification_times", 0);
                DebugLog.logInfoTagged("NotifyStrategyUtils", "notificationTimes = " + notificationTimes);
                DebugLog.logInfoTagged("NotifyStrategyUtils", "dailyLimit = " + adMax);
                if (notificationTimes >= adMax) {
                    limit = true;
                }
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }

        return limit;
    }

    /**
     * 预加载广告
     */
    public static void loadAd(Context context, NotifyAdCallback callback) {
        // An empty id ends the load with onAdLoadFailed before onLoadStart, so onLoadStart always
        // receives a non-empty id.
        String placementId = getPlacementId(context);
        if (StringUtil.isEmpty(placementId)) {
            DebugLog.logInfoTagged("NotifyStrategyUtils", "get screen lock placementId failed");
            if (callback != null) {
                callback.onAdLoadFailed();
            }
            return;
        }

        if (callback != null) {
            callback.onLoadStart(placementId);
        }
        IAdListener batListener = new AdLoadListener(context, callback);
        // Asks for one native ad with this creative size; showAd reads the cover URL back with the
        // same size string, so the two must match.
        BatAdBuild adbuild = new BatAdBuild.Builder(context, placementId, BatAdType.NATIVE.getType(), batListener)
                .setAdsNum(1)
                .setCreatives("1200x627")
                .build();
        BatmobiLib.load(adbuild);
    }

    /**
     * 选择一个展示ad，并 异步加载图片展示
     */
    static void showAd(Context context, Object ad, NotifyAdCallback callback) {
        // Created with the first context passed here and kept for all later ads.
        if (adView == null) {
            adView = new TextView(context);
            adView.setVisibility(View.VISIBLE);
        }

        if (null == ad) {
            DebugLog.logInfoTagged("NotifyStrategyUtils", "NotifyStrategyUtilsshow:ad is null");
            if (callback != null) {
                callback.onAdLoadFailed();
            }
            return;
        }

        // 一个大图，一个icon
        pendingImageCount = 2;
        if (ad instanceof BatNativeAd) {
            DebugLog.logInfoTagged("NotifyStrategyUtils", "NotifyStrategyUtilsshow batmobi ad");
            BatNativeAd batAd = (BatNativeAd) ad;
            List<com.batmobi.Ad> adList = batAd.getAds();
            if (adList == null || adList.size() < 1 || adList.get(0) == null) {
                DebugLog.logInfoTagged("NotifyStrategyUtils", "NotifyStrategyUtilsbatmobi return a null ad list");
                if (callback != null) {
                    callback.onAdLoadFailed();
                }
                return;
            }

            final com.batmobi.Ad nativeAd = adList.get(0);
            if (nativeAd == null) {
                DebugLog.logInfoTagged("NotifyStrategyUtils", "NotifyStrategyUtilsbatmobi return a null Ad");
                if (callback != null) {
                    callback.onAdLoadFailed();
                }
                return;
            }

            DebugLog.logInfoTagged("NotifyStrategyUtils", "Batmobi_ImgUrl = " + (String) nativeAd.getCreatives("1200x627").get(0));
            currentAdInfo = new NotifyAdInfo();
            // Type 1 marks these ads; getAdType and the click and load statistics pass it on.
            currentAdInfo.setAdType(1);
            Picasso.with(context).getNotificationBitmap((String) nativeAd.getCreatives("1200x627").get(0),
                    false, new BatmobiImageCallback(nativeAd, batAd, callback));

            Picasso.with(context).getNotificationBitmap(nativeAd.getIcon(),
                    true, new BatmobiIconCallback(nativeAd, batAd, callback));

        } else if (ad instanceof com.facebook.ads.NativeAd) {
            currentAdInfo = new NotifyAdInfo();
            // Type 2 marks these ads, which NotifyLauncher shows with the notifyfbadchoice view.
            currentAdInfo.setAdType(2);
            DebugLog.logInfoTagged("NotifyStrategyUtils", "show facebook ad");
            final com.facebook.ads.NativeAd facebookAd = (com.facebook.ads.NativeAd) ad;
            Picasso.with(context).getNotificationBitmap(facebookAd.getAdCoverImage().getUrl(),
                    false, new FbAdBitmapCallback(facebookAd, callback));

            Picasso.with(context).getNotificationBitmap(facebookAd.getAdIcon().getUrl(),
                    true, new NotificationBitmapCallback(facebookAd, callback));
        }
    }

    /**
     * 获取广告云控ID
     */
    public static String getPlacementId(Context context) {
        // The stored id wins; the config's ad_id is used only when the stored one is empty and
        // adConfig has been parsed, so before any canShowAd call only the stored value can be
        // returned.
        String placementId = (String) SpHelper.get(context, "sp_key_placement_id_notification", "");
        if (TextUtils.isEmpty(placementId) && adConfig != null) {
            placementId = adConfig.getAdId();
        }
        return placementId;
    }

    /**
     * 广告类型
     */
    public static int getAdType() {
        return currentAdInfo != null ? currentAdInfo.getAdType() : 1;
    }

    /**
     * 获取广告view信息
     */
    public static View getAdView() {
        return adView;
    }

    /**
     * 获取广告触控类型
     */
    public static int getTouchType() {
        // Returns 0 until a config has been parsed.
        return adConfig == null ? 0 : adConfig.getAdTouchType();
    }
}
