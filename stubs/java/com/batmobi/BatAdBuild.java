// Stand-in for the Batmobi ad SDK's BatAdBuild: a small working replacement describing one load
// request (placement, ad type, number of ads, creative sizes, listener) for BatmobiLib.load.
package com.batmobi;

import android.content.Context;

public class BatAdBuild {
    final Context context;
    final String placementId;
    final int adType;
    final IAdListener listener;
    final int adsNum;
    final String[] creatives;
    final IThirdSDK[] thirdSDKs;

    BatAdBuild(Builder builder) {
        context = builder.context;
        placementId = builder.placementId;
        adType = builder.adType;
        listener = builder.listener;
        adsNum = builder.adsNum;
        creatives = builder.creatives;
        thirdSDKs = builder.thirdSDKs;
    }

    public static class Builder {
        private final Context context;
        private final String placementId;
        private final int adType;
        private final IAdListener listener;
        private int adsNum = 1;
        private String[] creatives;
        private IThirdSDK[] thirdSDKs = new IThirdSDK[0];

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.adType = adType;
            this.listener = listener;
        }

        public Builder setAdsNum(int adsNum) {
            this.adsNum = adsNum;
            return this;
        }

        /** The creative sizes (e.g. "1200x627") the loaded ads keep. */
        public Builder setCreatives(String... sizes) {
            this.creatives = sizes;
            return this;
        }

        /** Third-party networks: kept with the request; none of them can fill here. */
        public Builder setIThirdSDKs(IThirdSDK... sdks) {
            this.thirdSDKs = sdks;
            return this;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }
}
