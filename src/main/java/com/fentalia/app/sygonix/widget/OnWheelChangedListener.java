package com.fentalia.app.sygonix.widget;

/**
 * Told each time a WheelView's current item changes, by touch or by code.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the item index before the change
     * @param newValue the item index now current
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
