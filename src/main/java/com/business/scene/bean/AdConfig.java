/*
 * A plain holder: a parser fills it through the setters and the notification scene reads it
 * through the getters. No value is checked, and every field stays 0 or null until its setter runs.
 */
package com.business.scene.bean;

import java.util.ArrayList;

/**
 * The notification ad's config entry, as NotifyStrategyUtils.parseConfig reads it: style,
 * show_segment ("from-to" hours), ad_touch_type, ad_switch (1 is on), ad_max (per day),
 * ad_interval (minutes), ad_id (placement id) and ad_delaytime (minutes after SDK init).
 */
public class AdConfig {

    private int style;
    /**
     * Null until set; each entry is one "from-to" hour range.
     */
    private ArrayList<String> showSegments;
    /**
     * Kept as an int, unlike the string kept by AdControlInfo and WifiSceneCase.
     */
    private int adTouchType;
    /**
     * Kept as the raw number and read only through isAdSwitchOn.
     */
    private int adSwitch;
    private int adMax;
    private int adInterval;
    private String adId;
    private int adDelayTime;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public ArrayList<String> getShowSegments() {
        return showSegments;
    }

    public void setShowSegments(ArrayList<String> showSegments) {
        this.showSegments = showSegments;
    }

    public int getAdTouchType() {
        return adTouchType;
    }

    public void setAdTouchType(int adTouchType) {
        this.adTouchType = adTouchType;
    }

    /**
     * Every value other than 1, including the default 0 of an unset field, counts as off.
     */
    public boolean isAdSwitchOn() {
        return adSwitch == 1;
    }

    public void setAdSwitch(int adSwitch) {
        this.adSwitch = adSwitch;
    }

    public int getAdMax() {
        return adMax;
    }

    public void setAdMax(int adMax) {
        this.adMax = adMax;
    }

    public int getAdInterval() {
        return adInterval;
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAdDelayTime() {
        return adDelayTime;
    }

    /**
     * Stored as given, in minutes; nothing here turns it into a time.
     */
    public void setAdDelayTime(int adDelayTime) {
        this.adDelayTime = adDelayTime;
    }
}
