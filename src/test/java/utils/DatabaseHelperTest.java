/*
 * Checks DatabaseHelper, which keeps each room as a table and each device as a record in it: room
 * names are kept verbatim and in order, renames and drops work, lookups by address succeed, and
 * records survive helpers opened at once from several threads.
 */
package utils;

import com.fentalia.app.sygonix.bean.DataBaseBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rooms are tables named as the user typed them; each device of a room is a record. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Each test has its own helper, closed after the test; the threads below open and close their
     * own.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void roomsKeepTheirNamesAndOrder() {
        db.createRoom("Kitchen");
        // Quotes, a semicolon and SQL words must survive as part of the room's name, not change
        // the query.
        db.createRoom("Tom's \"big\" room; DROP TABLE x");
        // Inserting into a room that does not exist yet creates it, after the rooms already made;
        // creating Kitchen again adds nothing.
        db.insert("Hall 2", "00:00:00:00:00:01", "Comet Blue", "Comet Blue", 0, null, null);
        db.createRoom("Kitchen");
        assertEquals(Arrays.asList("Kitchen", "Tom's \"big\" room; DROP TABLE x", "Hall 2"), db.getAllRoom());

        // A rename onto an existing name or from a missing room returns false and changes nothing.
        assertFalse(db.changeTableName("Kitchen", "Hall 2"));
        assertFalse(db.changeTableName("Attic", "Loft"));
        assertTrue(db.changeTableName("Hall 2", "Hall"));
        db.dropTable("Kitchen");
        assertEquals(Arrays.asList("Tom's \"big\" room; DROP TABLE x", "Hall"), db.getAllRoom());
        // The renamed room keeps the record inserted under its old name.
        assertEquals(1, db.getRecordInRoom("Hall").size());
    }

    @Test
    public void recordsAreFoundByRoomAndAddress() throws InterruptedException {
        db.insert("Kitchen", "00:00:00:00:00:01", "Comet Blue", "Window", 4321, "COBL0126", "RFBL0013");
        db.insert("Kitchen", "00:00:00:00:00:02", "Progtime Blue", "Progtime Blue", 0, null, null);
        db.insert("Hall", "00:00:00:00:00:03", "Comet Blue", "Comet Blue", 0, null, null);

        DataBaseBean first = db.getRecordInRoom("Kitchen").get(0);
        assertEquals(Arrays.asList("00:00:00:00:00:01", "Comet Blue", "Window", 4321, "COBL0126", "RFBL0013"),
                Arrays.asList(first.address, first.originalName, first.showName, first.pin, first.coblVersion, first.rfblVersion));
        assertEquals("Kitchen", db.getBleRoom("00:00:00:00:00:02"));
        assertEquals("Hall", db.getBleRoom("00:00:00:00:00:03"));
        // An unknown address gives null, and an unknown room gives an empty list, not an error.
        assertNull(db.getBleRoom("00:00:00:00:00:09"));
        assertTrue(db.getRecordInRoom("Attic").isEmpty());

        db.deleteRecord("Kitchen", "00:00:00:00:00:01");
        // Deleting from the wrong room is a no-op; only the Kitchen delete removes the record.
        db.deleteRecord("Attic", "00:00:00:00:00:01");
        assertEquals(1, db.getRecordInRoom("Kitchen").size());
        assertNull(db.getBleRoom("00:00:00:00:00:01"));

        // The app's three pool threads each open their own helper at the same time.
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 3; t++) {
            final int thread = t;
            threads.add(new Thread(() -> {
                for (int i = 0; i < 20; i++) {
                    DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
                    helper.insert("Room " + thread, "address " + i, "Comet Blue", "Comet Blue", i, null, null);
                    helper.getBleRoom("address " + i);
                    helper.close();
                }
            }));
        }
        for (Thread thread : threads) thread.start();
        for (Thread thread : threads) thread.join();
        // Each thread inserted 20 records into its own room, so every room must hold all 20 when
        // read through the first helper.
        for (int t = 0; t < 3; t++) assertEquals(20, db.getRecordInRoom("Room " + t).size());
    }
}
