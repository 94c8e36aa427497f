/*
 * Holds four daily on/off periods as eight 10-minute step values, mapped one byte each to and from
 * the order start1, end1 … start4, end4. 255 marks an unused slot. Periods 3 and 4 count as in use
 * when any of their four values differs from 255, and on4PeriodsPerDayChange switches them between
 * 0 and 255. numToTime turns a step into a label, and clone and isEqualTo copy and compare all
 * eight fields.
 */
package com.fentalia.app.sygonix.bean.chars;

import android.content.Context;

import com.fentalia.app.sygonix.R;

import utils.NumberConvert;

public class CometSwitchPoint {

    /**
     * Every field starts at 255, so a new object has all four periods unused.
     */
    public int startTime1 = 255;
    public int endTime1 = 255;
    public int startTime2 = 255;
    public int endTime2 = 255;
    public int startTime3 = 255;
    public int endTime3 = 255;
    public int startTime4 = 255;
    public int endTime4 = 255;

    /**
     * Each int is narrowed to a byte, so 255 is sent as 0xFF.
     */
    public byte[] getBytes() {
        return new byte[]{
                (byte) startTime1,
                (byte) endTime1,
                (byte) startTime2,
                (byte) endTime2,
                (byte) startTime3,
                (byte) endTime3,
                (byte) startTime4,
                (byte) endTime4};
    }

    public CometSwitchPoint toObject(byte[] bytes) {
        // A null or short array leaves the object unchanged, and only the first eight values are
        // read.
        if (bytes == null || bytes.length < 8) {
            return this;
        }

        int[] values = NumberConvert.byteArray2IntArray(bytes);

        startTime1 = values[0];
        endTime1 = values[1];
        startTime2 = values[2];
        endTime2 = values[3];

        startTime3 = values[4];
        endTime3 = values[5];
        startTime4 = values[6];
        endTime4 = values[7];

        return this;
    }

    public static String numToTime(Context context, int num) {

        // Steps outside 0..144 show the off label; otherwise, e.g. 51 → 510 minutes → "08:30".
        if (num < 0 || num > 144) {
            return context.getString(R.string.toff_t);
        }

        int dt = num * 10;  // 如0=00:00, 1=00:10 ... 143=23:50 ... 144=24:00
        return String.format("%1$02d:%2$02d", dt / 60, dt % 60);

    }

    /**
     * Enabling sets periods 3 and 4 to 00:00–00:00 so weatherIs4PeriodsPerDay reports true;
     * disabling puts back 255.
     */
    public void on4PeriodsPerDayChange(boolean state) {
        if (state) {
            startTime3 = 0;
            endTime3 = 0;
            startTime4 = 0;
            endTime4 = 0;
        } else {
            endTime4 = 255;
            endTime3 = 255;
            startTime4 = 255;
            startTime3 = 255;
        }
    }

    public boolean weatherIs4PeriodsPerDay() {
        return startTime3 != 255 || endTime3 != 255
                || startTime4 != 255 || endTime4 != 255;
    }

    @Override
    public CometSwitchPoint clone() {
        CometSwitchPoint cloneValue = new CometSwitchPoint();
        cloneValue.startTime1 = startTime1;
        cloneValue.endTime1 = endTime1;
        cloneValue.startTime2 = startTime2;
        cloneValue.endTime2 = endTime2;

        cloneValue.startTime3 = startTime3;
        cloneValue.endTime3 = endTime3;
        cloneValue.startTime4 = startTime4;
        cloneValue.endTime4 = endTime4;

        return cloneValue;
    }

    public boolean isEqualTo(CometSwitchPoint anotherValue) {
        if (anotherValue == null) {
            return false;
        } else {
            return startTime1 == anotherValue.startTime1
                    && endTime1 == anotherValue.endTime1
                    && startTime2 == anotherValue.startTime2
                    && endTime2 == anotherValue.endTime2

                    && startTime3 == anotherValue.startTime3
                    && endTime3 == anotherValue.endTime3
                    && startTime4 == anotherValue.startTime4
                    && endTime4 == anotherValue.endTime4;
        }
    }

    /**
     * Checks only the argument against the 0..144 step range that numToTime accepts; no field is
     * read.
     */
    public boolean isDataValid(int num) {
        if (num < 0 || num > 144) {
            return false;
        } else {
            return true;
        }
    }

}
