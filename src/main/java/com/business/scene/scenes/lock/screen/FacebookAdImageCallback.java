/*
 * Facebook counterpart of the Batmobi image callback. Once the ad image loads, it shows the
 * layout's container and content, records the show through LockUtil and the stored show time, and
 * registers the click view with the NativeAd. Unlike the Batmobi path, it uploads no statistic
 * record. A failed image load only writes a log line.
 */
package com.business.scene.scenes.lock.screen;

import android.view.View;

import com.business.image.Callback;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.facebook.ads.NativeAd;

class FacebookAdImageCallback implements Callback {
    final ScreenLockAdLayout layout;
    final NativeAd ad;

    FacebookAdImageCallback(ScreenLockAdLayout layout, NativeAd ad) {
        this.layout = layout;
        this.ad = ad;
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
            ad.registerViewForInteraction(layout.adClickView);
        }

    }

    @Override
    public void onError() {
        DebugLog.logInfoTagged("business_ad", "下载图片失败");
    }
}
