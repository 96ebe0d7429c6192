/*
 * Tells weakly held listeners whether the screen is on, driven by ACTION_SCREEN_ON and
 * ACTION_SCREEN_OFF broadcasts delivered by BroadcastManager. The receiver exists only while
 * listeners are registered: adding one registers it, and removing the last one unregisters it and
 * clears the field. The last reported state is kept so a new listener is told it at once; list
 * changes, registration and notification all run under the same lock.
 */
package com.business.scene.scenes.lock.lock;

import android.content.Context;
import android.content.Intent;

import com.business.scene.event.bus.BroadcastListener;
import com.business.scene.event.bus.BroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 屏幕状态管理器
 */
public class ScreenStateManager {

    /**
     * 屏幕状态监听
     */
    public interface ScreenStateListener {
        void onScreenStateChanged(boolean isScreenOn);
    }

    private static ScreenStateManager instance;

    private Context context;

    private List<WeakListenerReference<ScreenStateListener>> listeners; // 监听列表

    /**
     * Starts false and changes only on a broadcast, so listeners added before any broadcast are
     * told the screen is off.
     */
    private boolean screenOn = false;

    private byte[] lock = new byte[] {};

    private ScreenStateReceiver receiver = null;

    private ScreenStateManager(Context context) {
        this.context = context.getApplicationContext();
        listeners = new ArrayList<WeakListenerReference<ScreenStateListener>>();
    }

    public static ScreenStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenStateManager.class) {
                if (instance == null) {
                    instance = new ScreenStateManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 添加监听
     */
    public void addListener(ScreenStateListener listener) {
        if (listener != null) {
            synchronized (lock) {
                WeakListenerReference<ScreenStateListener> weakListener = new WeakListenerReference<ScreenStateManager.ScreenStateListener>(
                        listener);
                if (!listeners.contains(weakListener)) {
                    // The receiver is registered with the first listener, and again after the
                    // last one was removed; registerReceiver does nothing while receiver is set.
                    registerReceiver();
                    listeners.add(weakListener);
                    listener.onScreenStateChanged(screenOn);
                }
            }
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(ScreenStateListener listener) {
        if (listener != null) {
            synchronized (lock) {
                // Matches by referent through WeakListenerReference.equals, so a new wrapper
                // around the same listener finds the stored one.
                listeners.remove(new WeakListenerReference<ScreenStateListener>(
                        listener));
                if (listeners.isEmpty()) {
                    // Only an explicit removal unregisters; if the list empties because
                    // notifyListeners pruned cleared references, the receiver stays registered.
                    unregisterReceiver();
                }
            }
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new ScreenStateReceiver();
            BroadcastManager.getInstance()
                    .addActions(Intent.ACTION_SCREEN_ON,
                            Intent.ACTION_SCREEN_OFF)
                    .register(receiver);
        }
    }

    private void unregisterReceiver() {
        BroadcastManager.unregister(receiver);
        // Clearing the field lets registerReceiver create and register a fresh receiver for the
        // next listener.
        receiver = null;
    }

    private void notifyListeners(boolean screenOn) {
        synchronized (lock) {
            Iterator<WeakListenerReference<ScreenStateListener>> iterator = listeners
                    .iterator();
            while (iterator.hasNext()) {
                WeakListenerReference<ScreenStateListener> weakListener = iterator
                        .next();
                ScreenStateListener listener = weakListener.get();
                if (listener != null) {
                    listener.onScreenStateChanged(screenOn);
                } else {
                    // Cleared weak references are removed through the iterator while notifying.
                    iterator.remove();
                }
            }
        }
    }

    private class ScreenStateReceiver implements BroadcastListener {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            boolean isScreenOn = false;
            String action = intent.getAction();
            // Any action other than ACTION_SCREEN_ON, a null one included, is treated as screen
            // off.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isScreenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isScreenOn = false;
            }

            // The state is stored before notifying so a later addListener reports the new value.
            screenOn = isScreenOn;
            notifyListeners(isScreenOn);
        }

    }

}
