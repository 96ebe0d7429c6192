/*
 * A View that draws five circles in equal cells across its width. The first round(rating) circles
 * are amber and the rest light grey.
 */
package com.business.tools.ad.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five dots for a store rating of 0 to 5: whole dots filled, the rest drawn empty.
 */
public class RatingBar extends View {

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        // invalidate schedules a redraw with the new value.
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot gets one fifth of the width.
        float cell = getWidth() / (float) STARS;
        // At 100×16 px, cell is 20 and radius is min(20, 16)/2 × 0.8, which is 6.4.
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < STARS; i++) {
            // The rating is rounded, so 3.5 fills four dots and 3.4 fills three.
            paint.setColor(i < Math.round(rating) ? Color.rgb(255, 179, 0) : Color.LTGRAY);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
