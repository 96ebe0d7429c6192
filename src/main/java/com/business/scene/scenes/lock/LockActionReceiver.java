/*
 * Dispatches the five broadcast actions ChargeLockFragment registers for. A system-dialog close
 * refreshes and re-preloads the charge-lock ad, the refresh-ad action finishes the hosting
 * activity, time ticks redraw the clock and screen on or off toggles the wave animation. Each view
 * is null-checked because the fragment nulls some of them on destroy.
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.content.Intent;

import com.batmobi.chargelock.HttpRequest;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.scenes.lock.ad.ChargeLockAdLayout;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.utils.SpHelper;

class LockActionReceiver implements BroadcastListener {

    final ChargeLockFragment fragment;

    LockActionReceiver(ChargeLockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // System dialogs closing, such as a Home press. The view gets the charge-lock ad, that
            // cache is marked used and refilled, then a statistic is sent with the charge-lock
            // placement id.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                //Home键
                if (fragment.adLayout != null) {
                    fragment.adLayout.refreshAd(LockAdManager.getInstance().getChargeLockAd());
                }
                LockAdManager.getChargeLockAdCache().setUsed(true);
                LockAdManager.getInstance().preloadChargeLockAd(context, false);

                // The placement id defaults to an empty string when it was never saved, leaving
                // that field of the report empty.
                String placementId = (String) SpHelper.get(context, "sp_key_placement_id_charge_lock", "");
                String reportInfo = "|102|1|" + ChargeLockAdLayout.getAdStyle() + "|" + ChargeLockAdLayout.getAdSource() + "||||"+placementId+"||1||1||||||";
                HttpRequest.uploadStatisticData(context, reportInfo);

            }else if ("action_business_refresh_ad".equals(action)) {
                // Finishing the activity ends the lock screen, which in turn destroys this
                // fragment and unregisters this receiver.
                fragment.getActivity().finish();
            }else if(Intent.ACTION_TIME_TICK.equals(action)){
                // ACTION_TIME_TICK arrives once a minute, which keeps the displayed clock current.
                if (fragment.dateTimeView != null) {
                    fragment.dateTimeView.updateTime();
                }
            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                // Screen on and off only toggle the wave animation's screen state; the battery
                // refresh on screen-on is done by LockStateListener.
                if (fragment.waveBubbleView != null) {
                    fragment.waveBubbleView.setScreenOn(true);
                }
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                if (fragment.waveBubbleView != null) {
                    fragment.waveBubbleView.setScreenOn(false);
                }
            }
        }
    }
}
