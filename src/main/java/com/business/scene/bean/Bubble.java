/*
 * A bubble that starts below the bottom edge and rises every frame by its speed times the elapsed
 * time. It takes its stop line from the WaveWidget it was given and marks itself finished there.
 * After that it draws nothing and waits for its owner to check isFinished.
 */
package com.business.scene.bean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.business.scene.utils.DensityUtil;
import com.business.scene.widget.AnimScene;
import com.business.scene.widget.WaveWidget;
import com.business.scene.widget.WidgetBase;

import java.util.Random;

/**
 * A bubble of the wave scene: it starts at a random place near the bottom and rises through the
 * water at its own speed. It is finished once it reaches the wave's top.
 */
public class Bubble extends WidgetBase {

    /**
     * Only its wave top is read, once per frame, as the line where the rise ends.
     */
    private final WaveWidget wave;
    /**
     * Supplied by the caller, so many bubbles can share one random source.
     */
    private final Random random;
    private final Paint paint;

    /**
     * Stays false until the first frame in which the widget has a size, because place() needs the
     * width and height.
     */
    private boolean started = false;
    private boolean finished = false;
    /**
     * Kept relative to the widget; mX and mY are only added when drawing.
     */
    private float x;
    private float y;
    private float radius;
    /**
     * Pixels per second.
     */
    private float speed;

    public Bubble(AnimScene scene, WaveWidget wave, Random random) {
        super(scene);
        this.wave = wave;
        this.random = random;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66ffffff"));
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Placed on its first frame, once the scene has a size.
     */
    private void place() {
        float density = DensityUtil.density;
        // Radius between 3 and 9 dp, for example 6 dp or 18 px at density 3.
        radius = (3 + random.nextFloat() * 6) * density;
        // Keeps the whole circle inside the width; Math.max(1, ...) keeps the range positive when
        // the widget is narrower than the bubble.
        x = radius + random.nextFloat() * Math.max(1, getWidth() - 2 * radius);
        // Starts with its top edge at the bottom, so it rises into view instead of appearing
        // suddenly.
        y = getHeight() + radius;
        // Between 40 and 120 dp per second, converted to pixels with the same density.
        speed = (40 + random.nextFloat() * 80) * density;
        started = true;
    }

    @Override
    protected void onDraw(Canvas canvas, int mX, int mY, long mNow, long mElapsedDelta) {
        // A finished bubble, or a widget with no size yet, draws nothing and does not move.
        if (finished || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (!started) {
            place();
        }
        // Frame-rate independent: at 80 px/s and a 16 ms frame the bubble rises 1.28 px.
        y -= speed * mElapsedDelta / 1000f;
        // Ends when the bubble's top edge reaches the wave top, and that frame is not drawn.
        if (y - radius <= wave.getWaveTop()) {
            finished = true;
            return;
        }
        canvas.drawCircle(mX + x, mY + y, radius, paint);
    }
}
