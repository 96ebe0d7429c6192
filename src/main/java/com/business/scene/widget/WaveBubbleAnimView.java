/*
 * An AnimScene wired at construction to a BubbleWaveScene callback. setScreenOn maps screen state
 * to starting and stopping the frames.
 */
package com.business.scene.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The charge lock's background: BubbleWaveScene's waves at the battery level, with bubbles
 * rising in them. It animates only while the screen is on.
 */
public class WaveBubbleAnimView extends AnimScene {

    public WaveBubbleAnimView(Context context) {
        this(context, null);
    }

    public WaveBubbleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSceneCallback(new BubbleWaveScene(this));
    }

    public void setScreenOn(boolean screenOn) {
        // Turning the screen off stops the frame chain and keeps the last frame. Turning it on
        // restarts with an elapsed value of 0.
        setRunning(screenOn);
    }
}
