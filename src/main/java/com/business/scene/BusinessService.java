/*
 * Builds the three scenes when the service is created and starts them in list order, then stops
 * them in the same order and empties the list when it is destroyed.
 */
package com.business.scene;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.business.scene.scenes.BaseScene;
import com.business.scene.scenes.lock.NewLockSceneImpl;
import com.business.scene.scenes.notification.NotifySceneImpl;
import com.business.scene.scenes.wifi.WifiScene;
import com.business.scene.utils.SpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the scenes (charge and screen lock, notification ad, Wi-Fi connect) while it lives.
 * Started by BusinessLib.init and by ActivateReceiver.
 */
public class BusinessService extends Service {

    /**
     * The Wi-Fi connect scene's fun id.
     */
    public static final int FUN_ID_WIFI = 12;

    /**
     * Filled only in onCreate, so repeated startService calls never add the scenes twice.
     */
    private final List<BaseScene> scenes = new ArrayList<BaseScene>();

    @Override
    public void onCreate() {
        super.onCreate();
        scenes.add(new NewLockSceneImpl(this));
        // The notification scene's fun id is read from preferences and falls back to 16 when none
        // is stored.
        scenes.add(new NotifySceneImpl(this, (int) SpHelper.get(this, "sp_key_fun_id_notification", 16)));
        scenes.add(new WifiScene(this, FUN_ID_WIFI));
        for (BaseScene scene : scenes) {
            scene.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so after the system kills the service it is recreated and onCreate builds and
        // starts the scenes again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (BaseScene scene : scenes) {
            // Each scene gets its stop before the list is cleared.
            scene.stop();
        }
        scenes.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
