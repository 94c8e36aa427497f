package com.fentalia.app.sygonix.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.bean.DataBaseBean;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import utils.DatabaseHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Works the app as a person with a phone does: Bluetooth and location on, the app started from its
 * launcher, the screens it opens followed, rows tapped, dialogs filled in. The main looper runs
 * only when a step waits; the app's pool threads run in real time.
 */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth and location on, location allowed; the app has bound its service. */
    static void prepare() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(getMainLooper()).idle();
        assertNotNull("the app binds BleService", MyApplication.instance.bleService);
    }

    /** As a test rule: prepare() before each test, finish() after it. */
    static TestRule on() {
        return new ExternalResource() {
            @Override
            protected void before() {
                prepare();
            }

            @Override
            protected void after() {
                finish();
            }
        };
    }

    /** Stops the service's own thread, which would outlive the test. */
    static void finish() {
        if (MyApplication.instance.bleService != null) MyApplication.instance.bleService.onDestroy();
    }

    /** Launcher icon, the 2 s splash, then the room list once it shows the stored rooms. */
    static MainActivity start() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        final MainActivity main = open(welcome, MainActivity.class);
        DatabaseHelper db = new DatabaseHelper(app());
        final int rooms = db.getAllRoom().size();
        db.close();
        until("the room list", () -> list(main, com.fentalia.app.sygonix.R.id.room_lv).getCount() == rooms);
        return main;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return follow(from, screen).get();
    }

    /** The screen the last one started, brought up as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opens a screen", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Lets time pass on the main looper while the app's threads run, until done holds. */
    static void until(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) return;
            pass(10);
        }
        fail("waited in vain for " + what);
    }

    static void pass(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms); // the main looper's clock never runs ahead of the app's threads
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The row's view, laid out on the screen. */
    static View row(ListView list, int position) {
        until("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger put down at a, moved to b and lifted. */
    static void drag(View view, float ax, float ay, float bx, float by) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        for (int step = 1; step <= 5; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    ax + (bx - ax) * step / 5, ay + (by - ay) * step / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, bx, by, 0));
        pass(300);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** Types into the dialog's text field and taps its button. */
    static void answer(Dialog d, int field, String text, int button) {
        ((EditText) d.findViewById(field)).setText(text);
        tap(d.findViewById(button));
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static ArrayList<DataBaseBean> records(String room) {
        DatabaseHelper db = new DatabaseHelper(app());
        try {
            return db.getRecordInRoom(room);
        } finally {
            db.close();
        }
    }

    static DataBaseBean record(String room, String address) {
        for (DataBaseBean bean : records(room)) if (address.equals(bean.address)) return bean;
        return null;
    }

    /** Whether the device's record holds; the app rewrites a record by deleting and inserting it, so it may be gone a moment. */
    static boolean saved(String room, String address, Predicate<DataBaseBean> holds) {
        DataBaseBean bean = record(room, address);
        return bean != null && holds.test(bean);
    }

    static void store(String room, String address, String name, int pin) {
        DatabaseHelper db = new DatabaseHelper(app());
        db.insert(room, address, name, name, pin, null, null);
        db.close();
    }
}
