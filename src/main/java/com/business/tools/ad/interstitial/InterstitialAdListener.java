/*
 * The events one InterstitialAd reports to its listener: load success or error, click, display and
 * dismissal.
 */
package com.business.tools.ad.interstitial;

/**
 * Callbacks of one InterstitialAd: load result, click, and the page shown and closed.
 */
public interface InterstitialAdListener {

    void onError(String error);

    void onAdLoaded();

    void onAdClicked();

    void onInterstitialDisplayed();

    void onInterstitialDismissed();
}
