/*
 * Loads one native ad through BatmobiLib, with a MoPub adapter for third-party fills, and shows it
 * either directly for AdMob or MoPub interstitials or by starting InterstitialActivity with only
 * the uniqueId, a key into the static map that getAd reads. The map is shared by every instance.
 * The constructor registers a local receiver for displayed and dismissed broadcasts tagged with
 * that id. The listener must be set before load to hear any result; each show clears the loaded
 * flag, so every show needs a new load, and destroy releases the receiver and ad.
 */
package com.business.tools.ad.interstitial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Picasso;
import com.business.tools.ad.third.mopub.MopubInterstitialImpl;
import com.business.tools.ad.utils.LogUtils;
import com.facebook.ads.NativeAd;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAd {
    private final static String TAG = "InterstitialAd";

    public static final String INTERSTITIAL_UNIQUE_ID = "adInterstitialUniqueId";
    public static final String INTERSTITIAL_AD_TOUCH_TYPE = "interstitial_ad_touch_type";
    public static final String ACTION_DISPLAYED = "interstitial.displayed";
    public static final String ACTION_DISMISSED = "interstitial.dismissed";

    /**
     * Static so a fill can be fetched by uniqueId elsewhere; entries leave through destroy or a
     * dismissed broadcast.
     */
    private static Map<String, Object> sAdMap = new HashMap<String, Object>();

    private Context mContext;
    private String mPlacementId;
    private InterstitialAdListener mListener;
    private String uniqueId;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private boolean isAdLoaded;
    /**
     * -1 after each fill, 1 for an AdMob interstitial, 2 for a MoPub one; any other value,
     * including the initial 0, makes show start the activity.
     */
    private int type;

    private MoPubInterstitial mMopubInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mAdmobInterstitialAd;

    /**
     * Passed unchanged to the activity as the INTERSTITIAL_AD_TOUCH_TYPE extra.
     */
    private int touchType = 1;

    public InterstitialAd(Context context, String placementID) {
        this(context, placementID, InterstitialStyle.DEFAULT);
    }

    public InterstitialAd(Context context, String placementID, InterstitialStyle style) {
        this.mContext = context;
        this.mPlacementId = placementID;
        // The time suffix separates instances for the same placement; the id names this instance's
        // map entry and broadcast actions.
        uniqueId = placementID + "_" + System.currentTimeMillis();
        // Registered at construction, so destroy must be called to unregister it.
        registerInterstitialReceiver();
    }

    public void setAdTouchType(int touchType) {
        this.touchType = touchType;
    }

    public void load() {
        // Errors here and below reach the caller only through the listener; with none set they are
        // silent.
        if (TextUtils.isEmpty(mPlacementId) || mContext == null) {
            if (mListener != null) mListener.onError("placementId is null");
            return;
        }
        // A second load before show is rejected; show clears the flag.
        if (isAdLoaded) {
            if (mListener != null) mListener.onError("interstitial ad is already load");
            return;
        }

        try {
            BatAdBuild.Builder builder = new BatAdBuild.Builder(mContext, mPlacementId, BatAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(List<Object> list) {
                    // Clears a type left by an earlier fill so a native fill takes the activity
                    // path.
                    type = -1;
                    LogUtils.i(TAG, "onAdLoadFinish");
                    if (list != null && list.size() >= 1) {
                        isAdLoaded = true;
                        if (sAdMap == null) {
                            sAdMap = new HashMap<String, Object>();
                        }
                        // Only the first element is kept; a newer fill replaces this instance's
                        // older entry.
                        sAdMap.put(uniqueId, list.get(0));
                        // loadImage runs with or without a listener, so show takes the AdMob or
                        // MoPub path for those fills.
                        loadImage(list.get(0));
                        if (mListener != null) {
                            mListener.onAdLoaded();
                        }
                    } else {
                        LogUtils.i(TAG, "interstitial ad is null");
                        if (mListener != null) mListener.onError("interstitial no fill");
                    }
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdError(AdError adError) {
                    if (mListener != null) {
                        if (adError != null) {
                            mListener.onError(adError.getErrorCode() + ":" + adError.getMsg());
                        } else {
                            mListener.onError("unknown error");
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    if (mListener != null) mListener.onInterstitialDismissed();
                }

                @Override
                public void onAdClicked() {
                    HttpRequest.uploadStatisticData(mContext, "|103|1||1|||||||2|1|");
                    if (mListener != null) mListener.onAdClicked();
                }
            });


            // One ad is requested with 1200x627 creatives, the size loadImage reads back.
            builder
                    .setAdsNum(1)
                    .setCreatives("1200x627")
                    .setIThirdSDKs(new MopubInterstitialImpl(mContext));
            BatmobiLib.load(builder.build());
        } catch (Exception e) {
            if (LogUtils.DEBUG) e.printStackTrace();
            if (mListener != null) mListener.onError(e != null ? e.getMessage() : "unknow error!");
        }
    }

    /**
     * Prefetches the cover creative of native fills into the Picasso cache, or keeps an AdMob or
     * MoPub interstitial and records its type for show; other objects are ignored and any
     * exception is swallowed.
     */
    private void loadImage(Object nativeAd) {
        if (nativeAd == null) {
            return;
        }
        try {
            if (nativeAd instanceof BatNativeAd) {
                BatNativeAd batNativeAd = (BatNativeAd) nativeAd;
                List<Ad> adLists = batNativeAd.getAds();
                if (adLists != null && adLists.size() >= 1 && adLists.get(0) != null) {
                    Ad ad = adLists.get(0);
                    List<?> creativesUrl = ad.getCreatives("1200x627");
                    Picasso.with(mContext).cacheFile((String) creativesUrl.get(0));
                } else {
                    LogUtils.i(TAG, "Batmobi return a null ad list");
                }
            } else if (nativeAd instanceof NativeAd) {
                NativeAd fbNativeAd = (NativeAd) nativeAd;
                Picasso.with(mContext).cacheFile(fbNativeAd.getAdCoverImage().getUrl());
            } else if (nativeAd instanceof com.google.android.gms.ads.InterstitialAd) {
                mAdmobInterstitialAd = (com.google.android.gms.ads.InterstitialAd) nativeAd;
                type = 1;
            } else if (nativeAd instanceof MoPubInterstitial) {
                mMopubInterstitialAd = (MoPubInterstitial) nativeAd;
                type = 2;
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) e.printStackTrace();
        }
    }

    public void show() {
        // Not loaded or no context: reports an error and still falls through to clear the flag.
        if (!isAdLoaded || mContext == null) {
            if (mListener != null) mListener.onError("interstitial ad has not load");
        } else {
            // For AdMob and MoPub the ad shows only if ready; otherwise nothing is shown and no
            // callback fires.
            if (type == 1) {
                if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
                    if (mListener != null) mListener.onInterstitialDisplayed();
                    mAdmobInterstitialAd.show();
                }
            } else if (type == 2) {
                if (mMopubInterstitialAd != null && mMopubInterstitialAd.isReady()) {
                    if (mListener != null) mListener.onInterstitialDisplayed();
                    mMopubInterstitialAd.show();
                }
            } else {
                // onInterstitialDisplayed fires before the activity starts; the new-task flag lets
                // the start work from a non-activity context.
                if (mListener != null) mListener.onInterstitialDisplayed();
                Intent intent = new Intent(mContext, InterstitialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra(INTERSTITIAL_UNIQUE_ID, uniqueId);
                intent.putExtra(INTERSTITIAL_AD_TOUCH_TYPE, touchType);
                mContext.startActivity(intent);
            }
        }
        // Runs on every path, including failures, so each load allows at most one show.
        isAdLoaded = false;
    }

    /**
     * Removes this instance's ad from the shared map; other instances' ads stay.
     */
    public void destroy() {
        try {
            if (sAdMap != null) {
                sAdMap.remove(uniqueId);
            }
            // The map entry is removed first so getAd returns null for this id; unregistering then
            // stops broadcast callbacks.
            if (mContext != null && receiver != null && mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            if (mMopubInterstitialAd != null) {
                // Only the MoPub ad is destroyed here; the AdMob reference is just dropped.
                mMopubInterstitialAd.destroy();
                mMopubInterstitialAd = null;
            }
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd = null;
            }
            if (mListener != null) {
                mListener = null;
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) e.printStackTrace();
        }
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.mListener = listener;
    }

    private void registerInterstitialReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    LogUtils.i(TAG, "onReceive: " + intent.getAction());
                    // The filter admits only this instance's two actions; these checks tell
                    // displayed from dismissed.
                    if ((ACTION_DISPLAYED + ":" + uniqueId).equals(intent.getAction())) {
                        if (mListener != null) mListener.onInterstitialDisplayed();
                        LogUtils.i(TAG, "onReceive: show interstitial callback");
                    } else if ((ACTION_DISMISSED + ":" + uniqueId).equals(intent.getAction())) {
                        if (mListener != null) mListener.onInterstitialDismissed();
                        LogUtils.i(TAG, "onReceive: close interstitial callback");
                        // After dismissal the fill leaves the shared map, so getAd returns null
                        // for this id.
                        if (sAdMap != null) sAdMap.remove(uniqueId);
                    }
                } catch (Exception e) {
                    if (LogUtils.DEBUG) e.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DISPLAYED + ":" + uniqueId);
        intentFilter.addAction(ACTION_DISMISSED + ":" + uniqueId);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public static Object getAd(String uniqueId) {
        // Returns null for an empty id or one with no entry, such as an ad already dismissed or
        // destroyed.
        return TextUtils.isEmpty(uniqueId) || sAdMap == null ? null : sAdMap.get(uniqueId);
    }
}
