/*
 * Consumes a touch only when it lands outside the settings popup while that popup is not
 * focusable; other touches pass on.
 */
package com.business.scene.scenes.lock;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

	private final ScreenLockFragment scene;

	TouchBlockListener(ScreenLockFragment scene) {
		this.scene = scene;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 点击设置弹框外部且弹框不可获取焦点时，拦截事件
		return event.getAction() == MotionEvent.ACTION_OUTSIDE && !scene.settingPopup.isFocusable();
	}
}
