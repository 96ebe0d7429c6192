/*
 * Stores the downloaded icon in NotifyStrategyUtils.currentAdInfo, then counts it through
 * FbAdBitmapCallback.imageLoaded. Whichever of the icon and the cover image succeeds second fills
 * in the texts and reports the ad. A failure reports onAdLoadFailed without touching the counter.
 */
package com.business.scene.scenes.notification;

import android.graphics.Bitmap;

import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;
import com.facebook.ads.NativeAd;

/**
 * Icon callback for ad type 2, the counterpart of BatmobiIconCallback, sharing the same pending
 * counter as FbAdBitmapCallback.
 */
final class NotificationBitmapCallback implements Picasso.ResultCallback {

    final NativeAd nativeAd;
    final NotifyStrategyUtils.NotifyAdCallback callback;

    NotificationBitmapCallback(NativeAd nativeAd, NotifyStrategyUtils.NotifyAdCallback callback) {
        this.nativeAd = nativeAd;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "load bitmap finish,will show notification ad facebook");

        // The icon is stored before counting, so it is already set if this call completes the ad.
        NotifyStrategyUtils.currentAdInfo.setIcon(bitmap);
        FbAdBitmapCallback.imageLoaded(nativeAd, callback);
    }

    /**
     * An icon failure reports a failed load, as for ad type 1.
     */
    @Override
    public void onError() {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "load bitmap failed:bitmap=null");
        if (callback != null) {
            callback.onAdLoadFailed();
        }
    }
}
