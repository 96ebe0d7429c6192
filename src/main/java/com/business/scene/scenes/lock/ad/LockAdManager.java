/*
 * Preloads one native ad for the charge lock and one for the screen lock, each kept in a static
 * AdCache that this package's listener classes fill in when the ad library answers. A preload goes
 * ahead only when LockUtil allows it, the cached ad is absent, expired or used, no request is in
 * flight and a placement id is stored in preferences. It then marks the cache as loading, reports
 * the request and hands a listener to the library. The getters return null unless the ad is
 * present, unexpired and unused; the clear methods empty the caches.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;

import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatmobiLib;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;

/**
 * 锁屏广告预加载
 */
public class LockAdManager {

    /**
     * Package-visible so ChargeLockAdListener and ScreenLockAdListener can write results into
     * them; every caller shares them through the singleton.
     */
    static AdCache chargeLockAdCache = new AdCache();
    static AdCache screenLockAdCache = new AdCache();

    /**
     * Reading does not set the used flag, so repeated calls return the same ad until it is marked
     * used elsewhere, expires or the cache is cleared.
     */
    public Object getChargeLockAd() {
        if (chargeLockAdCache.getAd() != null && !chargeLockAdCache.isExpired()
                && !chargeLockAdCache.isUsed()) {
            return chargeLockAdCache.getAd();
        }
        return null;
    }

    public Object getScreenLockAd() {
        if (screenLockAdCache.getAd() != null && !screenLockAdCache.isExpired()
                && !screenLockAdCache.isUsed()) {
            return screenLockAdCache.getAd();
        }
        return null;
    }

    private LockAdManager() {

    }

    private static LockAdManager instance;

    public static LockAdManager getInstance() {
        if (instance == null) {
            synchronized (LockAdManager.class) {
                if (instance == null) {
                    instance = new LockAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * 充电锁广告预加载
     *
     * @param refresh true表示load广告回来后调用代码刷新充电锁,false表示不刷新
     */
    public void preloadChargeLockAd(Context context, final boolean refresh) {
        if (context == null) {
            return;
        }
        final Context ctx = context.getApplicationContext();
        if (!LockUtil.shouldPreloadChargeLockAd(ctx)) {
            // When preloading is not allowed the stored ad is dropped, but the loading flag is
            // left as it is.
            chargeLockAdCache.setAd(null);
            DebugLog.logInfoTagged("LockAdManager", "not need preload ad");
            return;
        }
        // Same freshness test as getChargeLockAd: a ready ad means there is nothing to load.
        if (chargeLockAdCache.getAd() != null && !chargeLockAdCache.isExpired()
                && !chargeLockAdCache.isUsed()) {
            DebugLog.logInfoTagged("LockAdManager", "preload charge lock ad return: interval less 1 hour or ad is loading");
            return;
        }

        if (chargeLockAdCache.isLoading()) {
            DebugLog.logInfoTagged("LockAdManager", "preload charge lock ad return: now is loading");
            return;
        }

        String placementId = (String) SpHelper.get(ctx, "sp_key_placement_id_charge_lock",
                "");
        if (StringUtil.isEmpty(placementId)) {
            DebugLog.logInfoTagged("LockAdManager", "get charge lock placementId failed");
            return;
        }
        // Loading is set only after every early return, so a missing placement id never leaves the
        // flag set; it stays true until the listener's finish or error callback clears it, which
        // turns away repeat requests meanwhile.
        chargeLockAdCache.setLoading(true);

        HttpRequest.uploadStatisticData(ctx, "|108|1|"
                + ChargeLockAdLayout.getAdStyle() + "|"
                + ChargeLockAdLayout.getAdSource() + "||||"
                + placementId + "||1" + "||1" + "||||||");

        // Requests a single native ad in the 1200x627 creative size; the listener receives the
        // application context rather than the caller's.
        BatAdBuild build = new BatAdBuild.Builder(ctx, placementId,
                BatAdType.NATIVE.getType(),
                new ChargeLockAdListener(this, refresh, ctx, placementId)
        ).setAdsNum(1).setCreatives("1200x627").build();
        BatmobiLib.load(build);
    }

    /**
     * 信息流锁屏广告预加载
     *
     * @param refresh true表示加载广告成功后通知代码刷新锁屏界面,false是不刷新
     */
    public void preloadScreenLockAd(final Context context, final boolean refresh) {

        if (context == null) {
            return;
        }
        final Context ctx = context.getApplicationContext();

        // Mirrors preloadChargeLockAd with the screen-lock cache, placement key and layout; its
        // statistic record carries 2 where the charge record carries 1 after the placement id.
        if (!LockUtil.shouldPreloadScreenLockAd(ctx)) {
            if (screenLockAdCache != null) {
                screenLockAdCache.setAd(null);
            }
            return;
        }

        if (screenLockAdCache != null && screenLockAdCache.getAd() != null
                && !screenLockAdCache.isExpired() && !screenLockAdCache.isUsed()) {
            DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad return: interval less 1 hour or ad is loading");
            return;
        }

        if (screenLockAdCache != null && screenLockAdCache.isLoading()) {
            DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad return: now isLoading");
            return;
        }

        String placementId = (String) SpHelper.get(ctx, "sp_key_placement_id_screen_lock", "");
        if (StringUtil.isEmpty(placementId)) {
            DebugLog.logInfoTagged("LockAdManager", "get screen lock placementId failed");
            return;
        }

        if (screenLockAdCache != null) {
            screenLockAdCache.setLoading(true);
        }

        HttpRequest.uploadStatisticData(
                ctx, "|108|1|"
                        + ScreenLockAdLayout.getAdStyle() + "|"
                        + ScreenLockAdLayout.getAdSource() + "||||"
                        + placementId + "||2" + "||1" + "||||||");

        BatAdBuild build = new BatAdBuild.Builder(ctx,
                placementId, BatAdType.NATIVE.getType(),
                new ScreenLockAdListener(this, refresh, ctx, placementId))
                .setAdsNum(1).setCreatives("1200x627").build();
        BatmobiLib.load(build);
    }

    /**
     * @return 信息流锁屏广告缓存
     */
    public static AdCache getScreenLockAdCache() {
        return screenLockAdCache;
    }

    /**
     * 清除信息流缓存
     */
    public void clearScreenLockAd() {
        if (screenLockAdCache != null) {
            screenLockAdCache.clear();
        }
    }

    public void clearChargeLockAd() {
        chargeLockAdCache.clear();
    }

    /**
     * @return 充电锁广告缓存
     */
    public static AdCache getChargeLockAdCache() {
        return chargeLockAdCache;
    }

    public void clearAllAds() {
        if (chargeLockAdCache != null) {
            chargeLockAdCache.clear();
        }
        if (screenLockAdCache != null) {
            screenLockAdCache.clear();
        }
    }
}
