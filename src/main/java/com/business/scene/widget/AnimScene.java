/*
 * A View that redraws itself about every 25 ms while it is running and attached to a window. Each
 * onDraw passes the canvas, the scroll origin, the wall-clock time and the milliseconds since the
 * previous frame to its SceneCallbackBase. The frame chain is frameTask calling invalidate and
 * then scheduleFrame, and every start first removes any pending task so that only one chain is
 * ever queued. The callback also receives size changes, including the current size when it is set
 * late.
 */
package com.business.scene.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws a SceneCallbackBase frame by frame while it runs. Each frame hands the
 * scene the drawing origin, the current time and the time since the last frame.
 */
public class AnimScene extends View {

    /**
     * About 40 frames a second.
     */
    private static final long FRAME_DELAY = 25;

    private SceneCallbackBase callback;
    /**
     * Starts as true, so attaching to a window alone begins the frames.
     */
    private boolean running = true;
    private boolean attached;
    /**
     * Zero means that no frame has been drawn since the last start.
     */
    private long lastFrameTime;
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            scheduleFrame();
        }
    };

    public AnimScene(Context context) {
        this(context, null);
    }

    public AnimScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSceneCallback(SceneCallbackBase callback) {
        this.callback = callback;
        // A callback set after layout would otherwise not learn the size until the next change.
        if (callback != null && getWidth() > 0) {
            callback.onSizeChanged(getWidth(), getHeight());
        }
    }

    /**
     * Starts or stops the frames; a stopped scene keeps its last frame.
     */
    public void setRunning(boolean running) {
        this.running = running;
        removeCallbacks(frameTask);
        if (running) {
            // Resetting to 0 makes the first frame after a pause report 0 elapsed instead of the
            // whole pause.
            lastFrameTime = 0;
            scheduleFrame();
        }
    }

    private void scheduleFrame() {
        if (running && attached) {
            // Both conditions are needed. A detached view or a stopped scene lets the chain end
            // after its current frame.
            postDelayed(frameTask, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Clears any pending task so that re-attaching cannot start a second chain and double the
        // frame rate.
        removeCallbacks(frameTask);
        scheduleFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(frameTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null) {
            callback.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callback == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Frames at 1000 ms and 1025 ms give an elapsed value of 25. The first frame after a start
        // gives 0.
        long elapsed = lastFrameTime == 0 ? 0 : now - lastFrameTime;
        lastFrameTime = now;
        callback.onDraw(canvas, getScrollX(), getScrollY(), now, elapsed);
    }
}
