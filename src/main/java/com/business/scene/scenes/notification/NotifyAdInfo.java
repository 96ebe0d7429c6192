/*
 * A mutable bean filled piece by piece. For a Facebook ad, the icon and big image come from
 * separate callbacks and the texts are set only once both are in, so fields can still be null
 * before then. The ad callback receives this shared instance itself.
 */
package com.business.scene.scenes.notification;

import android.graphics.Bitmap;

/**
 * What the notification shows of one ad; adType is 1 for the batmobi ad, 2 for the facebook ad.
 */
public class NotifyAdInfo {

    /**
     * Reads 0 until setAdType is called.
     */
    private int adType;
    private String title;
    private String content;
    private String downText;
    private Bitmap icon;
    private Bitmap bigImage;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownText() {
        return downText;
    }

    public void setDownText(String downText) {
        this.downText = downText;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getBigImage() {
        return bigImage;
    }

    public void setBigImage(Bitmap bigImage) {
        this.bigImage = bigImage;
    }
}
