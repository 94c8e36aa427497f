/*
 * Bound Android service that owns one BleWrapper and sends it the scans, connects and
 * characteristic reads and writes for the devices of the current RoomBean. Results come back
 * through a BleWrapperUiCallbacks object and a UI Handler. Callers bind through BleBinder, then
 * call initBleWrapper, setUiCallBackAndUiHandler and setCurrentRoom in that order, because the
 * scan, connect and write paths use mBleWrapper, uiHandler and mRoom without null checks. Single
 * writes build their payload from the room's CometChars or ProgtimeChars values and are gated on
 * the device's pin state and read/write right. A pool loop started in onCreate counts down
 * per-characteristic delay counters and posts WRITE_CHARACTERISTIC messages, while a profile save
 * fills a per-device queue that writeNextCharacteristic drains one write at a time.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.CometChars;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.ProgtimeChars;
import com.fentalia.app.sygonix.bean.ReadWriteCharPara;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bean.chars.Time;
import com.fentalia.app.sygonix.bleBluetooth.BleNamesResolver;
import com.fentalia.app.sygonix.bleBluetooth.BleWrapper;
import com.fentalia.app.sygonix.bleBluetooth.BleWrapperUiCallbacks;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import utils.NumberConvert;

/**
 * mFixedThreadPool comes from DataBaseService and runs both the countdown loop and the waits for a
 * read/write right. The connect and scan timeouts run on uiHandler's thread instead.
 */
public class BleService extends DataBaseService {

    /**
     * In milliseconds: 12000 ms is 12 s. It is the whole scan timeout and the base of the connect
     * timeout.
     */
    private final static long SCANNING_TIMEOUT = 12000;

    /**
     * Public and null until the first connect call. It holds only the runnable posted by the
     * latest call, which is the one a caller can remove from uiHandler.
     */
    public Runnable connectBleTimeout;
    /**
     * Keyed by device address. Each list is the ordered queue of writes that saveProfile builds
     * and writeNextCharacteristic consumes from the front.
     */
    private HashMap<String, LinkedList<writeCharParas>> toSaveProfiles;
    /**
     * True only between scan and the first stopScanning that follows, so a second stopScanning,
     * for example from the timeout after a manual stop, does nothing.
     */
    private boolean mScanning = false;
    /**
     * Volatile because onDestroy writes it on the service's thread while the countdown loop reads
     * it on a pool thread. Clearing it ends the loop after its current tick.
     */
    private volatile boolean isRunning = true;
    /**
     * Created once by initBleWrapper and then kept. Every read, write, scan and connect goes
     * through it.
     */
    private BleWrapper mBleWrapper;
    /**
     * Stored only when mBleWrapper already exists at the time setUiCallBackAndUiHandler runs.
     */
    private BleWrapperUiCallbacks uiCallBack;
    /**
     * Receives all loading-dialog, retry and delayed-write messages, and runs the scan and connect
     * timeouts.
     */
    private Handler uiHandler;
    /**
     * Supplies the device lists and the value objects from which every write payload and profile
     * save is built.
     */
    private RoomBean mRoom;
    /**
     * Kept so that stopScanning can remove the pending timeout from uiHandler.
     */
    private Runnable scanningTimeout;

    /**
     * Countdown counters for delayed writes, in 100 ms ticks, with -1 meaning nothing pending.
     * Setting one again before it expires restarts the count, so repeated changes within the
     * window produce a single message WRITE_CHARACTERISTIC.
     */
    private int mCometSwitchPointMondayDelay = -1;
    private int mCometSwitchPointTuesdayDelay = -1;
    private int mCometSwitchPointWednesdayDelay = -1;
    private int mCometSwitchPointThursdayDelay = -1;
    private int mCometSwitchPointFridayDelay = -1;
    private int mCometSwitchPointSaturdayDelay = -1;
    private int mCometSwitchPointSundayDelay = -1;
    private int mCometHoliday1Delay = -1;
    private int mCometFlagsDelay = -1;
    private int mCometTemperatureDelay = -1;

