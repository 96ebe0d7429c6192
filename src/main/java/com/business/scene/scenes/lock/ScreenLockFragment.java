/*
 * Builds and runs the screen-lock page. When its view is created it shows or hides the app info,
 * fills the ad slot from a preloaded ad or a live load, registers for broadcasts and reports the
 * lock. It also records the showing and notifies the lock-scene listeners. The listener list holds
 * weak references and is shared with ScreenLockLayoutListener, which finishes the activity and
 * sends onSceneFinish when ChargeLayout reports an unlock. onDestroy releases the ad, unregisters
 * the receiver, reports the unlock and onSceneDestroy, and then empties the shared list.
 */
package com.business.scene.scenes.lock;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.batmobi.chargelock.HttpRequest;
import com.business.newscene.R;
import com.business.scene.common.ChannelProvider;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.StrategyCache;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.screen.LockScreenTimeView;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.DensityUtil;
import com.business.scene.widget.ChargeLayout;
import com.business.scene.widget.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 锁屏主要界面类
 */
public class ScreenLockFragment extends Fragment {
    /**
     * Package-private so other classes in this package can reach the ad view, the clock view and
     * the settings popup; adLayout is nulled in onDestroy.
     */
    ScreenLockAdLayout adLayout;
    LockScreenTimeView timeView;
    PopupWindow settingPopup;

    private BroadcastListener eventListener;
    private View rootView;
    /**
     * Weak references, so this list does not keep a listener alive, and entries whose target is
     * gone are skipped; the same list object is handed to ScreenLockLayoutListener.
     */
    private ArrayList<WeakReference<LockSceneListener>> lockListeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // the container; rootView must be set before setupViews reads views from it.
        rootView = inflater.inflate(R.layout.fragment_screen_lock, null);

