/*
 * Passes ad setup to BatmobiLib and wraps interstitial loading. setDebugMode forwards the flag
 * directly. init first checks the app key and fills in a default config before forwarding.
 * loadCustomInterstitialAd creates an InterstitialAd, shows it as soon as it loads, and only logs
 * errors.
 */
package com.business.tools.facade.ad;

import android.content.Context;
import android.text.TextUtils;

import com.batmobi.BatAdConfig;
import com.batmobi.BatmobiLib;
import com.business.tools.ad.interstitial.InterstitialAd;
import com.business.tools.ad.interstitial.InterstitialAdListener;
import com.business.tools.ad.interstitial.InterstitialStyle;
import com.business.tools.ad.utils.LogUtils;

public class AdFunction implements IAdFunction {

    private static final String TAG = "BatToolsSDK";
    /**
     * Only init uses this context; loadCustomInterstitialAd takes its own context parameter, which
     * shadows this field.
     */
    private Context context;

    public AdFunction(Context context) {
        this.context = context;
    }

    @Override
    public void setDebugMode(boolean isLog) {
        BatmobiLib.setDebugModule(isLog);
    }

    @Override
    public void init(String unityKey, BatAdConfig mConfig) {
        // A null or empty key is logged, and BatmobiLib.init is not called.
        if(TextUtils.isEmpty(unityKey)){
            LogUtils.e(TAG,"AdFunction init failed,appkey can't be empty.");
        }else{
            // A null config is replaced by one requesting 1200x627 creatives, the size
            // DefaultStyleFragment reads; a config supplied by the caller is passed on unchanged.
            if (mConfig == null) {
                mConfig = new BatAdConfig();
                mConfig.setCreatives("1200x627");
            }
            BatmobiLib.init(context, unityKey, mConfig);
        }
    }

    @Override
    public void loadCustomInterstitialAd(Context context, String placementId, InterstitialStyle type) {
        // Shown as soon as it has loaded; errors are only logged.
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId, type);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "loadCustomInterstitialAd failed: " + error);
            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onInterstitialDisplayed() {
            }

            @Override
            public void onInterstitialDismissed() {
            }
        });
        // The listener is attached before load so that the loaded callback has a target.
        interstitialAd.load();
    }
}
