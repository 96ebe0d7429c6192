/*
 * Runs once NotifyManager has posted the notification. It stops the NotificationAdManager for the
 * context, uploads a statistics record with the ad type, and stores the show time and an
 * incremented show count. NotifyStrategyUtils.canShowAd reads both stored values for its interval
 * and count limits, so they advance only when a notification was actually posted.
 */
package com.business.scene.scenes.notification;

import android.content.Context;

import com.batmobi.chargelock.HttpRequest;
import com.business.scene.utils.SpHelper;

final class NotifyCountListener implements NotifyManager.NotifyListener {

    final Context context;
    final NotifyAdInfo adInfo;

    NotifyCountListener(Context context, NotifyAdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    @Override
    public void onNotified(int notifyId) {
        NotificationAdManager.getInstance(context).stop();

        //notificationAd show succ cyc
        HttpRequest.uploadStatisticData(context, "|102|1||" + adInfo.getAdType() + "|||||||1|1");

        //广告展示成功后才记录时间和次数
        SpHelper.put(context, "last_notification_time", System.currentTimeMillis());//记录展示时间
        // With no stored count the default 0 is read, so the first show stores 1;
        // reachedDailyLimit removes the count when a new day starts.
        int notificationTimes = (int) SpHelper.get(context, "notification_times", 0);
        SpHelper.put(context, "notification_times", ++notificationTimes); //记录次数
    }
}