        setupViews();
        return rootView;
    }

    private void setupViews() {

        // 2 is the same screen-lock type value this class passes to LockUtil and to the channel
        // lock listener.
        ChargeLayout contentView = (ChargeLayout) rootView.findViewById(R.id.mChargeLayout);
        contentView.setLockType(2);
        bindAppInfo();

        timeView = (LockScreenTimeView) rootView
                .findViewById(R.id.timeview);

        FrameLayout adLayoutContainer = (FrameLayout) rootView
                .findViewById(R.id.adLayoutContainer);

        adLayout = (ScreenLockAdLayout) rootView.findViewById(R.id.screenAdView);
        adLayout.setParentView(adLayoutContainer);//设置锁屏界面的容器

        //如果能显示，广告填充
        if (LockUtil.canShowScreenLockAd(getActivity(), StrategyCache.screenLockConfig)) {
            //尝试获取预加载的广告
            Object ad = LockAdManager.getInstance().getScreenLockAd();
            // A preloaded ad is used once: it is shown and then cleared so the next showing cannot
            // reuse it; without one, the layout loads an ad itself.
            if (ad != null) {
                DebugLog.logInfoTagged("ad_manager", "show preload ad");
                adLayout.showAd(ad);
                //清空预加载
                LockAdManager.getInstance().clearScreenLockAd();
            } else {
                //没有缓存广告,实时加载广告
                DebugLog.logInfoTagged("ad_manager", "no preload ad ,real time load screen lock ad");
                adLayout.loadAd();
            }
            //预加载
            LockAdManager.getScreenLockAdCache().setUsed(true);
            // In both cases the cache is marked used and a new preload is started for the next
            // lock showing.
            LockAdManager.getInstance().preloadScreenLockAd(this.getActivity(), false);
        }

        // recordLockShown runs only after the ad decision above, so canShowScreenLockAd saw the
        // count from before this showing, which is what the first-show rule in LockUtil counts on.
        registerEventListener();
        HttpRequest.uploadStatisticData(getActivity(), "|101|1||||||||2||1");
        if (ChannelProvider.getInstance().getLockListener() != null) {
            // The channel lock listener is optional; onLocked(2) here is paired with onUnLocked(2)
            // in onDestroy.
            ChannelProvider.getInstance().getLockListener().onLocked(2);
        }

        //记录统计
        LockUtil.recordLockShown(getActivity(), 2);
        ChargeSwitchManager.getInstance().setEnabled(false);

        //解锁相关操作
        UnlockSceneImpl unlockScene = new UnlockSceneImpl(getActivity());
        lockListeners.add(new WeakReference<LockSceneListener>(unlockScene));
        // Each live listener gets onSceneShow once, in list order; cleared references are skipped.
        for (WeakReference<LockSceneListener> ref : lockListeners) {
            if (ref != null) {
                LockSceneListener listener = ref.get();
                if (listener != null) {
                    listener.onSceneShow();
                }
            }
        }
        // The same list is passed rather than a copy, so unlock callbacks reach exactly these
        // listeners and see the clearing done in onDestroy.
        contentView.setOnChargeLayoutListener(new ScreenLockLayoutListener(this.getActivity(), lockListeners));
    }

    private void registerEventListener() {
        // The receiver is kept in a field so onDestroy can unregister this same instance. It
        // listens for system-dialog close, the custom refresh-ad action and the once-a-minute time
        // tick.
        eventListener = new LockReceiver(this);

        BroadcastManager.getInstance()
                .addActions(Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                        "action_business_refresh_ad", Intent.ACTION_TIME_TICK)
                .register(eventListener);
    }

    private void bindAppInfo() {
        try {
            TextView appName = (TextView) rootView.findViewById(R.id.lockAppName);
            RoundImageView appIcon = (RoundImageView) rootView.findViewById(R.id.lockAppIcon);
            LinearLayout appInfoContainer = (LinearLayout) rootView.findViewById(R.id.lockAppInfoContainer);

            ImageView settingIcon = (ImageView) rootView.findViewById(R.id.screenLockSetting);

            // When app info is hidden, the container is INVISIBLE and keeps its space, while the
            // settings icon is GONE and gets no click listener. Any exception, such as a missing
            // view, is swallowed and leaves the layout's defaults.
            if (!LockUtil.shouldShowAppIconAndName(getActivity(), 2)) {
                appInfoContainer.setVisibility(View.INVISIBLE);
                settingIcon.setVisibility(View.GONE);
            } else {
                appIcon.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager()));
                appName.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                settingIcon.setOnClickListener(new IconClickListener(this, settingIcon));
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示设置popup窗口
     */
    final void showSettingPopup(View view) {
        try {
            // The popup is built once, focusable, and then reused, so later calls only reposition
            // it and show it again.
            if (settingPopup == null) {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.lock_setting_item,null);
                settingPopup = new PopupWindow(contentView, DensityUtil.dip2px(85f),
                        DensityUtil.dip2px(30f), true);
                settingPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));

                contentView.findViewById(R.id.turnOffLock).setOnClickListener(new DismissClickListener(this));
            }

            int[] location = new int[2];
            int[] location2 = new int[2];
            view.getLocationOnScreen(location2);
            // x is pinned to the left screen edge. y is the anchor's on-screen top plus its height
            // plus dip2px(5f); for example, a top of 100 px, a height of 40 px and a dip2px result
            // of 10 give y = 150.
            location[0] = 0;
            location[1] = location2[1] + view.getHeight() + DensityUtil.dip2px(5f);
            //setOutsideTouchable(true)允许点击PopupWindow以外的地方消失
            settingPopup.setOutsideTouchable(true);
            // Outside touches dismiss the popup, and touches are also passed to
            // TouchBlockListener, which is given this fragment.
            settingPopup.setTouchInterceptor(new TouchBlockListener(this));
            settingPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示关闭锁屏dialog
     */
    final void showSettingDialog() {

        // Returns early when the fragment has no activity or the activity is finishing, because a
        // Dialog needs a live activity window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        View view =
                LayoutInflater.from(getActivity()).inflate(R.layout.cl_setting_dialog_layout, (ViewGroup) rootView.findViewById(R.id.dialog));
        TextView dialogHead = (TextView) view.findViewById(R.id.texthead);
        TextView dialogText = (TextView) view.findViewById(R.id.text);
        TextView dialogPositive = (TextView) view.findViewById(R.id.positive);
        TextView dialogNegative = (TextView) view.findViewById(R.id.negative);

        dialogHead.setText(R.string.cl_setting_text_head_screenlock);
        dialogText.setText(R.string.cl_setting_text_screenlock);
        dialogPositive.setText(R.string.cl_setting_positive_screenlock);
        dialogNegative.setText(R.string.cl_setting_negative_screenlock);


        //dialog参数设置
        Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
        dialog.setContentView(view);
        dialog.show();

        // The buttons are wired after show(); both listener classes receive this fragment and the
        // dialog.
        dialogPositive.setOnClickListener(new TurnOffClickListener(this,dialog));
        dialogNegative.setOnClickListener(new DialogDismissListener(this,dialog));
    }


    @Override
    public void onDestroy() {
        // All cleanup sits in one try, so an exception in an earlier step skips the later steps,
        // but super.onDestroy still runs.
        try {
            if (adLayout != null) {
                adLayout.destroy();
                adLayout = null;
            }
            BroadcastManager.unregister(eventListener);

            LockAdManager.getInstance().clearAllAds();

            if (ChannelProvider.getInstance().getLockListener() != null) {
                ChannelProvider.getInstance().getLockListener()
                        .onUnLocked(2);
            }

            if (lockListeners != null) {
                for (WeakReference<LockSceneListener> ref : lockListeners) {
                    if (ref != null) {
                        LockSceneListener listener = ref.get();
                        if (listener != null) {
                            listener.onSceneDestroy();
                        }
                    }
                }
                // clear() empties the list object that ScreenLockLayoutListener also holds, so an
                // unlock after this notifies nobody; nulling the field affects only this fragment.
                lockListeners.clear();
                lockListeners = null;
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

}
