/*
 * A lazily created singleton. enabled and adClicked live only in memory and go back to true and
 * false in a new process. The minutes-per-percent rate is stored in preferences and survives
 * restarts.
 */
package com.business.scene.utils;

import android.content.Context;

/**
 * The charge lock's run-time switches (lock enabled, ad clicked) and the stored charging rate
 * (minutes per percent).
 */
public class ChargeSwitchManager {

    private static ChargeSwitchManager instance;

    private boolean enabled = true;
    private boolean adClicked = false;

    public static synchronized ChargeSwitchManager getInstance() {
        if (instance == null) {
            instance = new ChargeSwitchManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAdClicked(boolean adClicked) {
        this.adClicked = adClicked;
    }

    public void saveMinutesPerPercent(Context context, float minutes) {
        SpHelper.put(context, "minutes_per_percent", minutes);
    }

    public float getSavedMinutesPerPercent(Context context) {
        // Returns 0 when nothing has been saved.
        return (float) SpHelper.get(context, "minutes_per_percent", 0f);
    }
}
