/*
 * The charge lock's header, built in code: a row with the app icon, the app name and a settings
 * button, then a large HH:mm time and a MM/dd date with the weekday. The constructor hides the row
 * and fills the time once. The settings button opens a popup, the popup's item opens a confirm
 * dialog, and confirming calls DateTimeListener.onPositiveClick and then finishes parentActivity.
 * Those steps need setParentActivity first: with no activity, or one that is finishing, the button
 * and the confirm button do nothing.
 */
package com.business.scene.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.business.newscene.R;
import com.business.scene.utils.DensityUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * The charge lock's clock: the app's icon and name with a settings button (when shown), the time
 * and the date. The settings button opens the same popup and turn-off dialog as the screen lock;
 * turning off calls the listener's onPositiveClick and closes the lock screen.
 */
public class DateTimeView extends LinearLayout {

    /**
     * Told when the user confirms turning the lock off.
     */
    public interface DateTimeListener {
        /**
         * Runs after the dialog is dismissed and before the activity is finished.
         */
        void onPositiveClick();
    }

    private final LinearLayout appInfoRow;
    private final RoundImageView appIcon;
    private final TextView appName;
    private final TextView settingButton;
    private final TextView timeText;
    private final TextView dateText;

    /**
     * Needed for the popup's inflater, for the dialog's context and to be finished after a
     * turn-off. While it is null, the settings flow stays closed.
     */
    private Activity parentActivity;
    private DateTimeListener listener;
    /**
     * Built on the first tap and reused on every later tap.
     */
    private PopupWindow settingPopup;

    public DateTimeView(Context context) {
        this(context, null);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        appInfoRow = new LinearLayout(context);
        appInfoRow.setOrientation(HORIZONTAL);
        appInfoRow.setGravity(Gravity.CENTER_VERTICAL);
        appIcon = new RoundImageView(context);
        // 24dp in pixels, used for both sides of the square icon.
        int iconSize = DensityUtil.dip2px(24f);
        appInfoRow.addView(appIcon, new LayoutParams(iconSize, iconSize));
        appName = new TextView(context);
        appName.setTextColor(Color.WHITE);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LayoutParams nameLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Weight 1 with a width of 0 lets the name take the room left between the icon and the
        // button.
        nameLp.weight = 1;
        nameLp.leftMargin = DensityUtil.dip2px(8f);
        appInfoRow.addView(appName, nameLp);
        settingButton = new TextView(context);
        settingButton.setText("\u22ee");
        settingButton.setTextColor(Color.WHITE);
        settingButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        settingButton.setGravity(Gravity.CENTER);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentActivity == null || parentActivity.isFinishing()) {
                    return;
                }
                showSettingPopup(v);
            }
        });
        appInfoRow.addView(settingButton, new LayoutParams(DensityUtil.dip2px(32f), DensityUtil.dip2px(32f)));
        addView(appInfoRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        dateText = new TextView(context);
        dateText.setTextColor(Color.parseColor("#ccffffff"));
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The constructor starts with the row hidden and the time filled once.
        setShowAppInfo(false);
        updateTime();
    }

    /**
     * The lock screen's activity: it shows the dialog and is closed after a turn-off.
     */
    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setOnPositiveClickCallback(DateTimeListener listener) {
        this.listener = listener;
    }

    /**
     * When hidden, the row keeps its space and the settings button goes with it.
     */
    public void setShowAppInfo(boolean show) {
        if (show) {
            Context context = getContext();
            // Icon and label are loaded from the host app's ApplicationInfo each time the row is
            // shown.
            appIcon.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
            appName.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            appInfoRow.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the row's height, so the time and date do not move when the row is
            // hidden.
            appInfoRow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Reads the current time once. The text changes only when this method is called again.
     */
    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        // 24-hour clock with zero padding: 9:05 in the evening shows as "21:05".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        // Calendar months count from 0, so 1 is added. 3 March falling on a Tuesday shows as
        // "03/03 " followed by the Tuesday string.
        dateText.setText(String.format(Locale.getDefault(), "%02d/%02d %s",
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                getResources().getString(weekdayName(calendar.get(Calendar.DAY_OF_WEEK)))));
    }

    /**
     * Maps a Calendar weekday to its string resource. Sunday, and any unexpected value, falls to
     * the default.
     */
    private static int weekdayName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return R.string.cl_date_monday_;
            case Calendar.TUESDAY:
                return R.string.cl_date_tuesday_;
            case Calendar.WEDNESDAY:
                return R.string.cl_date_wednesday_;
            case Calendar.THURSDAY:
                return R.string.cl_date_thursday_;
            case Calendar.FRIDAY:
                return R.string.cl_date_friday_;
            case Calendar.SATURDAY:
                return R.string.cl_date_saturday_;
            default:
                return R.string.cl_date_sunday_;
        }
    }

    /**
     * The popup with "turn off", at the screen's left edge 5dp below the button.
     */
    private void showSettingPopup(View anchor) {
        if (settingPopup == null) {
            View contentView = LayoutInflater.from(parentActivity).inflate(R.layout.lock_setting_item, null);
            // The popup is 85×30 dp and is built focusable.
            settingPopup = new PopupWindow(contentView, DensityUtil.dip2px(85f), DensityUtil.dip2px(30f), true);
            // A background lets a touch outside dismiss the popup.
            settingPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
            contentView.findViewById(R.id.turnOffLock).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingDialog();
                    // The dialog has its own window, so closing the popup after opening it does
                    // not affect the dialog.
                    settingPopup.dismiss();
                }
            });
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The outside-touch setting and the interceptor are applied again on every show, including
        // on the reused popup.
        settingPopup.setOutsideTouchable(true);
        settingPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because the popup is built focusable, this returns false for every event.
                // Outside touches are left to the popup's own handling, which dismisses it.
                return event.getAction() == MotionEvent.ACTION_OUTSIDE && !settingPopup.isFocusable();
            }
        });
        // x is 0, the screen's left edge. y is the button's top on screen plus its height plus
        // 5dp.
        settingPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0,
                location[1] + anchor.getHeight() + DensityUtil.dip2px(5f));
    }

    private void showSettingDialog() {
        // The dialog needs a live activity as its window context.
        if (parentActivity == null || parentActivity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(parentActivity).inflate(R.layout.cl_setting_dialog_layout, null);
        ((TextView) view.findViewById(R.id.texthead)).setText(R.string.cl_setting_text_head_screenlock);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.cl_setting_text_screenlock);
        TextView positive = (TextView) view.findViewById(R.id.positive);
        TextView negative = (TextView) view.findViewById(R.id.negative);
        positive.setText(R.string.cl_setting_positive_screenlock);
        negative.setText(R.string.cl_setting_negative_screenlock);

        // The dialog takes its window style from R.style.mydialog.
        final Dialog dialog = new Dialog(parentActivity, R.style.mydialog);
        dialog.setContentView(view);
        dialog.show();

        positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentActivity == null || parentActivity.isFinishing()) {
                    return;
                }
                // Dismissing before finish keeps the dialog's window from outliving its activity.
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
                parentActivity.finish();
            }
        });
        negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
