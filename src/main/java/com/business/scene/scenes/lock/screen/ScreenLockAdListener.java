/*
 * Receives Batmobi ad-loading events for a ScreenLockAdLayout. When loading finishes, only the
 * first object in the list is passed to the layout's showAd, and any exception from it is caught
 * and logged so the callback never throws. Null or empty lists and load errors are only logged. A
 * click uploads a statistic record built from the static current ad's campaign id and the layout's
 * static statistic fields, then marks the ad as clicked in ChargeSwitchManager.
 */
package com.business.scene.scenes.lock.screen;

import com.batmobi.AdError;
import com.batmobi.IAdListener;
import com.batmobi.chargelock.HttpRequest;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;

import java.util.List;

class ScreenLockAdListener implements IAdListener {
    final ScreenLockAdLayout layout;

    ScreenLockAdListener(ScreenLockAdLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAdLoadFinish(List<Object> list) {
        DebugLog.logInfoTagged("business_ad", "onAdLoadFinish");
        if (null != list && list.size() >= 1) {
            try {
                layout.showAd(list.get(0));
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
                DebugLog.logInfoTagged("business_ad", "展示广告异常");
            }
        } else {
            DebugLog.logInfoTagged("business_ad", "广告为空");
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
    public void onAdClosed() {

    }

    @Override
    public void onAdClicked() {
        try {
            DebugLog.logInfoTagged("business_ad", "Batmobi广告onAdClicked");
            // When no current ad is set, the campaign id stays empty and the click record is still
            // uploaded.
            String campId = "";
            if (null != ScreenLockAdLayout.currentAd) {
                campId = ScreenLockAdLayout.currentAd.getCampId();
            }
            HttpRequest.uploadStatisticData(layout.context, campId + "|103|1|" + ScreenLockAdLayout.statisticId + "|" + ScreenLockAdLayout.statisticValue + "||||||2||1||||||");

            ChargeSwitchManager.getInstance().setAdClicked(true);
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }
}
