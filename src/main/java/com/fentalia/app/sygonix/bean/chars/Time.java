/*
 * Captures the current local time when constructed and sends it as five bytes in the order minute,
 * hour, day, month, two-digit year. The constructor is private, so instances come only from
 * getBytes.
 */
package com.fentalia.app.sygonix.bean.chars;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;

    private Time() {
        String[] timeStrings = new SimpleDateFormat("yy:MM:dd:HH:mm").format(new Date()).split(":");
        // If the split does not yield five parts, parsing is skipped and all fields stay zero.
        if (timeStrings.length == 5) {
            this.year = Integer.parseInt(timeStrings[0]);
            this.month = Integer.parseInt(timeStrings[1]);
            this.day = Integer.parseInt(timeStrings[2]);
            this.hour = Integer.parseInt(timeStrings[3]);
            this.min = Integer.parseInt(timeStrings[4]);
        }
    }

    public static byte[] getBytes() {
        byte[] bytes = new byte[5];

        Time time = new Time();

        bytes[0] = (byte) time.min;
        bytes[1] = (byte) time.hour;
        bytes[2] = (byte) time.day;
        bytes[3] = (byte) time.month;
        bytes[4] = (byte) time.year;

        return bytes;
    }

}
