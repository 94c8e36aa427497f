/*
 * Holds seven one-byte thermostat values, temperatures in half-degree units plus window-detection
 * settings, in a fixed byte order shared by getBytes and toObject. Static helpers convert between
 * these numbers and display labels. For temperatures, 15 and 57 stand for off and on, and window
 * thresholds map to high, middle or low. toObject turns an offset above 128 into a negative
 * number.
 */
package com.fentalia.app.sygonix.bean.chars;

import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.sygonix.R;

import java.util.Locale;

import utils.NumberConvert;

public class Temperature {
    /**
     * Every value defaults to 128 except currentTemp, which starts at 80, 40.0 in degrees.
     */
    public int currentTemp = 80;
    public int desiredTemp = 128;
    public int energySavingTemp = 128;
    public int heatingTemp = 128;
    public int offsetsTemp = 128;
    public int windowsDetectionThreshold = 128;
    public int windowsDetectionTimer = 128;

    public static double TempNumToSheShiDu(int num) {
        return num / 2.0;
    }

    /**
     * 15 means off and 57 means on. 16..56 are shown halved with the unit, e.g. 41 → "20.5" plus
     * unit, with a point in any locale so String2TempNum reads it back. Anything else is invalid.
     */
    public static String TempNumToString(Context context, int num) {
        if (num == 15) {
            return context.getString(R.string.off);
        } else if (num == 57) {
            return context.getString(R.string.on);
        } else if (num < 16 || num > 56) {
            return context.getString(R.string.NAL_invalid);
        } else {
            return String.format(Locale.US, "%.1f%s", num / 2.0, context.getString(R.string.NAL_temperature_unit));
        }
    }

    public static int String2TempNum(Context context, String string) {
        if (TextUtils.equals(string, context.getString(R.string.off))) {
            return 15;
        } else if (TextUtils.equals(string, context.getString(R.string.on))) {
            return 57;
        } else {
            // Strips the last two characters as the unit, then doubles the rest and truncates,
            // e.g. "20.5" plus a two-character unit → 41.
            return (int) (Double.valueOf(string.substring(0, string.length() - 2)) * 2);
        }
    }

    public byte[] getBytes() {
        return new byte[]{
                (byte) currentTemp,
                (byte) desiredTemp,
                (byte) energySavingTemp,
                (byte) heatingTemp,
                (byte) offsetsTemp,
                (byte) windowsDetectionThreshold,
                (byte) windowsDetectionTimer};
    }

    public Temperature toObject(byte[] bytes) {
        // Short or null input returns null here, not this, so callers must check the result.
        if (bytes == null || bytes.length < 7) {
            return null;
        }

        int[] values = NumberConvert.byteArray2IntArray(bytes);

        currentTemp = values[0];
        desiredTemp = values[1];
        energySavingTemp = values[2];
        heatingTemp = values[3];
        offsetsTemp = values[4];
        // The offset is signed: a value above 128 wraps below zero, e.g. 250 → -6, that is -3.0
        // degrees; 128 itself stays.
        if (offsetsTemp > 128) {
            offsetsTemp = offsetsTemp - 256;
        }
        windowsDetectionThreshold = values[5];
        windowsDetectionTimer = values[6];

        return this;
    }

    public static int DetectionThresholdStr2Num(Context context, String tvWindowsThreshold) {
        // middle gives 0x08 and low gives 0x0C; any other string, the high label included, gives
        // 0x04.
        if (TextUtils.equals(tvWindowsThreshold, context.getString(R.string.middle))) {
            return 0x08;
        } else if (TextUtils.equals(tvWindowsThreshold, context.getString(R.string.low))) {
            return 0x0C;
        } else {
            return 0x04;
        }
    }

    public static String DetectionThresholdNum2Str(Context context, int num) {
        // Values outside 0x04..0x0C give null; 0x04 is high, 0x05–0x08 middle and 0x09–0x0C low.
        if (num < 0x04 || num > 0x0C) return null;

        String result;
        if (num > 0x08) {
            result = context.getString(R.string.low);
        } else if (num > 0x04) {
            result = context.getString(R.string.middle);
        } else {
            result = context.getString(R.string.high);
        }

        return result;
    }

    public static int SheShiDuTpTempNum(double sheShiDu) {
        // Truncates, so 20.7 → 41.
        return (int) (sheShiDu * 2);
    }

}
