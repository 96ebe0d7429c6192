/*
 * Builds a compact one-week calendar: a month-and-year header, a row of seven weekday names
 * starting on Sunday, and a row with the seven dates of the current week, with today's column
 * highlighted. The constructor only posts an init task, so initViews runs later from the UI
 * thread's queue. initViews fills the day fields before setWeekText and setDayText read them.
 * Dates that fall before the 1st or after the month's last day wrap into the neighbouring month's
 * numbering.
 */
package com.business.scene.scenes.lock.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.utils.DateUtils;
import com.business.scene.utils.DebugLog;
import com.business.scene.utils.DensityUtil;

import java.util.Calendar;

public class SimpleDateView extends LinearLayout {

    /**
     * Set by initViews from Calendar: dayOfWeek runs from 1 for Sunday to 7 for Saturday,
     * dayOfMonth is 1-based, and the two day counts are the lengths of this month and the previous
     * one.
     */
    private int dayOfWeek;
    private int dayOfMonth;
    private int currentMonthDays;
    private int lastMonthDays;

    public SimpleDateView(Context context) {
        this(context, null);
    }

    public SimpleDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, and child views are built in the posted task rather than
        // immediately.
        post(new SimpleDateViewInitTask(this, context));
    }

    final void initViews(Context context) {
        setOrientation(VERTICAL);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);


        int lastMonthYear = year;

        // Calendar.MONTH is 0-based, so month 0 wraps to lastMonth 11 in the year before.
        int lastMonth = month - 1;
        if (lastMonth < 0) {
            lastMonth = 11;
            lastMonthYear--;
        }


        // Months are passed 1-based (month + 1), and the previous month uses its own year so that
        // a January call reads the prior December.
        currentMonthDays = DateUtils.getDaysInMonth(month + 1, year);
        lastMonthDays = DateUtils.getDaysInMonth(lastMonth + 1, lastMonthYear);

        DebugLog.logInfoTagged("SimpleDateView", "month" + month + "  dayOfMonth " + dayOfMonth + "    dayOfWeek " + dayOfWeek
                + "currentMonthDays" + currentMonthDays + "lastMonthDays" + lastMonthDays);


        TextView monthAndYearTv = new TextView(context);
        monthAndYearTv.setTextColor(Color.parseColor("#99ffffff"));
        monthAndYearTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        monthAndYearTv.setText((month + 1) + "月 " + year);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(12);
        monthAndYearTv.setLayoutParams(params);

        addView(monthAndYearTv);

        LinearLayout weeksRoot = new LinearLayout(context);
        weeksRoot.setOrientation(HORIZONTAL);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = DensityUtil.dip2px(18.0f);
        weeksRoot.setLayoutParams(layoutParams1);

        for (int i = 0; i < 7; i++) {
            TextView weekView = new TextView(context);
            weekView.setTextColor(Color.WHITE);
            weekView.setGravity(Gravity.CENTER);
            weekView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            setWeekText(i, weekView);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            weekView.setLayoutParams(param);
            weeksRoot.addView(weekView);
        }

        addView(weeksRoot);

        LinearLayout dayRoot = new LinearLayout(context);
        dayRoot.setOrientation(HORIZONTAL);
        // The day row is one seventh of this view's measured width tall, so cells come out roughly
        // square; before the view is measured, getMeasuredWidth returns 0.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getMeasuredWidth() / 7);
        layoutParams2.topMargin = DensityUtil.dip2px(4.0f);
        dayRoot.setLayoutParams(layoutParams2);
        addView(dayRoot);
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(context);
            dayView.setTextColor(Color.WHITE);

            dayView.setGravity(Gravity.CENTER);
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            setDayText(i, dayView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1;
            dayView.setLayoutParams(param);
            dayRoot.addView(dayView);
        }

    }

    public void setWeekText(int i, TextView tv) {
        switch (i) {
            case 0:
                tv.setText(getResources().getString(R.string.cl_date_sunday_));
                break;
            case 1:
                tv.setText(getResources().getString(R.string.cl_date_monday_));
                break;
            case 2:
                tv.setText(getResources().getString(R.string.cl_date_tuesday_));
                break;
            case 3:
                tv.setText(getResources().getString(R.string.cl_date_wednesday_));
                break;
            case 4:
                tv.setText(getResources().getString(R.string.cl_date_thursday_));
                break;
            case 5:
                tv.setText(getResources().getString(R.string.cl_date_friday_));
                break;
            case 6:
                tv.setText(getResources().getString(R.string.cl_date_saturday_));
                break;
        }

        // Because dayOfWeek is 1-based with Sunday as 1, column dayOfWeek - 1 is today; for
        // example, Wednesday (4) highlights column 3.
        if (dayOfWeek - 1 == i) {
            tv.setTextColor(Color.parseColor("#ffc400"));
        }
    }

    public void setDayText(int i, TextView tv) {

        // Day of month for column i of the current week, wrapping into the previous or next month
        int val = dayOfMonth + 1 - dayOfWeek + i;
        // Trace: on Thursday the 2nd (dayOfWeek 5), column 0 gives 2 + 1 - 5 + 0 = -2, which
        // becomes 29 after a 31-day month. On Tuesday the 30th of a 30-day month (dayOfWeek 3),
        // column 6 gives 30 + 1 - 3 + 6 = 34, which wraps to 4.
        if (val > currentMonthDays) {
            val = val - currentMonthDays;
        } else if (val < 1) {
            val = val + lastMonthDays;
        }
        tv.setText(String.valueOf(val));

        // Only today's column also gets an oval translucent background behind its number.
        if (dayOfWeek - 1 == i) {
            tv.setTextColor(Color.parseColor("#ffc400"));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(DensityUtil.dip2px(10), Color.TRANSPARENT);
            drawable.setColor(Color.parseColor("#19000000"));
            tv.setBackgroundDrawable(drawable);
        }
    }
}
