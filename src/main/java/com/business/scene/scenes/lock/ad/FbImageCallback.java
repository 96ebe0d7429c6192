/*
 * Reveals a Facebook native ad once its cover image has loaded. It sizes the parent relative to
 * the screen width, records the show count and time, shows both ad containers and registers the
 * container for interaction. Without a parent, or when the load fails, nothing happens.
 */
package com.business.scene.scenes.lock.ad;

import android.view.View;
import android.widget.LinearLayout;

import com.business.image.Callback;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.DensityUtil;
import com.business.scene.utils.SpHelper;
import com.facebook.ads.NativeAd;

class FbImageCallback implements Callback {
    final ChargeLockAdLayout layout;
    final NativeAd nativeAd;

    FbImageCallback(ChargeLockAdLayout chargeLockAdLayout, NativeAd nativeAd) {
        layout = chargeLockAdLayout;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,即将展示广告");
        if (layout.parentView != null) {
            // Integer arithmetic is used: on a 1080 px wide screen the parent becomes 972 px wide
            // (1080*9/10) and 635 px tall (10800/17 truncated).
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth() * 9 / 10, DensityUtil.getScreenWidth() * 10 / 17);
            layout.parentView.setLayoutParams(lp);
            lp.bottomMargin = DensityUtil.dip2px(30f);
            layout.parentView.setVisibility(View.VISIBLE);
            LockUtil.recordAdShown(layout.context, 1);
            SpHelper.put(layout.context, "show_chargelock_ad_time", System.currentTimeMillis());
            layout.nativeAdContainer.setVisibility(View.VISIBLE);
            layout.independentAdView.setVisibility(View.VISIBLE);
            // Interaction is registered last, after the containers are visible and the show has
            // been recorded.
            nativeAd.registerViewForInteraction(layout.adContainer);
        }
    }

    @Override
    public void onError() {

    }
}
