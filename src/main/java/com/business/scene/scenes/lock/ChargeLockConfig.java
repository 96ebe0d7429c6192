/*
 * A single static int with no instance state. Every card reads it through getAdStyle, so a change
 * applies to all cards on their next read, including cards already built.
 */
package com.business.scene.scenes.lock;

/**
 * The charge lock ad card's style, shared by every ChargeLockAdLayout. Style 2 lets the card's
 * ViewDragHelper take the swipes; AdMob and MoPub views set style 1 (the slop-based intercept),
 * which then holds for the rest of the process.
 */
public class ChargeLockConfig {

    private static int adStyle = 2;

    public static int getAdStyle() {
        return adStyle;
    }

    public static void setAdStyle(int style) {
        adStyle = style;
    }
}
