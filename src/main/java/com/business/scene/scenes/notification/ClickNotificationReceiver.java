/*
 * Holds no state of its own and relies on NotifyStrategyUtils still holding the ad view. When that
 * view is gone, the tap is only logged and no click reaches the ad.
 */
package com.business.scene.scenes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bmb.logger.BusLogger;

/**
 * Receives the tap on the posted ad notification and clicks the view the ad was registered on,
 * so that the ad network opens the ad and reports the click (AdLoadListener.onAdClicked).
 */
public class ClickNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BusLogger.bsLog("NotifyScene", "notification ad clicked");
        View adView = NotifyStrategyUtils.getAdView();
        if (adView != null) {
            adView.performClick();
        }
    }
}
