/*
 * Receives the result of the native ad request that NotifyStrategyUtils.loadAd starts and turns it
 * into NotifyAdCallback calls. A finished load hands only its first ad to
 * NotifyStrategyUtils.showAd, which downloads the images and reports onAdLoaded later. An empty
 * result, an exception from showAd or an SDK error ends in onAdLoadFailed instead. Clicks are
 * reported with the type stored in the static NotifyStrategyUtils.currentAdInfo, so nothing is
 * reported if no ad has been prepared yet.
 */
package com.business.scene.scenes.notification;

import android.content.Context;

import com.batmobi.AdError;
import com.batmobi.IAdListener;
import com.business.scene.utils.DebugLog;

import java.util.List;

final class AdLoadListener implements IAdListener {

    final Context context;
    /**
     * May be null; each use in this class checks it first.
     */
    final NotifyStrategyUtils.NotifyAdCallback callback;

    AdLoadListener(Context context, NotifyStrategyUtils.NotifyAdCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onAdLoadFinish(List<Object> ads) {
        // Exceptions from showAd, such as a missing creative, report a failed load.
        try {
            DebugLog.logInfoTagged("NotifyStrategyUtils", "NotifyStrategyUtilsonAdLoadFinish");
            // Only the first ad is used; an empty result reports a failure.
            if (ads != null && ads.size() >= 1) {
                NotifyStrategyUtils.showAd(context, ads.get(0), callback);
            } else {
                DebugLog.logInfoTagged("NotifyStrategyUtils","preload screen lock ad,return null ad");
                if (callback != null) callback.onAdLoadFailed();
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            if (callback != null) callback.onAdLoadFailed();
        }
    }

    @Override
    public void onAdError(AdError error) {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "notification ad load ad failed");
        if (callback != null) {
            callback.onAdLoadFailed();
        }
    }

    /**
     * Showing and closing are not passed on to the callback.
     */
    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "notification ad onAdClicked");

        // currentAdInfo is replaced for each ad that showAd prepares, so the type reported is that
        // of the most recently prepared ad.
        if (callback != null && NotifyStrategyUtils.currentAdInfo != null) {
            callback.onAdClicked(NotifyStrategyUtils.currentAdInfo.getAdType());
        }
    }

}
