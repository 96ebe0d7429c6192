/*
 * A FrameLayout whose child is dragged upward with ViewDragHelper to unlock. Touch interception
 * and handling both go through dragHelper, and DragCallback limits the child's top to the range
 * from -height to 0 while keeping its left fixed. On release, DragCallback decides unlock or
 * return, starts the settle and posts settleTask. settleTask steps the animation once per frame
 * and, when an unlock settle ends, calls onUnlock a single time.
 */
package com.business.scene.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.business.scene.utils.DebugLog;

/**
 * The lock screen's frame: its content is swiped up to unlock. Released above a quarter of the
 * height (or flung up), the content slides off the top and the listener's onUnlock runs;
 * otherwise it slides back. Sideways moves stay with the children (the ad card's own swipes).
 */
public class ChargeLayout extends FrameLayout {

    /**
     * The lock screens call onUnlock when the user has swiped the lock away.
     */
    public interface ChargeListener {
        void onUnlock();
    }

    private final ViewDragHelper dragHelper;
    private ChargeListener listener;
    /**
     * 1 charge lock, 2 screen lock.
     */
    private int lockType;
    /**
     * Set on release when the drag counts as an unlock. The shown code never clears it, so after
     * that no further drag is captured.
     */
    private boolean unlocking;
    /**
     * Guards the listener call so that onUnlock runs at most once.
     */
    private boolean unlocked;

    public ChargeLayout(Context context) {
        this(context, null);
    }

    public ChargeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setOnChargeLayoutListener(ChargeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        return true;
    }

    /**
     * Moves the released content on frame by frame; once it has slid off the top, the lock is
     * unlocked.
     */
    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            // continueSettling(true) moves the child one step and returns true while the settle is
            // still in progress.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(ChargeLayout.this, this);
            } else if (unlocking && !unlocked) {
                unlocked = true;
                DebugLog.logInfoTagged("ChargeLayout", "unlock, lock type " + lockType);
                if (listener != null) {
                    listener.onUnlock();
                }
            }
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No new drag can start while an unlock settle is in progress.
            return !unlocking;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero vertical range lets the helper take vertical drags that begin over
            // clickable children.
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Only upwards.
            return Math.min(0, Math.max(top, -getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child's left where it is, so sideways moves never shift it.
            return child.getLeft();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Only a fast upward velocity counts as a fling. A negative yvel means upward, and the
            // bar is ten times the helper's minimum velocity.
            boolean flungUp = yvel < -dragHelper.getMinVelocity() * 10;
            // Integer threshold: at height 1600, a top of -500 is past -400, so it unlocks. A top
            // of -300 without a fling returns the child to 0.
            unlocking = releasedChild.getTop() < -getHeight() / 4 || flungUp;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), unlocking ? -getHeight() : 0);
            ViewCompat.postOnAnimation(ChargeLayout.this, settleTask);
        }
    }
}
