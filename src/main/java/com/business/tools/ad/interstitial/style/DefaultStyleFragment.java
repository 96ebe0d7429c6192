/*
 * Shows an interstitial ad and records that it was shown. onCreate broadcasts a local "displayed"
 * intent keyed by mUniqueId, stores the show time, increments a display counter in shared
 * preferences and uploads a statistic. init looks up the views and then fills them from the ad
 * stored under mUniqueId, which is either a BatNativeAd or a Facebook NativeAd. When the banner
 * image arrives, a blurred crop of it becomes the background, and both bitmaps are kept until
 * onActivityDestroy recycles them. A tap on the banner container is passed to the action button,
 * and cancel finishes the host activity.
 */
package com.business.tools.ad.interstitial.style;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.batmobi.chargelock.HttpRequest;
import com.business.image.Picasso;
import com.business.tools.ad.interstitial.InterstitialAd;
import com.business.tools.ad.interstitial.RatingBar;
import com.business.tools.ad.utils.AdSpUtils;
import com.business.tools.ad.utils.LogUtils;
import com.business.tools.ad.utils.image.FastBlur;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.scene.control.R;

import java.util.List;

public class DefaultStyleFragment extends InterstitialFragment implements View.OnClickListener {

    private static final String TAG = "DefaultStyleFragment";

    private ImageView mImageViewBanner;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewContent;
    private TextView mTextViewAction;
    private ImageView mImageViewLoading;
    private FrameLayout mBackground;
    private RatingBar mRatingBar;
    private FrameLayout fbAdChoiceContainer;

