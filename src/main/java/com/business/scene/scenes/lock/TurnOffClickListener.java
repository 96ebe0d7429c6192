/*
 * Confirms turning off the lock screen: dismisses the dialog, marks the screen lock closed for the
 * channel, stores the time of this manual turn-off, then finishes the activity.
 */
package com.business.scene.scenes.lock;

import android.app.Dialog;
import android.view.View;

import com.business.scene.common.ChannelProvider;
import com.business.scene.utils.SpHelper;

class TurnOffClickListener implements View.OnClickListener {
	/**************************** + 对话框事件 + ****************************/

	// 关闭锁屏的对话框点击【确认】
	private final Dialog dialog;

	private final ScreenLockFragment scene;

	TurnOffClickListener(ScreenLockFragment scene, Dialog dialog) {
		this.scene = scene;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The guard comes first because every later step uses the activity as its context.
		if (scene.getActivity() == null || scene.getActivity().isFinishing())
			return;

		dialog.dismiss();
		// 关闭锁屏功能
		ChannelProvider.getInstance().setScreenLockClosed(scene.getActivity(), true);
		// 记录用户手动关闭锁屏的时间
		SpHelper.put(scene.getActivity(), "user_manual_turn_off_screen_lock_time",
				System.currentTimeMillis());
		scene.getActivity().finish();
	}
}
