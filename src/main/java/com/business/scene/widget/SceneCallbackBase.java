/*
 * The drawing logic for an AnimScene: an ordered list of WidgetBase objects that each receive the
 * scene's size and draw calls. AnimScene calls onSizeChanged and onDraw, and both loops walk the
 * list in insertion order, so later widgets paint over earlier ones.
 */
package com.business.scene.widget;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * What an AnimScene draws: a list of widgets, drawn in the order they were added. Each widget
 * spans the whole scene and hears of its size.
 */
public class SceneCallbackBase {

    /**
     * The view whose size is read when widgets are added.
     */
    protected AnimScene scene;
    private final List<WidgetBase> widgets = new ArrayList<WidgetBase>();

    public SceneCallbackBase(AnimScene scene) {
        this.scene = scene;
    }

    /**
     * A widget added once the scene has a size hears of that size at once.
     */
    public void addWidget(WidgetBase widget) {
        widgets.add(widget);
        // Only when both sides are positive. Widgets added before layout get their size from the
        // scene's first onSizeChanged.
        if (scene.getWidth() > 0 && scene.getHeight() > 0) {
            widget.onSizeChanged(scene.getWidth(), scene.getHeight());
        }
    }

    public void removeWidget(WidgetBase widget) {
        // List.remove drops the first equal entry. A widget added twice stays in the list once.
        widgets.remove(widget);
    }

    protected void onSizeChanged(int w, int h) {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).onSizeChanged(w, h);
        }
    }

    /**
     * mX and mY are the scene's scroll offsets, mNow is the wall-clock time in ms, and
     * mElapsedDelta is the ms since the previous frame, which is 0 on the first frame.
     */
    protected void onDraw(Canvas canvas, int mX, int mY, long mNow, long mElapsedDelta) {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).onDraw(canvas, mX, mY, mNow, mElapsedDelta);
        }
    }
}
