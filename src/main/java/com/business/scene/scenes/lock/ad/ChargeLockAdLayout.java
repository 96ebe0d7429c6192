/*
 * A swipeable FrameLayout that loads one ad for a stored placement and renders whichever ad object
 * arrives. loadAd requests a native ad whose results reach BatAdListener, which calls showAd.
 * showAd branches on the object's runtime type and binds image, icon and title. For native ads the
 * image callbacks reveal the parent later, while banner views are placed and revealed at once. A
 * horizontal drag of a child through ViewDragHelper sets a swipe flag, and computeScroll acts on
 * it after the settle animation. The source, style and current Batmobi ad are static, so every
 * instance and the listener and callbacks share them.
 */
package com.business.scene.scenes.lock.ad;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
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
import com.business.scene.scenes.lock.ChargeLockConfig;
import com.business.scene.scenes.lock.LockUtil;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.DensityUtil;
import com.business.scene.utils.SpHelper;
import com.business.scene.utils.StringUtil;
import com.business.tools.ad.third.mopub.MopubBannerImpl;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class ChargeLockAdLayout extends FrameLayout {

    /**
     * Set by the show and refresh branches: 1 for BatNativeAd, 2 for the Facebook NativeAd, 3 for
     * NativeExpressAdView, 4 for MoPubView. It is written into the click and swipe statistics
     * lines.
     */
    static int adSource = 1;
    /**
     * Re-read from ChargeLockConfig on every showAd and forced to 1 for the two banner-view types.
     * Style 1 selects the slop-based touch interception.
     */
    static int adStyle = 1;
    private ImageView adSignView;
    private TextView adSignFbView;
    LinearLayout adContainer;
    ImageView adImage;
    TextView adName;
    ImageView adIcon;
    FrameLayout adChoicesContainer;
    LinearLayout nativeAdContainer;
    LinearLayout independentAdView;
    Context context;
    /**
     * Set by setParentView. Every show path checks it for null, and HideAdTask hides it.
     */
    FrameLayout parentView;
    private ViewDragHelper dragHelper;
    /**
     * Both swipe flags are recomputed on every position change. onViewReleased reads them to pick
     * the settle target, and computeScroll reads and clears them after the settle.
     */
    private boolean swipedRight;
    private boolean swipedLeft;
    private int touchSlop;
    /**
     * X of the last down event, used only for the style 1 slop check.
     */
    private int downX;
    private NativeExpressAdView admobAdView;
    private MoPubView mopubAdView;
    private String placementId;
    private TextView openAdText;
    private TextView deleteAdText;
    /**
     * The current Batmobi ad. showAd clears it before binding, and refreshAd leaves it as it is.
     */
    public static Ad ad;
    /**
     * showAd resets this to 0, and getBmAdType exposes it.
     */
    private static int bmAdType;

    public ChargeLockAdLayout(Context context) {
        this(context, null);
    }

    public ChargeLockAdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeLockAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The application context is kept here, and it is what the loader, the preferences and the
        // statistics uploads receive.
        context = getContext().getApplicationContext();
        // The helper drives drags of this layout's children through ViewDragCallback, which lets
        // any child be captured.
        dragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Inflating with this layout as root attaches the views as children and returns this
        // layout, so view.findViewById and findViewById search the same tree.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.ad_layout, this);
        adContainer = (LinearLayout) view.findViewById(R.id.AdViewContainer);
        adImage = (ImageView) view.findViewById(R.id.adImage);
        adName = (TextView) view.findViewById(R.id.adName);
        adIcon = (ImageView) view.findViewById(R.id.adIcon);
        adSignView = (ImageView) view.findViewById(R.id.adSing);
        adSignFbView = (TextView) view.findViewById(R.id.adSingFB);
        adChoicesContainer = (FrameLayout) view.findViewById(R.id.adChoicesViewContainer);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        independentAdView = (LinearLayout) findViewById(R.id.independentAdView);
    }

    public void loadAd() {
        // With no stored placement id only a log line results. Otherwise one native ad is
        // requested with 1200x627 creatives and a MopubBannerImpl passed to setIThirdSDKs, and the
        // results arrive in a new BatAdListener.
        placementId = (String) SpHelper.get(context, "sp_key_placement_id_charge_lock", "");
        if (StringUtil.isEmpty(placementId)) {
            DebugLog.logInfoTagged("business_ad", "get chargelock placementId failed");
        } else {
            BatmobiLib.load(new BatAdBuild.Builder(context, placementId, BatAdType.NATIVE.getType(), new BatAdListener(this))
                    .setAdsNum(1)
                    .setCreatives("1200x627")
                    .setIThirdSDKs(new MopubBannerImpl(context))
                    .build());
        }
    }

    /**
     * For style 1, intercept once horizontal travel from the down point exceeds touch slop. Taps
     * still reach the children, but swipes go to the drag helper, which is handed the down event
     * so it can start the drag. With a slop of 8 px, a move of 9 px intercepts. Other styles
     * cancel the helper on up or cancel and otherwise let ViewDragHelper decide.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (adStyle == 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) ev.getX();
                        dragHelper.shouldInterceptTouchEvent(ev);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int curX = (int) ev.getX();
                        int dx = Math.abs(curX - downX);
                        if (dx > touchSlop) {
                            return true;
                        }
                        break;
                }
                // Below slop, style 1 returns FrameLayout's onTouchEvent result, not the drag
                // helper's intercept answer.
                return super.onTouchEvent(ev);
            } else {
                // Up or cancel ends any capture and returns false, so the release is delivered to
                // the touched child.
                int action = MotionEventCompat.getActionMasked(ev);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    dragHelper.cancel();
                    return false;
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled)
                e.printStackTrace();
        }
        // Reached for the other styles' down and move events, and also after an exception in
        // either branch above.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Process the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Returning true even when the helper throws keeps this layout receiving the rest of
            // the gesture, so the helper sees the move and up events.
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            if (DebugLog.debugEnabled)
                e.printStackTrace();
        }
        return true;
    }

    /**
     * When slide to certain extent, then perform certain action
     */
    @Override
    public void computeScroll() {
        // 滚动到一定程度后，执行什么操作
        boolean isSettling = dragHelper.continueSettling(true);
        // While the settle animation runs, invalidate to get another computeScroll. Once settling
        // ends and no drag is going on, the swipe flags from the last drag decide what happens,
        // once: they are cleared when acted on.
        if (isSettling) {
            invalidate();
        } else if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            if (swipedRight) {
                swipedRight = false;
                DebugLog.logInfoTagged("AdLayout", "滑动打开广告");
                // Opening is done by clicking the container that the show callbacks registered
                // with the ad, plus the AdMob banner view when one was shown.
                adContainer.performClick();
                if (admobAdView != null) {
                    admobAdView.performClick();
                }
                hideAdDelayed();
            }
            if (swipedLeft) {
                swipedLeft = false;
                hideAdDelayed();
                // This line carries no campaign id, unlike the show and click lines.
                HttpRequest.uploadStatisticData(context,
                        "|104|1|"
                                + adStyle + "|" + adSource
                                + "||||||1||1");
            }
        }
    }

    private void hideAdDelayed() {
        DebugLog.logInfo("隐藏广告夫布局");
        if (parentView != null) {
            // The parent is hidden 50 ms later by HideAdTask. Without a parent nothing is hidden.
            parentView.postDelayed(new HideAdTask(this), 50);
        }
    }

    public void showAd(Object nativeAd) {
        // ad, adStyle and bmAdType are reset before the type check. A null or unrecognised object
        // therefore leaves no Batmobi ad behind, and click statistics then send an empty campaign
        // field.
        ad = null;
        adStyle = ChargeLockConfig.getAdStyle();
        bmAdType = 0;
        if (nativeAd == null) {
            DebugLog.logInfoTagged("business_ad", "广告为空");
        } else {
            if (nativeAd instanceof BatNativeAd) {
                DebugLog.logInfoTagged("business_ad", "展示Batmobi广告");
                adSource = 1;
                BatNativeAd batNativeAd = (BatNativeAd) nativeAd;
                List<Ad> mAds = batNativeAd.getAds();
                if (mAds != null && mAds.size() >= 1 && mAds.get(0) != null) {
                    Ad mAd = mAds.get(0);
                    if (mAd != null) {
                        ad = mAd;
                        // The first creative of the 1200x627 size requested in loadAd goes into
                        // adImage. BatImageCallback reveals the ad only after that load succeeds.
                        Picasso.with(getContext().getApplicationContext())
                                .load((String) mAd.getCreatives("1200x627").get(0))
                                .into(adImage, new BatImageCallback(this, mAd, batNativeAd));
                        if (!TextUtils.isEmpty(mAd.getIcon())) {
                            Picasso.with(getContext().getApplicationContext()).load(mAd.getIcon()).into(adIcon);
                        } else {
                            adIcon.setVisibility(View.GONE);
                        }
                        adName.setText(mAd.getName());
                        adSignView.setVisibility(View.VISIBLE);
                    }
                } else {
                    DebugLog.logInfoTagged("business_ad", "Batmobi返回的广告数组为空");
                }
            } else {
                // The Facebook path mirrors the Batmobi one: the cover image loads with
                // FbImageCallback doing the reveal, then the icon, the title and a new
                // AdChoicesView are bound.
                if (nativeAd instanceof NativeAd) {
                    DebugLog.logInfoTagged("business_ad", "类型：Facebook广告");
                    adSource = 2;
                    final NativeAd fbAd = (NativeAd) nativeAd;
                    Picasso.with(getContext().getApplicationContext())
                            .load(fbAd.getAdCoverImage().getUrl())
                            .into(adImage, new FbImageCallback(this, fbAd));
                    if (!TextUtils.isEmpty(fbAd.getAdIcon().getUrl())) {
                        Picasso.with(getContext().getApplicationContext()).load(fbAd.getAdIcon().getUrl()).into(adIcon);
                    } else {
                        adIcon.setVisibility(View.GONE);
                    }
                    AdChoicesView adChoicesView = new AdChoicesView(context, fbAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    adName.setText(fbAd.getAdTitle());
                    adSignFbView.setVisibility(VISIBLE);
                } else if (nativeAd instanceof NativeExpressAdView) {
                    DebugLog.logInfoTagged("business_ad", "show admob NativeExpressAd");
                    adSource = 3;
                    // Both banner branches write style 1 into the static field and into
                    // ChargeLockConfig, so later showAd calls also read style 1.
                    adStyle = 1;
                    ChargeLockConfig.setAdStyle(1);
                    admobAdView = (NativeExpressAdView) nativeAd;
                    if (parentView != null) {
                        // The parent is sized to 300 by 250 dp converted through
                        // DensityUtil.dip2px. The MoPub branch uses wrap_content instead.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(300.0F), DensityUtil.dip2px(250.0F));
                        parentView.setLayoutParams(lp);
                        parentView.setVisibility(View.VISIBLE);
                        nativeAdContainer.setVisibility(GONE);
                        // The independent view is emptied first, so it holds only the newest
                        // banner view while the native container is hidden.
                        independentAdView.removeAllViews();
                        independentAdView.addView(admobAdView);
                        // INVISIBLE blanks the swipe labels but keeps their space in the parent
                        // layout.
                        openAdText.setVisibility(INVISIBLE);
                        deleteAdText.setVisibility(INVISIBLE);
                        // Unlike the native paths, banner views are revealed and recorded right
                        // away, without waiting for an image load, and the parent is shifted up by
                        // 15 dp.
                        parentView.setTranslationY(-DensityUtil.dip2px(15.0F));
                        LockUtil.recordAdShown(context, 1);
                        SpHelper.put(context, "show_chargelock_ad_time", System.currentTimeMillis());
                    }
                } else if (nativeAd instanceof MoPubView) {
                    DebugLog.logInfoTagged("business_ad", "show mopub MoPubView");
                    adSource = 4;
                    adStyle = 1;
                    ChargeLockConfig.setAdStyle(1);
                    mopubAdView = (MoPubView) nativeAd;
                    if (parentView != null) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        parentView.setLayoutParams(lp);
                        parentView.setVisibility(View.VISIBLE);
                        nativeAdContainer.setVisibility(GONE);
                        independentAdView.removeAllViews();
                        independentAdView.addView(mopubAdView);
                        openAdText.setVisibility(INVISIBLE);
                        deleteAdText.setVisibility(INVISIBLE);
                        parentView.setTranslationY(-DensityUtil.dip2px(15.0F));
                        LockUtil.recordAdShown(context, 1);
                        SpHelper.put(context, "show_chargelock_ad_time", System.currentTimeMillis());
                    }
                }
            }
        }
    }

    public void destroyMopubAd() {
        if (mopubAdView != null) {
            // Only the last MoPubView stored by showAd is destroyed.
            mopubAdView.destroy();
        }
    }

    /**
     * The parameter hides the static field, so a refresh leaves the current Batmobi ad, the style
     * and bmAdType unchanged. Only Batmobi and Facebook objects are handled, and any other type is
     * ignored.
     */
    public void refreshAd(Object ad) {
        if (ad == null) {
            DebugLog.logInfoTagged("business_ad", "广告为空");
        } else {
            if (ad instanceof BatNativeAd) {
                DebugLog.logInfoTagged("business_ad", "展示Batmobi广告");
                adSource = 1;
                BatNativeAd batNativeAd = (BatNativeAd) ad;
                List<Ad> mAds = batNativeAd.getAds();
                if (mAds != null && mAds.size() >= 1 && mAds.get(0) != null) {
                    Ad mAd = mAds.get(0);
                    if (mAd != null) {
                        // Only the cover image is loaded here. Icon, name and registration happen
                        // in BatRefreshCallback after it succeeds.
                        Picasso.with(getContext().getApplicationContext())
                                .load((String) mAd.getCreatives("1200x627").get(0))
                                .into(adImage, new BatRefreshCallback(this, mAd, batNativeAd));
                    }
                } else {
                    DebugLog.logInfoTagged("business_ad", "Batmobi返回的广告数组为空");
                }
            } else {
                if (ad instanceof NativeAd) {
                    DebugLog.logInfoTagged("business_ad", "类型：Facebook广告");
                    adSource = 2;
                    final NativeAd fbAd = (NativeAd) ad;
                    Picasso.with(getContext().getApplicationContext())
                            .load(fbAd.getAdCoverImage().getUrl())
                            .into(adImage, new FbRefreshCallback(this, fbAd));
                }
            }
        }
    }

    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
        // The parent starts hidden until a show path reveals it. The two label views are looked up
        // in the parent rather than in this layout, and the drag callback and banner branches use
        // them.
        parentView.setVisibility(GONE);
        openAdText = (TextView) parentView.findViewById(R.id.mTextViewOpenAd);
        deleteAdText = (TextView) parentView.findViewById(R.id.mTextViewDeleteAd);
    }

    public static int getAdStyle() {
        return adStyle;
    }

    public static int getBmAdType() {
        return bmAdType;
    }

    public static int getAdSource() {
        return adSource;
    }

    public static Ad getAd() {
        return ad;
    }

    class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child under the pointer can be captured.
            return true;
        }

        /**
         * 水平移动的两个参数，第一个是移动的view，第二个，当前移动应该在的位置，可以控制最值
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal movement is unclamped, so the child can be dragged fully off either side.
            return left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // The flags from the last position change choose the target. A right swipe settles at
            // width, off to the right; a left swipe settles at minus width; anything else snaps
            // back to 0. computeScroll then continues the animation.
            if (swipedRight) {
                dragHelper.settleCapturedViewAt(getWidth(), 0);
                invalidate();
            } else if (swipedLeft) {
                dragHelper.settleCapturedViewAt(-getWidth(), 0);
                invalidate();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left,
                                          int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The threshold is a quarter of the layout width. With a width of 800, left 201 sets
            // swipedRight, while left -150 sets neither, so the child snaps back.
            swipedRight = left > getWidth() / 4;
            swipedLeft = left < -getWidth() / 4;
            // Position 0 counts as the left side and shows the delete label.
            if (left > 0) {
                openAdText.setText(getResources().getString(R.string.cl_fb_ad_open));
                deleteAdText.setText("");
            } else {
                deleteAdText.setText(getResources().getString(R.string.cl_fb_ad_delete));
                openAdText.setText("");
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper start a drag on that axis.
            return child.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Vertical position still stays at 0, because clampViewPositionVertical is not
            // overridden and the default returns 0.
            return child.getWidth();
        }
    }
}
