package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentalia.app.sygonix.bean.DataBaseBean;

import java.util.ArrayList;

/**
 * Rooms and their devices. Every room is a table named after the room; each row is one device.
 * DataBaseService makes a new helper for each job on its three pool threads, so every method
 * takes one lock shared by all helpers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "rooms.db";
    private static final int DB_VERSION = 1;
    private static final Object LOCK = new Object();

    private static final String ADDRESS = "address";
    private static final String ORIGINAL_NAME = "originalName";
    private static final String SHOW_NAME = "showName";
    private static final String PIN = "pin";
    private static final String COBL_VERSION = "coblVersion";
    private static final String RFBL_VERSION = "rfblVersion";

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Room tables are made when a room is added.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Room names are free text, so they are always quoted as identifiers.
     */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static void createRoom(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " ("
                + ADDRESS + " TEXT, " + ORIGINAL_NAME + " TEXT, " + SHOW_NAME + " TEXT, "
                + PIN + " INTEGER, " + COBL_VERSION + " TEXT, " + RFBL_VERSION + " TEXT)");
    }

    @Override
    public void close() {
        synchronized (LOCK) {
            super.close();
        }
    }

    public void createRoom(String table) {
        synchronized (LOCK) {
            createRoom(getWritableDatabase(), table);
        }
    }

    public void dropTable(String table) {
        synchronized (LOCK) {
            getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + quote(table));
        }
    }

    /**
     * Adds a device to the room, making the room first if it is not there yet
     */
    public void insert(String table, String address, String originalName, String showName,
                       int pin, String coblVersion, String rfblVersion) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            createRoom(db, table);
            ContentValues values = new ContentValues();
            values.put(ADDRESS, address);
            values.put(ORIGINAL_NAME, originalName);
            values.put(SHOW_NAME, showName);
            values.put(PIN, pin);
            values.put(COBL_VERSION, coblVersion);
            values.put(RFBL_VERSION, rfblVersion);
            db.insert(quote(table), null, values);
        }
    }

    public void deleteRecord(String table, String mac) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            if (tableExists(db, table)) {
                db.delete(quote(table), ADDRESS + " = ?", new String[]{mac});
            }
        }
    }

    /**
     * @return false when the old room is missing or the new name is taken
     */
    public boolean changeTableName(String oldTable, String newTable) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            if (!tableExists(db, oldTable)) {
                return false;
            }
            try {
                db.execSQL("ALTER TABLE " + quote(oldTable) + " RENAME TO " + quote(newTable));
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * @return the first room holding the device, or null when it is in no room
     */
    public String getBleRoom(String address) {
        synchronized (LOCK) {
            SQLiteDatabase db = getReadableDatabase();
            for (String room : getAllRoom()) {
                Cursor cursor = db.query(quote(room), new String[]{ADDRESS}, ADDRESS + " = ?",
                        new String[]{address}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        return room;
                    }
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * @return the room's devices in the order they were stored, empty when the room is missing
     */
    public ArrayList<DataBaseBean> getRecordInRoom(String room) {
        synchronized (LOCK) {
            ArrayList<DataBaseBean> list = new ArrayList<>();
            SQLiteDatabase db = getReadableDatabase();
            if (room == null || !tableExists(db, room)) {
                return list;
            }
            Cursor cursor = db.query(quote(room), new String[]{ADDRESS, ORIGINAL_NAME, SHOW_NAME,
                    PIN, COBL_VERSION, RFBL_VERSION}, null, null, null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    DataBaseBean bean = new DataBaseBean();
                    bean.address = cursor.getString(0);
                    bean.originalName = cursor.getString(1);
                    bean.showName = cursor.getString(2);
                    bean.pin = cursor.getInt(3);
                    bean.coblVersion = cursor.getString(4);
                    bean.rfblVersion = cursor.getString(5);
                    list.add(bean);
                }
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /**
     * @return every room in the order the rooms were made (a renamed room keeps its place)
     */
    public ArrayList<String> getAllRoom() {
        synchronized (LOCK) {
            ArrayList<String> list = new ArrayList<>();
            Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name <> 'android_metadata' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' ORDER BY rowid", null);
            try {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            return list;
        }
    }
}
