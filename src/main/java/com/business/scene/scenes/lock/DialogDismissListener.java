/*
 * Closes the dialog it was built with when the bound view is clicked, but only while the
 * lock-screen fragment's activity exists and is not finishing.
 */
package com.business.scene.scenes.lock;

import android.app.Dialog;
import android.view.View;

// 关闭对话框
class DialogDismissListener implements View.OnClickListener {

	private final Dialog dialog;

	private final ScreenLockFragment scene;

	DialogDismissListener(ScreenLockFragment scene, Dialog dialog) {
		this.scene = scene;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (scene.getActivity() == null || scene.getActivity().isFinishing())
			return;
		dialog.dismiss();
	}
}
