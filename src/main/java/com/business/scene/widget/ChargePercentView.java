/*
 * A vertical column of three parts: a large percentage, a time-left line and a row of three
 * equal-width stage tabs. setPercent stores the level, writes the texts and re-colours the tabs.
 * postPercentUpdate routes a call made from another thread onto the view's thread. The stage names
 * come separately through setSpeedData, and all children are built in code in the constructor.
 */
package com.business.scene.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.newscene.R;

/**
 * The battery level in large figures, the time left to full (from the minutes one percent
 * takes), and the three charging stages with the current one lit: the first below 80%, the
 * second up to 99%, the third at 100%.
 */
public class ChargePercentView extends LinearLayout {

    /**
     * Colour of the stages that are not current.
     */
    private static final int STAGE_COLOR = Color.parseColor("#99ffffff");
    /**
     * Colour of the current stage's tab.
     */
    private static final int CURRENT_STAGE_COLOR = Color.parseColor("#ffffc400");

    private final TextView percentText;
    private final TextView timeLeftText;
    private final TextView[] stageTabs = new TextView[3];
    /**
     * The last level given to setPercent. startSpeedTab reads it, so calling startSpeedTab alone
     * re-lights the tab for that stored level.
     */
    private int level;

    public ChargePercentView(Context context) {
        this(context, null);
    }

    public ChargePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        percentText = new TextView(context);
        percentText.setTextColor(Color.WHITE);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        addView(percentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        timeLeftText = new TextView(context);
        timeLeftText.setTextColor(Color.WHITE);
        timeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(timeLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout stages = new LinearLayout(context);
        stages.setOrientation(HORIZONTAL);
        for (int i = 0; i < stageTabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setTextColor(STAGE_COLOR);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tab.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives each of the three tabs an equal share of the row.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            stages.addView(tab, lp);
            stageTabs[i] = tab;
        }
        LayoutParams stagesLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 12dp converted to pixels with this view's own display metrics.
        stagesLp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        addView(stages, stagesLp);
    }

    /**
     * The names of the three charging stages.
     */
    public void setSpeedData(String first, String second, String third) {
        stageTabs[0].setText(first);
        stageTabs[1].setText(second);
        stageTabs[2].setText(third);
    }

    /**
     * setPercent on the view's thread, for callers on any thread.
     */
    public void postPercentUpdate(final int level, final float minutesPerPercent) {
        // post queues the update on the view's message queue, so views are only touched on their
        // own thread.
        post(new Runnable() {
            @Override
            public void run() {
                setPercent(level, minutesPerPercent);
            }
        });
    }

    public void setPercent(int level, float minutesPerPercent) {
        this.level = level;
        percentText.setText(level + "%");
        // A level of 100 or more shows the "full" text instead of a time.
        if (level >= 100) {
            timeLeftText.setText(R.string.cl_charge_full);
        } else {
            // The percent still to charge times the minutes per percent, rounded. At level 85 and
            // 1.5 min/% that is round(22.5), which is 23. The format string then receives 0 hours
            // and 23 minutes.
            int minutes = Math.round((100 - level) * minutesPerPercent);
            timeLeftText.setText(getResources().getString(R.string.cl_charge_time_left,
                    minutes / 60, minutes % 60));
        }
        startSpeedTab();
    }

    /**
     * Lights the tab of the stage the last level falls in.
     */
    public void startSpeedTab() {
        // Levels 0–79 light the first tab, 80–99 the second and 100 or more the third. A level of
        // 85 lights the second tab.
        int current = level < 80 ? 0 : level < 100 ? 1 : 2;
        for (int i = 0; i < stageTabs.length; i++) {
            stageTabs[i].setTextColor(i == current ? CURRENT_STAGE_COLOR : STAGE_COLOR);
        }
    }
}
