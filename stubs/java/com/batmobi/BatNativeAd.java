// Stand-in for the Batmobi ad SDK's BatNativeAd: a small working replacement, the loaded native
// ads of one request; a view given to registerView reports its clicks to the request's listener.
package com.batmobi;

import android.view.View;

import java.util.List;

public class BatNativeAd {
    private final List<Ad> ads;
    private final IAdListener listener;

    BatNativeAd(List<Ad> ads, IAdListener listener) {
        this.ads = ads;
        this.listener = listener;
    }

    public List<Ad> getAds() {
        return ads;
    }

    /** A click on view (the ad's card) is reported through the listener's onAdClicked. */
    public void registerView(View view, final Ad ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatmobiLib.debugLog("click on ad " + (ad != null ? ad.getCampId() : null));
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }
}
