package com.fentalia.app.sygonix.widget.swip;

/**
 * A SwipeLayout.SwipeListener that does nothing; override only the events wanted.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
