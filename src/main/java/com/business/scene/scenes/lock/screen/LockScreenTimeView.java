/*
 * A TextView that shows the current time in the system time format for its context. The text only
 * changes when updateTime runs, so it stays fixed between calls.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * The screen lock's clock: the current time in the user's 12/24-hour format, set when the view is
 * built and again on each updateTime (the fragment calls it on every minute tick).
 */
public class LockScreenTimeView extends TextView {

    public LockScreenTimeView(Context context) {
        this(context, null);
    }

    public LockScreenTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTime();
    }

    public void updateTime() {
        // getTimeFormat follows the user's 12/24-hour setting, so the same moment shows as 14:05
        // or as 2:05 PM.
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }
}
