/*
 * Interface only. An implementer takes the log switch, a key and a BatAdConfig for the start, and
 * for each interstitial a Context, a placement id and an InterstitialStyle.
 */
package com.business.tools.facade.ad;

import android.content.Context;

import com.batmobi.BatAdConfig;
import com.business.tools.ad.interstitial.InterstitialStyle;

/**
 * The ad facade the host calls: debug logging, the ad network start, and a custom interstitial.
 */
public interface IAdFunction {

    void setDebugMode(boolean isLog);

    void init(String unityKey, BatAdConfig mConfig);

    /**
     * type selects the InterstitialStyle used for this one load.
     */
    void loadCustomInterstitialAd(Context context, String placementId, InterstitialStyle type);
}
