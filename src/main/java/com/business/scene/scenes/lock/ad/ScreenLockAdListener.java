/*
 * Handles the callbacks of one screen-lock native ad request made by
 * LockAdManager.preloadScreenLockAd, keeping LockAdManager.screenLockAdCache in step with the
 * result. Success stores the first ad with the current time, marks it unused and clears loading,
 * then optionally broadcasts a refresh and reports the load. An error empties the cache and clears
 * loading so a later preload can retry. A click is reported with the campaign id of
 * ScreenLockAdLayout.currentAd and flagged on ChargeSwitchManager, with any exception swallowed.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.content.Intent;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.IAdListener;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;

import java.util.List;

class ScreenLockAdListener implements IAdListener {
    final LockAdManager manager;
    final boolean refreshAfterLoad;
    final Context context;
    final String placementId;

    ScreenLockAdListener(LockAdManager manager, boolean refreshAfterLoad, Context context, String placementId) {
        this.manager = manager;
        this.refreshAfterLoad = refreshAfterLoad;
        this.context = context;
        this.placementId = placementId;
    }


    @Override
    public void onAdShowed() {

    }

    @Override
    public void onAdLoadFinish(List<Object> list) {
        DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad onAdLoadFinish");
        if (list == null || list.size() < 1) {
            DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad,return null ad");
            // A null or empty result leaves no ad cached and, as a failed load does, clears
            // loading.
            if (LockAdManager.screenLockAdCache != null) {
                LockAdManager.screenLockAdCache.setAd(null);
                LockAdManager.screenLockAdCache.setLoading(false);
            }
            return;
        }

        if (LockAdManager.screenLockAdCache != null) {
            // Ad, load time and used flag are all set before loading is cleared, so the cache
            // already holds the new ad when it stops reporting a load in progress.
            LockAdManager.screenLockAdCache.setAd(list.get(0));
            LockAdManager.screenLockAdCache.setLoadTime(System.currentTimeMillis());
            LockAdManager.screenLockAdCache.setUsed(false);
            LockAdManager.screenLockAdCache.setLoading(false);
        }

        // Only requests made with refresh set to true broadcast; the action is the same one
        // ChargeLockAdListener sends.
        if (refreshAfterLoad) {
            DebugLog.logInfoTagged("LockAdManager", "send a broadcast to refresh current screen lock ad");
            BroadcastManager.getInstance().sendBroadcast(new Intent("action_business_refresh_ad")).send();
        }

        HttpRequest.uploadStatisticData(context, "|109|1|"
                + ScreenLockAdLayout.getAdStyle() + "|"
                + ScreenLockAdLayout.getAdSource() + "||||"
                + placementId + "||2" + "||1" + "||||||");
    }

    /**
     * The ad is cleared as well as the loading flag, so an earlier cached ad does not survive a
     * failed reload.
     */
    @Override
    public void onAdError(AdError error) {
        if (LockAdManager.screenLockAdCache != null) {
            LockAdManager.screenLockAdCache.setAd(null);
            LockAdManager.screenLockAdCache.setLoading(false);
        }
        DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad failed:" + error.getMsg());
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {
        try {
            DebugLog.logInfoTagged("LockAdManager", "preload screen lock ad onAdClicked");
            // The campaign id comes from the ad the layout currently shows, not from the cache; it
            // stays empty when that field is null.
            Ad ad = ScreenLockAdLayout.currentAd;
            String adId = "";
            if (ad != null) {
                adId = ad.getCampId();
            }
            HttpRequest
                    .uploadStatisticData(
                            context,
                            adId
                                    + "|106|1|"
                                    + ScreenLockAdLayout
                                    .getAdStyle()
                                    + "|"
                                    + ScreenLockAdLayout
                                    .getAdSource()
                                    + "||||"
                                    + placementId
                                    + "||2"
                                    + "||1"
                                    + "||||||");
            // Reached only after the upload returns; any exception from the upload or here is
            // caught and printed only when debug logging is on.
            ChargeSwitchManager.getInstance().setAdClicked(true);
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }

    }
}
