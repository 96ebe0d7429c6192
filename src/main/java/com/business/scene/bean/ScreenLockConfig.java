/*
 * Parses one JSON config object into the screen lock's fields in a single pass in fromJson, then
 * exposes them read-only. It reads the same keys, with the same rules, as ChargeLockConfig, except
 * that it has no usb_charge_required and no max_lock_times.
 */
package com.business.scene.bean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The screen lock's strategy config, read from the first entry of a fun id's "configs" array.
 * Same keys as ChargeLockConfig; a missing key reads as 0 or "".
 */
public class ScreenLockConfig {

    /**
     * From scene_switch; false unless the value is 1.
     */
    private boolean switchOn;
    private boolean devOn;
    private int reopenIntervalHours;
    private int delayMinutes;
    /**
     * Null when no ranges are given, as with ChargeLockConfig.
     */
    private ArrayList<String> spareTimes;
    private ArrayList<String> preloadSpareTimes;
    private int showInterval;
    private int dailyLimit;
    /**
     * Read from the ad_id key.
     */
    private String placementId;
    /**
     * Raw text from lock_state; an empty string when the key is missing.
     */
    private String lockState;
    private boolean showAppIconAndName;
    /**
     * Read from ad_switch, independent of switchOn.
     */
    private boolean adSwitchOn;
    private int adShowFirst;
    private int adInterval;
    private int adMax;

    /**
     * Returns null for a null object, so callers read that as "no config".
     */
    public static ScreenLockConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ScreenLockConfig config = new ScreenLockConfig();
        // optInt also takes a number written as text, so "1" counts as on as well.
        config.switchOn = json.optInt("scene_switch") == 1;
        config.devOn = json.optInt("dev_switch") == 1;
        config.reopenIntervalHours = json.optInt("reopen_interval_hours");
        config.delayMinutes = json.optInt("delay_minutes");
        // Reuses ChargeLockConfig's package-private splitter, so both locks read time ranges the
        // same way.
        config.spareTimes = ChargeLockConfig.splitTimes(json.optString("spare_times"));
        config.preloadSpareTimes = ChargeLockConfig.splitTimes(json.optString("preload_spare_times"));
        // A missing key gives 0, which is stored as it is.
        config.showInterval = json.optInt("show_interval");
        config.dailyLimit = json.optInt("daily_limit");
        config.placementId = json.optString("ad_id");
        config.lockState = json.optString("lock_state");
        config.showAppIconAndName = json.optInt("show_app_icon_and_name") == 1;
        // Any value other than 1 leaves the lock's ad off.
        config.adSwitchOn = json.optInt("ad_switch") == 1;
        config.adShowFirst = json.optInt("ad_show_first");
        config.adInterval = json.optInt("ad_interval");
        config.adMax = json.optInt("ad_max");
        return config;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public boolean isDevOn() {
        return devOn;
    }

    public int getReopenIntervalHours() {
        return reopenIntervalHours;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    public ArrayList<String> getSpareTimes() {
        return spareTimes;
    }

    public ArrayList<String> getPreloadSpareTimes() {
        return preloadSpareTimes;
    }

    /**
     * In milliseconds, compared directly with the time since the last lock show.
     */
    public int getShowInterval() {
        return showInterval;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getLockState() {
        return lockState;
    }

    public boolean isShowAppIconAndName() {
        return showAppIconAndName;
    }

    public boolean isAdSwitchOn() {
        return adSwitchOn;
    }

    public int getAdShowFirst() {
        return adShowFirst;
    }

    /**
     * In minutes.
     */
    public int getAdInterval() {
        return adInterval;
    }

    public int getAdMax() {
        return adMax;
    }

    @Override
    public String toString() {
        // Prints every parsed field, so a logged config shows what the answer held.
        return "ScreenLockConfig{switchOn=" + switchOn + ", devOn=" + devOn
                + ", reopenIntervalHours=" + reopenIntervalHours + ", delayMinutes=" + delayMinutes
                + ", spareTimes=" + spareTimes + ", preloadSpareTimes=" + preloadSpareTimes
                + ", showInterval=" + showInterval + ", dailyLimit=" + dailyLimit
                + ", placementId=" + placementId + ", lockState=" + lockState
                + ", showAppIconAndName=" + showAppIconAndName + ", adSwitchOn=" + adSwitchOn
                + ", adShowFirst=" + adShowFirst + ", adInterval=" + adInterval + ", adMax=" + adMax + "}";
    }
}