    /**
     * Same countdown scheme as the Comet counters above, for the Progtime characteristics. The
     * start-transfer counter is set to 2 ticks instead of 10.
     */
    private int mProgtime_switch_point_mondayDelay = -1;
    private int mProgtime_switch_point_tuesdayDelay = -1;
    private int mProgtime_switch_point_wednesdayDelay = -1;
    private int mProgtime_switch_point_thursdayDelay = -1;
    private int mProgtime_switch_point_fridayDelay = -1;
    private int mProgtime_switch_point_saturdayDelay = -1;
    private int mProgtime_switch_point_sundayDelay = -1;
    private int mProgtime_flagsDelay = -1;
    private int mProgtime_start_datentransfer = -1;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder for each bind. Each one only hands back this service instance.
        return new BleBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The countdown loop starts together with the service and runs until onDestroy clears
        // isRunning.
        startDelayThread();
    }

    public void initBleWrapper() {
        // A second call keeps the existing wrapper, so a callback already given to it stays in
        // place.
        if (mBleWrapper == null)
            mBleWrapper = new BleWrapper(this);
    }

    public BleWrapper getBleWrapper() {
        return mBleWrapper;
    }

    /**
     * Call this after initBleWrapper. Before it, the callback is dropped while the handler is
     * still stored.
     */
    public void setUiCallBackAndUiHandler(BleWrapperUiCallbacks callbacks, Handler handler) {
        if (mBleWrapper != null) {
            uiCallBack = callbacks;
            mBleWrapper.setUiCallBack(uiCallBack);
        }

        uiHandler = handler;
    }

    /**
     * Every later read, write and profile save uses this room's device lists and values.
     */
    public void setCurrentRoom(RoomBean room) {
        mRoom = room;
    }

    /**
     * Posts a connect timeout on uiHandler, then asks the wrapper to connect and returns the
     * wrapper's result. uiHandler and mBleWrapper must already be set.
     */
    public boolean connect(final BluetoothDevice ble, final BluetoothGatt gatt) {
        // Each call overwrites the public reference, so removeCallbacks can cancel only the latest
        // timeout. On expiry it reports the device as disconnected through the callback, or sends
        // message DISMISS_LOADING_DIALOG when only a handler is set.
        connectBleTimeout = new Runnable() {
            @Override
            public void run() {
                LogUtils.e("%s connect time out", ble.getAddress());
                if (uiCallBack != null) {
                    uiCallBack.uiDeviceConnectionStatusChanged(gatt, ble, false);
                } else if (uiHandler != null) {
                    uiHandler.obtainMessage(BleActivity.DISMISS_LOADING_DIALOG).sendToTarget();
                }
            }
        };
        // The wait is 12000 ms, or 3 × 12000 + 500 = 36500 ms when the application flag checked
        // here is true. The timeout is posted before connecting, so it is already pending if the
        // connect result arrives at once.
        uiHandler.postDelayed(connectBleTimeout, MyApplication.instance.isSamsungS5 ? SCANNING_TIMEOUT *3 + 500 : SCANNING_TIMEOUT);
        // A false result from the wrapper does not remove the timeout, so the timeout still fires
        // after the wait.
        return mBleWrapper.connect(ble, gatt);
    }

    /**
     * Starts a scan that ends either at an explicit stopScanning or when scanningTimeout runs,
     * whichever comes first.
     */
    public void scan() {
        // The flag is set before the timeout is posted, so a timeout firing early still finds the
        // scan active. uiHandler must be set, as message SHOW_LOADING_DIALOG is sent without a null check.
        mScanning = true;
        addScanningTimeout();
        uiHandler.obtainMessage(BleActivity.SHOW_LOADING_DIALOG).sendToTarget();
        // The wrapper starts scanning only after the dialog message is queued, so the dialog is
        // requested before any scan result can arrive.
        mBleWrapper.startScanning();
    }

    /**
     * Replaces scanningTimeout on each call. With no handler the runnable is created but never
     * posted, so the scan then ends only through an explicit stopScanning.
     */
    private void addScanningTimeout() {
        scanningTimeout = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("ScanningTimeout");
                stopScanning(true);
            }
        };
        if (uiHandler != null)
            uiHandler.postDelayed(scanningTimeout, SCANNING_TIMEOUT);
    }

    /**
     * @param deliverResult deliver result of scanning after stop scanning
     */
    public void stopScanning(boolean deliverResult) {
        if (mScanning) {
            mScanning = false;
            if (mBleWrapper != null) {
                LogUtils.d("mBleWrapper.stopScanning()");
                mBleWrapper.stopScanning();
            }
            if (uiHandler != null) {
                // Removes the timeout so it does not run again after a manual stop.
                if (scanningTimeout != null)
                    uiHandler.removeCallbacks(scanningTimeout);
                uiHandler.obtainMessage(BleActivity.DISMISS_LOADING_DIALOG).sendToTarget();
                // The timeout path passes true, so a timed-out scan always posts message SCANNING_HAS_STOP after
                // message DISMISS_LOADING_DIALOG.
                if (deliverResult) {
                    uiHandler.obtainMessage(BleActivity.SCANNING_HAS_STOP).sendToTarget();
                }
            }
        }
    }

    //------------------------Read Write Characteristic--------------------------------------------------------------------------

    private void readWriteCharacter(final DeviceDetailsBean deviceBean, final BluetoothGattCharacteristic character, final boolean write) {
        // A null bean, characteristic or gatt drops the request with no error callback.
        if (deviceBean == null || character == null || deviceBean.gatt == null)
            return;

        // Lower-cases the uuid before matching the constants. The pin and version characteristics
        // skip the pin check, which lets a pin be written while successSetPin is not yet 1.
        switch (character.getUuid().toString().toLowerCase()) {
            case GermanyUuids.COMET_READ_COBL_VER:
            case GermanyUuids.COMET_READ_RFBL_VER:
            case GermanyUuids.COMET_PIN:
            case GermanyUuids.PROGTIME_PIN:
                break;
            default:
                // other characteristics can only be accessed after the pin was set successfully
                if (deviceBean.successSetPin != 1)
                    return;
                break;
        }

        // The raw methods call deviceBean.releaseReadWrite themselves when the wrapper rejects the
        // request.
        if (deviceBean.getReadWriteRight()) {
            if (write) {
                rawWriteDataToCharacteristic(deviceBean, character);
            } else {
                rawRequestRead(deviceBean, character);
            }
        } else {
            // When getReadWriteRight returns false, a pool thread polls it every 100 ms, up to 100
            // times (about 10 s). On timeout it reports through
            // uiWaitReadWriteCharacteristicTimeOut. Otherwise it posts message RAW_READ_WRITE_CHARACTER so the access
            // is retried on the handler's thread, and without a handler the request is dropped.
            mFixedThreadPool.execute(new Runnable() {
                // Each field belongs to its own anonymous runnable, so parallel waits do not share
                // a count. It is decremented before each sleep, so there are at most 100 sleeps
                // before the count drops below 0.
                int count = 100;

                @Override
                public void run() {
                    while (!deviceBean.getReadWriteRight()) {
                        if (--count < 0) {
                            if (uiCallBack != null)
                                uiCallBack.uiWaitReadWriteCharacteristicTimeOut(deviceBean, character, write);
                            return;
                        }
                        try {
                            // An interrupt is only logged. The loop keeps polling and counting
                            // down.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (uiHandler != null) {
                        // ReadWriteCharPara carries the bean, the characteristic and the
                        // direction, so the handler can repeat the same access on its own thread.
                        uiHandler.obtainMessage(BleActivity.RAW_READ_WRITE_CHARACTER, new ReadWriteCharPara(deviceBean, character, write)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Looks up the characteristic on the bean and sends one read through readWriteCharacter. An
     * empty uuid, a missing gatt or an unknown characteristic is ignored.
     */
    public void readCharacteristic(final DeviceDetailsBean deviceBean, String uuid) {
        if (deviceBean == null || deviceBean.gatt == null || TextUtils.isEmpty(uuid))
            return;

        BluetoothGattCharacteristic character = deviceBean.getCharacter(uuid);
        if (character == null)
            return;

        readWriteCharacter(deviceBean, character, false);
    }

    /**
     * Reads only from the first available device of the uuid's type. mRoom must be set, and a uuid
     * of another type or an empty device list does nothing.
     */
    public void readCharacteristic(String uuid) {
        ArrayList<DeviceDetailsBean> deviceBeans;
        // getDeviceTypeFromChar picks the room list. Any type other than the two handled ones
        // returns before anything is read.
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
        switch (deviceType) {
            case GermanyUuids.COMET_BLUE:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getCometBlueList());
                if (deviceBeans == null || deviceBeans.size() <= 0)
                    return;
                break;
            case GermanyUuids.PROGTIME_BLUE:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());
                if (deviceBeans == null || deviceBeans.size() <= 0)
                    return;
                break;
            default:
                return;
        }
        readCharacteristic(deviceBeans.get(0), uuid);
    }

    //-----------------------Write Values----------------------------------------------------------------

    public void writeCharacteristic(DeviceDetailsBean deviceBean, String uuid) {
        if (deviceBean == null || deviceBean.gatt == null || TextUtils.isEmpty(uuid))
            return;

        BluetoothGattCharacteristic character = deviceBean.getCharacter(uuid);
        if (character == null)
            return;

        byte[] writeBuff = new byte[0];
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
        switch (deviceType) {
            case GermanyUuids.COMET_BLUE:
                // A null CometChars cancels the write, whichever Comet uuid was asked for.
                CometChars cValues = mRoom.cometValues;
                if (cValues == null)
                    return;
                // Matches the uuid exactly as given, without the lower-casing that
                // readWriteCharacter applies, so the string must equal the constant character for
                // character.
                switch (uuid) {
                    case GermanyUuids.COMET_TIME:
                        // Called on the class Time rather than on cValues, so the time payload
                        // does not depend on the room values.
                        writeBuff = Time.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_MONDAY:
                        writeBuff = cValues.mondayOrWorkingDay.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_TUESDAY:
                        writeBuff = cValues.tuesday.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY:
                        writeBuff = cValues.wednesday.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_THURSDAY:
                        writeBuff = cValues.thursday.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_FRIDAY:
                        writeBuff = cValues.friday.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_SATURDAY:
                        writeBuff = cValues.saturdayOrWeekend.getBytes();
                        break;
                    case GermanyUuids.COMET_SWITCH_POINT_SUNDAY:
                        writeBuff = cValues.sunday.getBytes();
                        break;
                    // --------------------------- none switch point ------------------------
                    case GermanyUuids.COMET_HOLIDAY_1:
                        writeBuff = cValues.holiday1.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_2:
                        writeBuff = cValues.holiday2.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_3:
                        writeBuff = cValues.holiday3.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_4:
                        writeBuff = cValues.holiday4.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_5:
                        writeBuff = cValues.holiday5.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_6:
                        writeBuff = cValues.holiday6.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_7:
                        writeBuff = cValues.holiday7.getBytes();
                        break;
                    case GermanyUuids.COMET_HOLIDAY_8:
                        writeBuff = cValues.holiday8.getBytes();
                        break;
                    case GermanyUuids.COMET_FLAGS:
                        writeBuff = cValues.flags.getBytes();
                        break;
                    case GermanyUuids.COMET_TEMPERATURE:
                        writeBuff = cValues.temperature.getBytes();
                        break;
                    // ---------------------- end none switch point ---------------------------
                    case GermanyUuids.COMET_PIN:
                        // The pin comes from the bean's desiredPin, not from the room, converted
                        // by NumberConvert.int2Bytes.
                        writeBuff = NumberConvert.int2Bytes(deviceBean.desiredPin);
                        break;
                    case GermanyUuids.COMET_WRITE_AND_NOTIFY_FW:
                        // Writes back the value the characteristic already holds, so the caller
                        // must set that value before calling.
                        writeBuff = character.getValue();
                        break;
                }
                break;

            case GermanyUuids.PROGTIME_BLUE:
                // Progtime days are null-checked one by one. A null day leaves the payload empty,
                // so no write happens for that uuid.
                ProgtimeChars pValues = mRoom.progtimeValues;
                if (pValues == null)
                    return;
                switch (uuid) {
                    case GermanyUuids.PROGTIME_TIME:
                        writeBuff = Time.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY:
                        if (pValues.mondayOrWorkingDay != null)
                            writeBuff = pValues.mondayOrWorkingDay.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY:
                        if (pValues.tuesday != null)
                            writeBuff = pValues.tuesday.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY:
                        if (pValues.wednesday != null)
                            writeBuff = pValues.wednesday.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY:
                        if (pValues.thursday != null)
                            writeBuff = pValues.thursday.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY:
                        if (pValues.friday != null)
                            writeBuff = pValues.friday.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY:
                        if (pValues.saturdayOrWeekend != null) {
                            writeBuff = pValues.saturdayOrWeekend.getBytes();
                        }
                        break;

                    case GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY:
                        if (pValues.sunday != null)
                            writeBuff = pValues.sunday.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_FLAGS:
                        writeBuff = pValues.flags.getBytes();
                        break;
                    case GermanyUuids.PROGTIME_START_DATENTRANSFER:
                        // new Random().nextInt(256) gives 0 to 255. After the cast, values from
                        // 128 up become negative bytes; for example 200 becomes -56.
                        writeBuff = new byte[]{(byte) new Random().nextInt(256)};
                        break;
                    case GermanyUuids.PROGTIME_PIN:
                        writeBuff = NumberConvert.int2Bytes(deviceBean.desiredPin);
                        break;
                }

                break;
        }

        // setValue runs only for a non-empty payload, so a skipped write leaves the
        // characteristic's previous value unchanged.
        if (writeBuff != null && writeBuff.length > 0) {
            character.setValue(writeBuff);
            readWriteCharacter(deviceBean, character, true);
        }
    }

    /**
     * @param uuid the characteristic uuid that should be write.
     */
    public void writeCharacteristic(String uuid) {
        ArrayList<DeviceDetailsBean> deviceBeans;
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuid);
        switch (deviceType) {
            case GermanyUuids.COMET_BLUE:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getCometBlueList());
                if (deviceBeans == null || deviceBeans.size() <= 0)
                    return;
                break;
            case GermanyUuids.PROGTIME_BLUE:
                deviceBeans = mRoom.getAvailableDevices(mRoom.getProgtimeBlueList());
                if (deviceBeans == null || deviceBeans.size() <= 0)
                    return;
                break;
            default:
                return;
        }

        for (DeviceDetailsBean deviceBean : deviceBeans) {
            writeCharacteristic(deviceBean, uuid);
        }
    }

    /**
     * Asks the wrapper to queue a read. On refusal it calls releaseReadWrite on the bean and
     * reports the error with write set to false, so the UI can tell reads from writes.
     */
    public void rawRequestRead(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic character) {
        if (!mBleWrapper.requestCharacteristicValue(deviceBean.gatt, character)) {
            deviceBean.releaseReadWrite();
            if (uiCallBack != null)
                uiCallBack.uiReadWriteCharacteristicError(deviceBean, character, false);
        } else {
            LogUtils.d("%s rawRequestRead %s", deviceBean.getAddress(), BleNamesResolver.getName(character));
        }
    }

    /**
     * Same as rawRequestRead for a write of the value already stored in the characteristic, and
     * the error is reported with write set to true.
     */
    public void rawWriteDataToCharacteristic(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic character) {
        if (!mBleWrapper.writeDataToCharacteristic(deviceBean.gatt, character)) {
            deviceBean.releaseReadWrite();
            if (uiCallBack != null)
                uiCallBack.uiReadWriteCharacteristicError(deviceBean, character, true);
        } else {
            LogUtils.d("%s rawWriteDataToChar %s", deviceBean.getAddress(), BleNamesResolver.getName(character));
            // Logs the bytes that were handed to the wrapper.
            LogUtils.d(character.getValue());
        }
    }

    //----------------------------------------------- Delay Write ---------------------------------------------------

    /**
     * Sets the delay counter of the given characteristic. The delay thread counts it down
     * and notifies the ui handler when the time limit is reached.
     *
     * @param uuid
     */
    public void writeCharacteristicWithDelay(String uuid) {
        // A uuid without a case here is ignored and gets no delayed write. HOLIDAY_1 is the only
        // holiday characteristic with a counter.
        switch (uuid) {
            case GermanyUuids.COMET_SWITCH_POINT_MONDAY:
                mCometSwitchPointMondayDelay = 10;// 10 * 100 -> about 1s
                break;
            case GermanyUuids.COMET_SWITCH_POINT_TUESDAY:
                mCometSwitchPointTuesdayDelay = 10;
                break;
            case GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY:
                mCometSwitchPointWednesdayDelay = 10;
                break;
            case GermanyUuids.COMET_SWITCH_POINT_THURSDAY:
                mCometSwitchPointThursdayDelay = 10;
                break;
            case GermanyUuids.COMET_SWITCH_POINT_FRIDAY:
                mCometSwitchPointFridayDelay = 10;
                break;
            case GermanyUuids.COMET_SWITCH_POINT_SATURDAY:
                mCometSwitchPointSaturdayDelay = 10;
                break;
            case GermanyUuids.COMET_SWITCH_POINT_SUNDAY:
                mCometSwitchPointSundayDelay = 10;
                break;
            case GermanyUuids.COMET_HOLIDAY_1:
                mCometHoliday1Delay = 10;
                break;
            case GermanyUuids.COMET_FLAGS:
                mCometFlagsDelay = 10;
                break;
            case GermanyUuids.COMET_TEMPERATURE:
                mCometTemperatureDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY:
                mProgtime_switch_point_mondayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY:
                mProgtime_switch_point_tuesdayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY:
                mProgtime_switch_point_wednesdayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY:
                mProgtime_switch_point_thursdayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY:
                mProgtime_switch_point_fridayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY:
                mProgtime_switch_point_saturdayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY:
                mProgtime_switch_point_sundayDelay = 10;
                break;
            case GermanyUuids.PROGTIME_FLAGS:
                mProgtime_flagsDelay = 10;
                break;
            case GermanyUuids.PROGTIME_START_DATENTRANSFER:
                mProgtime_start_datentransfer = 2;// 2 * 100 -> 0.2s
                break;
        }
    }

    /**
     * Submits the countdown loop to the pool. It is called once from onCreate and sets isRunning
     * again so that the loop starts in the running state.
     */
    private void startDelayThread() {
        isRunning = true;

        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        // Each pass sleeps 100 ms and then checks all counters in the finally
                        // block, so the checks still run after an interrupted sleep.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    } finally {
                        // A counter of -1 is idle and is never decremented. Any other value loses
                        // one per 100 ms tick, and when it reaches 0 the tick posts message WRITE_CHARACTERISTIC
                        // carrying the uuid and resets the counter to -1. With no handler set, the
                        // counter is put back to 1, so the next tick reaches 0 again and retries
                        // every 100 ms until a handler exists.
                        if (mCometSwitchPointMondayDelay != -1 && --mCometSwitchPointMondayDelay == 0) {
                            mCometSwitchPointMondayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_MONDAY).sendToTarget();
                            else {
                                mCometSwitchPointMondayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        // Each block below repeats the Monday steps for its own counter and uuid.
                        // Example: a counter set to 10 becomes 9, 8 and so on down to 1 over nine
                        // ticks. The tenth tick makes it 0, posts the message and resets it to -1,
                        // about 1 s after the set. A new set at tick 6 starts again from 10.
                        if (mCometSwitchPointTuesdayDelay != -1 && --mCometSwitchPointTuesdayDelay == 0) {
                            mCometSwitchPointTuesdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_TUESDAY).sendToTarget();
                            else {
                                mCometSwitchPointTuesdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometSwitchPointWednesdayDelay != -1 && --mCometSwitchPointWednesdayDelay == 0) {
                            mCometSwitchPointWednesdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_WEDNESDAY).sendToTarget();
                            else {
                                mCometSwitchPointWednesdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometSwitchPointThursdayDelay != -1 && --mCometSwitchPointThursdayDelay == 0) {
                            mCometSwitchPointThursdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_THURSDAY).sendToTarget();
                            else {
                                mCometSwitchPointThursdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometSwitchPointFridayDelay != -1 && --mCometSwitchPointFridayDelay == 0) {
                            mCometSwitchPointFridayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_FRIDAY).sendToTarget();
                            else {
                                mCometSwitchPointFridayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometSwitchPointSaturdayDelay != -1 && --mCometSwitchPointSaturdayDelay == 0) {
                            mCometSwitchPointSaturdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_SATURDAY).sendToTarget();
                            else {
                                mCometSwitchPointSaturdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometSwitchPointSundayDelay != -1 && --mCometSwitchPointSundayDelay == 0) {
                            mCometSwitchPointSundayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_SWITCH_POINT_SUNDAY).sendToTarget();
                            else {
                                mCometSwitchPointSundayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometHoliday1Delay != -1 && --mCometHoliday1Delay == 0) {
                            mCometHoliday1Delay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_HOLIDAY_1).sendToTarget();
                            else {
                                mCometHoliday1Delay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometFlagsDelay != -1 && --mCometFlagsDelay == 0) {
                            mCometFlagsDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_FLAGS).sendToTarget();
                            else {
                                mCometFlagsDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mCometTemperatureDelay != -1 && --mCometTemperatureDelay == 0) {
                            mCometTemperatureDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.COMET_TEMPERATURE).sendToTarget();
                            else {
                                mCometTemperatureDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_mondayDelay != -1 && --mProgtime_switch_point_mondayDelay == 0) {
                            mProgtime_switch_point_mondayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_MONDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_mondayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_tuesdayDelay != -1 && --mProgtime_switch_point_tuesdayDelay == 0) {
                            mProgtime_switch_point_tuesdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_TUESDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_tuesdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_wednesdayDelay != -1 && --mProgtime_switch_point_wednesdayDelay == 0) {
                            mProgtime_switch_point_wednesdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_WEDNESDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_wednesdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_thursdayDelay != -1 && --mProgtime_switch_point_thursdayDelay == 0) {
                            mProgtime_switch_point_thursdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_THURSDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_thursdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_fridayDelay != -1 && --mProgtime_switch_point_fridayDelay == 0) {
                            mProgtime_switch_point_fridayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_FRIDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_fridayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_saturdayDelay != -1 && --mProgtime_switch_point_saturdayDelay == 0) {
                            mProgtime_switch_point_saturdayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_SATURDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_saturdayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_switch_point_sundayDelay != -1 && --mProgtime_switch_point_sundayDelay == 0) {
                            mProgtime_switch_point_sundayDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_SWITCH_POINT_SUNDAY).sendToTarget();
                            else {
                                mProgtime_switch_point_sundayDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        if (mProgtime_flagsDelay != -1 && --mProgtime_flagsDelay == 0) {
                            mProgtime_flagsDelay = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_FLAGS).sendToTarget();
                            else {
                                mProgtime_flagsDelay = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }

                        // The start-transfer counter is checked last. When it reaches 0 in the
                        // same tick as other counters, its message is posted after theirs.
                        if (mProgtime_start_datentransfer != -1 && --mProgtime_start_datentransfer == 0) {
                            mProgtime_start_datentransfer = -1;
                            if (uiHandler != null)
                                uiHandler.obtainMessage(BleActivity.WRITE_CHARACTERISTIC, GermanyUuids.PROGTIME_START_DATENTRANSFER).sendToTarget();
                            else {
                                mProgtime_start_datentransfer = 1;
                                LogUtils.e("uiHandler == null");
                            }
                        }
                    }
                }
            }
        });
    }

    //========================================== Profiles write ==============================================================
    public void saveProfile(ArrayList<String> writeProfileRoomAddress) {
        if (mRoom == null || mRoom.getHasConnected().size() == 0)
            return;
        ArrayList<ProgmaticChars> writeProfiles = new ArrayList<>(writeProfileRoomAddress.size());
        for (String roomAddress : writeProfileRoomAddress)
            writeProfiles.add(mRoom.progmaticValueMap.get(roomAddress));
        saveProfile(writeProfiles, (byte) writeProfiles.size());
    }

    /**
     * For each connected device, builds a queue that starts with the profile count and then holds
     * every uuid of GermanyUuids.profileUuids for each profile in turn. It then sends the first
     * entry of each queue.
     */
    private void saveProfile(ArrayList<ProgmaticChars> writeProfiles, byte writeProfileCount) {
        if (mRoom == null || mRoom.getHasConnected().size() == 0)
            return;

        // The map is reused and cleared, so entries left over from an earlier save are discarded
        // and that save stops advancing.
        if (toSaveProfiles == null)
            toSaveProfiles = new HashMap<>();
        else
            toSaveProfiles.clear();

        ArrayList<DeviceDetailsBean> connectedDevices = mRoom.getHasConnected();
        for (DeviceDetailsBean deviceBean : connectedDevices) {
            LinkedList<writeCharParas> toSaveChar = new LinkedList<>();
            toSaveProfiles.put(deviceBean.getAddress(), toSaveChar);
            // The profile count is queued first for every device, ahead of all profile data.
            toSaveChar.add(new writeCharParas(deviceBean, GermanyUuids.PROGMATIC_NUMBER_OF_PROFILES, new byte[]{writeProfileCount}));
        }

        for (ProgmaticChars saveProfile : writeProfiles) {
            // PROGMATIC_PROFILE_INDEX carries this position, so profiles are numbered 0, 1, 2 in
            // list order.
            int toSaveRoomAddressIndex = writeProfiles.indexOf(saveProfile);

            for (DeviceDetailsBean deviceBean : connectedDevices) {
                LinkedList<writeCharParas> toSaveChar = toSaveProfiles.get(deviceBean.getAddress());

                // For each device and profile there is one entry per uuid in profileUuids, in that
                // list's order. With 2 profiles and a list of K uuids, each device queue holds 1 +
                // 2K entries after this loop.
                for (String profileUuid : GermanyUuids.profileUuids) {
                    byte[] savedRawData;

                    switch (profileUuid) {
                        case GermanyUuids.PROGMATIC_TIME:
                            // The time is taken when the queue is built, not when the entry is
                            // sent.
                            savedRawData = Time.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_MONDAY:
                            savedRawData = saveProfile.mondayOrWorkingDay.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_TUESDAY:
                            savedRawData = saveProfile.tuesday.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_WEDNESDAY:
                            savedRawData = saveProfile.wednesday.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_THURSDAY:
                            savedRawData = saveProfile.thursday.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_FRIDAY:
                            savedRawData = saveProfile.friday.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_SATURDAY:
                            savedRawData = saveProfile.saturdayOrWeekend.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SWITCH_POINT_SUNDAY:
                            savedRawData = saveProfile.sunday.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_1:
                            savedRawData = saveProfile.holiday1.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_2:
                            savedRawData = saveProfile.holiday2.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_3:
                            savedRawData = saveProfile.holiday3.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_4:
                            savedRawData = saveProfile.holiday4.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_5:
                            savedRawData = saveProfile.holiday5.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_HOLIDAY_6:
                            savedRawData = saveProfile.holiday6.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_FLAGS:
                            savedRawData = saveProfile.mFlag.getBytes();
                            break;
                        case GermanyUuids.PROGMATIC_SAVE_TEMPERATURE:
                            savedRawData = new byte[]{saveProfile.savingTemperature};
                            break;
                        case GermanyUuids.PROGMATIC_HEAT_TEMPERATURE:
                            savedRawData = new byte[]{saveProfile.heatingTmperature};
                            break;
                        case GermanyUuids.PROGMATIC_OFFSET:
                            savedRawData = new byte[]{saveProfile.offset};
                            break;
                        case GermanyUuids.PROGMATIC_NUMBER_OF_PROFILES:
                            savedRawData = new byte[]{writeProfileCount};
                            break;
                        case GermanyUuids.PROGMATIC_PROFILE_INDEX:
                            savedRawData = new byte[]{(byte) toSaveRoomAddressIndex};
                            break;
                        case GermanyUuids.PROGMATIC_START_DATENTRANSFER:
                            // Each profile's start-transfer entry gets its own random byte.
                            savedRawData = new byte[]{(byte) new Random().nextInt(256)};
                            break;

                        default:
                            // A uuid in profileUuids with no case here ends the whole method
                            // before anything is sent.
                            return;
                    }

                    toSaveChar.add(new writeCharParas(deviceBean, profileUuid, savedRawData));
                }
            }
        }

        // Sends the first queued entry, the profile count, to each device at once, then appends
        // one more start-transfer write with a fresh random byte. In the example, each queue then
        // holds 2K + 1 entries: 1 + 2K minus the sent entry, plus the appended one.
        for (DeviceDetailsBean deviceBean : connectedDevices) {
            LinkedList<writeCharParas> toSaveChar = toSaveProfiles.get(deviceBean.getAddress());
            // Entries are taken from the front, so writes leave in the order they were queued.
            writeCharParas paras = toSaveChar.remove(0);
            BluetoothGattCharacteristic character = deviceBean.getCharacter(paras.uuid);
            character.setValue(paras.rawValue);

            rawWriteDataToCharacteristic(deviceBean, character);

            toSaveChar.add(new writeCharParas(deviceBean, GermanyUuids.PROGMATIC_START_DATENTRANSFER, new byte[]{(byte) new Random().nextInt(256)}));
        }
    }

    /**
     * Sends the next queued write for this device, one per call. Nothing happens when no save is
     * pending or this device's queue is empty. It is not called within this class, so the caller
     * sets the pace of the save.
     */
    public void writeNextCharacteristic(DeviceDetailsBean deviceBean) {
        if (toSaveProfiles == null || toSaveProfiles.isEmpty())
            return;

        // The queue is found by address, so the bean passed here only needs the same address as
        // the queued one. Its characteristics are used for the write.
        LinkedList<writeCharParas> saveProfilesToSign = toSaveProfiles.get(deviceBean.getAddress());
        if (saveProfilesToSign == null || saveProfilesToSign.size() == 0)
            return;
        writeCharParas paras = saveProfilesToSign.remove(0);
        BluetoothGattCharacteristic character = deviceBean.getCharacter(paras.uuid);
        character.setValue(paras.rawValue);

        rawWriteDataToCharacteristic(deviceBean, character);
    }

    /**
     * One entry of a profile-save queue, holding the target bean, the characteristic uuid and the
     * bytes to write in final fields.
     */
    private class writeCharParas {
        public final DeviceDetailsBean bean;
        public final String uuid;
        public final byte[] rawValue;

        public writeCharParas(DeviceDetailsBean bean, String uuid, byte[] rawValue) {
            this.bean = bean;
            this.uuid = uuid;
            this.rawValue = rawValue;
        }
    }

    //================================================== End profiles write ======================================================

    public class BleBinder extends Binder {

        /**
         * Hands a bound client the service object itself, which works only for clients in the same
         * process.
         */
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown loop after at most one more 100 ms tick. Counters still pending then
        // never post their messages.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Disconnects, refreshes the cache unless the application flag checked here is true, and then
     * closes. close comes last so that refresh still acts on an open gatt object.
     */
    public static void disconnectGatt(BluetoothGatt gatt) {
        if (gatt == null)
            return;
        gatt.disconnect();

        if (!MyApplication.instance.isSamsung) {
            refreshDeviceCache(gatt);
        }
        gatt.close();
    }

    /**
     * Calls the hidden BluetoothGatt.refresh() through reflection to clear the device cache.
     */
    public static boolean refreshDeviceCache(BluetoothGatt mBluetoothGatt) {
        try {
            // refresh is looked up by name at run time. Any failure in the lookup or in the call
            // is caught, logged and turned into a false result.
            Method refreshMethod = mBluetoothGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) return (Boolean) (refreshMethod.invoke(mBluetoothGatt));
        } catch (Exception e) {
            LogUtils.e("An exception occured while refreshing device");
        }
        return false;
    }
}
