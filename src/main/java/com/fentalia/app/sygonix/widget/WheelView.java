/*
 * The wheel's position is currentItem plus a pixel offset, and scrollItems is the one place that
 * moves it, fed by finger drags in onTouchEvent and by the Scroller in computeScroll. A release
 * either starts a fling or calls snap; when a fling ends, computeScroll calls snap, which runs a
 * short second Scroller animation that drives offset back to 0, with the snapping flag marking
 * that phase. Every change of currentItem goes through setItem, which notifies listeners only when
 * the index really differs.
 */
package com.fentalia.app.sygonix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing VISIBLE_ITEMS rows of its adapter with the current item in the middle
 * band. Dragging moves the items, a fling keeps them turning, and when the wheel stops it snaps to
 * the nearest item. The current item is always a valid index of the adapter: a cyclic wheel wraps
 * around, a plain one stops at its ends, and a new, shorter adapter clamps it to its last item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private WheelViewAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    /**
     * Pixels the items are shifted down from their resting place, within half an item height.
     */
    private int offset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Scroller scroller;
    private int lastScrollerY;
    /**
     * True while the Scroller runs a snap, so its end does not start another snap and reaching a
     * plain wheel's end does not cut it short.
     */
    private boolean snapping;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        bandPaint.setColor(0xFFE8E8E8);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // The old offset and any running animation belong to the previous items, so they are
        // discarded before the count is checked; a shrink to 3 items moves current item 7 to 2,
        // and an empty adapter sets it to 0.
        stopScrolling();
        int count = getItemsCount();
        if (currentItem >= count) {
            setItem(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        stopScrolling();
        // With 12 items a cyclic wheel turns -1 into 11 and 13 into 1; a plain wheel clamps them
        // to 0 and 11.
        setItem(cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void setItem(int index) {
        int old = currentItem;
        currentItem = index;
        if (old != index) {
            // Iterates a copy so a listener may add listeners while being told.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemHeight() {
        // Rows are 2.2 times the text size, so text of 36 px gives rows of 79 px.
        return Math.round(textPaint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = textPaint.measureText("00");
        for (int i = 0; i < getItemsCount(); i++) {
            maxText = Math.max(maxText, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        // The widest item text, never narrower than "00", plus one row height of side room; the
        // height is exactly VISIBLE_ITEMS rows.
        int width = (int) maxText + getItemHeight() + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2, bandPaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Shifts the baseline so the text's glyph box is centred on each row's y.
        int baseline = -(fm.ascent + fm.descent) / 2;
        // Three rows on each side of the centre, one more than the two that fit, so rows sliding
        // in at the edges are drawn during a scroll.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            int y = centerY + i * itemHeight + offset;
            boolean current = i == 0;
            textPaint.setColor(current ? 0xFF222222 : 0xFF999999);
            textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(adapter.getItemText(index).toString(), centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap but keeps the offset, so the drag continues from
                // where the items are.
                scroller.forceFinished(true);
                snapping = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollItems((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    snapping = false;
                    // The fling starts from y = 0 with lastScrollerY reset to match; computeScroll
                    // feeds only the difference between successive positions to scrollItems, and
                    // these limits are wide enough not to end the fling.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        scrollItems(y - lastScrollerY);
        lastScrollerY = y;
        // After a fling the Scroller's end hands over to snap; after a snap, snapping is still
        // true, so the wheel stops here.
        if (scroller.isFinished()) {
            if (!snapping) {
                snap();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shifts the items by dy pixels (down when positive), turning the current item whenever the
     * shift passes half an item. A plain wheel does not move past its first or last item.
     */
    private void scrollItems(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int item = currentItem;
        offset += dy;
        // With rows of 44 px, offset 20 plus dy 10 gives 30, more than 22, so the item above
        // becomes current and offset becomes -14; the loop repeats so one large step can pass
        // several items.
        while (offset > itemHeight / 2 && (cyclic || item > 0)) {
            item--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && (cyclic || item < count - 1)) {
            item++;
            offset += itemHeight;
        }
        // A plain wheel at its first item cannot move further down, nor at its last further up:
        // the offset is dropped and a fling is stopped at once.
        if (!cyclic && ((item == 0 && offset > 0) || (item == count - 1 && offset < 0))) {
            offset = 0;
            if (!snapping) {
                scroller.forceFinished(true);
            }
        }
        setItem(((item % count) + count) % count);
        invalidate();
    }

    private void snap() {
        snapping = true;
        lastScrollerY = 0;
        if (offset != 0) {
            // Moves by -offset over SNAP_DURATION, so offset 15 is driven back to 0 and the
            // current row lands in the band.
            scroller.startScroll(0, 0, 0, -offset, SNAP_DURATION);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Ends any animation at once and puts the current item back at rest in the band, with no
     * listener call.
     */
    private void stopScrolling() {
        scroller.forceFinished(true);
        snapping = false;
        offset = 0;
    }
}
