package com.fentalia.app.sygonix.widget.swip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose first child is the menu (kept at the right edge) and whose second child is the
 * surface drawn over it. Dragging the surface to the left reveals the menu; on release the row
 * opens or closes, whichever the drag went further towards. The menu is hidden while the row is
 * closed, so a touch on a closed row never reaches a menu item. A tap on the surface closes an
 * open row, and on a closed row is handed to the enclosing list as an item click; taps on
 * clickable children go to their own listeners.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int ANIMATION_DURATION = 200;

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private boolean moved;
    private float downX;
    private float downY;
    private float downTranslation;
    private final Runnable hideBottom = new Runnable() {
        @Override
        public void run() {
            if (!opened && !dragging) {
                getChildAt(0).setVisibility(INVISIBLE);
            }
        }
    };

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /**
     * Rows are bound again and again; SwipeItemMangerImpl clears the listeners of the last bind.
     */
    void clearSwipeListeners() {
        swipeListeners.clear();
    }

    public void close() {
        setOpen(false, true);
    }

    boolean isOpened() {
        return opened;
    }

    void setOpen(boolean open, boolean animate) {
        if (getChildCount() < 2) {
            return;
        }
        View surface = getChildAt(1);
        float target = open ? -getRange() : 0;
        surface.animate().cancel();
        if (open) {
            getChildAt(0).setVisibility(VISIBLE);
        }
        if (animate && surface.getTranslationX() != target) {
            surface.animate().translationX(target).setDuration(ANIMATION_DURATION);
            if (!open) {
                surface.animate().withEndAction(hideBottom);
            }
        } else {
            surface.setTranslationX(target);
            if (!open) {
                hideBottom.run();
            }
        }
        if (opened != open) {
            opened = open;
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    /**
     * How far the surface moves to show the menu: from the menu's leftmost visible item to its
     * right edge.
     */
    private int getRange() {
        View bottom = getChildAt(0);
        int contentLeft = bottom.getWidth();
        if (bottom instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) bottom;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() != GONE) {
                    contentLeft = Math.min(contentLeft, group.getChildAt(i).getLeft());
                }
            }
        }
        if (contentLeft == bottom.getWidth()) {
            contentLeft = 0;
        }
        return bottom.getWidth() - contentLeft;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            return;
        }
        View menu = getChildAt(0);
        int menuRight = getWidth() - getPaddingRight();
        menu.layout(menuRight - menu.getWidth(), menu.getTop(), menuRight, menu.getBottom());
        if (!dragging) {
            if (opened) {
                getChildAt(1).setTranslationX(-getRange());
            } else if (getChildAt(1).getTranslationX() == 0) {
                menu.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfHorizontal(ev);
                }
                if (dragging) {
                    float translation = downTranslation + ev.getX() - downX;
                    getChildAt(1).setTranslationX(Math.max(-getRange(), Math.min(0, translation)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (!moved) {
                    if (opened) {
                        close();
                    } else {
                        performClick();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                break;
        }
        return true;
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            moved = true;
        }
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            View surface = getChildAt(1);
            surface.animate().cancel();
            downTranslation = surface.getTranslationX();
            getChildAt(0).setVisibility(VISIBLE);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /**
     * After a drag: a quarter of the menu's width is enough to open a closed row or close an open
     * one.
     */
    private void settle() {
        dragging = false;
        float shown = -getChildAt(1).getTranslationX();
        int range = getRange();
        setOpen(opened ? shown > range * 3 / 4f : shown > range / 4f, true);
    }

    /**
     * Without a click listener of its own, a tap is the list's item click for the row holding
     * this layout.
     */
    @Override
    public boolean performClick() {
        if (super.performClick()) {
            return true;
        }
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }
}
