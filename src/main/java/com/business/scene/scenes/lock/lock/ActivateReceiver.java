/*
 * Starts BusinessService with an explicit intent when a broadcast carrying the activate action
 * arrives; any other action, or a null one, is ignored because the comparison is made on the
 * constant.
 */
package com.business.scene.scenes.lock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.business.scene.BusinessService;
import com.business.scene.utils.DebugLog;

/**
 * 收到激活广播后启动本模块的Service
 */
public class ActivateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.business.lock.action.ACTION_ACTIVATE".equals(intent.getAction())) {
            DebugLog.logInfoTagged("charge_lock_daemon", "ActivateReceiver:onReceive");
            Intent i = new Intent(context, BusinessService.class);
            context.startService(i);
        }
    }
}
