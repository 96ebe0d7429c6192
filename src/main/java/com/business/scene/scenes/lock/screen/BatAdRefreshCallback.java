package com.business.scene.scenes.lock.screen;

import android.text.TextUtils;
import android.view.View;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Callback;
import com.business.image.Picasso;
import com.business.scene.utils.DebugLog;

/**
 * Refreshes the visible ad's icon and title after a new image loads, then rebinds clicks.
 */
class BatAdRefreshCallback implements Callback {
    final ScreenLockAdLayout layout;
    final Ad ad;
    final BatNativeAd batNativeAd;

    BatAdRefreshCallback(ScreenLockAdLayout layout, Ad ad, BatNativeAd batNativeAd) {
        this.layout = layout;
        this.ad = ad;
        this.batNativeAd = batNativeAd;
    }

    @Override
    public void onSuccess() {
        DebugLog.logInfoTagged("business_ad", "广告图片加载完成,刷新广告");
        // The first field carries the campaign id, as in the record sent on first show.
        HttpRequest.uploadStatisticData(layout.context, ad.getCampId() + "|102|1|" + ScreenLockAdLayout.statisticId + "|||||||2||1");

        // An empty icon URL hides the icon view instead of starting a load; a later icon shows it
        // again.
        if (!TextUtils.isEmpty(ad.getIcon())) {
            Picasso.with(layout.getContext().getApplicationContext()).load(ad.getIcon()).into(layout.adIconView);
            layout.adIconView.setVisibility(View.VISIBLE);
        } else {
            layout.adIconView.setVisibility(View.GONE);
        }
        layout.adTitleView.setText(ad.getName());

        // Rebinds the click view to the new ad so clicks are reported for it.
        batNativeAd.registerView(layout.adClickView, ad);
    }

    @Override
    public void onError() {
    }
}
