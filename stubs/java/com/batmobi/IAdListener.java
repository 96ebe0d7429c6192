// Stand-in for the Batmobi ad SDK's IAdListener: a small working replacement, the callbacks
// BatmobiLib.load and BatNativeAd.registerView deliver on the main thread.
package com.batmobi;

import java.util.List;

public interface IAdListener {
    /** The loaded ads: one BatNativeAd holding the filled Ads. */
    void onAdLoadFinish(List<Object> ads);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClicked();

    void onAdClosed();
}
