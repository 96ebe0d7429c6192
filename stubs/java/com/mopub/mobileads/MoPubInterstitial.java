// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial: a plain replacement so the code's
// MoPub branch compiles; that network can't be reached here, so it is never ready and show does
// nothing.
package com.mopub.mobileads;

public class MoPubInterstitial {

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
