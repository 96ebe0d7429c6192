/*
 * An IThirdSDK adapter for MoPub banners, built around the Context it is given. The ad network
 * asks it for its SDK name and calls load with a listener and a placement id.
 */
package com.business.tools.ad.third.mopub;

import android.content.Context;

import com.batmobi.IThirdSDK;
import com.batmobi.ThirdSDKListener;

/**
 * The MoPub banner adapter handed to the ad network. Like AdMobImpl it reports a null SDK
 * name, and load returns without calling the listener.
 */
public class MopubBannerImpl implements IThirdSDK {

    private Context context;

    /**
     * Keeps the context for the adapter's lifetime, and nothing else in the class sets it.
     */
    public MopubBannerImpl(Context context) {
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
