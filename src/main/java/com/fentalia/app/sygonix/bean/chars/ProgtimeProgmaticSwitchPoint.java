/*
 * Holds eight switch times as hour/minute pairs, grouped in the code as four start/end periods
 * (1–2, 3–4, 5–6, 7–8), and converts them to and from sixteen bytes, each minute before its hour.
 * A minute of 0x80 marks an unused time: hourMinuteToStr shows it as off, and
 * on4PeriodsPerDayChange uses it to switch times 5–8 on or off. The static helpers format labels
 * and map a time to a 10-minute step. generateRandomValue fills one period with a random start no
 * later than its end.
 */
package com.fentalia.app.sygonix.bean.chars;

import android.content.Context;

import com.fentalia.app.sygonix.R;

import java.io.Serializable;
import java.util.Random;

import utils.NumberConvert;

public class ProgtimeProgmaticSwitchPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public int h1, m1, h2, m2, h3, m3, h4, m4;
    public int h5, m5, h6, m6, h7, m7, h8, m8;

    public byte[] getBytes() {
        // Byte order is m1, h1, m2, h2 … m8, h8; toObject reads the same order.
        return new byte[]{(byte) m1, (byte) h1, (byte) m2, (byte) h2, (byte) m3, (byte) h3, (byte) m4, (byte) h4,
                (byte) m5, (byte) h5, (byte) m6, (byte) h6, (byte) m7, (byte) h7, (byte) m8, (byte) h8};
    }

    public ProgtimeProgmaticSwitchPoint toObject(byte[] bytes) {
        // A null array or one shorter than sixteen bytes leaves every field unchanged.
        if (bytes == null || bytes.length < 16) {
            return this;
        }

        int[] values = NumberConvert.byteArray2IntArray(bytes);

        m1 = values[0];
        h1 = values[1];
        m2 = values[2];
        h2 = values[3];
        m3 = values[4];
        h3 = values[5];
        m4 = values[6];
        h4 = values[7];
        m5 = values[8];
        h5 = values[9];
        m6 = values[10];
        h6 = values[11];
        m7 = values[12];
        h7 = values[13];
        m8 = values[14];
        h8 = values[15];

        return this;
    }

    public static String hourMinuteToStr(Context context, int hour, int minute) {
        // The 0x80 minute marker or an hour outside 0..24 gives the off label; otherwise "HH:mm",
        // e.g. 7 and 5 → "07:05".
        if (minute == 0x80 || hour < 0 || hour > 24) {
            return context.getString(R.string.toff_t);
        }
        return String.format("%1$02d:%2$02d", hour, minute);
    }

    public static String numToTime(Context context, int num) {

        if (num < 0 || num > 144) {
            return context.getString(R.string.toff_t);
        }

        int dt = num * 10;  // 如0=00:00, 1=00:10 ... 143=23:50 ... 144=24:00
        return String.format("%1$02d:%2$02d", dt / 60, dt % 60);

    }

    /**
     * Only the minutes change: 0 makes times 5–8 count as used, 0x80 marks them unused, and the
     * hours keep their values.
     */
    public void on4PeriodsPerDayChange(boolean state) {
        if (state) {
            m5 = 0x00;
            m6 = 0x00;
            m7 = 0x00;
            m8 = 0x00;
        } else {
            m5 = 0x80;
            m6 = 0x80;
            m7 = 0x80;
            m8 = 0x80;
        }
    }

    public boolean weatherIs4PeriodsPerDay() {
        // True when any of times 5–8 has a minute other than 0x80; a new object has all minutes 0,
        // so it reports true.
        return m5 != 0x80
                || m6 != 0x80
                || m7 != 0x80
                || m8 != 0x80;
    }

    @Override
    public ProgtimeProgmaticSwitchPoint clone() {
        ProgtimeProgmaticSwitchPoint cloneValue = new ProgtimeProgmaticSwitchPoint();
        cloneValue.m1 = m1;
        cloneValue.m2 = m2;
        cloneValue.m3 = m3;
        cloneValue.m4 = m4;

        cloneValue.m5 = m5;
        cloneValue.m6 = m6;
        cloneValue.m7 = m7;
        cloneValue.m8 = m8;

        cloneValue.h1 = h1;
        cloneValue.h2 = h2;
        cloneValue.h3 = h3;
        cloneValue.h4 = h4;

        cloneValue.h5 = h5;
        cloneValue.h6 = h6;
        cloneValue.h7 = h7;
        cloneValue.h8 = h8;

        return cloneValue;
    }

    public boolean isEqualTo(ProgtimeProgmaticSwitchPoint anotherValue) {
        if (anotherValue == null) {
            return false;
        } else {
            return m1 == anotherValue.m1
                    && m2 == anotherValue.m2
                    && m3 == anotherValue.m3
                    && m4 == anotherValue.m4

                    && m5 == anotherValue.m5
                    && m6 == anotherValue.m6
                    && m7 == anotherValue.m7
                    && m8 == anotherValue.m8

                    && h1 == anotherValue.h1
                    && h2 == anotherValue.h2
                    && h3 == anotherValue.h3
                    && h4 == anotherValue.h4

                    && h5 == anotherValue.h5
                    && h6 == anotherValue.h6
                    && h7 == anotherValue.h7
                    && h8 == anotherValue.h8;
        }
    }

    /**
     * Counts 10-minute steps from midnight and drops leftover minutes, e.g. 08:35 → 48 + 3 = 51,
     * the step scale numToTime accepts.
     */
    public static int calculateProgress(int hour, int minute) {
        return hour * 6 + minute / 10;
    }

    public void generateRandomValue() {
        Random random = new Random();

        // The end time hf:mf is drawn first, in whole 10-minute steps from 00:00 to 23:50.
        int mf = random.nextInt(6) * 10;
        int hf = random.nextInt(24);
        int hs = random.nextInt(hf * 6 + mf / 10 + 1); // the start's 10-minute step, up to the end's
        // hs holds a step count here and is split into hour and minute. E.g. an end of 08:30 gives
        // a bound of 52, and a draw of 40 becomes 06:40, never later than the end.
        int ms = (hs % 6) * 10;
        hs /= 6;
        // Picks which of the four start/end pairs receives the values; the other fields keep their
        // values.
        int t = random.nextInt(4);
        switch (t) {
            case 0:
                m1 = ms;
                h1 = hs;
                m2 = mf;
                h2 = hf;
                break;
            case 1:
                m3 = ms;
                h3 = hs;
                m4 = mf;
                h4 = hf;
                break;
            case 2:
                m5 = ms;
                h5 = hs;
                m6 = mf;
                h6 = hf;
                break;
            case 3:
                m7 = ms;
                h7 = hs;
                m8 = mf;
                h8 = hf;
                break;
        }
    }

}
