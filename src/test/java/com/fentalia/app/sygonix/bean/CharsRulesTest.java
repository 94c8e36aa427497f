/*
 * Checks, under Robolectric with the application context, how the switch-point, day-program,
 * temperature and holiday beans turn characteristic bytes into values and strings and back, and
 * how a room takes a stored record and a characteristic value. Each test builds beans from raw
 * arrays made by bytes(), reads fields or formatted strings, changes them through the beans' own
 * methods, and compares getBytes() with the expected bytes. One test changes the default locale
 * and restores it in a finally block.
 */
package com.fentalia.app.sygonix.bean;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.chars.CometSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;
import com.fentalia.app.sygonix.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.Temperature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the week program, temperature and holiday screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CharsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchPointsEncodeTimesAndUnusedPoints() {
        // Comet: a byte a time in 10-minute steps, 0xFF unused.
        CometSwitchPoint comet = new CometSwitchPoint().toObject(bytes(42, 144, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
        // 42 steps of 10 minutes are 420 minutes, so 07:00; 144 steps are 1440 minutes, shown as
        // 24:00 rather than wrapping to 00:00; 0xFF in endTime2 shows --:--.
        assertEquals("07:00", CometSwitchPoint.numToTime(context, comet.startTime1));
        assertEquals("24:00", CometSwitchPoint.numToTime(context, comet.endTime1));
        assertEquals("--:--", CometSwitchPoint.numToTime(context, comet.endTime2));
        // Bytes 4 to 7, points 3 and 4, are all 0xFF, so the day does not count as having four
        // periods.
        assertFalse(comet.weatherIs4PeriodsPerDay());
        comet.on4PeriodsPerDayChange(true);
        // Switching to four periods writes 0 into bytes 4 to 7 only; byte 3, endTime2, keeps its
        // 0xFF.
        assertArrayEquals(bytes(42, 144, 0, 0xFF, 0, 0, 0, 0), comet.getBytes());
        comet.on4PeriodsPerDayChange(false);
        // Switching back restores 0xFF in those four bytes, so the round trip gives the original
        // eight bytes.
        assertArrayEquals(bytes(42, 144, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF), comet.getBytes());

        // Progtime: minute then hour a point, minute 0x80 unused.
        byte[] day = bytes(30, 7, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 9, 0x80, 0, 0x80, 0, 0x80, 0);
        ProgtimeProgmaticSwitchPoint progtime = new ProgtimeProgmaticSwitchPoint().toObject(day);
        // Byte 0 is minute 30 and byte 1 hour 7, giving 07:30; the second point's minute byte is
        // 0x80, so it shows --:--.
        assertEquals("07:30", ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, progtime.h1, progtime.m1));
        assertEquals("--:--", ProgtimeProgmaticSwitchPoint.hourMinuteToStr(context, progtime.h2, progtime.m2));
        assertFalse(progtime.weatherIs4PeriodsPerDay());
        progtime.on4PeriodsPerDayChange(true); // only points 5 to 8, their hours kept
        assertArrayEquals(bytes(30, 7, 0x80, 0, 0x80, 0, 0x80, 0, 0, 9, 0, 0, 0, 0, 0, 0), progtime.getBytes());
        progtime.on4PeriodsPerDayChange(false);
        // Turning four periods off puts 0x80 back into the minutes of points 5 to 8, so the day
        // equals its first bytes again, hour 9 included.
        assertArrayEquals(day, progtime.getBytes());
    }

    @Test
    public void twoRowsCopyMondayToTheWorkingDaysAndSaturdayToSunday() {
        // In two-row mode mondayOrWorkingDay stands for Monday to Friday and saturdayOrWeekend for
        // both weekend days, as the assertions below show.
        CometChars comet = new CometChars();
        comet.mondayOrWorkingDay.startTime1 = 42;
        comet.saturdayOrWeekend.endTime1 = 138;
        comet.thursday.endTime2 = 100;
        // Switching individual mode on leaves each day's own values, so Thursday keeps its 100.
        comet.onIndividualHeatChanged(true);
        assertEquals(100, comet.thursday.endTime2);
        assertTrue(comet.isIndividualMode());
        comet.onIndividualHeatChanged(false);
        assertFalse(comet.isIndividualMode());
        // Switching it off overwrites Thursday with the working-day row, whose endTime2 was never
        // set and reads 255.
        assertEquals(255, comet.thursday.endTime2);
        comet.tuesday.startTime1 = 43; // copies, not one shared day
        assertEquals(42, comet.wednesday.startTime1);
        // isIndividualMode is worked out from the days themselves: once Tuesday differs from the
        // working-day row, the mode reads as individual again.
        assertTrue(comet.isIndividualMode());

        ProgtimeChars progtime = new ProgtimeChars();
        progtime.mondayOrWorkingDay.h1 = 7;
        progtime.saturdayOrWeekend.h2 = 23;
        progtime.onIndividualHeatChanged(false);
        assertFalse(progtime.isIndividualMode());
        progtime.sunday.h2 = 22;
        // Sunday got a copy of saturdayOrWeekend with h2 23; setting 22 makes the weekend days
        // differ, which again counts as individual.
        assertTrue(progtime.isIndividualMode());
    }

    @Test
    public void temperaturesAreHalfDegreesWithASignedOffset() {
        // getBytes must give these seven bytes back unchanged; byte 4, -3, is the signed offset
        // and reads as -3, not 253.
        byte[] raw = bytes(41, 40, 32, 57, -3, 12, 30);
        Temperature temperature = new Temperature().toObject(raw);
        assertEquals(-3, temperature.offsetsTemp);
        assertArrayEquals(raw, temperature.getBytes());
        // Values are half degrees: 41 / 2 = 20.5 and 45 gives 22.5; 15 is shown as Off, 57 as On,
        // and 58 is past the range, so Invalid.
        assertEquals("20.5°C", Temperature.TempNumToString(context, 41));
        assertEquals("Off", Temperature.TempNumToString(context, 15));
        assertEquals("On", Temperature.TempNumToString(context, 57));
        assertEquals("Invalid", Temperature.TempNumToString(context, 58));
        assertEquals(45, Temperature.String2TempNum(context, "22.5°C"));
        assertEquals(15, Temperature.String2TempNum(context, "Off"));
        // The default locale is saved so the finally block can restore it for the tests that
        // follow.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma: what is shown is read back
        try {
            // Under the German locale 41 is shown with a decimal comma, and String2TempNum must
            // read that text back as 41; the holiday pair must do the same.
            assertEquals(41, Temperature.String2TempNum(context, Temperature.TempNumToString(context, 41)));
            HolidayTemperature holiday = new HolidayTemperature();
            holiday.holidayTemperature = 41;
            assertEquals(41, HolidayTemperature.string2TempNum(context, holiday.tempNumToSheShiDu(context)));
        } finally {
            Locale.setDefault(locale);
        }

        // Window-open sensitivity: low 12, middle 8, high 4; read back by range.
        String[] levels = {"Low", "Middle", "High"};
        for (int i = 0; i < 3; i++) {
            // Level i maps to 12 - 4 * i, so Low is 12, Middle 8 and High 4, and each number maps
            // back to its name.
            assertEquals(12 - 4 * i, Temperature.DetectionThresholdStr2Num(context, levels[i]));
            assertEquals(levels[i], Temperature.DetectionThresholdNum2Str(context, 12 - 4 * i));
        }
        // Numbers between the levels are read by range: 9 still reads as Low and 5 as Middle,
        // while 3 and 13 fall outside every range and give null.
        assertEquals("Low", Temperature.DetectionThresholdNum2Str(context, 9));
        assertEquals("Middle", Temperature.DetectionThresholdNum2Str(context, 5));
        assertNull(Temperature.DetectionThresholdNum2Str(context, 3));
        assertNull(Temperature.DetectionThresholdNum2Str(context, 13));
    }

    @Test
    public void holidaysKeepTwoDigitYearsAndAnEarlierEndMovesAfterTheStart() {
        // The current year is needed because an end year byte of 0xFF is shown as this year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Bytes run start hour, day, month and two-digit year, then end hour, day, month and year,
        // and one more byte; 23:00 on 31.12.90 shows as 2090.12.31 23:00.
        HolidayTemperature holiday = new HolidayTemperature().toObject(bytes(23, 31, 12, 90, 128, 1, 1, 0xFF, 37));
        assertEquals("2090.12.31 23:00", holiday.getStartDateStr() + " " + holiday.getStartTimeStr(context));
        // End hour 128 shows --:--, the end date is 1 January, and year byte 0xFF becomes the
        // current year.
        assertEquals(thisYear + ".01.01 --:--", holiday.getEndDateStr() + " " + holiday.getEndTimeStr(context));

        // Bytes out of range leave the values as they were.
        holiday.toObject(bytes(24, 0, 13, 100, 24, 32, 0, 100, 58));
        // None of these bytes replaces a value, so getBytes still gives the bytes read first.
        assertArrayEquals(bytes(23, 31, 12, 90, 128, 1, 1, 0xFF, 37), holiday.getBytes());

        // An end before the start moves to an hour after it, here into the next year.
        holiday.ifStartTimeLaterSetEndTime10mLater(context);
        // The end, 1 January of this year at an unset hour, lies before 2090.12.31 23:00; an hour
        // after the start is 00:00 on 1 January 2091, so the end bytes become 0, 1, 1, 91.
        assertArrayEquals(bytes(23, 31, 12, 90, 0, 1, 1, 91, 37), holiday.getBytes());
        holiday.dateStringToNum("2091.02.03", false);
        holiday.ifStartTimeLaterSetEndTime10mLater(context);
        // With false, dateStringToNum sets the end date; 2091.02.03 00:00 is already after the
        // start, so the second check leaves it as it is.
        assertEquals("2091.02.03 00:00", holiday.getEndDateStr() + " " + holiday.getEndTimeStr(context));
    }

    @Test
    public void theProgmaticRoomTakesSwitchPointsAndConnectedDevicesCountAsFound() {
        // The room is named by the progmatic_room string and filled from one record whose
        // originalName is the progmatic device name.
        RoomBean room = new RoomBean(context, context.getString(R.string.progmatic_room));
        DataBaseBean record = new DataBaseBean();
        record.address = "E0:00:00:00:00:01";
        record.originalName = context.getString(R.string.NAL_progmatic_blue);
        room.updateDeviceListFromDB(context, new ArrayList<>(Arrays.asList(record)));
        BluetoothDevice ble = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(record.address);
        // Reporting the device as connected is enough for hasDeviceFound to be true, with no scan
        // result.
        room.deviceConnectionStatusChanged(ble, null, true);
        assertTrue(room.hasDeviceFound());

        BluetoothGattCharacteristic monday = new BluetoothGattCharacteristic(UUID.fromString("47e9ef52-47e9-11e4-8939-164230d1df67"), 0, 0);
        monday.setValue(bytes(30, 7, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0));
        // The value uses the 16-byte layout of ProgtimeProgmaticSwitchPoint, so hour byte 7
        // arrives in progtimeValues.mondayOrWorkingDay.h1.
        room.newValueForCharacteristic(ble, monday);
        assertEquals(7, room.progtimeValues.mondayOrWorkingDay.h1);
    }

    /**
     * Takes ints so tests can write 0xFF, 0x80 or -3; the cast keeps only the low 8 bits of each.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }
}
