/*
 * Drives the main screen, the device list screen and a room's screen through Robolectric to add
 * found thermostats to rooms. Each test sets up thermostat objects with addresses, signal
 * strengths and range, stores any starting records, then starts the app and taps its views with
 * the helpers imported from Phone. Picking a row of the scanned list opens a room dialog, or a
 * confirm dialog when the list was opened from a room. The choice ends as a row in the rooms
 * database, which the tests read back with records(). A room takes at most two devices.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.DataBaseBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import standin.Thermostat;

import static android.os.Looper.getMainLooper;
import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Thermostats found by a scan are added to rooms. */
@RunWith(RobolectricTestRunner.class)
public class AddDevicesTest {

    /**
     * Rule from Phone wrapped around each test; the statically imported helpers such as start,
     * tap, follow, until, pass, toast, store and records are used inside it.
     */
    @Rule
    public final TestRule phone = Phone.on();

    @Test
    public void addsFoundThermostatsToRoomsPickedOrNamedFromTheMainScreen() {
        // Already stored in Kitchen, so although it is in range it is never listed among the found
        // devices.
        Thermostat inKitchen = Thermostat.comet("D0:00:00:00:00:01").inRange(true);
        store("Kitchen", inKitchen.address(), "Comet Blue", 0);
        Thermostat comet = Thermostat.comet("D0:00:00:00:00:02").rssi(-50).inRange(true);
        Thermostat progtime = Thermostat.progtime("D0:00:00:00:00:03").rssi(-60).inRange(true);
        Thermostat third = Thermostat.comet("D0:00:00:00:00:04").rssi(-58).inRange(true);
        Thermostat.comet("D0:00:00:00:00:05").rssi(-61).inRange(true); // too far away
        Thermostat.comet("D0:00:00:00:00:06").named("Speaker").inRange(true); // another make
        Thermostat.progtime("D0:00:00:00:00:07"); // out of range

        MainActivity main = start();
        tap(main.findViewById(R.id.add_device));
        DeviceListActivity screen = open(main, DeviceListActivity.class);
        ListView found = list(screen, R.id.device_list_lv);
        // Only comet, progtime and third are listed: inKitchen is stored already, -61 is weaker
        // than the weakest listed signal of -60, the speaker has another name, and the last device
        // is out of range.
        until("three thermostats listed", () -> found.getCount() == 3);
        // Waiting a further second checks that no late scan result adds a fourth row.
        pass(1000);
        // Compared as sets, because the order of the rows is not part of the check.
        assertEquals(addresses(comet, progtime, third), new TreeSet<>(listed(found)));
        assertFalse("still scanning", scans().isEmpty());

        // Rows are found by address, since their order is not fixed.
        tapRow(found, listed(found).indexOf(comet.address()));
        Dialog rooms = roomDialog(screen);
        // Only existing rooms are offered, and Kitchen holds one device, so it still has space.
        assertEquals(Arrays.asList("Kitchen"), roomsOffered(rooms));
        tap(rooms.findViewById(R.id.add_new_room_gv));
        // A blank name is refused with the input_room_name toast, and the name of an existing room
        // with its own message.
        nameRoom(rooms, "  ");
        assertEquals(screen.getString(R.string.input_room_name), toast());
        nameRoom(rooms, "Kitchen");
        assertEquals("The name Kitchen already exists", toast());
        nameRoom(rooms, "Living");
        // A new name closes the dialog, stores the device in the new room and takes its row off
        // the found list.
        assertFalse(rooms.isShowing());
        assertEquals(screen.getString(R.string.add_to_special_room_success), toast());
        assertEquals(addresses(progtime, third), new TreeSet<>(listed(found)));

        tapRow(found, listed(found).indexOf(progtime.address()));
        rooms = roomDialog(screen);
        assertEquals(Arrays.asList("Kitchen", "Living"), roomsOffered(rooms));
        // Row 0 of the dialog's room list is Kitchen, which then holds inKitchen and progtime.
        tapRow((ListView) rooms.findViewById(R.id.room_lv), 0);
        tap(rooms.findViewById(R.id.confirm_btn));

        // Kitchen is full now: it is no longer offered, nor taken as a new name.
        tapRow(found, listed(found).indexOf(third.address()));
        rooms = roomDialog(screen);
        assertEquals(Arrays.asList("Living"), roomsOffered(rooms));
        tap(rooms.findViewById(R.id.add_new_room_gv));
        nameRoom(rooms, "Kitchen");
        assertEquals("The name Kitchen already exists", toast());

        // The database writes may land later, so the test polls until both rooms show their
        // counts.
        until("the records stored", () -> records("Kitchen").size() == 2 && records("Living").size() == 1);
        // Records come back in the order they were stored: inKitchen first, then progtime.
        assertEquals(Arrays.asList(inKitchen.address(), progtime.address()), addressesOf(records("Kitchen")));
        DataBaseBean added = records("Living").get(0);
        assertEquals(comet.address(), added.address);
        assertEquals("Comet Blue", added.originalName);
        // The new row keeps the scanned name as originalName and pin 0.
        assertEquals(0, added.pin);

        // Advancing the main looper by 12 seconds lets the scan's timeout run, after which no scan
        // is active.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue("the scan stops after 12 s", scans().isEmpty());
    }

