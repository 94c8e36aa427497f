/*
 * A TextView that fires a repeating callback while it is held still. A press starts a Timer that
 * calls the listener at once and then every 300 ms while isLongPressed stays true. A move larger
 * than the touch slop from the last point stops the repeats. Moving back within the slop starts
 * them again. Lifting, cancelling or touching outside stops the repeats and clears the flag.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MyTextView extends TextView {

    private Context  ctx;

    /**
     * True from press until a release, cancel, outside touch or a move past the touch slop; the
     * timer task checks it before each callback.
     */
    private boolean    isLongPressed;

    /**
     * Last touch point, updated only on moves within the slop. A slow drag made of small steps
     * therefore keeps repeating.
     */
    private float lastY = 0;
    private float lastX = 0;
    private Timer                  timer;
    private TimerTask task;

    private OnLongUpdateListener listener;

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ctx = context;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                startTimer();
                isLongPressed = true;
                break;
            case MotionEvent.ACTION_UP:
                isLongPressed = false;
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once repeats stop, a later move within the slop of the old point turns the flag
                // on again. Because stopTimer left timer null, a new timer is then started.
                isLongPressed = isLongPressed(lastX, lastY, event.getX(), event.getY());
                if (!isLongPressed) {
                    stopTimer();
                } else {
                    lastX = event.getX();
                    lastY = event.getY();
                    if (timer == null) {
                        startTimer();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isLongPressed = false;
                stopTimer();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                isLongPressed = false;
                stopTimer();
                break;
        }
        // Returns true for every event so the view keeps receiving the whole gesture.
        return true;
    }

    private void startTimer() {
        // Cancels any running timer first, so only one schedule fires at a time.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, so the listener is called
                // from there.
                if (isLongPressed && listener != null) {
                    listener.onLongUpdate();
                }
            }
        };
        // No initial delay. Example: holding for 1 s gives calls at about 0, 300, 600 and 900 ms.
        timer.schedule(task, 0,300);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);

        // System touch slop in pixels, scaled for screen density.
        float touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        if (offsetX <= touchSlop && offsetY <= touchSlop) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no listener set, the timer still runs but calls nothing.
     */
    public void setOnLongUpdateListener(OnLongUpdateListener listener){
        this.listener = listener;
    }

    public interface OnLongUpdateListener{
        void onLongUpdate();
    }
}
