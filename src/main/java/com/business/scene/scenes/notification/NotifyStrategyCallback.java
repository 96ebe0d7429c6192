/*
 * The NotifyAdCallback that NotifyLauncher passes to loadAd, tying each stage of the ad load to an
 * action and a statistics upload. Load start hands the placement id to NotificationAdManager, and
 * a loaded ad is shown through NotifyLauncher.showNotification. Clicks are uploaded with the ad
 * type, and a failure is only logged.
 */
package com.business.scene.scenes.notification;

import android.content.Context;

import com.batmobi.chargelock.HttpRequest;
import com.bmb.logger.BusLogger;

final class NotifyStrategyCallback implements NotifyStrategyUtils.NotifyAdCallback {

    final Context context;

    NotifyStrategyCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadStart(String placementId) {
        NotificationAdManager.getInstance(context).loadAd(placementId);

        //notificationAd start load cyc
        HttpRequest.uploadStatisticData(context, "|108|1|||||||" + placementId + "|||1|1");
    }

    @Override
    public void onAdLoaded(int adStyle, NotifyAdInfo adInfo) {
        BusLogger.bsLog("NotifyScene", "NotifySceneonAdLoaded!");
        // The load record is uploaded after showNotification returns, whether or not NotifyManager
        // actually posted the notification.
        NotifyLauncher.showNotification(context, adStyle, adInfo);

        //notificationAd load succ cyc
        HttpRequest.uploadStatisticData(context, "|109|1||" + adInfo.getAdType() + "||||" + NotifyStrategyUtils.getPlacementId(context) + "|||1|1");
    }

    @Override
    public void onAdClicked(int adType) {
        //notificationAd clicked cyc
        HttpRequest.uploadStatisticData(context, "|102|1||" + adType + "|||" + NotifyStrategyUtils.getPlacementId(context) + "|||1|1");
    }

    @Override
    public void onAdLoadFailed() {
        BusLogger.bsLog("NotifyScene", "NotifySceneonAdLoadFailed!");
    }
}
