/*
 * Handles the downloaded cover image of a BatNativeAd ad and stores it as currentAdInfo's big
 * image. It mirrors BatmobiIconCallback: both decrement the shared
 * NotifyStrategyUtils.pendingImageCount, and the one that brings it to 0 completes the ad and
 * calls onAdLoaded.
 */
package com.business.scene.scenes.notification;

import android.graphics.Bitmap;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;

final class BatmobiImageCallback implements Picasso.ResultCallback {

    final Ad ad;
    final BatNativeAd nativeAd;
    final NotifyStrategyUtils.NotifyAdCallback callback;

    BatmobiImageCallback(Ad ad, BatNativeAd nativeAd, NotifyStrategyUtils.NotifyAdCallback callback) {
        this.ad = ad;
        this.nativeAd = nativeAd;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "batmobi ad img load finish!");

        NotifyStrategyUtils.currentAdInfo.setBigImage(bitmap);
        NotifyStrategyUtils.pendingImageCount--;
        // This completion step matches BatmobiIconCallback's, so the ad ends up the same whichever
        // download finishes last; a change here needs the same change there.
        if (NotifyStrategyUtils.pendingImageCount == 0) {
            NotifyStrategyUtils.currentAdInfo.setTitle(ad.getName());
            NotifyStrategyUtils.currentAdInfo.setContent(ad.getDescription());
            NotifyStrategyUtils.currentAdInfo.setDownText(null);
            nativeAd.registerView(NotifyStrategyUtils.adView, ad);
            if (callback != null) {
                callback.onAdLoaded(NotifyStrategyUtils.adConfig.getStyle(), NotifyStrategyUtils.currentAdInfo);
            }
        }
    }

    @Override
    public void onError() {
        // The count stays above 0 after a failure, so onAdLoaded is never called for this ad.
        if (callback != null) {
            callback.onAdLoadFailed();
        }
    }
}
