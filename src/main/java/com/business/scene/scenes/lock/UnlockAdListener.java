/*
 * Receives interstitial callbacks for the unlock scene. A load sets the scene's readyToShow flag
 * and uploads a statistic, and a click uploads another. Each display bumps a stored show count and
 * last-show time, while errors and dismissals are only logged.
 */
package com.business.scene.scenes.lock;

import com.batmobi.chargelock.HttpRequest;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.tools.ad.interstitial.InterstitialAdListener;

class UnlockAdListener implements InterstitialAdListener {


    private final UnlockSceneImpl scene;

    UnlockAdListener(UnlockSceneImpl scene) {
        this.scene = scene;
    }

    @Override
    public void onError(String error) {
        DebugLog.logInfoTagged("UnlockSceneImpl", "onError: " + error);

    }

    @Override
    public void onAdLoaded() {
        // The flag is only ever set to true in this listener; nothing here resets it after a
        // display.
        scene.readyToShow = true;
        DebugLog.logInfoTagged("UnlockSceneImpl", "onAdLoaded ");
        HttpRequest.uploadStatisticData(scene.context, "|109|1||||||" + UnlockSceneImpl.placementId + "||||1||||||");
    }

    @Override
    public void onAdClicked() {
        DebugLog.logInfoTagged("UnlockSceneImpl", "onAdClicked ");
        HttpRequest.uploadStatisticData(scene.context, "|106|1||||||" + UnlockSceneImpl.placementId + "||||1||||||");

    }

    @Override
    public void onInterstitialDisplayed() {
        DebugLog.logInfoTagged("UnlockSceneImpl", "onInterstitialDisplayed ");
        // The count starts from 0 when nothing is stored, so the first display stores 1; the
        // timestamp that follows is wall-clock milliseconds.
        int count = (int) SpHelper.get(scene.context, "unlock_show_count", 0);
        count++;
        SpHelper.put(scene.context, "unlock_show_count", count);
        SpHelper.put(scene.context, "unlock_last_showtime", System.currentTimeMillis());
    }

    @Override
    public void onInterstitialDismissed() {
        DebugLog.logInfoTagged("UnlockSceneImpl", "onInterstitialDismissed ");

    }
}
