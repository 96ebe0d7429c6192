/*
 * Calls weakly held listeners on each ACTION_TIME_TICK broadcast, which Android sends once a
 * minute. The receiver is registered through BroadcastManager when the first listener is added and
 * nothing here unregisters it, since listeners cannot be removed through this class. Listeners
 * whose referents were collected are dropped during notification.
 */
package com.business.scene.scenes.lock.lock;

import android.content.Context;
import android.content.Intent;

import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;
import com.business.scene.utils.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 时间变化管理者
 */

public class TimeTickManager {

    /**
     * 时间变化监听器
     */
    public interface TimeTickListener {
        void onTimeTick();
    }

    private static TimeTickManager instance;

    private Context context;

    private List<WeakListenerReference<TimeTickListener>> listeners; // 监听列表

    /**
     * Guards the listener list and the receiver's creation.
     */
    private byte[] lock = new byte[] {};

    private TimeTickReceiver receiver = null;

    private TimeTickManager(Context context) {
        this.context = context.getApplicationContext();
        listeners = new ArrayList<WeakListenerReference<TimeTickListener>>();
    }

    public static TimeTickManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TimeTickManager.class) {
                if (instance == null) {
                    instance = new TimeTickManager(context);
                }
            }
        }

        return instance;
    }

    public void addListener(TimeTickListener listener) {
        if (listener != null) {
            synchronized (lock) {
                WeakListenerReference<TimeTickListener> weakListener = new WeakListenerReference<TimeTickListener>(
                        listener);
                // Duplicates are found by referent equality; unlike the screen and battery
                // managers, a new listener is not called straight away.
                if (!listeners.contains(weakListener)) {
                    registerReceiver();
                    listeners.add(weakListener);
                }
            }
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new TimeTickReceiver();
            BroadcastManager.getInstance()
                    .addActions(Intent.ACTION_TIME_TICK)
                    .register(receiver);
        }
    }

    private void notifyListeners() {
        synchronized (lock) {
            // An exception from any listener is caught and logged, and it ends the pass, so
            // listeners after it miss that tick.
            try {
                Iterator<WeakListenerReference<TimeTickListener>> iterator = listeners
                        .iterator();
                while (iterator.hasNext()) {
                    WeakListenerReference<TimeTickListener> weakListener = iterator
                            .next();
                    TimeTickListener listener = weakListener.get();
                    if (listener != null) {
                        listener.onTimeTick();
                    } else {
                        // Removing through the iterator keeps the loop valid while cleared
                        // references are dropped.
                        iterator.remove();
                    }
                }
            } catch (Exception ex) {
                DebugLog.logError("informListeners exception");
            }
        }
    }

    private class TimeTickReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            notifyListeners();
        }
    }
}
