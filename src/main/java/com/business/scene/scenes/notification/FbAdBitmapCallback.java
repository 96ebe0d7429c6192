/*
 * One Facebook ad starts two image loads: this callback for the cover image and
 * NotificationBitmapCallback for the icon. Each stores its bitmap in
 * NotifyStrategyUtils.currentAdInfo and then calls imageLoaded. With the counter starting at 2,
 * the first image to finish takes it to 1 and the second to 0. That second call fills the texts,
 * registers the view and reports the ad.
 */
package com.business.scene.scenes.notification;

import android.graphics.Bitmap;

import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;
import com.facebook.ads.NativeAd;

/**
 * Big-image callback for ad type 2, the counterpart of BatmobiImageCallback. It shares
 * pendingImageCount with NotificationBitmapCallback, and whichever finishes last completes the ad.
 */
final class FbAdBitmapCallback implements Picasso.ResultCallback {

    final NativeAd nativeAd;
    final NotifyStrategyUtils.NotifyAdCallback callback;

    FbAdBitmapCallback(NativeAd nativeAd, NotifyStrategyUtils.NotifyAdCallback callback) {
        this.nativeAd = nativeAd;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "facebook ad img load finish!");

        NotifyStrategyUtils.currentAdInfo.setBigImage(bitmap);
        imageLoaded(nativeAd, callback);
    }

    /**
     * Counts one of the two images in; the last one fills in the texts, registers the ad view and
     * hands the ad on.
     */
    static void imageLoaded(NativeAd nativeAd, NotifyStrategyUtils.NotifyAdCallback callback) {
        // Only an exact 0 completes the ad, so the counter must have been set to the number of
        // images before the loads began.
        NotifyStrategyUtils.pendingImageCount--;
        if (NotifyStrategyUtils.pendingImageCount == 0) {
            NotifyStrategyUtils.currentAdInfo.setTitle(nativeAd.getAdTitle());
            NotifyStrategyUtils.currentAdInfo.setContent(nativeAd.getAdBody());
            NotifyStrategyUtils.currentAdInfo.setDownText(nativeAd.getAdCallToAction());
            // Registers NotifyStrategyUtils.adView with this Facebook ad, so a click on that view
            // counts as a click on the ad.
            nativeAd.registerViewForInteraction(NotifyStrategyUtils.adView);
            if (callback != null) {
                // The style comes from the shared adConfig, and the shared currentAdInfo object
                // itself is passed on.
                callback.onAdLoaded(NotifyStrategyUtils.adConfig.getStyle(), NotifyStrategyUtils.currentAdInfo);
            }
        }
    }

    @Override
    public void onError() {
        // As for ad type 1, a big-image failure reports a failed load.
        if (callback != null) {
            // A failure does not decrement the counter. With two images, the other image's success
            // then stops at 1, so the ad is never completed.
            callback.onAdLoadFailed();
        }
    }
}
