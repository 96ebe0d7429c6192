/*
 * Builds and posts a system notification whose view is a custom RemoteViews layout. A Builder
 * collects the id, texts, icons and receiver classes; bitmaps and receiver classes are held only
 * through WeakReferences, so canShow rechecks that they are still reachable. buildRemoteViews must
 * run before show: it stores the RemoteViews that canShow requires and fills each mapped view.
 * show then builds the base notification with click and delete broadcasts, attaches the
 * RemoteViews as contentView or bigContentView, posts it and calls the listener.
 */
package com.business.scene.scenes.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.business.scene.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * 通知栏自定义样式管理类
 */
public class NotifyManager {
    private Context context;
    /**
     * Used both as the notification id and as the request code of the click and delete
     * PendingIntents.
     */
    private int notifyId;
    private NotificationManager notificationManager;
    private boolean bigContentMode;//在android 4.1以上，是否是展开状态
    private String title;
    private String content;
    private int smallIconRes;
    /**
     * Weak, so once the bitmap is no longer held elsewhere and is collected, canShow returns false
     * and nothing is filled or posted.
     */
    private WeakReference<Bitmap> largeIcon;
    private WeakReference<Bitmap> bigImage;
    private WeakReference<Class<?>> clickReceiverRef;
    private WeakReference<Class<?>> deleteReceiverRef;
    private PendingIntent clickIntent;
    /**
     * Null until buildRemoteViews runs, and canShow returns false while it is null.
     */
    private RemoteViews remoteViews;
    private NotifyListener listener;

