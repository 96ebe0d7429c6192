/*
 * Updates an ad layout that is already on screen when a new Facebook ad's image has loaded. It
 * reloads or hides the icon, replaces the title, adds an AdChoices view built for this ad, and
 * registers the click view with the new ad. It never changes container visibility, so it relies on
 * the layout having been revealed earlier. Image load errors are ignored.
 */
package com.business.scene.scenes.lock.screen;

import android.text.TextUtils;
import android.view.View;

import com.business.image.Callback;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

class FacebookAdRefreshCallback implements Callback {
    final ScreenLockAdLayout layout;
    final NativeAd ad;

    FacebookAdRefreshCallback(ScreenLockAdLayout layout, NativeAd ad) {
        this.layout = layout;
        this.ad = ad;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,刷新广告");


        // An empty icon URL hides the icon view instead of starting a load; a later icon shows it
        // again.
        if (!TextUtils.isEmpty(ad.getAdIcon().getUrl())) {

            Picasso.with(layout.getContext().getApplicationContext()).load(ad.getAdIcon().getUrl()).into(layout.adIconView);
            layout.adIconView.setVisibility(View.VISIBLE);
        } else {
            layout.adIconView.setVisibility(View.GONE);
        }
        // The title comes from the same NativeAd as the icon, so both views switch to the new ad
        // together.
        layout.adTitleView.setText(ad.getAdTitle());

        AdChoicesView adChoicesView = new AdChoicesView(layout.context, ad);
        layout.adChoicesContainer.addView(adChoicesView);

        ad.registerViewForInteraction(layout.adClickView);
    }

    @Override
    public void onError() {
    }
}
