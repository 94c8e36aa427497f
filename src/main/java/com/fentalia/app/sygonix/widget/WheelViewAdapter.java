package com.fentalia.app.sygonix.widget;

/**
 * What a WheelView reads from its adapter: how many items there are and the text of each.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
