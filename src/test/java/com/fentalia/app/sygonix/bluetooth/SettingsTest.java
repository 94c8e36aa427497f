/*
 * Checks the Comet's SettingActivity and the screens it opens, reached through the room screen's
 * settings icon with a Comet and a Progtime stored in "Office". It covers the week program, the
 * child lock and period toggles, temperatures chosen on wheels, window-open detection, and the
 * holiday with its date rules. Each test first seeds device values, then calls settings(), which
 * brings both devices in range and opens the screens. It then waits for the values the UI writes
 * to the device. bytes and slide are also used by ProgtimeTest.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.HolidayTimeAdapter;
import com.fentalia.app.sygonix.base.BaseActivity;
import com.fentalia.app.sygonix.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.Thermostat;

import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A Comet's week program, temperatures, window-open detection and holiday. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {

    private Thermostat comet, progtime;
    private RoomDevicesActivity room;

    @Rule
    public final TestRule phone = Phone.on();

    @Before
    public void devices() {
        comet = Thermostat.comet("E7:00:00:00:00:01");
        progtime = Thermostat.progtime("E7:00:00:00:00:02");
        store("Office", comet.address(), "Comet Blue", 0);
        store("Office", progtime.address(), "Progtime Blue", 0);
    }

    /** From the app's start: the room opened, its two devices set up, the settings icon tapped. */
    private SettingActivity settings() {
        comet.inRange(true);
        progtime.inRange(true);
        MainActivity main = start();
        tapRow(list(main, R.id.room_lv), 0);
        room = open(main, RoomDevicesActivity.class);
        // The Comet's read ee2b and the Progtime's write ef61 show both setups are done. The
        // settings icon is also waited for before it is tapped.
        until("both devices set up", () -> comet.log().contains("read ee2b") && progtime.log().contains("write ef61"));
        View icon = room.findViewById(R.id.settings_iv);
        until("the settings icon", () -> icon.getVisibility() == View.VISIBLE);
        tap(icon);
        return open(room, SettingActivity.class);
    }

    @Test
    public void weekProgramReadChangedOnTheDeviceAndFinished() {
        // With ee2a seeded this way, the screen is expected to show the child lock checked and
        // both period toggles off.
        comet.value("ee2a", bytes(0x80, 0, 0));
        // Keys ee10 to ee14 hold Monday to Friday, and ee15 and ee16 the weekend. Values count
        // 10-minute steps, so 42 steps × 10 minutes = 420 minutes, which is 07:00.
        for (int day = 0; day < 5; day++) comet.value("ee1" + day, day(42, 48, 102, 132)); // 07:00-08:00, 17:00-22:00
        comet.value("ee15", day(48, 138)).value("ee16", day(48, 138)); // 08:00-23:00
        SettingActivity settings = settings();
        ListView week = list(settings, R.id.week_lv);
        ToggleButton lock = settings.findViewById(R.id.toggle_child_lock);
        ToggleButton periods = settings.findViewById(R.id.toggle_heating), individual = settings.findViewById(R.id.toggle_individual);
        until("the program read", () -> lock.isChecked() && "07:00".equals(text(row(week, 0), R.id.start_time1_tv)));
        assertFalse(periods.isChecked() || individual.isChecked());

        tap(lock);
        until("the child lock off", () -> comet.value("ee2a")[0] == 0);

        // Monday to Friday share one row: its end moved to 09:00 reaches all five days.
        slide(row(week, 0).findViewById(R.id.seek_bar_end1), 55);
        // Progress 55 is stored as 54, one less, which is 540 minutes or 09:00; both Monday (ee10)
        // and Friday (ee14) take it.
        until("the working days' end", () -> comet.value("ee10")[1] == 54 && comet.value("ee14")[1] == 54);

        // Holding + moves the weekend's start, Saturday and Sunday alike.
        View weekend = row(week, 1);
        // Where the start stops past 08:20 is not fixed, so the expected byte is read from the
        // bar, again as progress minus one.
        hold(weekend.findViewById(R.id.btn_add_start1), () -> "08:20".compareTo(text(weekend, R.id.start_time1_tv)) <= 0);
        byte start = (byte) (((SeekBar) weekend.findViewById(R.id.seekbar_start1)).getProgress() - 1);
        until("the weekend's start", () -> comet.value("ee15")[0] == start && comet.value("ee16")[0] == start);

        tap(periods);
        // Turning the periods on replaces the unused 0xFF with 0 at Monday's index 4 and at
        // Sunday's index 7.
        until("4 periods on every day", () -> comet.value("ee10")[4] == 0 && comet.value("ee16")[7] == 0);
        assertEquals(View.VISIBLE, row(week, 0).findViewById(R.id.day_time_ll).getVisibility());

        // Days of their own: Wednesday changed alone, then individual days off copies Monday and Saturday.
        tap(individual);
        // Waits for laid-out children as well as seven rows, so a row's view exists before it is
        // slid.
        until("seven rows", () -> week.getChildCount() > 0 && week.getCount() == 7);
        // Scrolls Wednesday, row 2, into view before its seek bar is slid.
        week.setSelection(2);
        slide(row(week, 2).findViewById(R.id.seek_bar_end1), 61); // Wednesday's end at 10:00
        // Progress 61 stores 60, which is 10:00, while Tuesday (ee11) keeps 54, which is 09:00.
        until("Wednesday's end", () -> comet.value("ee12")[1] == 60);
        assertEquals(54, comet.value("ee11")[1]);
        // Sunday's writes are counted before the switch, so the wait below can see a new one.
        int sundays = Collections.frequency(comet.log(), "write ee16");
        tap(individual);
        // Turning individual days off rewrites Wednesday from Monday and writes Sunday again,
        // which leaves two rows.
        until("Monday and Saturday copied", () -> Arrays.equals(comet.value("ee12"), comet.value("ee10"))
                && Collections.frequency(comet.log(), "write ee16") > sundays);
        assertEquals(2, week.getCount());

        // rightTV closes the settings screen and the room screen under it.
        tap(settings.rightTV);
        assertTrue(settings.isFinishing());
        assertTrue("the room screen closes too", room.isFinishing());
    }

    @Test
    public void temperaturesChosenOnTheWheelReachTheDevice() {
        SettingActivity settings = settings();
        tap(settings.findViewById(R.id.heating_temperature));
        SettingTemperature screen = open(settings, SettingTemperature.class);
        // Waits until the values read from the device are shown before any wheel is turned.
        until("the temperatures read", () -> "21.0°C".equals(text(screen, R.id.heat_temperature_tv)));
        assertEquals("16.0°C", text(screen, R.id.lower_temperature_tv));
        assertEquals("0.0°C", text(screen, R.id.offset_temperature_tv));

        choose(screen, R.id.temperature_lower_rl, 20); // 17.5 °C
        choose(screen, R.id.temperature_heat_rl, 29); // 22.0 °C
        choose(screen, R.id.temperature_offset_rl, 7); // -1.5 °C
        assertEquals("17.5°C", text(screen, R.id.lower_temperature_tv));
        assertEquals("22.0°C", text(screen, R.id.heat_temperature_tv));
        assertEquals("-1.5°C", text(screen, R.id.offset_temperature_tv));
        // Each chosen value is stored as twice the degrees: 17.5 becomes 35, 22.0 becomes 44 and
        // -1.5 becomes -3.
        until("the device holds them", () -> Arrays.equals(bytes(42, 40, 35, 44, -3, 8, 10), comet.value("ee2b")));
    }

    @Test
    public void windowOpenDetectionSetsSensitivityAndMinutes() {
        SettingActivity settings = settings();
        tap(settings.findViewById(R.id.open_protect));
        ProtectWindowActivity screen = open(settings, ProtectWindowActivity.class);
        until("the detection read", () -> "Middle".equals(text(screen, R.id.threshold_temperature_tv)));
        assertEquals("10", text(screen, R.id.time_temperature_tv));

        choose(screen, R.id.threshold_temperature_rl, 2);
        choose(screen, R.id.time_temperature_rl, 2);
        assertEquals("High", text(screen, R.id.threshold_temperature_tv));
        assertEquals("30", text(screen, R.id.time_temperature_tv));
        until("the device holds them", () -> comet.value("ee2b")[5] == 4 && comet.value("ee2b")[6] == 30);
    }

    @Test
    public void holidaySetOnTheDeviceAndAnEndBeforeItsStartRefused() {
        // Using next year keeps every chosen date in the future; yy holds its last two digits, the
        // form the ee20 bytes use.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1, yy = year % 100;
        comet.value("ee20", bytes(10, 1, 5, yy, 8, 3, 5, yy, 36)); // 10:00 May 1st to 08:00 May 3rd, 18 °C
        SettingActivity settings = settings();
        tap(settings.findViewById(R.id.settings_holiday));
        HolidayActivity screen = open(settings, HolidayActivity.class);
        ListView rows = list(screen, R.id.prog_lv);
        until("the holiday read", () -> "18.0°C".equals(text(row(rows, 0), R.id.temperature)));
        View holiday = row(rows, 0);
        assertEquals(year + ".05.01 10:00", text(holiday, R.id.prog_starting_date_tv) + " " + text(holiday, R.id.prog_start_hour_tv));
        assertEquals(year + ".05.03 08:00", end(holiday));

        // April 20 is before the May 1 start, so this end is refused with a toast and stays at May
        // 3.
        date(screen, holiday, R.id.end_time1_rl, year, 4, 20);
        assertEquals(screen.getString(R.string.end_time_should_not_early_than_start_time), toast());
        assertEquals(year + ".05.03 08:00", end(holiday));
        // The start day is taken as the end's date, though the end's hour is still before the start's.
        date(screen, holiday, R.id.end_time1_rl, year, 5, 1);
        turn(screen, R.id.wheelView1, 12);
        assertEquals(year + ".05.01 12:00", end(holiday));

        // A start after the end takes the end along, to an hour after it.
        date(screen, holiday, R.id.starting_time1_rl, year, 6, 10);
        turn(screen, R.id.wheelView1, 8); // the hour
        assertEquals(year + ".06.10 09:00", end(holiday));
        // A later start whose hour is cancelled leaves the holiday as it was.
        date(screen, holiday, R.id.starting_time1_rl, year, 7, 1);
        tap(screen.dialog.findViewById(R.id.air_btn_cancel));
        assertEquals(year + ".06.10", text(holiday, R.id.prog_starting_date_tv));

        // Clears the earlier toasts so the check below can only match a new refusal.
        ShadowToast.reset();
        date(screen, holiday, R.id.end_time1_rl, year, 6, 10);
        // Hour 7 on June 10 falls before the 08:00 start on the same day, so the end stays at
        // 09:00.
        turn(screen, R.id.wheelView1, 7);
        assertEquals(screen.getString(R.string.end_time_should_not_early_than_start_time), toast());
        assertEquals(year + ".06.10 09:00", end(holiday));

        date(screen, holiday, R.id.end_time1_rl, year, 6, 14);
        turn(screen, R.id.wheelView1, 18);
        choose(screen, R.id.temperature1_rl, 25); // 20.0 °C
        assertEquals(year + ".06.14 18:00", end(holiday));
        assertEquals("20.0°C", text(holiday, R.id.temperature));
        // The bytes follow the seeded layout: start 08:00 on June 10, end 18:00 on June 14, and
        // 20.0 °C stored as 40.
        until("the device holds it", () -> Arrays.equals(bytes(8, 10, 6, yy, 18, 14, 6, yy, 40), comet.value("ee20")));
    }

    // ------------------------------------------------------------------------------------------

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // Each int is cut to its low byte, so 0xFF and -1 give the same byte.
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** A Comet day: start/end pairs in 10-minute steps, the rest unused. */
    private static byte[] day(int... points) {
        // Eight bytes hold four start/end pairs, all 0xFF for unused; the given points fill from
        // the front.
        byte[] b = bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
        for (int i = 0; i < points.length; i++) b[i] = (byte) points[i];
        return b;
    }

    /** A finger put on the bar's thumb and slid along to the given progress. */
    static void slide(SeekBar bar, int progress) {
        // The track runs between the two paddings, and progress p lies at paddingLeft + width × p
        // / max. The drag therefore starts on the thumb's current spot and ends on the target, and
        // the assert fails if the bar lands on another value.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
        drag(bar, bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax(), y,
                bar.getPaddingLeft() + width * progress / bar.getMax(), y);
        assertEquals(progress, bar.getProgress());
    }

    /** Holds a -/+ key down until enough holds. */
    static void hold(View key, BooleanSupplier enough) {
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t, so they form one gesture; the key keeps acting while it
        // stays down, and until polls for enough.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        until("held long enough", enough);
        key.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets 50 ms pass after the release before the caller's next check.
        pass(50);
    }

    /** Taps the row that opens the one-wheel dialog, turns the wheel to the item and confirms. */
    static void choose(BaseActivity screen, int row, int item) {
        tap(screen.findViewById(row));
        turn(screen, R.id.wheelView, item);
    }

    /** Turns a wheel of the dialog that shows to the item and confirms. */
    static void turn(BaseActivity screen, int wheel, int item) {
        Dialog d = screen.dialog;
        assertTrue(d.isShowing());
        ((WheelView) d.findViewById(wheel)).setCurrentItem(item);
        tap(d.findViewById(R.id.air_btn_commit));
        assertFalse(d.isShowing());
    }

    /** Taps the holiday's start or end and picks the date on the popup. */
    private static void date(HolidayActivity screen, View holiday, int which, int year, int month, int day) {
        tap(holiday.findViewById(which));
        // The date popup belongs to the list's adapter, not to the activity's dialog. Its wheels
        // count from zero, with year 2000 as item 0.
        View popup = ((HolidayTimeAdapter) list(screen, R.id.prog_lv).getAdapter()).popupWindowUtil.getContentView();
        ((WheelView) popup.findViewById(R.id.wheelView01)).setCurrentItem(year - 2000);
        ((WheelView) popup.findViewById(R.id.wheelView02)).setCurrentItem(month - 1);
        ((WheelView) popup.findViewById(R.id.wheelView03)).setCurrentItem(day - 1);
        tap(popup.findViewById(R.id.room1_confirm));
    }

    private static String end(View holiday) {
        // Joins the end's date and hour into one string so the end can be compared in a single
        // check.
        return text(holiday, R.id.prog_end_date_tv) + " " + text(holiday, R.id.prog_end_hour_tv);
    }
}
