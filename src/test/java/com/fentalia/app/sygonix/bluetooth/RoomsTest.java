/*
 * Checks the app's start and the room list of MainActivity. It covers the WelcomeActivity splash
 * opening the list once, adding, renaming and deleting rooms kept in SQLite through
 * DatabaseHelper, leaving on a second back press, and the version text on the More screen. Rooms
 * are added through the right action-bar icon and its name dialog. stored() reads the database
 * directly, so each step is checked where the data is kept and not only on screen.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import utils.DatabaseHelper;

import static android.os.Looper.getMainLooper;
import static com.fentalia.app.sygonix.bluetooth.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, rooms and the More screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    @Rule
    public final TestRule phone = Phone.on();

    private static ArrayList<String> stored() {
        // A new helper is opened on each call and closed in finally, so each read sees what the
        // app has written so far and no connection stays open even if the read throws.
        DatabaseHelper db = new DatabaseHelper(app());
        try {
            return db.getAllRoom();
        } finally {
            db.close();
        }
    }

    private static void addRoom(MainActivity main, String name) {
        // The right action-bar icon opens the name dialog; answer fills edit_text and commits it.
        tap(main.findViewById(R.id.action_bar_right_iv));
        answer(dialog(), R.id.edit_text, name, R.id.btn_commit);
    }

    @Test
    public void startsWithTheSplashThenShowsTheRoomList() {
        MainActivity main = start();
        assertEquals(main.getString(R.string.room), ((TextView) main.findViewById(R.id.action_bar_title_tv)).getText().toString());
        assertTrue(main.findViewById(R.id.add_device).isShown());
        assertTrue(main.findViewById(R.id.action_bar_left_iv).isShown());
        assertTrue(main.findViewById(R.id.action_bar_right_iv).isShown());
    }

    @Test
    public void theSplashOpensTheRoomListOnceAndNotAfterTheUserLeft() {
        // setup() takes the splash up to resumed. Pausing it at once checks that its timer starts
        // nothing while the user is away.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.pause();
        // Three seconds pass while the splash is paused, and no activity starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        // After resuming, two more seconds start exactly one activity, which is why the second
        // poll returns null.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void addsRenamesAndDeletesRoomsKeptInTheDatabase() {
        MainActivity main = start();
        ListView rooms = list(main, R.id.room_lv);
        addRoom(main, "Kitchen");
        // The second "Kitchen" is refused with a toast and the dialog stays open, so the same
        // dialog takes the next names.
        addRoom(main, "Kitchen");
        Dialog add = dialog();
        assertEquals(main.getString(R.string.room_already_exist, "Kitchen"), toast());
        answer(add, R.id.edit_text, "A name of twenty-one!", R.id.btn_commit);
        assertEquals(main.getString(R.string.Room_name_too_long), toast());
        // The progmatic_room name adds no room either: only "Kitchen" and "Bath" end up stored,
        // two in all.
        answer(add, R.id.edit_text, main.getString(R.string.progmatic_room), R.id.btn_commit);
        answer(add, R.id.edit_text, "Bath", R.id.btn_commit);
        until("two rooms stored", () -> stored().size() == 2);
        assertEquals(2, rooms.getCount());

        // Rename the first row through its swipe menu.
        drag(row(rooms, 0), 300, 20, 20, 20);
        tap(row(rooms, 0).findViewById(R.id.modification_layout));
        // Renaming to an existing room's name is refused with table_already_exist, and the swipe
        // menu has to be opened again for the next try.
        answer(dialog(), R.id.hint_text, "Bath", R.id.btn_commit);
        assertEquals(main.getString(R.string.table_already_exist), toast());
        drag(row(rooms, 0), 300, 20, 20, 20);
        tap(row(rooms, 0).findViewById(R.id.modification_layout));
        answer(dialog(), R.id.hint_text, "Living room", R.id.btn_commit);
        // The renamed room keeps its place before "Bath" in the database.
        until("the renamed room", () -> stored().equals(Arrays.asList("Living room", "Bath")));

        // Delete asks first.
        drag(row(rooms, 1), 300, 20, 20, 20);
        tap(row(rooms, 1).findViewById(R.id.delete_layout));
        tap(((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE));
        until("the room deleted", () -> stored().equals(Arrays.asList("Living room")));

        // A new start reads the rooms back from SQLite; a tap opens the room.
        MainActivity.list = new ArrayList<>();
        main = start();
        rooms = list(main, R.id.room_lv);
        assertEquals("Living room", rooms.getItemAtPosition(0));
        tapRow(rooms, 0);
        // The room's name reaches the room screen as the EXAR_DATA extra.
        assertEquals("Living room", follow(main, RoomDevicesActivity.class).get().getIntent().getSerializableExtra("EXAR_DATA"));
    }

    @Test
    public void emptyNameIsIgnoredAndBackTwiceWithinTwoSecondsLeaves() {
        MainActivity main = start();
        // An empty name adds no room.
        addRoom(main, "");
        assertEquals(0, list(main, R.id.room_lv).getCount());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast; a second one right after finishes the activity.
        assertEquals(main.getString(R.string.confirm_back_program), toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreShowsTheVersionName() {
        MainActivity main = start();
        tap(main.findViewById(R.id.action_bar_left_iv));
        MoreActivity more = open(main, MoreActivity.class);
        assertEquals(more.getString(R.string.version_name) + " 2020.10.08",
                ((TextView) more.findViewById(R.id.version_tv)).getText().toString());
    }
}
