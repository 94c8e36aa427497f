/*
 * Drives the Progtime screen through Robolectric against two simulated thermostats stored in one
 * room. room() stores both devices, brings them in range, starts the app, opens the room and waits
 * for their setup writes; each test then taps a row's clock to open ProgTimeActivity. The first
 * test changes the flags and the working days' program on the second device, then synchronises the
 * first device from it. The second test checks that the clock on a Progtime row placed after a
 * Comet opens that Progtime, whose child lock the screen then reads.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fentalia.app.sygonix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.ProgtimeApply;
import standin.Thermostat;

import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static com.fentalia.app.sygonix.bluetooth.SettingsTest.bytes;
import static com.fentalia.app.sygonix.bluetooth.SettingsTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Progtime screen, opened from the clock on a Progtime row of the room screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProgtimeTest {

    @Rule
    public final TestRule phone = Phone.on();

    /** The app started, the room opened, its two devices set up. */
    private static RoomDevicesActivity room(Thermostat first, Thermostat second) {
        store("Room", first.address(), first.kind.advertisedName, 0);
        store("Room", second.address(), second.kind.advertisedName, 0);
        first.inRange(true);
        second.inRange(true);
        MainActivity main = start();
        tapRow(list(main, R.id.room_lv), 0);
        RoomDevicesActivity room = open(main, RoomDevicesActivity.class);
        // The first device may be either kind, so either the Comet's write ee01 or the Progtime's
        // write ef61 counts: disjoint is false once the log holds one of the two. The second
        // device is a Progtime in both tests. Two list rows must exist before a row's clock can be
        // tapped.
        until("both devices set up", () -> !Collections.disjoint(first.log(), Arrays.asList("write ee01", "write ef61"))
                && second.log().contains("write ef61") && list(room, R.id.device_detial_lv).getCount() == 2);
        return room;
    }

    @Test
    public void changesItsDeviceAppliesAndSynchronisesTheOther() {
        Thermostat first = ProgtimeApply.on(Thermostat.progtime("E8:00:00:00:00:01"));
        // Only the second device gets these flags, so a checked lock on the screen shows it read
        // the device it was opened for; the first keeps 0.
        Thermostat second = ProgtimeApply.on(Thermostat.progtime("E8:00:00:00:00:02")).value("ef59", bytes(0x05)); // manual, child lock
        // Keys ef52 to ef56 carry Monday to Friday, and ef57 and ef58 the weekend. day(7, 9, 17,
        // 22) gives 0,7,0,9,0,17,0,22 followed by four unused 0x80,0 pairs.
        for (int day = 2; day <= 6; day++) second.value("ef5" + day, day(7, 9, 17, 22));
        second.value("ef57", day(8, 23)).value("ef58", day(8, 23));
        RoomDevicesActivity room = room(first, second);
        // Row 1 is the second device; its time1 clock is the view that opens the Progtime screen.
        View clock = row(list(room, R.id.device_detial_lv), 1).findViewById(R.id.time1);
        assertEquals(View.VISIBLE, clock.getVisibility());
        tap(clock);

        ProgTimeActivity screen = open(room, ProgTimeActivity.class);
        ToggleButton manual = screen.findViewById(R.id.toggle_manual_progtime), on = screen.findViewById(R.id.toggle_device_on);
        ToggleButton lock = screen.findViewById(R.id.toggle_child_lock_progtime);
        ListView week = list(screen, R.id.progtime_lv);
        // Waits for both the lock and Monday's first start of 07:00, so that no tap below races
        // the reads.
        until("the second device's program read", () -> lock.isChecked() && "07:00".equals(text(row(week, 0), R.id.start_time1_tv)));
        assertTrue(manual.isChecked());
        assertFalse(on.isChecked());

        // All three toggles write the same flags byte ef59, so the wait below checks the combined
        // result of the three taps.
        tap(lock);
        tap(on);
        tap(manual);
        until("the flags applied", () -> second.value("ef59")[0] == 0x0A); // automatic, on in manual

        slide(row(week, 0).findViewById(R.id.seek_bar_end1), 61); // Monday to Friday end at 10:00
        // The single working-days row reaches both Monday (ef52) and Friday (ef56). Index 3 is the
        // first end's hour in the layout day() builds.
        until("the working days applied", () -> second.value("ef52")[3] == 10 && second.value("ef56")[3] == 10);
        // The first device's flags are still 0, so the edits went only to the device the screen
        // was opened for.
        assertEquals(0, first.value("ef59")[0]);

        tap(screen.findViewById(R.id.synchronism_btn));
        until("the first device synchronised", () -> {
            // Keys ef52 to ef59 (the five working days, the weekend pair and the flags byte) must
            // all match the second device.
            for (int id = 2; id <= 9; id++) if (!Arrays.equals(first.value("ef5" + id), second.value("ef5" + id))) return false;
            return true;
        });
    }

    @Test
    public void theClockOnAProgtimeRowAfterACometOpensThatProgtime() {
        Thermostat comet = Thermostat.comet("E9:00:00:00:00:01");
        Thermostat progtime = Thermostat.progtime("E9:00:00:00:00:02").value("ef59", bytes(0x04)); // child lock
        RoomDevicesActivity room = room(comet, progtime);
        ListView rows = list(room, R.id.device_detial_lv);
        // The Comet row's clock is present but invisible, so only the Progtime row offers one to
        // tap.
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.time1).getVisibility());
        assertEquals("Progtime Blue", text(row(rows, 1), R.id.device_name));
        tap(row(rows, 1).findViewById(R.id.time1));

        ProgTimeActivity screen = open(room, ProgTimeActivity.class);
        until("its flags read", () -> ((ToggleButton) screen.findViewById(R.id.toggle_child_lock_progtime)).isChecked());
    }

    /** A Progtime day: start/end hours on the hour, the rest unused (minute 0x80). */
    private static byte[] day(int... hours) {
        // Every pair starts as 0x80,0, marking the period unused. Each given hour fills pair i
        // with minute 0 and that hour, so day(8, 23) gives 0,8,0,23 and six unused pairs.
        byte[] b = bytes(0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0, 0x80, 0);
        for (int i = 0; i < hours.length; i++) {
            b[2 * i] = 0;
            b[2 * i + 1] = (byte) hours[i];
        }
        return b;
    }
}
