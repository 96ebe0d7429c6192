/*
 * Passes a placement id to the Batmobi native ad request and turns the library's listener into the
 * three calls of AdLoadListener. The show, click and close events of the ad are ignored here.
 */
package com.business.scene.ads;

import android.content.Context;

import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;
import com.business.scene.utils.DebugLog;

import java.util.List;

/**
 * Loads native ads for a scene from the ad network and reports the result to an AdLoadListener.
 */
public class AdLoader {

    /**
     * Gets onPlacementId once per load, then onAdLoaded or onAdFailed from the ad library's
     * listener.
     */
    public interface AdLoadListener {
        void onPlacementId(String placementId);

        void onAdLoaded(List<Object> list);

        void onAdFailed();
    }

    /**
     * Reports the placement id, then requests count native ads with the 1200x627 creative. An
     * empty answer counts as a failure.
     */
    public static void loadAd(Context context, String placementId, int count, int groupId, int planId,
                              int configId, final AdLoadListener listener) {
        // The group, plan and config ids only go into this log line and are not sent with the
        // request.
        DebugLog.logInfoTagged(DebugLog.defaultTag, "AdLoader.loadAd:" + placementId + " group:" + groupId
                + " plan:" + planId + " config:" + configId);
        // Called before the request is built, on the caller's thread, so the listener knows the
        // placement even if the load fails.
        listener.onPlacementId(placementId);
        BatAdBuild adBuild = new BatAdBuild.Builder(context, placementId, BatAdType.NATIVE.getType(), new IAdListener() {
            @Override
            public void onAdLoadFinish(List<Object> ads) {
                // A null or empty list becomes onAdFailed, so onAdLoaded always gets at least one
                // ad.
                if (ads != null && ads.size() > 0) {
                    listener.onAdLoaded(ads);
                } else {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdError(AdError error) {
                // A null error still reaches onAdFailed; only its message is logged as null.
                DebugLog.logInfoTagged(DebugLog.defaultTag, "AdLoader.onAdError:" + (error == null ? null : error.getMsg()));
                listener.onAdFailed();
            }

            @Override
            public void onAdShowed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        })
                .setAdsNum(count)
                .setCreatives("1200x627")
                .build();
        // The request runs asynchronously; the listener is called back later by the library.
        BatmobiLib.load(adBuild);
    }
}
