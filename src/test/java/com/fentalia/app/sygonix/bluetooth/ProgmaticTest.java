/*
 * Robolectric tests work the Progmatic room through Phone's helpers: switching it on under More,
 * adding, renaming and deleting profiles, editing the selected ones on the settings, temperature
 * and holiday screens, and sending them to devices found by a scan. Each profile lives as one
 * Java-serialized file, named by the profile, in profileDir. Most tests enter through
 * progmaticRoom, which waits until the app has read one profile per file. read and held turn a
 * file into a string in transfer order. held(ProgmaticMemory, int) builds the same string form
 * from what a device was sent, using FIELDS, so the two sides compare as plain strings.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.ProgmaticHolidayAdapter;
import com.fentalia.app.sygonix.bean.ProfileBean;
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;
import com.fentalia.app.sygonix.widget.WheelView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import standin.ProgmaticMemory;
import standin.Thermostat;

import static android.os.Looper.getMainLooper;
import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Progmatic room, its profiles, their settings and their transfer. */
@RunWith(RobolectricTestRunner.class)
public class ProgmaticTest {

    /**
     * Runs Phone.prepare before each test and Phone.finish after it, so every test has Bluetooth,
     * location and the bound service, and no service thread outlives it.
     */
    @Rule
    public final TestRule phone = Phone.on();

    @Before
    public void storage() {
        // Profiles are kept under getExternalFilesDir, so storage is reported mounted before the
        // app or profileDir touch it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File profileDir() {
        // The app's profile folder, which the tests list, read, seed and corrupt directly.
        return new File(app().getExternalFilesDir(null), "progmaticProfiles");
    }

