/*
 * Runs the app's room and device database work and its profile file I/O as tasks on a fixed pool
 * of three threads, so callers don't wait for them. Database tasks open a DatabaseHelper, run one
 * or more queries and close it. Results go back either as a Handler message, whose what is the
 * caller's code and whose obj is the payload, or through OnDbResult on the pool thread. Profile
 * tasks keep one serialized ProgmaticChars per file in the progmaticProfiles folder of the app's
 * external files directory, and do nothing unless external storage is mounted writable.
 * readProfiles fills in and saves defaults for unreadable files, while writeProfiles saves from
 * the current room's map held by MyApplication.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.bean.DataBaseBean;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.ProgmaticChars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.DatabaseHelper;

public class DataBaseService extends Service {
    /**
     * Joined straight onto the external files path, so the leading slash supplies the separator:
     * the profile folder becomes <external files dir>/progmaticProfiles/.
     */
    private static final String profileDir = "/progmaticProfiles/";
    public static final String updateDir = "/updateFiles/";
    /**
     * Every task below is queued on these three threads and the call returns at once. With three
     * workers, two calls made in order can finish in either order; only updateRecord's rewrite is
     * locked.
     */
    public final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(3);

    /**
     * 删除房间名对应的表
     *
     * @param tableName table name
     */
    public void deleteRoomFromDB(final String tableName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Each task opens its own helper and closes it at the end, so no helper instance
                // is shared between pool threads.
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                // Nothing is reported back, so a caller can't tell when the table is gone.
                helper.dropTable(tableName);
                helper.close();
            }
        });
    }


    /**
     * 添加扫描到的蓝牙设备到数据库中
     */
    public void addBleToDataBase(final String roomName, final BluetoothDevice device) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                // A new record starts with the device name as both original and shown name, pin 0
                // and no version strings; updateRecord replaces it with real values.
                helper.insert(roomName, device.getAddress(),
                        device.getName(), device.getName(), 0, null, null);
                helper.close();
            }
        });
    }

    /**
     * 创建新的房间
     *
     * @param  tableName table name
     */
    public void createRoomInDataBase(final String tableName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                helper.createRoom(tableName);
                helper.close();
            }
        });
    }

    /**
     * 删除数据库中某个房间下的某个设备
     *
     * @param tableName tablee name
     */
    public void deleteRecord(final String tableName, final String mac) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                helper.deleteRecord(tableName, mac);
                helper.close();
            }
        });
    }

    /**
     * 将数据库中的房间名对应的表从旧的tableName 改为 newTableName
     *
     * @param oldTableName old table name
     * @param newTableName new table name
     * @param uiHandler  ui handler
     * @param what         handler message
     */
    public void changeTableName(final String oldTableName, final String newTableName, final Handler uiHandler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This check runs on the pool thread; with an empty name it returns before opening
                // the database and sends no message, so the caller's handler hears nothing.
                if (TextUtils.isEmpty(oldTableName) || TextUtils.isEmpty(newTableName)) return;
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                if (helper.changeTableName(oldTableName, newTableName)) {
                    // Only a successful rename is reported, with the new name as msg.obj; if the
                    // rename fails, no message is sent.
                    uiHandler.obtainMessage(what, newTableName).sendToTarget();
                }
                helper.close();
            }
        });
    }

    /**
     * Replaces the device's record in the room table with the given values
     *
     * @param table        table name
     * @param address      device address
     * @param originalName original name
     * @param showName     shown name
     * @param pin          pin
     */
    public void updateRecord(final String table, final String address, final String originalName,
                             final String showName, final int pin, final String coblVersion, final String rfblVersion) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // An empty table or address ends the task with no change.
                if (TextUtils.isEmpty(table) || TextUtils.isEmpty(address)) return;
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                synchronized (DataBaseService.class) { // two rewrites on the pool's threads must not interleave
                    // The old row is removed before the new one goes in, so the pair acts as a
                    // replace. The lock on DataBaseService.class covers every instance and every
                    // table.
                    helper.deleteRecord(table, address);
                    helper.insert(table, address, originalName, showName, pin, coblVersion, rfblVersion);
                }
                helper.close();
            }
        });

    }

    /**
     * Replaces the device's record in the room table with the values of the bean
     *
     * @param table      table name
     * @param deviceBean device details
     */
    public void updateRecord(final String table, final DeviceDetailsBean deviceBean) {
        // The bean's fields are read on the caller's thread at call time, so later changes to the
        // bean are not seen. A null bean throws here, before any task is queued.
        updateRecord(table, deviceBean.getAddress(),
                deviceBean.originalName, deviceBean.showName,
                deviceBean.actualPin, deviceBean.coblVersion, deviceBean.rfblVersion);
    }

    /**
     * Callback for queryDeviceRoom, which passes the room name as the first object and the device
     * address as the second.
     */
    public interface OnDbResult {
        void onSuccess(Object object1, Object object2);

        void onError();
    }

    public void queryDeviceRoom(final BluetoothDevice device, final OnDbResult db) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                String room = helper.getBleRoom(device.getAddress());
                helper.close();
                // The callback runs on the pool thread after the helper is closed, not on the main
                // thread. The room is whatever getBleRoom returned for the address, and a null
                // callback just drops it.
                if (db != null)
                    db.onSuccess(room, device.getAddress());
            }
        });
    }

    /**
     * 将扫描到的设备放到房间列表中
     *
     * @param device
     * @param uiHandler
     * @param what
     */
    public void ifDeviceNotInAnyRoomAddToShow(final BluetoothDevice device,
                                              final Handler uiHandler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                String room = helper.getBleRoom(device.getAddress());
                helper.close();
                // Only a device with no room (a null or empty result) is posted, with the
                // BluetoothDevice as msg.obj; a device already in a room sends no message.
                if (TextUtils.isEmpty(room)) {
                    uiHandler.obtainMessage(what, device).sendToTarget();
                }
            }
        });
    }

    /**
     * 连接界面点击房间列表的扫描按钮从数据库中拿到改房间所有设备的信息
     *
     * @param roomName
     * @param uiHandler
     * @param what
     */
    public void getBleDevicesInTheRoomAndStartScan(final String roomName, final Handler uiHandler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                ArrayList<DataBaseBean> recordLists = helper.getRecordInRoom(roomName);
                // A null handler skips only the reply; the query still runs.
                if (uiHandler != null) {
                    uiHandler.obtainMessage(what, recordLists).sendToTarget();
                }
                helper.close();
            }
        });
    }

    /**
     * 进入e_connect界面，获取数据库中的所有房间和蓝牙设备的字段
     *
     * @param uiHandler uiHandler
     * @param what      what
     */
    public void getAllRoomAndDevices(final Handler uiHandler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                ArrayList<String> roomArr = helper.getAllRoom();
                HashMap<String, ArrayList<DataBaseBean>> map = new HashMap<>();
                // With a null room list the map stays empty but is still sent. Unlike
                // getBleDevicesInTheRoomAndStartScan, the handler is used without a null check, so
                // one must be given.
                if (roomArr != null) {
                    for (String roomKey : roomArr) {
                        ArrayList<DataBaseBean> dataBaseBeans = helper.getRecordInRoom(roomKey);
                        // Each room name keys the list of its records, with one query per room on
                        // the same helper.
                        map.put(roomKey, dataBaseBeans);
                    }
                }
                helper.close();
                // The helper is closed before the map is posted; the receiver gets the filled
                // ArrayLists.
                uiHandler.obtainMessage(what, map).sendToTarget();
            }
        });
    }


    /**
     * just show the room
     *
     * @param uiHandler receive data run in ui thread
     * @param what      message what to point the active
     */
    public void showRoomInDataBase(final Handler uiHandler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(DataBaseService.this);
                ArrayList<String> allRoom = helper.getAllRoom();
                // The room list is posted before the helper closes; msg.obj is whatever getAllRoom
                // returned.
                uiHandler.obtainMessage(what, allRoom).sendToTarget();
                helper.close();
            }
        });
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount stops even the reading tasks, readProfiles
     * and showProfileInLocal.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return TextUtils.equals(Environment.MEDIA_MOUNTED, state);
    }


    public File ifParentDirNotExistCreate(String parentFolderName) {
        // The folder name is appended with no separator, so it must start with a slash, as
        // profileDir and updateDir do. The result of mkdirs is not checked, and the File is
        // returned either way.
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + parentFolderName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    // get file from folder and then return the file's name array
    public void showProfileInLocal(final Handler handler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //1.Check the SD card is ready
                if (!isExternalStorageWritable()) return;
                //2.Get the file dir on SD carte
                File file = ifParentDirNotExistCreate(profileDir);
                //3.Get the names of all files
                String[] fileNames = file.list();
                // File.list gives null when the folder can't be listed, so this list may stay
                // empty. It holds bare names in no guaranteed order, including the names of any
                // subfolders.
                ArrayList<String> arrayName = new ArrayList<>();
                if (fileNames != null) {
                    Collections.addAll(arrayName, fileNames);
                }
                //4.Post messsage to refresh the ui with a array which contain all profiles' names
                if (handler != null) {
                    // With a null handler the listing is done but not reported.
                    handler.obtainMessage(what, arrayName).sendToTarget();
                }

            }
        });
    }

    /**
     * 重命名文件
     *
     * @param oldName 原来文件名称
     * @param newName newName
     */
    public void fileRename(final String oldName, final String newName) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isExternalStorageWritable()) return;
                File file = ifParentDirNotExistCreate(profileDir);
                // Both names are resolved inside the profile folder. The boolean from renameTo is
                // dropped, so the caller is not told if the rename failed, for example when
                // oldName doesn't exist.
                String fileDir = file.getAbsolutePath() + File.separator;
                new File(fileDir + oldName).renameTo(new File(fileDir + newName));
            }
        });
    }

    /**
     * delete the profile
     *
     * @param fileName file name
     */
    @Override
    public boolean deleteFile(final String fileName) {
        // Overrides Context.deleteFile, but works on the profile folder under external storage
        // rather than the app's private files folder.
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isExternalStorageWritable()) return;
                File file = ifParentDirNotExistCreate(profileDir);
                String fileDir = file + File.separator;
                String filePath = fileDir + fileName;
                new File(filePath).delete();
            }
        });
        // True is returned as soon as the task is queued, before the deletion runs and whatever
        // its outcome.
        return true;
    }


    /**
     * Reads the named profiles; a profile that can't be read gets default values, which are written back
     *
     * @param nameList name list
     * @param handler  handler
     * @param what     what
     */
    public void readProfiles(final ArrayList<String> nameList, final Handler handler, final int what) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isExternalStorageWritable()) return;
                HashMap<String, ProgmaticChars> dataMap = new HashMap<>();
                File file = ifParentDirNotExistCreate(profileDir);
                String fileDir = file.getAbsolutePath() + File.separator;
                // A null nameList or handler throws on the pool thread; for a duplicate name, the
                // map keeps the last object put for it.
                for (String fileName : nameList) {
                    FileInputStream inputStream = null;
                    ProgmaticChars progmaticChars = null;
                    try {
                        inputStream = new FileInputStream(fileDir + fileName);
                        ObjectInputStream objectInputputStream = new ObjectInputStream(inputStream);
                        // Any failure here, such as a missing file, a corrupt stream or an object
                        // of another class, is caught and leaves progmaticChars null.
                        progmaticChars = (ProgmaticChars) objectInputputStream.readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Example: for names a and b where only a can be read, the map gets a's
                        // stored object and a fresh ProgmaticChars for b, and b's file is created
                        // or overwritten with those defaults.
                        if (progmaticChars == null) {
                            progmaticChars = new ProgmaticChars();
                            dataMap.put(fileName, progmaticChars);
                            // Written here: writeProfile would take the room's map, which doesn't hold it yet
                            try {
                                ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(fileDir + fileName));
                                objectOutputStream.writeObject(progmaticChars);
                                objectOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            dataMap.put(fileName, progmaticChars);
                        }
                        // The input stream is closed only if it was opened, and only after any
                        // default has been written.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //show files in main ui thread
                handler.obtainMessage(what, dataMap).sendToTarget();
            }
        });
    }

    public void writeProfiles(final ArrayList<String> arrayList) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isExternalStorageWritable()) return;
                // The current room's map is read when the task runs on the pool thread, not when
                // writeProfiles is called, so changes made in between are saved.
                HashMap<String, ProgmaticChars> dataMap
                        = MyApplication.instance.mCurrentRoom.progmaticValueMap;
                File file = ifParentDirNotExistCreate(profileDir);
                String fileDir = file.getAbsolutePath() + File.separator;
                for (String fileName : arrayList) {
                    try {
                        ProgmaticChars newProgmaticValues = dataMap.get(fileName);
                        if (newProgmaticValues == null) continue; // before the file is opened, which empties it
                        File f = new File(fileDir + fileName);
                        if (!f.exists()) f.createNewFile();
                        // Each listed file is written in full, its old content replaced by one
                        // serialized ProgmaticChars, the form readProfiles reads back.
                        FileOutputStream outputStream = new FileOutputStream(f.getPath());
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                        objectOutputStream.writeObject(newProgmaticValues);
                        outputStream.close();
                    } catch (Exception e) {
                        // A failure on one file is printed and the loop goes on to the next name.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wraps one name for writeProfiles, so the same rules hold: the write runs later on the pool,
     * and only if the current room's map holds the name.
     */
    public void writeProfile(final String fileName) {
        ArrayList<String> files = new ArrayList<>();
        files.add(fileName);
        writeProfiles(files);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a client that binds to this service gets no IBinder.
        return null;
    }
}
