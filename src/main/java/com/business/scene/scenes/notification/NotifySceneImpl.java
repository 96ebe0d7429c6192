/*
 * Requests the notification ad strategy config and passes a config for its own function id to
 * NotifyLauncher.handleConfig. The constructor registers a time-tick listener, so on each minute
 * tick the function id is reloaded from SpHelper and start runs again, requesting the config once
 * more. stop unregisters the listener. onStrategyConfig ignores answers for other ids, so the id
 * refreshed by the tick decides which config is used.
 */
package com.business.scene.scenes.notification;

import android.content.Context;
import android.content.Intent;

import com.bmb.logger.BusLogger;
import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.scenes.BaseScene;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

public class NotifySceneImpl extends BaseScene {

    private Context context;
    private int notifyFunId;
    private TimeTickReceiver timeTickReceiver;

    public NotifySceneImpl(Context context, int notifyFunId) {
        this.context = context;
        this.notifyFunId = notifyFunId;

        timeTickReceiver = new TimeTickReceiver();
        BroadcastManager.getInstance()
                .addActions(Intent.ACTION_TIME_TICK)
                .register(timeTickReceiver);
    }

    @Override
    public void start() {
        super.start();

        BusLogger.bsLog("notifySceneImpl = " + notifyFunId);

        //请求config
        loadStrategy(context, notifyFunId);
    }

    @Override
    public void onStrategyConfig(String config, int funId) {
        BusLogger.bsLog("notify_config = " + config);

        // funId 0 is always ignored.
        if (funId != 0 && notifyFunId == funId) {
            NotifyLauncher.handleConfig(context, config);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void stop() {
        super.stop();
        if (timeTickReceiver != null) {
            BroadcastManager.unregister(timeTickReceiver);
        }
    }

    class TimeTickReceiver implements BroadcastListener {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions, such as a stored value that is not an Integer failing the cast, are
            // swallowed, so only this tick is skipped.
            try {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    //每分钟调用一次
                    BusLogger.bsLog("---------time tick-------------");

                    // A stored 0 is treated like a missing value, so both cases fall back to 16.
                    int id = (int) SpHelper.get(context, "sp_key_fun_id_notification", 16);
                    if (id == 0) {
                        id = 16;
                    }

                    //更新funid
                    notifyFunId = id;

                    //重新请求config
                    start();
                }
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }
}
