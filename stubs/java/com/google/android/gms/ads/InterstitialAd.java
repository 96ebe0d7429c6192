// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: a plain replacement
// so the code's AdMob branch compiles; that network can't be reached here, so it is never loaded
// and show does nothing.
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
