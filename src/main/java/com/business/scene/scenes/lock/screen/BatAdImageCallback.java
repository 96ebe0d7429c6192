/*
 * Reveals the lock-screen ad for a Batmobi ad once its image has loaded. The image loader calls
 * onSuccess, which makes the layout's container and content visible, records the show through
 * LockUtil and a stored timestamp, and uploads a statistic record that starts with the campaign
 * id. Only after that does it register the click view with the native ad. Nothing happens when the
 * layout's container is null, and a failed image load is ignored.
 */
package com.business.scene.scenes.lock.screen;

import android.view.View;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Callback;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

class BatAdImageCallback implements Callback {
    final ScreenLockAdLayout layout;
    final Ad ad;
    final BatNativeAd batNativeAd;

    BatAdImageCallback(ScreenLockAdLayout layout, Ad ad, BatNativeAd batNativeAd) {
        this.layout = layout;
        this.ad = ad;
        this.batNativeAd = batNativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,即将展示广告");
        if (null != layout.adContainer) {
            layout.adContainer.setVisibility(View.VISIBLE);
            layout.adContentView.setVisibility(View.VISIBLE);

            DebugLog.logInfoTagged("business_ad", "广告已弹出");
            LockUtil.recordAdShown(layout.context, 2);
            SpHelper.put(layout.context, "show_screenlock_ad_time", System.currentTimeMillis());
            HttpRequest.uploadStatisticData(layout.context, ad.getCampId() + "|102|1|" + ScreenLockAdLayout.statisticId + "|1||||||2||1");

            // Click registration sits inside the null check, so an ad whose container is missing
            // is never wired for clicks.
            batNativeAd.registerView(layout.adClickView, ad);
        }

    }

    @Override
    public void onError() {
    }
}
