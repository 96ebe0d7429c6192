/*
 * Turns one JSON config object into fixed fields once and exposes them read-only. fromJson is the
 * only way to fill it; there are no setters.
 */
package com.business.scene.bean;

import org.json.JSONObject;

/**
 * The unlock interstitial's control config, read from the first entry of the fun id's "configs"
 * array. Keys are snake_case like the other scene configs; a missing key reads as 0 or "".
 */
public class AdControlInfo {

    /**
     * Holds only whether ad_switch was exactly 1; every other value is false.
     */
    private boolean adSwitch;
    private int adShowFirst;
    private int adInterval;
    private int delayMinutes;
    private int adMax;
    private String placementId;
    /**
     * Kept as the raw text so that an empty or odd value reaches the caller unchanged.
     */
    private String adTouchType;

    /**
     * Returns null for a null object, so callers read that as "no config".
     */
    public static AdControlInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdControlInfo info = new AdControlInfo();
        // optInt also accepts a number given as text, so "1" turns the switch on as well.
        info.adSwitch = json.optInt("ad_switch") == 1;
        info.adShowFirst = json.optInt("ad_show_first");
        info.adInterval = json.optInt("ad_interval");
        info.delayMinutes = json.optInt("delay_minutes");
        info.adMax = json.optInt("ad_max");
        // The key is ad_id, as in the other configs, while the field and getter call it the
        // placement id.
        info.placementId = json.optString("ad_id");
        info.adTouchType = json.optString("ad_touch_type");
        return info;
    }

    /**
     * False for a missing key, since optInt gives 0.
     */
    public boolean getAdSwitch() {
        return adSwitch;
    }

    /**
     * The lock openings needed before the first load.
     */
    public int getAdShowFirst() {
        return adShowFirst;
    }

    /**
     * In minutes since the last show.
     */
    public int getAdInterval() {
        return adInterval;
    }

    /**
     * In minutes since the SDK was initialised.
     */
    public int getDelayMinutes() {
        return delayMinutes;
    }

    /**
     * Shows allowed per day.
     */
    public int getAdMax() {
        return adMax;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * "1": only the action button takes the ad click; the caller parses it to an int.
     */
    public String getAdTouchType() {
        return adTouchType;
    }
}
