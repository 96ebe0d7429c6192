/*
 * Callback that each registered receiver forwards its matching Intent to, unchanged.
 */
package com.business.scene.event.bus;

import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts it was registered for through BroadcastManager.
 */
public interface BroadcastListener {
    void onReceive(Context context, Intent intent);
}