    @Test
    public void addsFromARoomUpToTwoDevices() {
        // Bedroom starts with one device, so exactly one more fits.
        Thermostat kept = Thermostat.comet("D1:00:00:00:00:01").inRange(true);
        store("Bedroom", kept.address(), "Comet Blue", 0);
        Thermostat comet = Thermostat.comet("D1:00:00:00:00:02").inRange(true);
        Thermostat progtime = Thermostat.progtime("D1:00:00:00:00:03").inRange(true);

        MainActivity main = start();
        // Opens the first room row, which is Bedroom, the only room.
        tapRow(list(main, R.id.room_lv), 0);
        ActivityController<RoomDevicesActivity> room = follow(main, RoomDevicesActivity.class);
        // The room rewrites its device's record (delete, insert) as it reads the versions: let that end first.
        until("the room's device set up", () -> saved("Bedroom", kept.address(), r -> "COBL0126".equals(r.coblVersion)));
        // A further 100 ms after the rewrite, before the add screen is opened.
        pass(100);
        tap(room.get().findViewById(R.id.action_bar_right_iv));
        // The room is paused before following to the add screen and stopped after it, as when one
        // activity covers another.
        room.pause();
        ActivityController<DeviceListActivity> adding = follow(room.get(), DeviceListActivity.class);
        room.stop();
        ListView found = list(adding.get(), R.id.device_list_lv);
        until("two thermostats listed", () -> found.getCount() == 2);

        tapRow(found, listed(found).indexOf(comet.address()));
        // From a room no room dialog is shown; the positive button of a plain confirm dialog adds
        // the device to that room.
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(adding.get().getString(R.string.add_to_special_room_success), toast());
        until("the record stored", () -> records("Bedroom").size() == 2);
        // The new record follows the kept one, in the order they were stored.
        assertEquals(Arrays.asList(kept.address(), comet.address()), addressesOf(records("Bedroom")));

        // The latest dialog is kept so the next tap can be shown to open none.
        Dialog asked = dialog();
        tapRow(found, listed(found).indexOf(progtime.address()));
        // With two devices Bedroom is full, so tapping progtime only gives the upper-limit toast.
        assertEquals(adding.get().getString(R.string.devices_reached_upper_limit), toast());
        assertSame("no dialog asks", asked, dialog());

        // Back to the room: it shows, connects and sets up the added device, and is full now.
        adding.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 300 ms for the back key to be handled before checking that the screen finishes.
        pass(300);
        assertTrue(adding.get().isFinishing());
        adding.pause();
        room.restart();
        // The add screen's result intent is delivered to the room by hand with RESULT_OK before
        // the room resumes.
        shadowOf(room.get()).receiveResult(adding.getIntent(), Activity.RESULT_OK, shadowOf(adding.get()).getResultIntent());
        room.resume();
        adding.stop().destroy();
        // The room now lists both devices.
        assertEquals(2, list(room.get(), R.id.device_detial_lv).getCount());
        // The added comet gets connected, and a write to ee30 shows in its log.
        until("the added device set up", () -> comet.isConnected() && comet.log().contains("write ee30"));
        tap(room.get().findViewById(R.id.action_bar_right_iv));
        // The add icon now only gives the limit toast and starts no screen.
        assertEquals(room.get().getString(R.string.devices_reached_upper_limit), toast());
        assertNull(shadowOf(room.get()).getNextStartedActivity());
        // The round trip through the room must not write a third record.
        until("still two records", () -> records("Bedroom").size() == 2);
    }

    @Test
    public void aDeniedLocationPermissionIsToldAndEndsTheScreen() {
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start();
        tap(main.findViewById(R.id.add_device));
        DeviceListActivity screen = open(main, DeviceListActivity.class);
        // The screen's request is answered by hand with PERMISSION_DENIED, using its own request
        // code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.deny_access_coarse_location), toast());
        // A denied permission gives the deny_access_coarse_location toast and closes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Idles the main looper first so the dialog fragment is committed and shown, then finds it by
     * the tag given by the select_or_add_new_room string.
     */
    private static Dialog roomDialog(Activity screen) {
        shadowOf(getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(screen.getString(R.string.select_or_add_new_room));
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    /**
     * Names of the rooms in the dialog's list, in list order.
     */
    private static List<String> roomsOffered(Dialog rooms) {
        ListView list = (ListView) rooms.findViewById(R.id.room_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add((String) list.getItemAtPosition(i));
        return names;
    }

    /**
     * Types into the new-room field inside add_new_room_gv and confirms; the caller checks the
     * toast or the dialog afterwards.
     */
    private static void nameRoom(Dialog rooms, String name) {
        View newRoom = rooms.findViewById(R.id.add_new_room_gv);
        ((android.widget.EditText) newRoom.findViewById(R.id.new_room_et)).setText(name);
        tap(rooms.findViewById(R.id.confirm_btn));
    }

    /**
     * Addresses of the listed devices in row order, used to find the index of a row.
     */
    private static List<String> listed(ListView found) {
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < found.getCount(); i++) addresses.add(((BluetoothDevice) found.getItemAtPosition(i)).getAddress());
        return addresses;
    }

    /**
     * A sorted set, so found rows can be compared without regard to order.
     */
    private static TreeSet<String> addresses(Thermostat... devices) {
        TreeSet<String> set = new TreeSet<>();
        for (Thermostat t : devices) set.add(t.address());
        return set;
    }

    /**
     * Addresses of the stored records in the order returned, which is the order they were stored.
     */
    private static List<String> addressesOf(List<DataBaseBean> records) {
        List<String> list = new ArrayList<>();
        for (DataBaseBean bean : records) list.add(bean.address);
        return list;
    }

    /**
     * Active Bluetooth LE scans as seen by Robolectric's scanner shadow; empty once the app stops
     * scanning.
     */
    private static List<?> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans();
    }
}
