/*
 * Only logs the dismissal under the NotifyScene tag. No counter, preference or ad state changes
 * when the notification is removed.
 */
package com.business.scene.scenes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bmb.logger.BusLogger;

/**
 * Receives the removal of the posted ad notification; nothing else follows from it.
 */
public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BusLogger.bsLog("NotifyScene", "notification ad deleted");
    }
}
