/*
 * Dispatches broadcasts to the lock-screen fragment. A system-dialog close rotates in the next ad,
 * preloads another and uploads a statistic. The refresh-ad action finishes the activity, and each
 * time tick refreshes the clock view.
 */
package com.business.scene.scenes.lock;

import android.content.Context;
import android.content.Intent;

import com.batmobi.chargelock.HttpRequest;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.scenes.lock.ad.LockAdManager;
import com.business.scene.scenes.lock.screen.ScreenLockAdLayout;
import com.business.scene.utils.SpHelper;

/**
 * 会触发 {@link ScreenLockFragment} 里的方法的事件
 */
class LockReceiver implements BroadcastListener {

	private final ScreenLockFragment scene;

	LockReceiver(ScreenLockFragment scene) {
		this.scene = scene;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			//关闭系统对话框时（比如home键）
			// 展示下一条广告
			if (scene.adLayout != null) scene.adLayout.showAd(LockAdManager.getInstance().getScreenLockAd());
			// The cache is marked used before the next screen-lock ad is preloaded, so the
			// ad just shown is not reused.
			LockAdManager.getScreenLockAdCache().setUsed(true);
			LockAdManager.getInstance().preloadScreenLockAd(context, false);

			// The placement id falls back to an empty string when none is stored, which leaves
			// that field of the statistic empty.
			String placementId = (String) SpHelper.get(context, "sp_key_placement_id_screen_lock", "");
			HttpRequest.uploadStatisticData(context, "|102|1|" + ScreenLockAdLayout.getAdStyle() + "|" + ScreenLockAdLayout.getAdSource() + "||||" + placementId + "||2||1||||||");
		} else if ("action_business_refresh_ad".equals(action)) {
			// 广告刷新事件，finish rootactivity
			scene.getActivity().finish();

		} else if (Intent.ACTION_TIME_TICK.equals(action)) {
			// ACTION_TIME_TICK arrives once a minute, and the null check skips the update while
			// timeView is unset.
			if (scene.timeView != null) {
				scene.timeView.updateTime();
			}
		}
	}
}
