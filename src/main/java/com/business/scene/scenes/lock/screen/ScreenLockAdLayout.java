/*
 * Inflates its own layout and looks up the card's views once. setParentView should come before an
 * ad arrives: the close button hides through adContainer, and showAd only treats the card as on
 * screen when that container is visible. loadAd asks Batmobi for one native ad in the 1200x627
 * creative for the placement stored in preferences, and hands the result to ScreenLockAdListener.
 * showAd takes a Batmobi or a Facebook ad and picks either the refresh image callbacks or the
 * first-show image callbacks.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatNativeAd;
import com.batmobi.BatmobiLib;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Picasso;
import com.business.newscene.R;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * The screen lock's ad card, the counterpart of ChargeLockAdLayout. It shows one native ad inside
 * the container set through setParentView once the ad's image has loaded; an ad handed to a card
 * already on screen refreshes its content. The close button dismisses the card.
 * currentAd, statisticId (ad style) and statisticValue (ad source: 1 Batmobi, 2 Facebook) are
 * static, so the listener and callbacks read the last ad shown when reporting.
 */
public class ScreenLockAdLayout extends FrameLayout {

    /**
     * Set to null for a Facebook ad, so it only holds an ad while the last ad shown came from
     * Batmobi.
     */
    public static Ad currentAd;
    /**
     * Package-visible so the listener and callbacks in this package can read it; it starts at 1.
     */
    static int statisticId = 1;
    static int statisticValue = 1;

    /**
     * The application context, so image loads, preferences and statistics do not hold on to the
     * hosting Activity.
     */
    Context context;
    FrameLayout adContainer;
    LinearLayout adContentView;
    LinearLayout adClickView;
    ImageView adImageView;
    ImageView adIconView;
    TextView adTitleView;
    FrameLayout adChoicesContainer;

    public ScreenLockAdLayout(Context context) {
        this(context, null);
    }

    public ScreenLockAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenLockAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the application context is kept, but inflation still uses the view's own context,
        // so the layout gets that context's theme.
        this.context = getContext().getApplicationContext();
        LayoutInflater.from(getContext()).inflate(R.layout.screen_lock_ad_layout, this);
        adContentView = (LinearLayout) findViewById(R.id.screenAdContent);
        adClickView = (LinearLayout) findViewById(R.id.screenAdClickView);
        adImageView = (ImageView) findViewById(R.id.screenAdImage);
        adIconView = (ImageView) findViewById(R.id.screenAdIcon);
        adTitleView = (TextView) findViewById(R.id.screenAdTitle);
        adChoicesContainer = (FrameLayout) findViewById(R.id.screenAdChoices);
        findViewById(R.id.screenAdClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dismissal hides the card and is reported with the current style and source.
                if (adContainer != null) {
                    // Posted to the container rather than run at once. Without a container nothing
                    // is hidden, but the dismissal is still reported.
                    adContainer.post(new HideAdViewTask(ScreenLockAdLayout.this));
                }
                // The string carries the current statisticId and statisticValue, so closing the
                // card after a Facebook ad reports source 2.
                HttpRequest.uploadStatisticData(context, "|104|1|" + statisticId + "|" + statisticValue + "||||||2||1");
            }
        });
    }

    /**
     * The container stays hidden until an ad's image has loaded.
     */
    public void setParentView(FrameLayout parentView) {
        // The container, not this view, is what gets shown. Because it starts GONE, showAd treats
        // the first ad as not yet shown.
        adContainer = parentView;
        parentView.setVisibility(GONE);
    }

    public void loadAd() {
        // Without a stored placement id, no request is made.
        String placementId = (String) SpHelper.get(context, "sp_key_placement_id_screen_lock", "");
        if (StringUtil.isEmpty(placementId)) {
            DebugLog.logInfoTagged("business_ad", "get screen lock placementId failed");
            return;
        }
        // Asks for one ad in the 1200x627 creative, the same size showAd reads back through
        // getCreatives.
        BatmobiLib.load(new BatAdBuild.Builder(context, placementId, BatAdType.NATIVE.getType(), new ScreenLockAdListener(this))
                .setAdsNum(1)
                .setCreatives("1200x627")
                .build());
    }

    /**
     * Fills the card with a Batmobi or Facebook ad. On a card already on screen the image and
     * refresh callbacks swap in the new ad; otherwise the image callbacks show the card.
     */
    public void showAd(Object nativeAd) {
        if (nativeAd == null) {
            DebugLog.logInfoTagged("business_ad", "广告为空");
            return;
        }
        // A visible container means an ad is already on screen, so only the image is swapped and
        // the icon and title stay as they are.
        boolean shown = adContainer != null && adContainer.getVisibility() == VISIBLE;
        if (nativeAd instanceof BatNativeAd) {
            BatNativeAd batNativeAd = (BatNativeAd) nativeAd;
            List<Ad> ads = batNativeAd.getAds();
            // Checks the list's size and its first element, so get(0) below cannot fail.
            if (ads == null || ads.size() < 1 || ads.get(0) == null) {
                DebugLog.logInfoTagged("business_ad", "Batmobi返回的广告数组为空");
                return;
            }
            Ad ad = ads.get(0);
            // currentAd and statisticValue change before the image finishes, so a report made in
            // between already names the new ad.
            currentAd = ad;
            statisticValue = 1;
            // The first entry of the 1200x627 creative is the cover image URL.
            Picasso.with(context).load((String) ad.getCreatives("1200x627").get(0))
                    .into(adImageView, shown ? new BatAdRefreshCallback(this, ad, batNativeAd)
                            : new BatAdImageCallback(this, ad, batNativeAd));
            if (!shown) {
                if (!TextUtils.isEmpty(ad.getIcon())) {
                    Picasso.with(context).load(ad.getIcon()).into(adIconView);
                } else {
                    adIconView.setVisibility(GONE);
                }
                adTitleView.setText(ad.getName());
            }
        } else if (nativeAd instanceof NativeAd) {
            NativeAd fbAd = (NativeAd) nativeAd;
            // A Facebook ad has no Batmobi Ad to report, so currentAd is cleared and the source is
            // set to 2.
            currentAd = null;
            statisticValue = 2;
            Picasso.with(context).load(fbAd.getAdCoverImage().getUrl())
                    .into(adImageView, shown ? new FacebookAdRefreshCallback(this, fbAd)
                            : new FacebookAdImageCallback(this, fbAd));
            if (!shown) {
                if (!TextUtils.isEmpty(fbAd.getAdIcon().getUrl())) {
                    Picasso.with(context).load(fbAd.getAdIcon().getUrl()).into(adIconView);
                } else {
                    adIconView.setVisibility(GONE);
                }
                adTitleView.setText(fbAd.getAdTitle());
                // Added only on a first show; destroy removes the views added here.
                adChoicesContainer.addView(new AdChoicesView(context, fbAd, true));
            }
        } else {
            DebugLog.logInfoTagged("business_ad", "unsupported screen lock ad: " + nativeAd);
        }
    }

    /**
     * Drops the container, so image callbacks that arrive later show and record nothing.
     */
    public void destroy() {
        adContainer = null;
        // Removes the AdChoicesView added for a Facebook ad.
        adChoicesContainer.removeAllViews();
    }

    /**
     * Returns statisticId, the style part of the statistics string.
     */
    public static int getAdStyle() {
        return statisticId;
    }

    /**
     * 1 after a Batmobi ad, 2 after a Facebook ad, and 1 before any ad is shown.
     */
    public static int getAdSource() {
        return statisticValue;
    }
}
