// Stand-in for the Facebook Audience Network's com.facebook.ads.NativeAd: a plain replacement so
// the code's Facebook branches compile and run. That network can't be reached here and nothing
// loads one, so an instance holds no ad: its texts, images and rating are null.
package com.facebook.ads;

import android.view.View;

public class NativeAd {

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** Clicks would go to the network; with no ad loaded there is nothing to register. */
    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;
        private final double scale;

        Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
