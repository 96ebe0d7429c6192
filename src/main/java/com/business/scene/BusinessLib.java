/*
 * Sets up the broadcast manager, records the first start, starts the ad network and then starts
 * the scene service, in that order.
 */
package com.business.scene;

import android.content.Context;
import android.content.Intent;

import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.utils.SpHelper;
import com.business.tools.facade.ad.AdFunction;

/**
 * The SDK's start, called from the application's onCreate.
 */
public class BusinessLib {

    /**
     * Marks the SDK initialised (sdk_initialized, and sdk_initialized_time on the first start
     * only), starts the ad network with the app id and starts BusinessService, which runs the
     * scenes.
     */
    public static void init(Context context, String appId) {
        // Holding the application context keeps the caller's activity from being retained.
        Context appContext = context.getApplicationContext();
        BroadcastManager.init(appContext);

        SpHelper.put(appContext, "sdk_initialized", true);
        // The 0L default is returned while the key is unset, so only the first init stores a time
        // and later inits keep it.
        if ((long) SpHelper.get(appContext, "sdk_initialized_time", 0L) == 0L) {
            SpHelper.put(appContext, "sdk_initialized_time", System.currentTimeMillis());
        }

        new AdFunction(appContext).init(appId, null);

        appContext.startService(new Intent(appContext, BusinessService.class));
    }
}
