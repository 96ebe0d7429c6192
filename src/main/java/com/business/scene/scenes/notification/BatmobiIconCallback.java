/*
 * Handles the downloaded icon of a BatNativeAd ad. NotifyStrategyUtils.showAd sets
 * pendingImageCount to 2 and starts this download next to the cover image download handled by
 * BatmobiImageCallback. Each callback stores its bitmap in the shared currentAdInfo and decrements
 * the count. Whichever finishes second sees 0, fills in the texts, registers adView and reports
 * onAdLoaded with the config style, so the order in which the two downloads finish does not
 * matter.
 */
package com.business.scene.scenes.notification;

import android.graphics.Bitmap;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;

final class BatmobiIconCallback implements Picasso.ResultCallback {

    final Ad ad;
    final BatNativeAd nativeAd;
    final NotifyStrategyUtils.NotifyAdCallback callback;

    BatmobiIconCallback(Ad ad, BatNativeAd nativeAd, NotifyStrategyUtils.NotifyAdCallback callback) {
        this.ad = ad;
        this.nativeAd = nativeAd;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "load bitmap finish,will show notification ad batmobi");

        NotifyStrategyUtils.currentAdInfo.setIcon(bitmap);
        NotifyStrategyUtils.pendingImageCount--;
        // Example: the count starts at 2; if the cover image arrived first the count is 1 here,
        // and this call takes it to 0 and completes the ad; otherwise this call leaves 1 and
        // BatmobiImageCallback completes it.
        if (NotifyStrategyUtils.pendingImageCount == 0) {
            NotifyStrategyUtils.currentAdInfo.setTitle(ad.getName());
            NotifyStrategyUtils.currentAdInfo.setContent(ad.getDescription());
            // A null down text makes NotifyLauncher skip the notificationAdDown view, which then
            // keeps its layout text.
            NotifyStrategyUtils.currentAdInfo.setDownText(null);
            // adView is the single static view that showAd creates once and reuses for every ad.
            nativeAd.registerView(NotifyStrategyUtils.adView, ad);
            if (callback != null) {
                callback.onAdLoaded(NotifyStrategyUtils.adConfig.getStyle(), NotifyStrategyUtils.currentAdInfo);
            }
        }
    }

    /**
     * An icon failure reports a failed load, as an image failure does; the count then stays above
     * 0, so onAdLoaded never follows for this ad.
     */
    @Override
    public void onError() {
        DebugLog.logInfoTagged("NotifyStrategyUtils", "load bitmap failed:bitmap=null");
        if (callback != null) {
            callback.onAdLoadFailed();
        }
    }
}
