/*
 * Runs once the Batmobi cover image has loaded into adImage. It reveals the parent and the native
 * container, then records the show count and time. It also uploads a statistics line with the
 * campaign id and current style, and registers the container with the ad.
 */
package com.business.scene.scenes.lock.ad;

import android.view.View;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Callback;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

class BatImageCallback implements Callback {
    final ChargeLockAdLayout layout;
    final Ad ad;
    final BatNativeAd batNativeAd;

    BatImageCallback(ChargeLockAdLayout chargeLockAdLayout, Ad ad, BatNativeAd batNativeAd) {
        layout = chargeLockAdLayout;
        this.ad = ad;
        this.batNativeAd = batNativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,即将展示广告");
        // Without a parent set through setParentView, nothing is revealed, recorded or registered,
        // even though the image itself has loaded.
        if (layout.parentView != null) {
            layout.parentView.setVisibility(View.VISIBLE);
            layout.nativeAdContainer.setVisibility(View.VISIBLE);
            DebugLog.logInfoTagged("business_ad", "batmobi install ad has show on screen");
            LockUtil.recordAdShown(layout.context, 1);
            SpHelper.put(layout.context, "show_chargelock_ad_time", System.currentTimeMillis());
            HttpRequest.uploadStatisticData(layout.context,
                    ad.getCampId() + "|102|1|"
                            + ChargeLockAdLayout.adStyle
                            + "|1||||||1||1|");
            // Registration comes after the view is visible and the show has been recorded, and it
            // is skipped with it when there is no parent.
            batNativeAd.registerView(layout.adContainer, ad);
        }
    }

    @Override
    public void onError() {
    }
}
