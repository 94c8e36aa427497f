/*
 * Holds a holiday period and a temperature in half-degree units as nine bytes: start hour, day,
 * month and two-digit year, then the same for the end, then the temperature. toObject fills the
 * fields from device bytes and keeps the old value wherever a byte is out of range, and getBytes
 * writes them back. The string methods build "yyyy.MM.dd" and "HH:00" labels for display and parse
 * edited ones back into the fields. ifStartTimeLaterSetEndTime10mLater uses those labels to keep
 * the end after the start. 128 in an hour field means unset, and 0xFF in a year field means the
 * current year.
 */
package com.fentalia.app.sygonix.bean.chars;

import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.sygonix.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.NumberConvert;

public class HolidayTemperature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Hours default to 128, which the time labels show as invalid, and years default to 0xFF; the
     * temperature defaults to 15, shown as off.
     */
    public int startHour = 128;
    public int startDay = 0x01;
    public int startMonth = 0x01;
    public int startYear = 0xFF;
    public int endHour = 128;
    public int endDay = 0x01;
    public int endMonth = 0x01;
    public int endYear = 0xFF;
    public int holidayTemperature = 15;

    public byte[] getBytes() {
        return new byte[]{
                (byte) startHour,
                (byte) startDay,
                (byte) startMonth,
                (byte) startYear,
                (byte) endHour,
                (byte) endDay,
                (byte) endMonth,
                (byte) endYear,
                (byte) holidayTemperature};
    }

    public HolidayTemperature toObject(byte[] bytes) {
        if (bytes == null || bytes.length < 9) {
            return this;
        }

        int[] values = NumberConvert.byteArray2IntArray(bytes);

        // Each check keeps the prior field value when its byte is out of range, so a bad byte does
        // not overwrite a good one; e.g. an hour byte of 24 leaves startHour as it was.
        if (values[0] >= 0 && values[0] <= 23) {
            startHour = values[0];
        }
        if (values[1] >= 0x01 && values[1] <= 31) {
            startDay = values[1];
        }
        if (values[2] >= 0x01 && values[2] <= 12) {
            startMonth = values[2];
        }
        // Year accepts two digits, 0..99, or 0xFF.
        if ((values[3] >= 0 && values[3] <= 99) || values[3] == 0xFF) {
            startYear = values[3];
        }
        if (values[4] >= 0 && values[4] <= 23) {
            endHour = values[4];
        }
        if (values[5] >= 0x01 && values[5] <= 31) {
            endDay = values[5];
        }
        if (values[6] >= 0x01 && values[6] <= 12) {
            endMonth = values[6];
        }
        if ((values[7] >= 0 && values[7] <= 99) || values[7] == 0xFF) {
            endYear = values[7];
        }
        // 15 is off and 57 is on, so values outside 15..57 are dropped.
        if (values[8] >= 15 && values[8] <= 57) {
            holidayTemperature = values[8];
        }

        return this;
    }

    /**
     * Half-degree units: 41 → "20.5°C". 57 or above shows on. The decimal separator is always a
     * point, as in the wheel's choices, so string2TempNum reads it back in any locale.
     */
    public String tempNumToSheShiDu(Context context) {
        if (holidayTemperature == 15) return context.getString(R.string.off);
        else if (holidayTemperature >= 57) return context.getString(R.string.on);
        else {
            return String.format(Locale.US, "%1$,.1f°C", holidayTemperature / 2.0);
        }
    }

    /**
     * Reverses tempNumToSheShiDu: the off and on labels give 15 and 57. Any other string has as
     * many trailing characters as the unit resource removed, and the rest is parsed and doubled,
     * e.g. "20.5" plus the unit → 41. The cast truncates toward zero.
     */
    public static int string2TempNum(Context context, String tempStr) {
        if (TextUtils.equals(tempStr, context.getString(R.string.off))) return 15;
        else if (TextUtils.equals(tempStr, context.getString(R.string.on))) return 57;
        else {
            return (int) (Double.valueOf(tempStr.substring(0, tempStr.length() - context.getString(R.string.NAL_temperature_unit).length())) * 2);
        }
    }

    public void dateStringToNum(String string, boolean isStartDate) {
        // Expects "yyyy.MM.dd"; the % 100 keeps only the last two digits of the year, which match
        // the "20" prefix that getStartDateStr and getEndDateStr add back.
        String[] ymd = string.split("\\.");
        int year = Integer.valueOf(ymd[0]) % 100;
        int month = Integer.valueOf(ymd[1]);
        int day = Integer.valueOf(ymd[2]);

        if (isStartDate) {
            startYear = year;
            startMonth = month;
            startDay = day;
        } else {
            endYear = year;
            endMonth = month;
            endDay = day;
        }
    }

    public void timeStringToNum(String string, boolean isStartTime) {
        // Only the hour before the colon is kept; minutes are dropped, since hours are stored
        // whole.
        int hour = Integer.valueOf(string.split(":")[0]);

        if (isStartTime) {
            startHour = hour;
        } else {
            endHour = hour;
        }
    }

    public String getStartDateStr() {
        StringBuilder stringBuilder = new StringBuilder();
        // A year of 0xFF shows the current calendar year instead, so the label still has a year to
        // parse.
        if (startYear == 0xFF) {
            stringBuilder.append(Calendar.getInstance().get(Calendar.YEAR));
        } else {
            // Stored years are two digits, so "20" plus the zero-padded value rebuilds four
            // digits, e.g. 7 is written as 20 followed by 07.
            stringBuilder.append("20").append(String.format("%1$02d", startYear));
        }
        stringBuilder.append(".").append(String.format("%1$02d", startMonth));
        stringBuilder.append(".").append(String.format("%1$02d", startDay));
        return stringBuilder.toString();
    }

    public String getStartTimeStr(Context context) {
        if (startHour == 128) return context.getString(R.string.NAL_invalid_time);
        else return String.format("%1$02d:00", startHour);
    }

    public String getEndDateStr() {
        StringBuilder stringBuilder = new StringBuilder();
        if (endYear == 0xFF) {
            stringBuilder.append(Calendar.getInstance().get(Calendar.YEAR));
        } else {
            stringBuilder.append("20").append(String.format("%1$02d", endYear));
        }
        stringBuilder.append(".").append(String.format("%1$02d", endMonth));
        stringBuilder.append(".").append(String.format("%1$02d", endDay));

        return stringBuilder.toString();
    }

    public String getEndTimeStr(Context context) {
        if (endHour == 128) return context.getString(R.string.NAL_invalid_time);
        else return String.format("%1$02d:00", endHour);
    }

    @Override
    public HolidayTemperature clone() {
        HolidayTemperature cloneValue = new HolidayTemperature();

        cloneValue.startHour = startHour;
        cloneValue.startDay = startDay;
        cloneValue.startMonth = startMonth;
        cloneValue.startYear = startYear;
        cloneValue.endHour = endHour;
        cloneValue.endDay = endDay;
        cloneValue.endMonth = endMonth;
        cloneValue.endYear = endYear;
        cloneValue.holidayTemperature = holidayTemperature;

        return cloneValue;
    }

    /**
     * The strings compare lexically, which matches time order only because both are fixed-width,
     * zero-padded "yyyy.MM.dd HH:mm". When the start is later, the end becomes the start plus one
     * hour. Calendar carries that step across day, month and year ends, and the result is written
     * back through dateStringToNum and timeStringToNum.
     */
    public void ifStartTimeLaterSetEndTime10mLater(Context context) {
        // An unset start hour counts as 00:00, so the string parses.
        String startDateTimeStr = getStartDateStr() + " " + (startHour == 128 ? "00:00" : getStartTimeStr(context));
        // An unset end hour becomes 0 before the comparison, so getEndTimeStr yields "00:00" and
        // not the invalid label; this change stays even when the end is not moved.
        if (endHour == 128) {
            endHour = 0;
        }
        String endDateTimeStr = getEndDateStr() + " " + getEndTimeStr(context);
        if (startDateTimeStr.compareTo(endDateTimeStr) > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            try {
                Date startDatetime = sdf.parse(startDateTimeStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDatetime);
                calendar.add(Calendar.HOUR, 1);
                String[] dates = sdf.format(calendar.getTime()).split(" ");
                dateStringToNum(dates[0], false);
                timeStringToNum(dates[1], false);
            } catch (ParseException e) {
                // On a parse failure the end date and time are left as they are at this point.
                e.printStackTrace();
            }
        }
    }
}
