package com.fentalia.app.sygonix.widget.swip;

/**
 * Each row's SwipeLayout is found through the resource id returned here for that position.
 */
public interface SwipeAdapterInterface {

    /**
     * return the swipelayout resource id, int the view item.
     * @param position
     */
    public int getSwipeLayoutResourceId(int position);
}
