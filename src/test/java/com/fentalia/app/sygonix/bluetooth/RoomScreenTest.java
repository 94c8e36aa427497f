/*
 * Checks RoomDevicesActivity against simulated Comet and Progtime thermostats stored in an
 * "Office" room. It covers the connection and setup order, the battery and temperature shown, the
 * temperature arc writing the desired value, the PIN dialog after a refused PIN, a room-wide PIN
 * change, and renaming and deleting device rows through their swipe menus. Each test stores
 * records, brings devices in range and opens the first room with openRoom. It then waits with
 * until for device logs or saved records, because those results arrive after the taps that cause
 * them.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentalia.app.sygonix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.Thermostat;

import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room's screen with its thermostats. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreenTest {

    @Rule
    public final TestRule phone = Phone.on();

    /**
     * Starts the app and taps the room row at the given position, then returns the room screen
     * that the tap opens. In every test here the only stored room is "Office", at position 0.
     */
    private static RoomDevicesActivity openRoom(int position) {
        MainActivity main = start();
        tapRow(list(main, R.id.room_lv), position);
        return open(main, RoomDevicesActivity.class);
    }

    private static int shownImage(View view) {
        // Returns the resource id the ImageView's drawable was created from, so icons are compared
        // by id rather than by pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsItsDevicesShowsThemAndSetsTheTemperature() {
        // The 77 set in ee2c is what the row shows as the battery.
        Thermostat comet = Thermostat.comet("C0:00:00:00:00:01").value("ee2c", new byte[]{77}).inRange(true);
        Thermostat progtime = Thermostat.progtime("C0:00:00:00:00:02").inRange(true);
        store("Office", comet.address(), "Comet Blue", 0);
        store("Office", progtime.address(), "Progtime Blue", 0);

        RoomDevicesActivity room = openRoom(0);
        // Before the devices connect, the room's Bluetooth icon shows the warning image.
        assertEquals(R.mipmap.warning, shownImage(room.findViewById(R.id.bluetooth_icon_iv)));
        until("both devices set up", () -> comet.log().containsAll(Arrays.asList("read ee2c", "read ee2b"))
                && progtime.log().containsAll(Arrays.asList("write ef62", "write ef51", "write ef61", "read ef59")));
        // The two reads before the PIN write ee30 give the versions that are saved below. The PIN
        // write comes before ee01, the first other write.
        assertEquals(Arrays.asList("connected", "read 2a28", "read 2a26", "write ee30", "write ee01"),
                comet.log().subList(0, 5));
        until("the versions saved", () -> saved("Office", comet.address(),
                r -> "COBL0126".equals(r.coblVersion) && "RFBL0013".equals(r.rfblVersion)));

        // Lets time pass so the icon can change to the Bluetooth image once setup is done.
        pass(100);
        assertEquals(R.mipmap.bluetooth, shownImage(room.findViewById(R.id.bluetooth_icon_iv)));
        View row = row(list(room, R.id.device_detial_lv), 0);
        assertEquals("Comet Blue", text(row, R.id.device_name));
        assertEquals("77", text(row, R.id.battery_tv));
        assertEquals(R.drawable.bottom_oval_green,
                shadowOf(row.findViewById(R.id.settings_color).getBackground()).getCreatedFromResId());
        assertEquals("20.0", text(room, R.id.temperature_tv));

        // The thumb moves along the arc, 270 degrees from 135, to progress 29 of 42: 22 °C.
        View arc = room.findViewById(R.id.seekArc);
        // The drag starts at progress 25, where the thumb sits for the 20.0 shown. Four steps
        // further on gives the two degrees up to 22.0.
        double from = Math.toRadians(135 + 270 * 25 / 42.0), to = Math.toRadians(135 + 270 * 29 / 42.0);
        float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f, r = arc.getWidth() / 3f;
        drag(arc, cx + r * (float) Math.cos(from), cy + r * (float) Math.sin(from),
                cx + r * (float) Math.cos(to), cy + r * (float) Math.sin(to));
        assertEquals("22.0", text(room, R.id.temperature_tv));
        // Byte 1 of ee2b takes 44, which is twice the 22 °C shown.
        until("the desired temperature written", () -> comet.value("ee2b")[1] == 44);
    }

    @Test
    public void asksForARefusedPinAndSetsOnePinOnEveryDevice() {
        // This Comet accepts only PIN 1234, so the app's first PIN write is refused.
        Thermostat comet = Thermostat.comet("C1:00:00:00:00:01").pin(1234).inRange(true);
        Thermostat progtime = Thermostat.progtime("C1:00:00:00:00:02").inRange(true);
        store("Office", comet.address(), "Comet Blue", 0);
        store("Office", progtime.address(), "Progtime Blue", 0);

        RoomDevicesActivity room = openRoom(0);
        until("the PIN dialog", () -> pinDialog(room) != null);
        assertEquals(room.getString(R.string.special_device_change_pin), text(pinDialog(room).getWindow().getDecorView(), R.id.title_tv));
        // Until the PIN is accepted the app touches nothing but the versions and the PIN.
        assertEquals(Arrays.asList("connected", "read 2a28", "read 2a26", "write ee30 refused"), comet.log());

        // 1111 is wrong, so the write is refused again and the dialog comes back; nothing else is
        // logged after that refusal.
        answer(pinDialog(room), R.id.edit_text_pin, "1111", R.id.btn_commit_pin);
        until("the PIN dialog again", () -> pinDialog(room) != null);
        assertEquals("write ee30 refused", last(comet.log()));
        // The right PIN lets setup go on, and the PIN is then saved in the device's record.
        answer(pinDialog(room), R.id.edit_text_pin, "1234", R.id.btn_commit_pin);
        until("the device set up", () -> comet.log().contains("read ee2c"));
        until("the PIN saved", () -> saved("Office", comet.address(), r -> r.pin == 1234));

        // set_pin_btn is tapped only after the Progtime is set up as well; the checks below expect
        // both devices and both records to take the new PIN.
        until("the Progtime set up", () -> progtime.log().contains("write ef61"));
        tap(room.findViewById(R.id.set_pin_btn));
        assertEquals(room.getString(R.string.set_pin), text(pinDialog(room).getWindow().getDecorView(), R.id.title_tv));
        answer(pinDialog(room), R.id.edit_text_pin, "4321", R.id.btn_commit_pin);
        until("both devices on the new PIN", () -> comet.pin() == 4321 && progtime.pin() == 4321);
        until("the new PIN saved", () -> saved("Office", comet.address(), r -> r.pin == 4321)
                && saved("Office", progtime.address(), r -> r.pin == 4321));
    }

    @Test
    public void renamesAndDeletesADeviceBySwiping() {
        Thermostat first = Thermostat.comet("C2:00:00:00:00:01").inRange(true);
        Thermostat second = Thermostat.comet("C2:00:00:00:00:02").inRange(true);
        store("Office", first.address(), "Comet Blue", 0);
        store("Office", second.address(), "Comet Blue", 0);
        RoomDevicesActivity room = openRoom(0);
        ListView rows = list(room, R.id.device_detial_lv);
        until("both connected", () -> first.log().contains("read ee2c") && second.log().contains("read ee2c"));

        swipeAndTap(rows, 0, R.id.modification_rl);
        // A name of 21 characters is refused with a toast and the row keeps its name, so a second
        // swipe is needed to open the dialog again.
        answer(dialog(), R.id.hint_text, "A name of 21 letters.", R.id.btn_commit);
        assertEquals(room.getString(R.string.Device_name_too_long), toast());
        swipeAndTap(rows, 0, R.id.modification_rl);
        answer(dialog(), R.id.hint_text, "Window", R.id.btn_commit);
        assertEquals("Window", text(row(rows, 0), R.id.device_name));
        until("the name saved", () -> saved("Office", first.address(), r -> "Window".equals(r.showName)));

        // Deleting the second row needs the confirmation's positive button. After that the record
        // is removed and the device disconnects, while the first device stays connected and one
        // row is left.
        swipeAndTap(rows, 1, R.id.delete_rl);
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        until("the record deleted", () -> record("Office", second.address()) == null);
        until("the device let go", () -> !second.isConnected());
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(first.isConnected());
    }

    private static void swipeAndTap(ListView rows, int position, int menu) {
        View row = row(rows, position);
        // Drags from 10 pixels inside the right edge to 10 pixels from the left at mid-height,
        // which swipes the row left to show its menu before the tap.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, 10, row.getHeight() / 2f);
        tap(row.findViewById(menu));
    }

    /** The PIN dialog, while it shows. */
    private static Dialog pinDialog(RoomDevicesActivity room) {
        // room.dialog may hold other dialogs, so the PIN dialog is told apart by its edit_text_pin
        // field. The method returns null while no PIN dialog shows, which lets until poll for one.
        return room.dialog != null && room.dialog.isShowing() && room.dialog.findViewById(R.id.edit_text_pin) != null
                ? room.dialog : null;
    }

    private static String last(List<String> log) {
        // Throws on an empty log; it is called only after events have been logged.
        return log.get(log.size() - 1);
    }
}
