/*
 * Checks that a screen-off broadcast shuts everything down while a connection and a scan are both
 * running. A Comet stored in "Hall" is connected on the room screen, and an unstored Progtime in
 * range is found by the DeviceListActivity scan. After the broadcast, no BLE scan remains, the
 * Comet is disconnected, all three activities are finishing and the process has been killed.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;

import com.fentalia.app.sygonix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import standin.Thermostat;

import static android.os.Looper.getMainLooper;
import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Turning the screen off ends the app. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffTest {

    @Rule
    public final TestRule phone = Phone.on();

    @Test
    public void screenOffStopsTheScanDisconnectsAndEndsTheApp() {
        Thermostat comet = Thermostat.comet("E0:00:00:00:00:01").inRange(true);
        store("Hall", comet.address(), "Comet Blue", 0);
        // This Progtime is not stored, so it is the single thermostat the device list can find.
        Thermostat.progtime("E0:00:00:00:00:02").inRange(true);

        MainActivity main = start();
        tapRow(list(main, R.id.room_lv), 0);
        RoomDevicesActivity room = open(main, RoomDevicesActivity.class);
        until("the room's device connected", comet::isConnected);
        tap(room.findViewById(R.id.action_bar_right_iv));
        Activity adding = open(room, DeviceListActivity.class);
        until("a thermostat found", () -> list(adding, R.id.device_list_lv).getCount() == 1);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is handled on the main looper, so the looper is idled before the checks.
        shadowOf(getMainLooper()).idle();

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertFalse(comet.isConnected());
        assertTrue(main.isFinishing() && room.isFinishing() && adding.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