    private static TreeSet<String> files() {
        // list() gives null while the folder doesn't exist yet, before the first profile is
        // written.
        String[] names = profileDir().list();
        // A TreeSet makes comparisons ignore listing order, so files().equals(set("Week",
        // "Holidays")) holds whichever order the file system lists them in.
        return new TreeSet<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    /** The app started with the Progmatic row switched on, the row tapped, the profiles read. */
    private static ActivityController<ProgmaticDevicesActivity> progmaticRoom() {
        // Set before start so the main screen shows the Progmatic row to tap; without it the row
        // stays hidden, as the first test checks.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isOpen", true).commit();
        MainActivity main = start();
        tap(main.findViewById(R.id.progmatic_room_rl));
        ActivityController<ProgmaticDevicesActivity> room = follow(main, ProgmaticDevicesActivity.class);
        // Counted before the wait so a repeated call, after profiles were added or deleted, waits
        // for exactly the files now on disk.
        final int stored = files().size();
        // The map stays null until the app has read the profiles, hence the null check before
        // size.
        until("the profiles read", () -> MyApplication.instance.mCurrentRoom.progmaticValueMap != null
                && MyApplication.instance.mCurrentRoom.progmaticValueMap.size() == stored);
        return room;
    }

    private static void addProfile(Activity room, String name) {
        // The right action-bar icon opens a name dialog; a refused name ends in a toast instead of
        // a new row.
        tap(room.findViewById(R.id.action_bar_right_iv));
        answer(dialog(), R.id.edit_text, name, R.id.btn_commit);
    }

    /** Opens the row's swipe menu and taps one of its items. */
    private static void menu(ListView list, int position, int item) {
        // Dragging from x=300 to x=20 at y=20 swipes the row left to bring out its menu items; the
        // row is then looked up again, through row's wait, before the item is tapped.
        drag(row(list, position), 300, 20, 20, 20);
        tap(row(list, position).findViewById(item));
    }

    private static int position(ListView list, String name) {
        // Fails with the missing name instead of returning -1, so a wrong position never reaches a
        // tap.
        for (int i = 0; i < list.getCount(); i++)
            if (((ProfileBean) list.getItemAtPosition(i)).simpleName.equals(name)) return i;
        throw new AssertionError(name + " not listed");
    }

    private static TreeSet<String> listed(ListView list) {
        TreeSet<String> names = new TreeSet<>();
        // A set, so the check does not depend on the list's sort order.
        for (int i = 0; i < list.getCount(); i++) names.add(((ProfileBean) list.getItemAtPosition(i)).simpleName);
        return names;
    }

    private static void confirm() {
        // The latest dialog must be an AlertDialog; its positive button is the confirmation.
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void select(ListView list, String... names) {
        for (String name : names) {
            // Only laid-out rows have child views, so the row is scrolled into view before row()
            // waits for it.
            list.setSelection(position(list, name));
            // The checkbox toggles, so naming a profile that is already selected clears it; the
            // later tests rely on this to narrow a selection.
            tap(row(list, position(list, name)).findViewById(R.id.cb));
        }
    }

    /** Leaves a screen by its back icon; the system then ends it. */
    private static void leave(ActivityController<? extends Activity> screen) {
        // Tapping the back icon only asks the screen to finish.
        tap(screen.get().findViewById(R.id.action_bar_left_iv));
        // Lets the app's threads and posted work run before the screen is checked.
        pass(300);
        assertTrue(screen.get().isFinishing());
        // Robolectric does not run the lifecycle after finish(), so the controller drives pause,
        // stop and destroy, and whatever those callbacks do happens here.
        screen.pause().stop().destroy();
    }

    /**
     * setCurrentItem takes a zero-based item index, not the value the wheel shows.
     */
    private static void wheel(View in, int id, int item) {
        ((WheelView) in.findViewById(id)).setCurrentItem(item);
    }

    /** Taps a row that opens the one-wheel dialog, turns the wheel to the item and confirms. */
    private static void pick(Activity screen, int row, int item) {
        // The wheel's item maps to a stored value. In the edit test, heating item 30 is stored as
        // 45 and shown as 22.5°C, lower item 0 as 15, shown as Off, and offset item 7 as -3, shown
        // as -1.5°C.
        tap(screen.findViewById(row));
        Dialog d = dialog();
        wheel(d.getWindow().getDecorView(), R.id.wheelView, item);
        // The dialog's commit button applies the wheel's value; cancelling it instead leaves the
        // field unchanged.
        tap(d.findViewById(R.id.air_btn_commit));
    }

    /** Holds a -/+ button until the time it changes has stepped once. */
    private static void press(View button, TextView time) {
        // The text before the press is the baseline for detecting one step.
        String before = time.getText().toString();
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent first, so the change comes from the app's handling of a held
        // button.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // until advances the main looper, so repeating work posted by the press can run. It
        // returns at the first change, here one 10-minute step, e.g. 00:00 to 00:10.
        until("a step", () -> !time.getText().toString().equals(before));
        // Released right after the first step, so a second step cannot slip in before the
        // assertion.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A holiday's date field: the date popup, then (when it takes the date) the hour dialog. */
    private static void date(ListView holidays, View field, int year, int month, int day) {
        // The date field opens a popup, not a dialog, so its view is reached through the adapter's
        // popupWindowUtil.
        tap(field);
        View popup = ((ProgmaticHolidayAdapter) holidays.getAdapter()).popupWindowUtil.getContentView();
        // The wheels count from 2000 and from 1: 2031, 5, 4 turn to items 31, 4 and 3.
        wheel(popup, R.id.wheelView01, year - 2000);
        wheel(popup, R.id.wheelView02, month - 1);
        wheel(popup, R.id.wheelView03, day - 1);
        // Whether an hour dialog follows depends on the date, so callers call hour() only when one
        // is expected.
        tap(popup.findViewById(R.id.room1_confirm));
    }

    private static void hour(int hour) {
        Dialog d = dialog();
        // The hour wheel's index is the hour itself: 8 shows as 08:00.
        wheel(d.getWindow().getDecorView(), R.id.wheelView1, hour);
        tap(d.findViewById(R.id.air_btn_commit));
    }

    /** The profile as its file holds it, null while it can't be read. */
    private static ProgmaticChars read(String profile) {
        // Any failure, a missing file, a half-written one or bytes that aren't a profile, gives
        // null, so until keeps polling while the app writes.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(profileDir(), profile)))) {
            return (ProgmaticChars) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** What a profile holds, in the order and form a transfer sends it. */
    private static String held(ProgmaticChars c) {
        // A null profile stays null, so held(expected).equals(held(null)) is false instead of
        // throwing.
        if (c == null) return null;
        StringBuilder b = new StringBuilder();
        // Seventeen entries: the seven days, the six holidays, the flag, then saving, heating and
        // offset as single bytes, in the same order as FIELDS.
        for (byte[] field : new byte[][]{c.mondayOrWorkingDay.getBytes(), c.tuesday.getBytes(), c.wednesday.getBytes(),
                c.thursday.getBytes(), c.friday.getBytes(), c.saturdayOrWeekend.getBytes(), c.sunday.getBytes(),
                c.holiday1.getBytes(), c.holiday2.getBytes(), c.holiday3.getBytes(), c.holiday4.getBytes(),
                c.holiday5.getBytes(), c.holiday6.getBytes(), c.mFlag.getBytes(), new byte[]{c.savingTemperature},
                new byte[]{c.heatingTmperature}, new byte[]{c.offset}})
            b.append(Arrays.toString(field));
        return b.toString();
    }

    /** What a transfer sends of a profile after its index and the time, in order. */
    private static final List<String> FIELDS = Arrays.asList("ef02", "ef03", "ef04", "ef05", "ef06", "ef07", "ef08",
            "ef10", "ef11", "ef12", "ef13", "ef14", "ef15", "ef20", "ef30", "ef31", "ef32");

    /** What the device keeps of the profile with that index, in the form of held(ProgmaticChars). */
    private static String held(ProgmaticMemory memory, int index) {
        StringBuilder b = new StringBuilder();
        // Entry n of FIELDS pairs with entry n of held(ProgmaticChars), so the strings match only
        // when every field arrived at that index unchanged.
        for (String id : FIELDS) b.append(Arrays.toString(memory.value(index, id)));
        return b.toString();
    }

    private static void store(String profile, ProgmaticChars values) throws Exception {
        // The folder may not exist before the app has started, so it is created before seeding.
        profileDir().mkdirs();
        // Written with the same serialization read() uses, so seeded profiles look to the app like
        // ones it saved.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(profileDir(), profile)))) {
            out.writeObject(values);
        }
    }

    @Test
    public void moreSwitchShowsTheProgmaticRowThatOpensTheRoom() {
        // Launched by hand rather than through start(), because this test needs main's controller
        // to stop and restart it around the More screen.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> main = follow(welcome, MainActivity.class);
        View row = main.get().findViewById(R.id.progmatic_room_rl);
        // With the isOpen flag unset, the Progmatic row starts hidden.
        assertFalse(row.isShown());

        // The first pass switches the row on, the second switches it off again.
        for (boolean on : new boolean[]{true, false}) {
            tap(main.get().findViewById(R.id.action_bar_left_iv));
            // Main is stopped as it would be under the More screen, then restarted once More ends,
            // so visibility is checked after main returns to the front.
            main.pause().stop();
            ActivityController<MoreActivity> more = follow(main.get(), MoreActivity.class);
            tap(more.get().findViewById(R.id.progmatic_switch));
            tap(more.get().findViewById(R.id.action_bar_left_iv));
            assertTrue(more.get().isFinishing());
            more.pause().stop().destroy();
            main.restart().resume();
            assertEquals(on, row.isShown());
            if (on) {
                tap(row);
                // open consumes this start intent, so the next pass's follow finds the More
                // screen's intent.
                ProgmaticDevicesActivity room = open(main.get(), ProgmaticDevicesActivity.class);
                assertEquals(room.getString(R.string.progmatic_room), text(room, R.id.action_bar_title_tv));
            }
        }
    }

    @Test
    public void addsRenamesAndDeletesProfilesKeptAsFiles() {
        ProgmaticDevicesActivity room = progmaticRoom().get();
        ListView list = list(room, R.id.progmatic_lv);
        addProfile(room, "Week");
        addProfile(room, "Holidays");
        // Files are written off the main thread, so their appearance is polled.
        until("two profile files", () -> files().equals(set("Week", "Holidays")));
        addProfile(room, "Week");
        // A duplicate name is refused with a toast and the list keeps two rows.
        assertEquals(room.getString(R.string.room_already_exist, "Week"), toast());
        assertEquals(2, list.getCount());

        // The position is looked up each time because renames and deletions can reorder the list.
        menu(list, position(list, "Holidays"), R.id.modification_rl);
        answer(dialog(), R.id.hint_text, "Week", R.id.btn_commit);
        // A rename to an existing name is refused the same way as a duplicate add.
        assertEquals(room.getString(R.string.room_already_exist, "Week"), toast());
        menu(list, position(list, "Holidays"), R.id.modification_rl);
        answer(dialog(), R.id.hint_text, "Nights", R.id.btn_commit);
        until("the file renamed", () -> files().equals(set("Week", "Nights")));

        menu(list, position(list, "Week"), R.id.delete_ll);
        // Deletion happens only after the confirmation dialog.
        confirm();
        until("the file deleted", () -> files().equals(set("Nights")));
        assertEquals(set("Nights"), listed(list));

        // The app starts again: the profile is read back from its file.
        ListView again = list(progmaticRoom().get(), R.id.progmatic_lv);
        assertEquals(set("Nights"), listed(again));
    }

    @Test
    public void editsEverySelectedProfileAndKeepsTheValuesInItsFile() {
        ActivityController<ProgmaticDevicesActivity> room = progmaticRoom();
        ListView list = list(room.get(), R.id.progmatic_lv);
        for (String name : new String[]{"Home", "Office", "Spare"}) addProfile(room.get(), name);
        // Waits until the last file can be read, not just listed, so no write is still in
        // progress.
        until("three files", () -> files().size() == 3 && read("Spare") != null);
        // Only Home and Office are selected; Spare must stay at its defaults.
        select(list, "Home", "Office");
        tap(room.get().findViewById(R.id.progmatic_settings_iv));
        ActivityController<ProgmaticSettingsActivity> settings = follow(room.get(), ProgmaticSettingsActivity.class);
        Activity screen = settings.get();
        ListView days = list(screen, R.id.progmatic_point_lv);
        // Two day rows until individual days are switched on, then seven.
        assertEquals(2, days.getCount());
        tap(screen.findViewById(R.id.progmatic_toggle_child_lock));
        // Switching heating off hides the rows' time section, which the expected profile mirrors
        // with on4HeatingPeriodsPerDayChanged(false).
        tap(screen.findViewById(R.id.progmatic_toggle_heating));
        assertEquals(View.GONE, row(days, 0).findViewById(R.id.day_time_ll).getVisibility());
        tap(screen.findViewById(R.id.progmatic_toggle_individual));
        assertEquals(7, days.getCount());
        // One step moves Monday's first end to 00:10, stored as m2 = 10.
        press(row(days, 0).findViewById(R.id.btn_add_end1), (TextView) row(days, 0).findViewById(R.id.end_time1_tv));
        assertEquals("00:10", text(row(days, 0), R.id.end_time1_tv));

        tap(screen.findViewById(R.id.progmatic_heating_temperature_tv));
        ActivityController<ProgmaticTemperatureActivity> temperatures = follow(screen, ProgmaticTemperatureActivity.class);
        pick(temperatures.get(), R.id.temperature_heat_rl, 30);
        pick(temperatures.get(), R.id.temperature_lower_rl, 0);
        pick(temperatures.get(), R.id.temperature_offset_rl, 7);
        leave(temperatures);

        tap(screen.findViewById(R.id.progmatic_holiday_tv));
        ActivityController<ProgmaticHolidayActivity> holidays = follow(screen, ProgmaticHolidayActivity.class);
        ListView six = list(holidays.get(), R.id.progmatic_holiday_lv);
        assertEquals(6, six.getCount());
        date(six, row(six, 0).findViewById(R.id.progmatic_starting_time1_rl), 2031, 5, 4);
        // A valid start date is followed by the hour dialog: the start becomes 2031.05.04 08:00.
        hour(8);
        date(six, row(six, 0).findViewById(R.id.progmatic_end_time1_rl), 2031, 5, 3);
        // An end date before the start is refused with a toast and no hour dialog.
        assertEquals(screen.getString(R.string.end_time_should_not_early_than_start_time), toast());
        date(six, row(six, 0).findViewById(R.id.progmatic_end_time1_rl), 2031, 5, 10);
        hour(6);
        // The start day is taken as the end's date, though the end's hour is still before the start's.
        date(six, row(six, 0).findViewById(R.id.progmatic_end_time1_rl), 2031, 5, 4);
        hour(18);
        // The end shows the date it was given, with the 18:00 chosen in its hour dialog.
        assertEquals("2031.05.04 18:00", text(row(six, 0), R.id.progmatic_year_end_time1_tv) + " " + text(row(six, 0), R.id.progmatic_end_time1_tv));
        // A start date after the end whose hour dialog is cancelled leaves the holiday as it was.
        date(six, row(six, 0).findViewById(R.id.progmatic_starting_time1_rl), 2031, 5, 12);
        tap(dialog().findViewById(R.id.air_btn_cancel));
        assertEquals("2031.05.04", text(row(six, 0), R.id.progmatic_year_starting_time1_tv));
        // The stored start day, not just the shown text, stays 4.
        assertEquals(4, ((ProgmaticHolidayAdapter) six.getAdapter()).getItem(0).startDay);
        date(six, row(six, 0).findViewById(R.id.progmatic_end_time1_rl), 2031, 5, 10);
        hour(18);
        // Item 9 stores 24, shown later as 12.0°C.
        pick(holidays.get(), R.id.progmatic_temperature1_rl, 9);
        leave(holidays);
        // Leaving both screens is what should get the values into the selected profiles' files,
        // checked below.
        leave(settings);

        ProgmaticChars expected = new ProgmaticChars();
        expected.mFlag.childProof = true;
        expected.on4HeatingPeriodsPerDayChanged(false);
        expected.mondayOrWorkingDay.m2 = 10;
        expected.heatingTmperature = 45;
        expected.savingTemperature = 15;
        expected.offset = -3;
        HolidayTemperature holiday = expected.holiday1;
        holiday.startHour = 8;
        holiday.startDay = 4;
        holiday.startMonth = holiday.endMonth = 5;
        // Years are kept as two digits: 2031 becomes 31.
        holiday.startYear = holiday.endYear = 31;
        holiday.endHour = 18;
        holiday.endDay = 10;
        holiday.holidayTemperature = 24;
        // Polled because both files are written in the background; read returns null until each is
        // complete.
        until("both files written", () -> held(expected).equals(held(read("Home"))) && held(expected).equals(held(read("Office"))));
        // Spare was not selected, so its file still holds the defaults.
        assertEquals(held(new ProgmaticChars()), held(read("Spare")));

        // Home edited alone afterwards leaves Office's days as they were.
        select(list, "Office");
        // The checkbox toggle clears Office, leaving only Home for the second step, which takes
        // its m2 from 10 to 20.
        tap(room.get().findViewById(R.id.progmatic_settings_iv));
        settings = follow(room.get(), ProgmaticSettingsActivity.class);
        View monday = row(list(settings.get(), R.id.progmatic_point_lv), 0);
        press(monday.findViewById(R.id.btn_add_end1), (TextView) monday.findViewById(R.id.end_time1_tv));
        leave(settings);
        until("Home written", () -> read("Home") != null && read("Home").mondayOrWorkingDay.m2 == 20);
        // The app's in-memory copy of Office keeps its earlier Monday value.
        assertEquals(10, MyApplication.instance.mCurrentRoom.progmaticValueMap.get("Office").mondayOrWorkingDay.m2);

        // The app starts again; the profile's screens show what its file holds.
        room = progmaticRoom();
        select(list(room.get(), R.id.progmatic_lv), "Office");
        tap(room.get().findViewById(R.id.progmatic_settings_iv));
        screen = follow(room.get(), ProgmaticSettingsActivity.class).get();
        // After a fresh start, the screens must rebuild every edit from the file alone.
        assertTrue(((ToggleButton) screen.findViewById(R.id.progmatic_toggle_child_lock)).isChecked());
        assertFalse(((ToggleButton) screen.findViewById(R.id.progmatic_toggle_heating)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.progmatic_toggle_individual)).isChecked());
        assertEquals("00:10", text(row(list(screen, R.id.progmatic_point_lv), 0), R.id.end_time1_tv));
        tap(screen.findViewById(R.id.progmatic_heating_temperature_tv));
        Activity shown = open(screen, ProgmaticTemperatureActivity.class);
        // 45, 15 and -3 as stored show as 22.5°C, Off and -1.5°C.
        assertEquals(Arrays.asList("22.5°C", "Off", "-1.5°C"), Arrays.asList(text(shown, R.id.progmatic_heat_temperature_tv),
                text(shown, R.id.progmatic_lower_temperature_tv), text(shown, R.id.progmatic_offset_temperature_tv)));
        tap(screen.findViewById(R.id.progmatic_holiday_tv));
        View first = row(list(open(screen, ProgmaticHolidayActivity.class), R.id.progmatic_holiday_lv), 0);
        assertEquals(Arrays.asList("2031.05.04", "08:00", "2031.05.10", "18:00", "12.0°C"),
                Arrays.asList(text(first, R.id.progmatic_year_starting_time1_tv), text(first, R.id.progmatic_starting_time1_tv),
                        text(first, R.id.progmatic_year_end_time1_tv), text(first, R.id.progmatic_end_time1_tv),
                        text(first, R.id.progmatic_temperature1)));
    }

    @Test
    public void aProfileThatCantBeReadGetsDefaultValuesWrittenBack() throws Exception {
        profileDir().mkdirs();
        // Three bytes cannot be deserialized as a profile.
        try (FileOutputStream out = new FileOutputStream(new File(profileDir(), "Broken"))) {
            out.write(new byte[]{1, 2, 3});
        }
        progmaticRoom();
        // The app replaces the unreadable file with a default profile; read returns null until it
        // has done so.
        until("the default values written", () -> held(new ProgmaticChars()).equals(held(read("Broken"))));
    }

    @Test
    public void findsProgmaticsAndSendsThemTheSelectedProfilesInOrder() throws Exception {
        // Two Progmatics and one Comet are in range; only the Progmatics may be listed.
        Thermostat first = Thermostat.progmatic("E0:00:00:00:00:01").rssi(-75).inRange(true);
        Thermostat second = Thermostat.progmatic("E0:00:00:00:00:02").inRange(true);
        Thermostat.comet("E0:00:00:00:00:03").inRange(true);
        // Each memory records what its Progmatic is sent, by profile index and field.
        ProgmaticMemory[] memories = {ProgmaticMemory.of(first), ProgmaticMemory.of(second)};
        // Eleven profiles with distinct heating (31 to 41) and holiday temperatures (21 to 31), so
        // a profile sent under the wrong index shows as a mismatch.
        for (int i = 1; i <= 11; i++) {
            ProgmaticChars values = new ProgmaticChars();
            values.heatingTmperature = (byte) (30 + i);
            values.holiday1.holidayTemperature = 20 + i;
            store("Profile " + i, values);
        }
        ActivityController<ProgmaticDevicesActivity> room = progmaticRoom();
        ListView list = list(room.get(), R.id.progmatic_lv);
        Button button = (Button) room.get().findViewById(R.id.progmatic_btn);
        assertEquals(room.get().getString(R.string.find_progmatic), button.getText().toString());

        tap(button);
        // Confirming the prompt opens the device list.
        confirm();
        ActivityController<DeviceListActivity> finding = follow(room.get(), DeviceListActivity.class);
        ListView found = list(finding.get(), R.id.device_list_lv);
        until("the two Progmatics listed", () -> found.getCount() == 2);
        // After two are listed, a further wait shows the Comet doesn't appear late.
        pass(500);
        assertEquals(2, found.getCount());
        for (int i = 0; i < 2; i++) {
            // Row 0 is tapped and confirmed twice; the connection check below shows both devices
            // were picked.
            tapRow(found, 0);
            confirm();
        }
        finding.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pass(300);
        finding.pause();
        room.restart();
        // Separately built controllers don't pass results between screens, so the device list's
        // result is handed to the room by hand between restart and resume.
        shadowOf(room.get()).receiveResult(finding.getIntent(), Activity.RESULT_OK, shadowOf(finding.get()).getResultIntent());
        room.resume();
        finding.stop().destroy();
        // The button turns into the transfer button only once both links are up.
        until("both connected", () -> first.isConnected() && second.isConnected()
                && button.getText().toString().equals(room.get().getString(R.string.transfer_progmatic_profiles)));
        pass(500);

        tap(button);
        // A transfer with no profile selected is refused.
        assertEquals(room.get().getString(R.string.no_profile_selected), toast());
        select(list, listed(list).toArray(new String[0]));
        tap(button);
        // All eleven selected is over the limit of ten.
        assertEquals(room.get().getString(R.string.max_10_profiles_permitted), toast());
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((ProfileBean) list.getItemAtPosition(i)).simpleName;
            // Every profile except these two is toggled off; sent keeps them in list order, the
            // order they are expected to be indexed in.
            if (name.equals("Profile 4") || name.equals("Profile 9")) sent.add(name);
            else select(list, name);
        }
        tap(button);
        confirm();
        // Each device must report one ended transfer and be disconnected.
        until("both transfers ended and the links closed", () -> memories[0].ended == 1 && memories[1].ended == 1
                && !first.isConnected() && !second.isConnected());
        pass(100);
        assertEquals(room.get().getString(R.string.find_progmatic), button.getText().toString());
        for (int i = 0; i < 2; i++) {
            list.setSelection(position(list, sent.get(i)));
            // Each sent profile's row shows its index on the device, P1 and P2 in list order.
            assertEquals(sent.get(i) + "(P" + (i + 1) + ")", text(row(list, position(list, sent.get(i))), R.id.item_devices_tv));
        }

        // The expected log is connected and ef3e; then for each of the two profiles ef3f, ef01 and
        // the 17 fields; then ef41 and disconnected, 42 entries in all.
        List<String> order = new ArrayList<>(Arrays.asList("connected", "write ef3e"));
        for (int profile = 0; profile < 2; profile++) {
            order.addAll(Arrays.asList("write ef3f", "write ef01"));
            for (String id : FIELDS) order.add("write " + id);
        }
        order.addAll(Arrays.asList("write ef41", "disconnected"));
        Calendar today = Calendar.getInstance();
        // Day, month and two-digit year, as expected at offsets 2 to 4 of each profile's ef01
        // value.
        byte[] date = {(byte) today.get(Calendar.DAY_OF_MONTH), (byte) (today.get(Calendar.MONTH) + 1), (byte) (today.get(Calendar.YEAR) % 100)};
        for (Thermostat device : new Thermostat[]{first, second}) assertEquals(order, device.log());
        for (ProgmaticMemory memory : memories) {
            // Exactly the two selected profiles reached each device.
            assertEquals(2, memory.count);
            for (int index = 0; index < 2; index++) {
                assertEquals(held(read(sent.get(index))), held(memory, index));
                assertArrayEquals(date, Arrays.copyOfRange(memory.value(index, "ef01"), 2, 5));
            }
        }
    }

    @Test
    public void namesCountsAndSelectionsHaveLimits() throws Exception {
        for (int i = 1; i <= 28; i++) store("P" + i, new ProgmaticChars());
        ProgmaticDevicesActivity room = progmaticRoom().get();
        ListView list = list(room, R.id.progmatic_lv);

        // 21 characters are refused as too long.
        addProfile(room, "Twenty-one bytes long");
        assertEquals(room.getString(R.string.Room_name_too_long), toast());
        // 20 characters are accepted, making 29 profiles.
        addProfile(room, "Twenty bytes exactly");
        menu(list, position(list, "P1"), R.id.modification_rl);
        answer(dialog(), R.id.hint_text, "Twenty-one bytes long", R.id.btn_commit);
        // Renaming to 21 characters is refused, with a different message than adding.
        assertEquals(room.getString(R.string.profile_name_too_long), toast());
        addProfile(room, "Thirtieth");
        // 28 seeded plus two added give 30.
        assertEquals(30, list.getCount());
        until("30 files", () -> files().size() == 30);

        tap(room.findViewById(R.id.action_bar_right_iv));
        // A 31st profile is refused before any name dialog opens.
        assertEquals(room.getString(R.string.profiles_over_30), toast());
        assertFalse(room.hasDialogShowing());

        // Settings for no selected profile are refused.
        tap(room.findViewById(R.id.progmatic_settings_iv));
        // Nothing is selected at this point, so the settings icon only shows a toast.
        assertEquals(room.getString(R.string.no_profile_selected), toast());
        // No screen was started, so the settings screen never opens.
        assertNull(shadowOf(room).getNextStartedActivity());
    }
}
