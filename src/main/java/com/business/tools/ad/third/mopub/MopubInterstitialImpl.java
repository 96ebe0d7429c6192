/*
 * An IThirdSDK adapter for MoPub interstitials that keeps the Context it is built with. The ad
 * network calls sdkName and load on it.
 */
package com.business.tools.ad.third.mopub;

import android.content.Context;

import com.batmobi.IThirdSDK;
import com.batmobi.ThirdSDKListener;

/**
 * The MoPub interstitial adapter handed to the ad network. Like AdMobImpl it reports a null SDK
 * name, and load returns without calling the listener.
 */
public class MopubInterstitialImpl implements IThirdSDK {

    private Context context;

    /**
     * Stores the context once, at construction.
     */
    public MopubInterstitialImpl(Context context) {
        this.context = context;
    }

    @Override
    public String sdkName() {
        return null;
    }

    @Override
    public void load(ThirdSDKListener listener, String placementId) {

    }
}
