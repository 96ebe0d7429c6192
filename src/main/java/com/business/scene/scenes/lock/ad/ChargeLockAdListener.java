/*
 * Receives the outcome of one charge-lock native ad request started by
 * LockAdManager.preloadChargeLockAd and writes it into the shared static chargeLockAdCache. A
 * result with at least one ad stores the first as fresh and unused, clears the loading flag,
 * optionally broadcasts a refresh and reports the load. An error empties the cache and clears
 * loading so a later preload may retry. Clicks are reported with the campaign id of the ad held by
 * ChargeLockAdLayout and recorded on ChargeSwitchManager.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.content.Intent;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.IAdListener;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;

import java.util.List;

/**
 * Each request gets its own instance, so that request's refresh choice and placement id travel
 * with its callbacks.
 */
class ChargeLockAdListener implements IAdListener {
    final LockAdManager manager;
    final boolean refreshAfterLoad;
    final Context context;
    final String placementId;

    ChargeLockAdListener(LockAdManager manager, boolean refreshAfterLoad, Context context, String placementId) {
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
        DebugLog.logInfoTagged("LockAdManager", "onAdLoadFinish");

        // A null or empty result leaves no ad cached and, as a failed load does, clears loading.
        if (list == null || list.size() < 1) {
            DebugLog.logInfoTagged("LockAdManager", "preload charge lock ad onAdLoadFinish");
            LockAdManager.chargeLockAdCache.setAd(null);
            LockAdManager.chargeLockAdCache.setLoading(false);
            return;
        }

        // Only the first ad is kept, as the request asks for one; resetting used and stamping the
        // load time is what lets getChargeLockAd hand it out.
        LockAdManager.chargeLockAdCache.setAd(list.get(0));
        LockAdManager.chargeLockAdCache.setUsed(false);
        LockAdManager.chargeLockAdCache.setLoading(false);
        LockAdManager.chargeLockAdCache.setLoadTime(System.currentTimeMillis());

        // The broadcast goes only when the preload caller passed refresh as true; it carries no
        // extras and uses the same action as the screen-lock listener.
        if (refreshAfterLoad) {
            DebugLog.logInfoTagged("LockAdManager", "send a broadcast to refresh current charge lock ad");
            BroadcastManager.getInstance().sendBroadcast(new Intent("action_business_refresh_ad")).send();
        }

        HttpRequest.uploadStatisticData(context, "|109|1|"
                + ChargeLockAdLayout.getAdStyle() + "|"
                + ChargeLockAdLayout.getAdSource() + "||||"
                + placementId + "||1" + "||1" + "||||||");

    }

    @Override
    public void onAdError(AdError error) {
        LockAdManager.chargeLockAdCache.setAd(null);
        LockAdManager.chargeLockAdCache.setLoading(false);
        DebugLog.logInfoTagged("LockAdManager", "preload charge lock ad failed:" + error.getMsg());
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {
        try {
            DebugLog.logInfoTagged("LockAdManager", "preload charge lock ad  onAdClicked");
            // The id comes from the ad held by ChargeLockAdLayout rather than from the cache; with
            // no ad there it stays empty and the record begins with the separator.
            Ad ad = ChargeLockAdLayout.getAd();
            String adId = "";
            if (ad != null) {
                adId = ad.getCampId();
            }
            HttpRequest
                    .uploadStatisticData(
                            context,
                            adId
                                    + "|106|1|"
                                    + ChargeLockAdLayout
                                    .getAdStyle()
                                    + "|"
                                    + ChargeLockAdLayout
                                    .getAdSource()
                                    + "||||"
                                    + placementId
                                    + "||1"
                                    + "||1"
                                    + "||||||");
            ChargeSwitchManager.getInstance().setAdClicked(true);
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }
}
