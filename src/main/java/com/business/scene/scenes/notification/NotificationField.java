/*
 * Five keys for the parts of a notification: two texts, two bitmaps and the tap intent.
 */
package com.business.scene.scenes.notification;

/**
 * The fields of a notification that NotifyManager.buildRemoteViews binds to the custom layout's
 * views.
 */
public enum NotificationField {
    TITLE,
    CONTENT,
    LARGEICON,
    BIGIMAGE,
    CLICKINTENT
}
