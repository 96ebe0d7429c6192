/*
 * Receives the ad library's load callbacks for one ChargeLockAdLayout. A finished load hands the
 * first returned object to the layout's showAd, and errors are only logged. A click uploads a
 * statistics line and marks the ad as clicked in ChargeSwitchManager. Show and close events do
 * nothing.
 */
package com.business.scene.scenes.lock.ad;

import com.batmobi.AdError;
import com.batmobi.IAdListener;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;

import java.util.List;

class BatAdListener implements IAdListener {
    final ChargeLockAdLayout layout;

    BatAdListener(ChargeLockAdLayout chargeLockAdLayout) {
        layout = chargeLockAdLayout;
    }

    @Override
    public void onAdLoadFinish(List<Object> ads) {
        DebugLog.logInfoTagged("business_ad", "onAdLoadFinish");
        // A null list and an empty list both end here, so showAd never runs without an ad. When
        // several arrive, only element 0 is used.
        if (ads == null || ads.size() < 1) {
            DebugLog.logInfoTagged("business_ad", "广告为空");
            return;
        }
        // Exceptions thrown while binding the ad are logged and swallowed here, so they never
        // propagate back into the library's callback.
        try {
            layout.showAd(ads.get(0));
        } catch (Exception e) {
            if (DebugLog.debugEnabled)
                e.printStackTrace();
            DebugLog.logInfoTagged("business_ad", "展示广告异常");
        }
    }

    @Override
    public void onAdError(AdError adError) {
        DebugLog.logInfoTagged("business_ad", "加载广告失败:" + adError.getMsg());
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdClicked() {
        try {
            DebugLog.logInfoTagged("business_ad", "Batmobi广告onAdClicked");
            String campId = "";
            // The static ad is reset to null by every showAd and set only for Batmobi ads. For
            // other sources the campaign field of the line therefore stays empty.
            if (ChargeLockAdLayout.ad != null) {
                campId = ChargeLockAdLayout.ad.getCampId();
            }
            HttpRequest.uploadStatisticData(layout.context,
                    campId + "|103|1|"
                            + ChargeLockAdLayout.adStyle + "|" + ChargeLockAdLayout.adSource
                            + "||||||1||1||||||");
            ChargeSwitchManager.getInstance().setAdClicked(true);
        } catch (Exception e) {
            if (DebugLog.debugEnabled)
                e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
    }
}
