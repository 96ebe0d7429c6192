/*
 * Shows the fragment's settings popup, anchored at the stored icon, on click, and does nothing
 * when the activity is gone or finishing.
 */
package com.business.scene.scenes.lock;

import android.view.View;
import android.widget.ImageView;

class IconClickListener implements View.OnClickListener {
	/**************************** + 点击设置 + ****************************/

	// 点击设置按钮弹框
	final ImageView icon;

	private final ScreenLockFragment scene;

	IconClickListener(ScreenLockFragment scene, ImageView icon) {
		this.scene = scene;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		if (scene.getActivity() == null || scene.getActivity().isFinishing())
			return;
		scene.showSettingPopup(icon);
	}
}