    /**
     * context must be non-null, because getSystemService is called on it here.
     */
    private NotifyManager(Builder builder) {
        context = builder.context;
        notifyId = builder.notifyId;
        bigContentMode = builder.bigContent;
        title = builder.title;
        content = builder.content;
        smallIconRes = builder.smallIcon;
        largeIcon = builder.largeIcon;
        bigImage = builder.bigImage;
        clickReceiverRef = builder.clickReceiver;
        deleteReceiverRef = builder.deleteReceiver;

        //初始化notificationManager
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 判断是否可以显示通知
     */
    public boolean canShow() {
        // Example: with bigContentMode false a missing big image still passes, but with it true
        // the same notification is refused. Because remoteViews is checked too, this returns false
        // until buildRemoteViews has assigned it.
        if (context != null
                && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(content)
                && smallIconRes > 0
                && largeIcon != null
                && largeIcon.get() != null
                && (!bigContentMode || (bigImage != null && bigImage.get() != null))//bigContentMode=true big image must not null
                && remoteViews != null
                && clickReceiverRef != null
                && clickReceiverRef.get() != null
                && deleteReceiverRef != null
                && deleteReceiverRef.get() != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 构建一个通知，未设置customView
     */
    private Notification buildNotification() {
        // Called only from show, after canShow has just checked the weak references read here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconRes)//图标
                .setLargeIcon(largeIcon.get())//icon图片
                ;

        builder.setContentTitle(title);//自定义样式时，此方法设置无效
        builder.setContentText(content);//自定义样式时，此方法设置无效
        builder.setAutoCancel(true);// 点击后消失

        //通知栏点击事件
        Intent clickReceiverIntent = new Intent(context, clickReceiverRef.get());
        // The click and delete PendingIntents share the request code but stay distinct, because
        // their Intents name different receiver classes.
        clickIntent = PendingIntent.getBroadcast(context, notifyId, clickReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //通知栏删除事件
        Intent deleteReceiverIntent = new Intent(context, deleteReceiverRef.get());
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notifyId, deleteReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(clickIntent);
        builder.setDeleteIntent(deletePendingIntent);

        // DEFAULT_ALL asks for the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        return builder.build();
    }

    /**
     * 构建通知栏自定义样式
     *
     * @param notificationLayoutViewId 自定义通知布局的ViewID
     * @param notifyFieldViews         NotificationField——>View 映射
     */
    public RemoteViews buildRemoteViews(@LayoutRes int notificationLayoutViewId, NotificationField[] fields, @IdRes int[] notifyFieldViews) {
        // Views are paired with fields by index, so a negative layout id, null or empty arrays, or
        // arrays of different length are rejected.
        if (notificationLayoutViewId >= 0 && fields != null && fields.length != 0 && notifyFieldViews != null && notifyFieldViews.length != 0 && fields.length == notifyFieldViews.length) {
            //创建remoteVIew
            remoteViews = new RemoteViews(context.getPackageName(), notificationLayoutViewId);

            //布局可能包含的字段数
            int fieldSize = fields.length;
            for (int i = 0; i < fieldSize; ++i) {
                //给自定义布局中的各个view赋值
                applyViewContent(remoteViews, notifyFieldViews[i], fields[i]);
            }

            return remoteViews;
        } else {
            throw new IllegalArgumentException("the params is not illegal!");
        }
    }

    public void setListener(NotifyListener listener) {
        this.listener = listener;
    }

    /**
     * 显示通知
     */
    public void show() {
        //是否可以显示通知
        if (canShow()) {
            //显示通知
            try {
                //判断是否大于4.1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification notification = buildNotification();
                    // contentView replaces the collapsed layout; bigContentView replaces only the
                    // expanded one, leaving the standard collapsed view built from title, content
                    // and icons.
                    if (!bigContentMode) {
                        notification.contentView = remoteViews;
                    } else {
                        notification.bigContentView = remoteViews;
                    }

                    // The listener runs only after notify; a null manager or an exception skips
                    // it, so NotifyCountListener records nothing for that attempt.
                    if (notificationManager != null) {
                        notificationManager.notify(notifyId, notification);//通知显示
                        if (listener != null) {
                            listener.onNotified(notifyId);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed; the caller gets no failure signal.
                e.printStackTrace();
                DebugLog.logInfoTagged("NotifyManager", e.getMessage());
            }
        }
    }

    /**
     * Fills one layout view from its field, but does nothing when canShow fails; BIGIMAGE is
     * skipped outside big content mode, where canShow does not require the image.
     */
    private void applyViewContent(RemoteViews remoteViews, int viewId, NotificationField field) {
        if (canShow()) {
            if (field == NotificationField.TITLE) {
                remoteViews.setTextViewText(viewId, title);
            } else if (field == NotificationField.CONTENT) {
                remoteViews.setTextViewText(viewId, content);
            } else if (field == NotificationField.LARGEICON) {
                remoteViews.setImageViewBitmap(viewId, largeIcon.get());
            } else if (field == NotificationField.BIGIMAGE) {
                if (bigContentMode) {
                    remoteViews.setImageViewBitmap(viewId, bigImage.get());
                }
            } else if (field == NotificationField.CLICKINTENT) {
                // The same PendingIntent that buildNotification makes later (same request code).
                clickIntent = PendingIntent.getBroadcast(context, notifyId, new Intent(context, clickReceiverRef.get()), PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(viewId, clickIntent);
            }
        }
    }

    public interface NotifyListener {
        void onNotified(int notifyId);
    }

    /**
     * Collects the values that the NotifyManager constructor copies; the bitmap and receiver
     * setters keep only the first non-null value, so a later call cannot replace or clear it.
     */
    public static class Builder {
        private Context context;
        private int notifyId;
        private boolean bigContent;//在android 4.1以上，是否是展开状态
        private String title;
        private String content;
        private int smallIcon;
        private WeakReference<Bitmap> largeIcon;
        private WeakReference<Bitmap> bigImage;
        private WeakReference<Class<?>> clickReceiver;
        private WeakReference<Class<?>> deleteReceiver;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * If this is never called, the id stays 0.
         */
        public Builder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public Builder setBigContent(boolean bigContent) {
            this.bigContent = bigContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSmallIcon(int smallIconId) {
            this.smallIcon = smallIconId;
            return this;
        }

        public Builder setLargeIcon(Bitmap largeIcon) {
            if (null == this.largeIcon && null != largeIcon) {
                this.largeIcon = new WeakReference<>(largeIcon);
            }
            return this;
        }

        public Builder setBigImage(Bitmap bigImage) {
            if (null == this.bigImage && null != bigImage) {
                this.bigImage = new WeakReference<>(bigImage);
            }
            return this;
        }

        public Builder setClickReceiver(Class<?> clickReceiver) {
            if (null == this.clickReceiver && null != clickReceiver) {
                this.clickReceiver = new WeakReference<>(clickReceiver);
            }
            return this;
        }

        public Builder setDeleteReceiver(Class<?> deleteReceiver) {
            if (null == this.deleteReceiver && null != deleteReceiver) {
                this.deleteReceiver = new WeakReference<>(deleteReceiver);
            }
            return this;
        }

        public NotifyManager build() {
            return new NotifyManager(this);
        }
    }
}
