/*
 * Holds two pieces of shared state: openPositions, the positions meant to be open, and
 * shownLayouts, which layout currently shows which position. bind attaches the single tracker
 * listener to a row's layout and sets the layout to the stored state without animation; after that
 * the layout reports each open and close through tracker, which keeps openPositions in step.
 * openItem, closeItem, closeAllExcept and setMode change openPositions and drive the shown layouts
 * to match, and those layouts' own callbacks then reach tracker too.
 */
package com.fentalia.app.sygonix.widget.swip;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which positions of a swipe adapter are open. Every row's SwipeLayout is bound to its
 * position when the row is shown; its opening and closing update the open positions, and a layout
 * recycled for another position takes that position's state. In Single mode (the default) opening
 * one row closes all others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private final SwipeAdapterInterface swipeAdapter;
    private Mode mode = Mode.Single;
    /**
     * Insertion-ordered, so getOpenItems lists positions in the order they were opened.
     */
    private final Set<Integer> openPositions = new LinkedHashSet<>();
    /**
     * Each layout bound so far, with the position it shows now.
     */
    private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();

    private final SwipeLayout.SwipeListener tracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Mode.Single) {
                // Runs before the position is added; closeAllExcept still keeps this layout's
                // position because the layout already reports itself opened.
                closeAllExcept(layout);
            }
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.add(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.remove(position);
            }
        }
    };

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapter) {
        this.swipeAdapter = swipeAdapter;
    }

    /**
     * Binds the SwipeLayout in a row view to position, dropping the listeners of its last bind.
     */
    public void bind(View view, int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        for (SwipeLayout other : new ArrayList<>(shownLayouts.keySet())) {
            // Only one layout may stand for a position: a recycled row bound to position 3 drops
            // any other layout still mapped to 3, so that layout's later callbacks no longer
            // change position 3.
            if (other != layout && shownLayouts.get(other) == position) {
                shownLayouts.remove(other);
            }
        }
        shownLayouts.put(layout, position);
        // Clearing before adding keeps exactly one tracker on the layout however often it is
        // rebound.
        layout.clearSwipeListeners();
        layout.addSwipeListener(tracker);
        boolean open = isOpen(position);
        if (layout.isOpened() != open) {
            // Without animation, so a recycled row appears at once in its position's state; the
            // resulting callback reaches tracker, which finds the set already agreeing.
            layout.setOpen(open, false);
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Single) {
            // In Single mode, opening position 5 while 2 is open leaves only 5 in the set; the
            // loop then closes the row at 2 and opens the row at 5, both animated.
            openPositions.clear();
        }
        openPositions.add(position);
        for (SwipeLayout layout : new ArrayList<>(shownLayouts.keySet())) {
            Integer shown = shownLayouts.get(layout);
            boolean open = shown != null && openPositions.contains(shown);
            if (layout.isOpened() != open) {
                layout.setOpen(open, true);
            }
        }
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        for (SwipeLayout layout : new ArrayList<>(shownLayouts.keySet())) {
            Integer shown = shownLayouts.get(layout);
            if (shown != null && shown == position) {
                layout.close();
            }
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        Integer kept = shownLayouts.get(layout);
        openPositions.clear();
        if (kept != null && layout.isOpened()) {
            openPositions.add(kept);
        }
        for (SwipeLayout other : new ArrayList<>(shownLayouts.keySet())) {
            if (other != layout) {
                other.close();
            }
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        // The tracker stays attached, but its later callbacks find no position and change nothing.
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(shownLayouts.keySet())) {
            layout.close();
        }
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public List<Integer> getOpenItems() {
        // A copy, so the caller cannot change the manager's set.
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        // Goes by each layout's own opened flag, not by openPositions.
        for (SwipeLayout layout : shownLayouts.keySet()) {
            if (layout.isOpened()) {
                layouts.add(layout);
            }
        }
        return layouts;
    }
}
