/*
 * Updates an already shown Batmobi ad once the new cover image has loaded. It reports the
 * statistics line, swaps in the new icon and name, and registers the container with the new ad.
 * Unlike the first-show callback, it changes neither the parent's visibility nor the recorded show
 * count or time.
 */
package com.business.scene.scenes.lock.ad;

import android.text.TextUtils;
import android.view.View;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Callback;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;

class BatRefreshCallback implements Callback {
    final ChargeLockAdLayout layout;
    final Ad ad;
    final BatNativeAd batNativeAd;

    BatRefreshCallback(ChargeLockAdLayout chargeLockAdLayout, Ad ad, BatNativeAd batNativeAd) {
        layout = chargeLockAdLayout;
        this.ad = ad;
        this.batNativeAd = batNativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,刷新广告");
        // Reported with the campaign id, as the first show is.
        HttpRequest.uploadStatisticData(layout.context,
                ad.getCampId() + "|102|1|"
                        + ChargeLockAdLayout.adStyle
                        + "|1||||||1||1");
        // A null or empty icon URL hides the icon view. Otherwise the icon is loaded and made
        // visible, which undoes a hide left by an earlier ad.
        if (!TextUtils.isEmpty(ad.getIcon())) {
            Picasso.with(layout.getContext().getApplicationContext()).load(ad.getIcon()).into(layout.adIcon);
            layout.adIcon.setVisibility(View.VISIBLE);
        } else {
            layout.adIcon.setVisibility(View.GONE);
        }
        layout.adName.setText(ad.getName());
        batNativeAd.registerView(layout.adContainer, ad);
    }

    @Override
    public void onError() {
    }
}
