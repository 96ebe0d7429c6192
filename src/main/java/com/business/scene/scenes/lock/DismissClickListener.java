/*
 * Opens the lock-screen fragment's settings dialog, then dismisses its settings popup; if the
 * first call throws, the popup stays open and the exception is only printed.
 */
package com.business.scene.scenes.lock;

import android.view.View;

class DismissClickListener implements View.OnClickListener {


	private final ScreenLockFragment scene;

	DismissClickListener(ScreenLockFragment scene) {
		this.scene = scene;
	}

	@Override
	public void onClick(View v) {
		try {
			scene.showSettingDialog();
			scene.settingPopup.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
