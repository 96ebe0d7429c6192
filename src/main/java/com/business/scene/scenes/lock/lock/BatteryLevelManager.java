/*
 * Tracks the battery level from ACTION_BATTERY_CHANGED broadcasts received through
 * BroadcastManager and passes each broadcast's level to weakly held listeners. It also keeps an
 * estimate of minutes per one percent of charge, loaded from ChargeSwitchManager when a saved
 * value above 0.5 exists. Otherwise it starts from a random 2 to 5 minutes saved at once, and is
 * later replaced by measured whole minutes between rising level changes. The singleton registers
 * its receiver in the constructor and the class never unregisters it; adding, removing and
 * notifying listeners share listenerLock.
 */
package com.business.scene.scenes.lock.lock;

import android.content.Context;
import android.content.Intent;

import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.utils.ChargeSwitchManager;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.SpHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 电池电量管理器
 */

public class BatteryLevelManager {

    /**
     * 获取电量后的回调接口
     */
    public interface BatteryLevelListener {
        void onBatteryLevelChanged(int batteryLevel);
    }

    private static BatteryLevelManager instance;

    private Context context;
    private List<WeakListenerReference<BatteryLevelListener>> listeners; //弱引用的监听列表，避免导致内存泄露

    private byte[] listenerLock = new byte[0];

    /**
     * Stays 0 until the first battery broadcast; getBatteryLevel falls back to the stored
     * preference meanwhile.
     */
    private int batteryLevel;
    private BatteryChangeReceiver batteryReceiver = null;

    private BatteryLevelManager(Context context) {
        this.context = context.getApplicationContext();
        listeners = new ArrayList<WeakListenerReference<BatteryLevelListener>>();
        lastChangeTime = System.currentTimeMillis();
        // A saved value of 0.5 or less counts as none; the fallback 2 + nextFloat() * 3 lies in
        // [2, 5), e.g. 0.4 gives 3.2 minutes.
        if (ChargeSwitchManager.getInstance().getSavedMinutesPerPercent(context) > 0.5f) {

            DebugLog.logInfoTagged("BatteryBroadCast", "从sp中读取 : " + ChargeSwitchManager.getInstance().getSavedMinutesPerPercent(context));
            mOnePercentMinutes = ChargeSwitchManager.getInstance().getSavedMinutesPerPercent(context);
        } else {
            DebugLog.logInfoTagged("BatteryBroadCast", "sp中无数据,读取随机数");
            Random random = new Random();
            mOnePercentMinutes = 2 + random.nextFloat() * 3;
            ChargeSwitchManager.getInstance().saveMinutesPerPercent(context, mOnePercentMinutes);
        }
        registerReceiver();
    }

    public static BatteryLevelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BatteryLevelManager.class) {
                if (instance == null) {
                    instance = new BatteryLevelManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 获取当前电量,尚未收到电量广播时从sp中读取
     */
    public int getBatteryLevel() {
        // Zero means no broadcast yet; a preference value is kept in the field, but a stored 0
        // makes every call read it again.
        if (batteryLevel == 0) {
            batteryLevel = (int) SpHelper.get(context, "battery_level", 0);
        }
        return batteryLevel;
    }

    //上次获取到的电池电量变化时间

    private long lastChangeTime;
    //电量上升速度（即每1%电量需要消耗多少分钟）
    private float mOnePercentMinutes;

    /**
     * @return 每1%电量需要的分钟数
     */
    public float getMinutesPerPercent() {
        return mOnePercentMinutes;
    }

    /**
     * 添加监听
     */
    public void addListener(BatteryLevelListener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                WeakListenerReference<BatteryLevelListener> weakListener = new WeakListenerReference<BatteryLevelListener>(
                        listener);
                if (!listeners.contains(weakListener)) {
                    // The new listener is called at once, inside the lock, with the raw field,
                    // which is 0 before the first broadcast because the preference fallback is not
                    // used here.
                    listener.onBatteryLevelChanged(batteryLevel);
                    listeners.add(weakListener);
                }
            }
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(BatteryLevelListener listener) {
        if (listener != null) {
            synchronized (listenerLock) {
                // Removal works by value because WeakListenerReference.equals compares referents,
                // so a fresh wrapper matches the stored one.
                listeners.remove(new WeakListenerReference<BatteryLevelListener>(listener));
            }
        }
    }

    private void registerReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryChangeReceiver();
            BroadcastManager.getInstance().addActions(Intent.ACTION_BATTERY_CHANGED).register(batteryReceiver);
        }
    }

    private BatteryLevelNotifier levelNotifier = new BatteryLevelNotifier();

    /**
     * 电量改变后会调用所有监听,通知回调电量值的变化
     */
    private void notifyListeners(int batteryLevel) {
        synchronized (listenerLock) {
            Iterator<WeakListenerReference<BatteryLevelListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakListenerReference<BatteryLevelListener> weakListener = iterator.next();
                // Listeners that were garbage-collected are dropped through the iterator while the
                // loop runs.
                BatteryLevelListener listener = weakListener.get();
                if (listener != null) {
                    listener.onBatteryLevelChanged(batteryLevel);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 电量改变后会调用所有监听,通知回调电量值的变化
     */
    private class BatteryLevelNotifier implements Runnable {
        int level;

        @Override
        public void run() {
            notifyListeners(level);
        }
    }

    /**
     * 电池状态变化广播接收器
     */
    private class BatteryChangeReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            //如果电量有改变
            if (batteryLevel != level) {
                //计算充电时间

                float costTime = (System.currentTimeMillis() - lastChangeTime) / 1000 / 60;
                // costTime uses long division before becoming a float, so it is whole minutes:
                // 150000 ms gives 150 s, then 2, stored as 2.0.
                DebugLog.logInfoTagged("BatteryBroadCast", "onReceive : " + costTime + "   mOnePercentMinutes : " + mOnePercentMinutes);

                //仅在充电时间不为0或过短、与已保存值相差较大并且当前电量大于上次值时更新
                if (Math.abs(costTime) > 0.5 && Math.abs(costTime - mOnePercentMinutes) > 0.5 && level > batteryLevel) {
                    // The estimate changes only after at least one whole minute, a gap above 0.5
                    // from the estimate and a rising level; e.g. estimate 3.2 and 5 elapsed
                    // minutes store 5.0. On the first broadcast batteryLevel is 0, so any positive
                    // level counts as rising, measured from construction.
                    mOnePercentMinutes = costTime;
                    DebugLog.logInfoTagged("BatteryBroadCast", "涨1%的电需要的时间保存到sp中 : " + costTime);
                    ChargeSwitchManager.getInstance().saveMinutesPerPercent(ctx, costTime);
                }
                //更新电量
                batteryLevel = level;
                // The clock restarts only when the level changes, so costTime spans the time
                // between two different levels.
                lastChangeTime = System.currentTimeMillis();
            }
            // Listeners hear every broadcast, changed level or not, synchronously on the
            // delivering thread.
            levelNotifier.level = level;
            levelNotifier.run();
        }
    }
}
