/*
 * The base for one layer drawn by SceneCallbackBase. Its width and height are always read live
 * from the owning scene, and onSizeChanged is an optional hook that does nothing by default.
 */
package com.business.scene.widget;

import android.graphics.Canvas;

/**
 * One drawn part of an AnimScene. It covers the whole scene, so its size is the scene's.
 */
public abstract class WidgetBase {

    protected AnimScene scene;

    public WidgetBase(AnimScene scene) {
        this.scene = scene;
    }

    public int getWidth() {
        return scene.getWidth();
    }

    public int getHeight() {
        return scene.getHeight();
    }

    protected void onSizeChanged(int w, int h) {
    }

    /**
     * Called on every frame, with the same arguments the scene passes to SceneCallbackBase.onDraw.
     */
    protected abstract void onDraw(Canvas canvas, int mX, int mY, long mNow, long mElapsedDelta);
}
