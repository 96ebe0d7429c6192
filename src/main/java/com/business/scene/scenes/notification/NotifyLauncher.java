/*
 * Starts and finishes the notification ad flow. handleConfig lets NotifyStrategyUtils.canShowAd
 * check the config and, if allowed, starts a load whose NotifyStrategyCallback later calls
 * showNotification with the prepared NotifyAdInfo. showNotification builds a NotifyManager and
 * maps five fields onto views of a custom layout. It then adjusts two views by ad type and down
 * text, attaches NotifyCountListener and posts the notification.
 */
package com.business.scene.scenes.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bmb.logger.BusLogger;
import com.business.newscene.R;

public class NotifyLauncher {

    public static void handleConfig(Context context, String config) {
        BusLogger.bsLog("NotifyScene", "config = " + config);
        if (!NotifyStrategyUtils.canShowAd(context, config)) {
            BusLogger.bsLog("NotifyScene", "canShowNotificationAd: false");
            return;
        }

        NotifyStrategyUtils.loadAd(context, new NotifyStrategyCallback(context));
    }

    static void showNotification(Context context, int adType, NotifyAdInfo adInfo) {
        NotifyManager.Builder builder = new NotifyManager.Builder(context);
        // A fixed id means each new ad notification replaces the previous one; setBigContent gets
        // true for any non-zero config style, and NotifyManager then needs a big image to show
        // anything.
        builder.setNotifyId(1024)
                .setTitle(adInfo.getTitle())
                .setContent(adInfo.getContent())
                .setLargeIcon(adInfo.getIcon())
                .setBigImage(adInfo.getBigImage())
                .setSmallIcon(R.drawable.notification_small_icon)
                .setBigContent(adType != 0)
                .setClickReceiver(ClickNotificationReceiver.class)
                .setDeleteReceiver(DeleteNotificationReceiver.class);
        NotifyManager notifyManager = builder.build();

        //自定义布局的view的id和显示的字段域的映射
        NotificationField[] fields = new NotificationField[]{
                NotificationField.TITLE,
                NotificationField.CONTENT,
                NotificationField.LARGEICON,
                NotificationField.BIGIMAGE,
                NotificationField.CLICKINTENT
        };
        // Paired with fields by index, so it must have the same length; BIGIMAGE and CLICKINTENT
        // both target notificationAdImg, so the cover image also carries the click intent.
        int[] fieldViews = new int[]{
                R.id.notificationAdTitle,
                R.id.notificationAdContent,
                R.id.notificationAdIcon,
                R.id.notificationAdImg,
                R.id.notificationAdImg,
        };
        // Throws IllegalArgumentException when the two arrays differ in length; the edits below
        // must happen before show, which posts this same object.
        RemoteViews remoteViews = notifyManager.buildRemoteViews(R.layout.notification_layout, fields, fieldViews);
        // Type 2 is set by showAd for com.facebook.ads.NativeAd ads, so only those reveal the
        // notifyfbadchoice view.
        if (adInfo.getAdType() == 2) {
            remoteViews.setViewVisibility(R.id.notifyfbadchoice, View.VISIBLE);
        }

        if (!TextUtils.isEmpty(adInfo.getDownText())) {
            remoteViews.setTextViewText(R.id.notificationAdDown, adInfo.getDownText());
        }

        notifyManager.setListener(new NotifyCountListener(context, adInfo));

        notifyManager.show();
    }
}
