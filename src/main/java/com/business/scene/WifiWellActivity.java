/*
 * Fills the Wi-Fi ad card from the first cached native ad and counts one show. It closes itself at
 * once when the "scene" extra is missing or no usable ad is cached.
 */
package com.business.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.business.image.Picasso;
import com.business.newscene.R;
import com.business.scene.bean.WifiSceneCase;
import com.business.scene.common.AppExiter;
import com.business.scene.scenes.StrategyCache;
import com.business.scene.utils.DebugLog;

import java.util.List;

/**
 * The Wi-Fi scene's ad screen: shows the first ad of StrategyCache.adList for the "scene" extra,
 * counts the show for AppExiter and closes on its close button.
 */
public class WifiWellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_well);
        // The close button only finishes the activity.
        findViewById(R.id.wifiWellClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The strategy arrives through the intent as a Parcelable, see WifiSceneCase.
        WifiSceneCase scene = getIntent().getParcelableExtra("scene");
        // With no scene, or nothing to show, the activity closes before the user sees an empty
        // card.
        if (scene == null || !showAd(scene)) {
            finish();
        }
    }

    /**
     * Fills the card with the first Batmobi ad; returns false when there is none to show.
     */
    private boolean showAd(WifiSceneCase scene) {
        // The ads come from the static list in StrategyCache, filled before this activity starts;
        // nothing is loaded here.
        List<Object> adList = StrategyCache.adList;
        // Only a BatNativeAd in the first slot is used; any other type of entry counts as no ad.
        if (adList == null || adList.isEmpty() || !(adList.get(0) instanceof BatNativeAd)) {
            DebugLog.logInfoTagged(DebugLog.defaultTag, "WifiWellActivity: no ad to show");
            return false;
        }
        BatNativeAd batNativeAd = (BatNativeAd) adList.get(0);
        List<Ad> ads = batNativeAd.getAds();
        // A native ad that holds no ads, or a null first ad, also ends the screen.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            return false;
        }
        Ad ad = ads.get(0);
        View content = findViewById(R.id.wifiWellContent);
        TextView action = (TextView) findViewById(R.id.wifiWellAction);
        ((TextView) findViewById(R.id.wifiWellTitle)).setText(ad.getName());
        ((TextView) findViewById(R.id.wifiWellDesc)).setText(ad.getDescription());
        // Picasso loads the icon and the large image without waiting, after the card's text is
        // set.
        Picasso.with(this).load(ad.getIcon()).into((ImageView) findViewById(R.id.wifiWellIcon));
        // Asks for the same 1200x627 size that AdLoader requests; the card image is only set when
        // such a creative exists.
        List creatives = ad.getCreatives("1200x627");
        if (creatives != null && !creatives.isEmpty()) {
            Picasso.with(this).load((String) creatives.get(0)).into((ImageView) findViewById(R.id.wifiWellImage));
        }
        // ad_touch_type 1: only the action button is clickable, as in the interstitial.
        batNativeAd.registerView("1".equals(scene.adTouchType) ? action : content, ad);
        // The count is only made after the ad has been bound to its view.
        AppExiter.addShowCount(this);
        return true;
    }
}
