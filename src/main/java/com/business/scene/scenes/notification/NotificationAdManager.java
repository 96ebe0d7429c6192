/*
 * A process-wide singleton whose only state is the placement id being loaded; the context passed
 * to getInstance is not kept. loadAd only stores and logs the id, and stop logs it and clears it
 * back to null.
 */
package com.business.scene.scenes.notification;

import android.content.Context;

import com.bmb.logger.BusLogger;

/**
 * Keeps the notification ad load in progress: loadAd records the placement being loaded when a
 * load starts, stop() ends it once the notification has been posted.
 */
public class NotificationAdManager {

    private static NotificationAdManager instance;

    private String placementId;

    public static synchronized NotificationAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationAdManager();
        }
        return instance;
    }

    public void loadAd(String placementId) {
        this.placementId = placementId;
        BusLogger.bsLog("NotificationAdManager", "loading notification ad: " + placementId);
    }

    public void stop() {
        BusLogger.bsLog("NotificationAdManager", "notification ad load done: " + placementId);
        placementId = null;
    }
}
