/*
 * Keeps one integer, progress, between 0 and max; setProgress and touch events both go through
 * updateProgress, which clamps, stores, redraws and notifies the listener, with fromUser telling
 * the two apart. onSizeChanged fits a square arc box inside the padding, onDraw paints from that
 * box and the progress, and progressAt turns a touch point back into a progress value, so the
 * drawn thumb and the touched angle share one geometry.
 */
package com.fentalia.app.sygonix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an open ring: progress 0..max runs clockwise over SWEEP degrees from
 * START_ANGLE (the gap is at the bottom). The progress part is drawn in colour with a thumb at its
 * end. Touching or dragging on the view moves the progress to the touched angle; a touch in the
 * gap goes to the nearer end.
 */
public class SeekArc extends View {

    /**
     * Angles are in degrees clockwise from the positive x axis, as Canvas.drawArc and atan2 on
     * screen coordinates (y down) both use them; 135 + 270 ends at 45, leaving the 90 degree gap
     * centred straight down.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP = 270;

    public interface OnSeekArcChangeListener {

        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max = 42;
    private int progress;
    private OnSeekArcChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float thumbRadius;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(0xFFD6D6D6);
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFF08A24);
        thumbPaint.setColor(0xFFE0561B);
        thumbRadius = 12 * density;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Clamps first, so setProgress(50) with max 42 stores 42; an unchanged value returns early and
     * fires no listener call.
     */
    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(value, max));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // The ring is shrunk by the thumb radius so the thumb drawn at the arc's end stays inside
        // the view.
        float radius = Math.max(0, size / 2 - thumbRadius);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // SWEEP is a float, so this is float division: progress 21 of 42 gives 135 degrees,
        // putting the thumb at 270 degrees, straight above the centre.
        float sweep = SWEEP * progress / max;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP, false, trackPaint);
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = arcRect.width() / 2;
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(angle)),
                arcRect.centerY() + (float) (radius * Math.sin(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the arc has the
                    // touch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * The progress at the angle of (x, y) around the arc's centre.
     */
    private int progressAt(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        // Normalises the touch angle to 0..360 measured from START_ANGLE; a touch straight above
        // the centre gives atan2 -90 degrees, (-90 - 135) mod 360 = 135, which maps to 135 / 270 ×
        // 42 = 21.
        double fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
        // The gap spans 270 to 360 from the start; its first 45 degrees go to max, the rest to 0,
        // so a touch straight below the centre (315 from the start) gives 0.
        if (fromStart > SWEEP) {
            // In the gap: the nearer end.
            return fromStart - SWEEP < (360 - SWEEP) / 2 ? max : 0;
        }
        return (int) Math.round(fromStart / SWEEP * max);
    }
}