    private Bitmap blurBitmap;
    private Bitmap originalBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending mUniqueId to the action means only receivers registered for this particular
        // interstitial hear that it was displayed.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("interstitial.displayed:" + mUniqueId));
        AdSpUtils.put(getActivity(), "interstitial_show_time", System.currentTimeMillis());
        // The counter defaults to 0, so the first display stores 1.
        int times = (Integer) AdSpUtils.get(getActivity(), "interstitial_times", 0);
        AdSpUtils.put(getActivity(), "interstitial_times", times + 1);
        HttpRequest.uploadStatisticData(getActivity(), "|102|1||1|||||||2|1|");
    }

    @Override
    protected void init() {
        // initView must run before showAd, because showAd writes into the view fields that
        // initView assigns.
        initView();
        showAd();
    }

    private void initView() {
        mImageViewBanner = (ImageView) findViewById(R.id.interstitialBanner);
        mImageViewIcon = (ImageView) findViewById(R.id.interstitialIcon);
        mRatingBar = (RatingBar) findViewById(R.id.interstitialRatingBar);
        mTextViewTitle = (TextView) findViewById(R.id.interstitialAdTitle);
        mTextViewContent = (TextView) findViewById(R.id.interstitialAdDetail);
        mTextViewAction = (TextView) findViewById(R.id.interstitialAdAction);
        mImageViewLoading = (ImageView) findViewById(R.id.interstitialLoading);
        mBackground = (FrameLayout) findViewById(R.id.activity_interstitial);
        fbAdChoiceContainer = (FrameLayout) findViewById(R.id.fbAdChoiceContainer);
        // The cancel button and banner container are local variables because only their click
        // listeners are needed afterwards.
        final ImageView mImageViewCancel = (ImageView) findViewById(R.id.interstitialCancel);
        final LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.interstitialBannerContainer);
        mLinearLayout.setOnClickListener(this);
        mImageViewCancel.setOnClickListener(this);
    }

    public void showAd() {
        // With no ad stored under this id, nothing is filled in and the inflated layout is shown
        // as it is.
        Object object = InterstitialAd.getAd(mUniqueId);
        if (object != null) {
            try {
                if (object instanceof BatNativeAd) {
                    final BatNativeAd batNativeAd = (BatNativeAd) object;
                    List<Ad> adLists = batNativeAd.getAds();
                    // Only the first ad in the list is shown; a null or empty list is only logged.
                    if (adLists != null && adLists.size() >= 1 && adLists.get(0) != null) {
                        final Ad ad = adLists.get(0);
                        mTextViewTitle.setText(ad.getName());
                        mTextViewContent.setText(ad.getDescription());
                        LogUtils.i(TAG, ad.getStoreRating() + " rating" + ad.getRate());
                        mRatingBar.setRating(ad.getStoreRating());
                        // touchType 1: only the action button is clickable
                        batNativeAd.registerView(touchType == 1 ? mTextViewAction : contentView, ad);
                        // This branch takes the first 1200x627 creative, the size AdFunction.init
                        // requests by default; an empty creative list throws here, so the icon
                        // below is never loaded.
                        Picasso.with(getActivity().getApplicationContext()).intoWithFileCache(mImageViewBanner, (String) ad.getCreatives("1200x627").get(0), new Picasso.ResultCallback() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // The loading image is hidden only on success, so it stays visible
                                // if the banner fails to load.
                                mImageViewLoading.setVisibility(View.GONE);
                                blurBackground(bitmap);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        Picasso.with(getActivity().getApplicationContext()).load(ad.getIcon()).into(mImageViewIcon);
                    } else {
                        LogUtils.i(TAG, "Batmobi return a null ad list");
                    }
                } else if (object instanceof NativeAd) {
                    final NativeAd nativeAd = (NativeAd) object;
                    mTextViewTitle.setText(nativeAd.getAdTitle());
                    mTextViewContent.setText(nativeAd.getAdBody());
                    // Unlike the Batmobi branch, this branch sets the call-to-action text.
                    mTextViewAction.setText(nativeAd.getAdCallToAction());
                    NativeAd.Rating rating = nativeAd.getAdStarRating();
                    // The star rating can be null, and the rating bar is then left at its layout
                    // value.
                    if (rating != null) {
                        LogUtils.i(TAG, rating.getValue() + " rating" + rating.getScale());
                        mRatingBar.setRating((float) nativeAd.getAdStarRating().getValue());
                    } else {
                        LogUtils.i(TAG, "rating is null");
                    }
                    nativeAd.registerViewForInteraction(touchType == 1 ? mTextViewAction : contentView);
                    Picasso.with(getActivity().getApplicationContext()).intoWithFileCache(mImageViewBanner, nativeAd.getAdCoverImage().getUrl(), new Picasso.ResultCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            mImageViewLoading.setVisibility(View.GONE);
                            blurBackground(bitmap);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(getActivity().getApplicationContext()).load(nativeAd.getAdIcon().getUrl()).into(mImageViewIcon);
                    // Only the Facebook ad gets an AdChoices view.
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    fbAdChoiceContainer.addView(adChoicesView);
                }
            } catch (Exception e) {
                if (LogUtils.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void blurBackground(Bitmap source) {
        // A null bitmap leaves the background unchanged.
        if (source == null) {
            return;
        }
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            // Kept so onActivityDestroy can recycle it along with the blurred copy.
            originalBitmap = source;
            // The left 30% of the image is cut out at full height, so 1200x627 becomes 360x627; a
            // source narrower than 4 pixels truncates to width 0, which createBitmap rejects, and
            // the catch below swallows that.
            blurBitmap = Bitmap.createBitmap(source, 0, 0, (int) (width * 0.3), height);
            // The blur uses radius 27 on the cropped copy that the drawable below wraps.
            FastBlur.applyFastGaussianBlurToBitmap(blurBitmap, 27);
            Drawable blurWallPaper = new BitmapDrawable(getResources(), blurBitmap);
            mBackground.setBackgroundDrawable(blurWallPaper);
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // Cancel finishes the host activity; getActivity can be null once the fragment is
            // detached.
            if (id == R.id.interstitialCancel) {
                if (getActivity() != null)
                    getActivity().finish();
            } else if (id == R.id.interstitialBannerContainer) {
                // Routing the banner tap through the action button means the tap reaches the ad
                // even when touchType 1 registered only that button.
                mTextViewAction.performClick();
            }
        } catch (Exception e) {
            if (LogUtils.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Each field is nulled after recycling, so a second call does not recycle the same bitmap
        // twice.
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
    }

    @Override
    protected int getContentViewId() {
        // This layout must contain every id that initView looks up.
        return R.layout.fragment_interstitial_default;
    }
}
