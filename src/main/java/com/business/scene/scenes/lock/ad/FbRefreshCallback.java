/*
 * Updates a shown Facebook ad after its new cover image has loaded. It swaps the icon and title,
 * adds an AdChoicesView and registers the container for interaction. Parent visibility and the
 * recorded show count and time are left as they are.
 */
package com.business.scene.scenes.lock.ad;

import android.text.TextUtils;
import android.view.View;

import com.business.image.Callback;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

class FbRefreshCallback implements Callback {
    final ChargeLockAdLayout layout;
    final NativeAd nativeAd;

    FbRefreshCallback(ChargeLockAdLayout chargeLockAdLayout, NativeAd nativeAd) {
        layout = chargeLockAdLayout;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,刷新广告");
        // An empty icon URL hides the icon view. Otherwise the icon is loaded and shown, restoring
        // an earlier hide.
        if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
            Picasso.with(layout.getContext().getApplicationContext()).load(nativeAd.getAdIcon().getUrl()).into(layout.adIcon);
            layout.adIcon.setVisibility(View.VISIBLE);
        } else {
            layout.adIcon.setVisibility(View.GONE);
        }
        layout.adName.setText(nativeAd.getAdTitle());
        // A new AdChoicesView is added to the container on every successful refresh.
        AdChoicesView adChoicesView = new AdChoicesView(layout.context, nativeAd);
        layout.adChoicesContainer.addView(adChoicesView);
        nativeAd.registerViewForInteraction(layout.adContainer);
    }

    @Override
    public void onError() {
    }
}
