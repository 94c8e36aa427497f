package com.fentalia.app.sygonix.widget;

import android.content.Context;

/**
 * Wheel items min..max (both included). Item index i shows min + i, through format when one is
 * given (for example "%02d" shows 5 as "05"), else as a plain number.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private int min;
    private int max;
    private String format;

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, max - min + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = min + index;
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
