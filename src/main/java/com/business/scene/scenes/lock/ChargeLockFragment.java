/*
 * Shows the charge lock screen by building the battery percent, date-time, wave animation and ad
 * views, then wiring them to broadcasts and to the battery and screen managers through small
 * listener classes that read this fragment's package-private view fields. initViews runs from
 * onCreateView. It also reports the lock as shown, disables the charge switch and starts the
 * unlock scene. onDestroy undoes this roughly in reverse and nulls the views, so the listener
 * classes, which null-check them, stop updating them. The unlock scene sits in a list of weak
 * references that is shared with the charge layout listener and drained on destroy.
 */
package com.business.scene.scenes.lock;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.batmobi.chargelock.HttpRequest;
import com.business.newscene.R;
import com.business.scene.common.ChannelProvider;
import com.business.scene.task.TaskExecutor;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.StrategyCache;
import com.business.scene.scenes.lock.ad.ChargeLockAdLayout;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.lock.BatteryLevelManager;
import com.business.scene.scenes.lock.lock.ScreenStateManager;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;
import com.business.scene.widget.ChargeLayout;
import com.business.scene.widget.ChargePercentView;
import com.business.scene.widget.DateTimeView;
import com.business.scene.widget.WaveBubbleAnimView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChargeLockFragment extends Fragment implements DateTimeView.DateTimeListener {
    /**
     * Package-private so LockActionReceiver, LockLevelListener, LockStateListener and
     * LevelUpdateTask can reach these views; percentView and adLayout are set to null in onDestroy
     * and every helper checks for null before use.
     */
    ChargePercentView percentView;
    DateTimeView dateTimeView;
    ChargeLockAdLayout adLayout;
    WaveBubbleAnimView waveBubbleView;

    /**
     * The same list instance is handed to ScreenLockLayoutListener; onDestroy clears it and sets
     * it to null.
     */
    private ArrayList<WeakReference<LockSceneListener>> sceneList = new ArrayList<>();

    private BroadcastListener receiver;
    /**
     * Held in fields so onDestroy can remove exactly the instances that registerListeners added.
     */
    private BatteryLevelManager.BatteryLevelListener levelListener = new LockLevelListener(this);

    private ScreenStateManager.ScreenStateListener stateListener = new LockStateListener(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_charge_lock, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        percentView = (ChargePercentView) view.findViewById(R.id.mChargePercentView);
        // Seeds the percent view with the three speed values supplied by ChannelProvider.
        percentView.setSpeedData(ChannelProvider.getInstance().getFirstSpeedData(), ChannelProvider.getInstance().getSecondSpeedData(), ChannelProvider.getInstance().getThirdSpeedData());
        ChargeLayout chargeLayout = (ChargeLayout) view.findViewById(R.id.mChargeLayout);
        // The same lock type 1 is passed to the app-info check, onLocked, recordLockShown and, in
        // onDestroy, onUnLocked.
        chargeLayout.setLockType(1);
        dateTimeView = (DateTimeView) view.findViewById(R.id.mDateTimeView);
        // The date-time view is optional in the layout, so its setup is skipped when it is absent.
        if (dateTimeView != null) {
            dateTimeView.setParentActivity(getActivity());
            dateTimeView.setOnPositiveClickCallback(this);
            dateTimeView.setShowAppInfo(LockUtil.shouldShowAppIconAndName(getActivity(), 1));
        }
        waveBubbleView = (WaveBubbleAnimView) view.findViewById(R.id.waveBubbleAnimView);
        FrameLayout adLayoutContainer = (FrameLayout) view.findViewById(R.id.adLayoutContainer);
        adLayout = (ChargeLockAdLayout) view.findViewById(R.id.adLayout);
        adLayout.setParentView(adLayoutContainer);
        // A preloaded ad is shown and then cleared from the manager so it cannot be shown twice;
        // otherwise the layout loads one live. Either way the cache is marked used and a new
        // preload starts for the next lock.
        if (LockUtil.canShowChargeLockAd(getActivity(), StrategyCache.chargeLockConfig)) {
            Object preloadAd = LockAdManager.getInstance().getChargeLockAd();
            if (preloadAd != null) {
                DebugLog.logInfoTagged("ChargeLockFragment", "show preload charge lock ad");
                adLayout.showAd(preloadAd);
                LockAdManager.getInstance().clearChargeLockAd();
            } else {
                DebugLog.logInfoTagged("ChargeLockFragment", "no preload ad ,real time load charge lock ad");
                adLayout.loadAd();
            }
            LockAdManager.getChargeLockAdCache().setUsed(true);
            LockAdManager.getInstance().preloadChargeLockAd(getActivity(), false);
        }

        // Registering here means broadcasts and battery updates can reach the views as soon as
        // they are built.
        registerListeners();
        String reportInfo = "|101|1||||||||1||1";
        HttpRequest.uploadStatisticData(getActivity(), reportInfo);

        if (ChannelProvider.getInstance().getLockListener() != null) {
            ChannelProvider.getInstance().getLockListener().onLocked(1);
        }

        LockUtil.recordLockShown(getActivity(), 1);
        ChargeSwitchManager.getInstance().setEnabled(false);

        UnlockSceneImpl unlockSceneImpl = new UnlockSceneImpl(getActivity());
        sceneList.add(new WeakReference<LockSceneListener>(unlockSceneImpl));
        // Calls onSceneShow on each scene that is still reachable; empty or collected references
        // are skipped.
        for (WeakReference<LockSceneListener> listener : sceneList) {
            if (listener != null) {
                LockSceneListener l = listener.get();
                if (l != null) {
                    l.onSceneShow();
                }
            }
        }
        // The layout listener gets the same list so it can reach the scenes when the charge layout
        // reports an event.
        chargeLayout.setOnChargeLayoutListener(new ScreenLockLayoutListener(getActivity(), sceneList));
    }

    /**
     * Registers the broadcast receiver for five actions and the battery and screen listeners, then
     * pushes an initial battery level to the percent view.
     */
    private void registerListeners() {
        receiver = new LockActionReceiver(this);
        BroadcastManager.getInstance().addActions(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "action_business_refresh_ad", Intent.ACTION_TIME_TICK, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF).register(receiver);

        BatteryLevelManager.getInstance(getActivity()).addListener(levelListener);
        ScreenStateManager.getInstance(getActivity()).addListener(stateListener);

        int level = BatteryLevelManager.getInstance(getActivity()).getBatteryLevel();
        DebugLog.logInfoTagged("TAG", "level=" + level);
        // A level of 0 is treated as not yet known. A single LevelUpdateTask re-reads it 800 ms
        // later, and there is no further retry.
        if (level == 0) {
            TaskExecutor.postDelayed(new LevelUpdateTask(this), 800L);
        } else {
            if (percentView != null) {
                percentView.postPercentUpdate(level, BatteryLevelManager.getInstance(getActivity()).getMinutesPerPercent());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The whole teardown sits in one try block, so an exception skips the remaining steps but
        // super.onDestroy still runs.
        try {
            if (percentView != null) {
                // startSpeedTab is called before the view reference is dropped.
                percentView.startSpeedTab();
                percentView = null;
            }
            if (adLayout != null) {
                adLayout.destroyMopubAd();
                adLayout = null;
            }

            BroadcastManager.unregister(receiver);
            LockAdManager.getInstance().clearAllAds();
            if (ChannelProvider.getInstance().getLockListener() != null) {
                ChannelProvider.getInstance().getLockListener().onUnLocked(1);
            }

            // The null check is needed because this block sets sceneList to null.
            if (sceneList != null) {
                for (WeakReference<LockSceneListener> listener : sceneList) {
                    if (listener != null) {
                        LockSceneListener l = listener.get();
                        if (l != null) {
                            l.onSceneDestroy();
                        }
                    }
                }
                sceneList.clear();
                sceneList = null;
            }

            // Removes the same listener instances added in registerListeners.
            BatteryLevelManager.getInstance(getActivity()).removeListener(levelListener);
            ScreenStateManager.getInstance(getActivity()).removeListener(stateListener);
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPositiveClick() {
        // The date-time view's positive click turns the charge lock off and stores the time of
        // that manual turn-off in preferences.
        ChannelProvider.getInstance().turnOffChargeLock(getActivity(), true);
        SpHelper.put(getActivity(), "user_manual_turn_off_charge_lock_time", System.currentTimeMillis());
    }
}
