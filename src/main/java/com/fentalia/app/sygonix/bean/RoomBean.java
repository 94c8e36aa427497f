/*
 * Keeps one room's thermostat devices and the latest values read from them. Beans from the
 * database or a scan enter the to-connect list and are sorted by original name into per-type
 * lists. Connection callbacks then move them between the to-connect and connected lists. Incoming
 * characteristic values are checked for room membership, then dispatched by UUID either into the
 * room-wide Comet and Progtime value holders or onto the device's own bean. The constructor runs
 * init(), which must precede any list use; calling init() again empties the lists and replaces the
 * value holders.
 */
package com.fentalia.app.sygonix.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;

import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.chars.CometFlag;
import com.fentalia.app.sygonix.bean.chars.CometSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.HolidayTemperature;
import com.fentalia.app.sygonix.bean.chars.LcdTimer;
import com.fentalia.app.sygonix.bean.chars.ProgtimeFlag;
import com.fentalia.app.sygonix.bean.chars.ProgtimeProgmaticSwitchPoint;
import com.fentalia.app.sygonix.bean.chars.Temperature;

import java.util.ArrayList;
import java.util.HashMap;

import utils.NumberConvert;

public class RoomBean {
    //Devices Array
    private ArrayList<DeviceDetailsBean> mNeedToTryConnect;// devices need to be connected
    private ArrayList<DeviceDetailsBean> mHasConnected;// devices which has been connected
    /**
     * The type lists hold the same bean objects as the connection lists and are filled only by
     * updateDeviceList; a bean stays in its type list when it connects or disconnects.
     */
    private ArrayList<DeviceDetailsBean> mCometBlueList;// list of comets
    private ArrayList<DeviceDetailsBean> mProgtimeBlueList;// list of progtime devices
    /**
     * Created by init() only for progmatic rooms; it stays null in any other room, just as the
     * Comet and Progtime lists stay null in a progmatic room.
     */
    private ArrayList<DeviceDetailsBean> mProgmaticBlueList;// list of progmatic devices

    private String text;// The name of the room

    /**
     * There is one holder for the whole room, so a value from any device in the room overwrites
     * the one stored before it.
     */
    public CometChars cometValues;

    /**
     * init() creates this map only for non-progmatic rooms.
     */
    public HashMap<String, ProgmaticChars> progmaticValueMap;

    public ProgtimeChars progtimeValues;

    private final Context ctx;

    /**
     * Set once in the constructor before init() runs, so it fixes which type lists exist for the
     * life of the object.
     */
    private boolean isProgmaticRoom = false;

    public RoomBean(Context ctx, String text) {
        this.ctx = ctx;
        this.text = text;
        // A room counts as progmatic only when its name equals the localized progmatic_room string
        // exactly; renaming later through setText leaves the flag unchanged.
        if (TextUtils.equals(text, ctx.getString(R.string.progmatic_room))) {
            isProgmaticRoom = true;
        }
        // This must come after isProgmaticRoom is set, because init() picks the lists to create by
        // that flag.
        init();
    }

    /**
     * add devices from DB
     */
    public void updateDeviceListFromDB(Context ctx, ArrayList<DataBaseBean> list) {
        // A null list adds nothing and also skips the sorting into type lists.
        if (list == null) {
            return;
        }
        for (DataBaseBean bean : list) {
            // Each row becomes a new bean without any lookup by address, so loading the same row
            // twice gives two beans in the to-connect list.
            DeviceDetailsBean device = new DeviceDetailsBean(bean.address, bean.showName, bean.originalName,
                    bean.pin, bean.coblVersion, bean.rfblVersion);
            mNeedToTryConnect.add(device);
        }
        // Sorting rescans the whole to-connect list; the contains() checks inside keep a bean from
        // entering a type list twice.
        updateDeviceList(ctx);
    }

    /**
     * add new added devices
     */
    public void addNewAddedDevices(Context ctx, ArrayList<BluetoothDevice> scannedList) {
        if (scannedList == null) {
            return;
        }
        for (BluetoothDevice device : scannedList) {
            // The type list later chosen for a scanned device depends on the originalName this
            // constructor sets.
            DeviceDetailsBean deviceBean = new DeviceDetailsBean(device);
            mNeedToTryConnect.add(deviceBean);
        }
        updateDeviceList(ctx);
    }

    /**
     * The getters return the live lists rather than copies, so a caller that changes one changes
     * the room's state.
     */
    public ArrayList<DeviceDetailsBean> getNeedToTryConnect() {
        return mNeedToTryConnect;
    }

    public ArrayList<DeviceDetailsBean> getHasConnected() {
        return mHasConnected;
    }

    public ArrayList<DeviceDetailsBean> getCometBlueList() {
        return mCometBlueList;
    }

    public ArrayList<DeviceDetailsBean> getProgtimeBlueList() {
        return mProgtimeBlueList;
    }

    public String getText() {
        return text;
    }

    /**
     * Only the name changes; isProgmaticRoom and the lists created by init() stay as they were.
     */
    public void setText(String text) {

        this.text = text;
    }

    /**
     * @param address
     * @return DeviceDetailsBean weather in the room when discover a device
     */
    public DeviceDetailsBean getDeviceBean(String address) {
        // A null or empty address returns null. Connected beans are searched first, then those
        // still to connect, and the first address match wins.
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        for (DeviceDetailsBean deviceBean : mHasConnected) {
            if (TextUtils.equals(address, deviceBean.getAddress())) {
                return deviceBean;
            }
        }
        for (DeviceDetailsBean deviceDetailsBean : mNeedToTryConnect) {
            if (TextUtils.equals(address, deviceDetailsBean.getAddress())) {
                return deviceDetailsBean;
            }
        }
        return null;
    }

    /**
     * change the device connection status
     *
     * @param ble
     * @param connected weather the device is connected
     */
    public void deviceConnectionStatusChanged(BluetoothDevice ble, BluetoothGatt gatt, boolean connected) {
        if (ble == null) {
            return;
        }
        DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
        if (deviceBean == null) {
            return;
        }
        // clear() runs before the new device, state and gatt are assigned, so it cannot wipe those
        // values.
        deviceBean.clear();
        deviceBean.ble = ble;
        deviceBean.connected = connected;
        deviceBean.gatt = gatt;
        // A bean moves only if it sits in the source list. A repeated callback with the same state
        // therefore changes nothing beyond the fields set above.
        if (connected) {
            if (mNeedToTryConnect.contains(deviceBean)) {
                mNeedToTryConnect.remove(deviceBean);
                mHasConnected.add(deviceBean);
            }
        } else {
            if (mHasConnected.contains(deviceBean)) {
                mNeedToTryConnect.add(deviceBean);
                mHasConnected.remove(deviceBean);
            }
        }
    }

    /**
     * Also callable later to empty the device lists. Fresh Comet and Progtime value holders are
     * made for every room, a fresh profile map only for non-progmatic rooms.
     */
    public void init() {
        // Existing lists are cleared rather than replaced, so references already handed out by the
        // getters stay valid and see the emptied list.
        if (mNeedToTryConnect == null) {
            mNeedToTryConnect = new ArrayList<>();
        } else {
            mNeedToTryConnect.clear();
        }
        if (mHasConnected == null) {
            mHasConnected = new ArrayList<>();
        } else {
            mHasConnected.clear();
        }

        if (!isProgmaticRoom) {
            if (mCometBlueList == null) {
                mCometBlueList = new ArrayList<>();
            } else {
                mCometBlueList.clear();
            }
        }

        if (!isProgmaticRoom) {
            if (mProgtimeBlueList == null) {
                mProgtimeBlueList = new ArrayList<>();
            } else {
                mProgtimeBlueList.clear();
            }
        }
        if (isProgmaticRoom) {
            if (mProgmaticBlueList == null) {
                mProgmaticBlueList = new ArrayList<>();
            } else {
                mProgmaticBlueList.clear();
            }
        }
        // The value holders are replaced, not cleared, so a holder fetched earlier from these
        // public fields keeps its old values.
        cometValues = new CometChars();
        progtimeValues = new ProgtimeChars();
        if (!isProgmaticRoom) {
            // In a progmatic room the map keeps its previous instance, which is null on the first
            // run.
            progmaticValueMap = new HashMap<>();
        }
    }

    /**
     * Only beans in the to-connect list are sorted, so beans must be added here before connections
     * move them to mHasConnected. A name matching none of the three strings puts the bean in no
     * type list.
     */
    private void updateDeviceList(Context ctx) {
        for (DeviceDetailsBean deviceBean : mNeedToTryConnect) {
            // Names are compared exactly against localized resource strings; a null originalName
            // matches none of them.
            if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_comet_blue))) {
                if (!mCometBlueList.contains(deviceBean)) {
                    mCometBlueList.add(deviceBean);
                }
            } else if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_progtime_blue))) {
                if (!mProgtimeBlueList.contains(deviceBean)) {
                    mProgtimeBlueList.add(deviceBean);
                }
            } else if (TextUtils.equals(deviceBean.originalName, ctx.getString(R.string.NAL_progmatic_blue))) {
                if (!mProgmaticBlueList.contains(deviceBean)) {
                    mProgmaticBlueList.add(deviceBean);
                }
            }
        }
    }

    /**
     * @param totalDevices
     * @return available devices list
     */
    public ArrayList<DeviceDetailsBean> getAvailableDevices(ArrayList<DeviceDetailsBean> totalDevices) {
        // A null input gives null, and an empty input gives a new empty list; the input list
        // itself is never changed.
        if (totalDevices == null) {
            return null;
        }
        ArrayList<DeviceDetailsBean> list = new ArrayList<>();
        for (DeviceDetailsBean deviceBean : totalDevices) {
            // Only a value of exactly 1 keeps the bean; 0, 2 or any other value drops it.
            if (deviceBean.successSetPin == 1) {
                list.add(deviceBean);
            }
        }
        return list;
    }

    /**
     * @param address
     * @return weather the device belong to this room
     */
    public boolean weatherDeviceBelongTheRoom(String address) {
        // This is the membership test used by newValueForCharacteristic. It searches the same two
        // lists as getDeviceBean, in the opposite order.
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        for (DeviceDetailsBean deviceBean : mNeedToTryConnect) {
            if (TextUtils.equals(address, deviceBean.getAddress())) {
                return true;
            }
        }
        for (DeviceDetailsBean deviceBean : mHasConnected) {
            if (TextUtils.equals(address, deviceBean.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the value if the characteristic, device or value is null, or if the device is not in
     * this room. The target is then picked by the UUID string. Each case checks a minimum length,
     * and shorter data is ignored so the old value is kept. A UUID matching no case has no effect.
     */
    public void newValueForCharacteristic(BluetoothDevice ble, BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            return;
        }
        if (ble == null) {
            return;
        }
        byte[] data = null;
        if (characteristic.getValue() == null) {
            return;
        }
        if (!weatherDeviceBelongTheRoom(ble.getAddress())) {
            return;
        }
        data = characteristic.getValue();
        // Lower-casing makes the match independent of the case toString returns, since every label
        // below is lower case.
        String charUUID = characteristic.getUuid().toString().toLowerCase();
        switch (charUUID) {
            case "47e9ee2b-47e9-11e4-8939-164230d1df67":// temperatures
                // For example, a 6-byte value is ignored, while one of 7 or more bytes is parsed.
                if (data.length >= 7) {
                    cometValues.temperature = new Temperature().toObject(data);
                }
                break;
            case "47e9ee30-47e9-11e4-8939-164230d1df67":// PIN
                // The PIN needs exactly 4 bytes; 3 or 5 bytes leave actualPin as it was. The PIN
                // is stored on the reporting device's bean, not in the shared holder.
                if (data.length == 4) {
                    DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
                    if (deviceBean != null) {
                        deviceBean.actualPin = NumberConvert.bytes2Int(data);
                    }
                }
                break;
            case "47e9ee2a-47e9-11e4-8939-164230d1df67":// flags
                if (data.length >= 3) {
                    cometValues.flags = new CometFlag().toObject(data);
                }
                break;
            case "47e9ee2e-47e9-11e4-8939-164230d1df67":// timer of the LCD
                if (data.length >= 2) {
                    cometValues.lcdTimer = new LcdTimer(data);
                }
                break;
            case "47e9ee10-47e9-11e4-8939-164230d1df67":// switch point of monday or working day
                // Comet switch points need at least 8 bytes, while the Progtime ones further down
                // need 16.
                if (data.length >= 8) {
                    cometValues.mondayOrWorkingDay = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee11-47e9-11e4-8939-164230d1df67":// switch point of tuesday
                if (data.length >= 8) {
                    cometValues.tuesday = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee12-47e9-11e4-8939-164230d1df67":// switch point of wednesday
                if (data.length >= 8) {
                    cometValues.wednesday = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee13-47e9-11e4-8939-164230d1df67":// switch point of thursday
                if (data.length >= 8) {
                    cometValues.thursday = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee14-47e9-11e4-8939-164230d1df67":// switch point of friday
                if (data.length >= 8) {
                    cometValues.friday = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee15-47e9-11e4-8939-164230d1df67":// switch point of saturday or weekend
                if (data.length >= 8) {
                    cometValues.saturdayOrWeekend = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee16-47e9-11e4-8939-164230d1df67":// switch point of sunday
                if (data.length >= 8) {
                    cometValues.sunday = new CometSwitchPoint().toObject(data);
                }
                break;
            case "47e9ee20-47e9-11e4-8939-164230d1df67":// holiday 1 temperature
                // Each holiday value needs at least 9 bytes and goes into its own numbered slot of
                // the shared Comet holder.
                if (data.length >= 9) {
                    cometValues.holiday1 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee21-47e9-11e4-8939-164230d1df67":// holiday 2 temperature
                if (data.length >= 9) {
                    cometValues.holiday2 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee22-47e9-11e4-8939-164230d1df67":// holiday 3 temperature
                if (data.length >= 9) {
                    cometValues.holiday3 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee23-47e9-11e4-8939-164230d1df67":// holiday 4 temperature
                if (data.length >= 9) {
                    cometValues.holiday4 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee24-47e9-11e4-8939-164230d1df67":// holiday 5 temperature
                if (data.length >= 9) {
                    cometValues.holiday5 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee25-47e9-11e4-8939-164230d1df67":// holiday 6 temperature
                if (data.length >= 9) {
                    cometValues.holiday6 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee26-47e9-11e4-8939-164230d1df67":// holiday 7 temperature
                if (data.length >= 9) {
                    cometValues.holiday7 = new HolidayTemperature().toObject(data);
                }
                break;
            case "47e9ee27-47e9-11e4-8939-164230d1df67":// holiday 8 temperature
                if (data.length >= 9) {
                    cometValues.holiday8 = new HolidayTemperature().toObject(data);
                }
                break;

            case "47e9ef52-47e9-11e4-8939-164230d1df67":// switch point of monday or working day
                // Progtime switch points need at least 16 bytes; a Comet-sized 8-byte value on
                // these UUIDs is ignored.
                if (data.length >= 16) {
                    progtimeValues.mondayOrWorkingDay = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef53-47e9-11e4-8939-164230d1df67":// switch point of tuesday
                if (data.length >= 16) {
                    progtimeValues.tuesday = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef54-47e9-11e4-8939-164230d1df67":// switch point of wednesday
                if (data.length >= 16) {
                    progtimeValues.wednesday = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef55-47e9-11e4-8939-164230d1df67":// switch point of thursday
                if (data.length >= 16) {
                    progtimeValues.thursday = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;

            case "47e9ef56-47e9-11e4-8939-164230d1df67":// switch point of friday
                if (data.length >= 16) {
                    progtimeValues.friday = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef57-47e9-11e4-8939-164230d1df67":// switch point of saturday or weekend
                if (data.length >= 16) {
                    progtimeValues.saturdayOrWeekend = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef58-47e9-11e4-8939-164230d1df67":// switch point of sunday
                if (data.length >= 16) {
                    progtimeValues.sunday = new ProgtimeProgmaticSwitchPoint().toObject(data);
                }
                break;
            case "47e9ef59-47e9-11e4-8939-164230d1df67":// flags
                if (data.length >= 1) {
                    progtimeValues.flags = new ProgtimeFlag().toObject(data);
                }
                break;
            case "47e9ef60-47e9-11e4-8939-164230d1df67":// result
                if (data.length >= 1) {
                    // Only the first byte is kept, and any further bytes are dropped.
                    progtimeValues.result = data[0];
                }
                break;
            case "47e9ef61-47e9-11e4-8939-164230d1df67":// start data transfer
                if (data.length >= 1) {
                    progtimeValues.startDataTransfer = data[0];
                }
                break;
            case "47e9ef62-47e9-11e4-8939-164230d1df67":// PIN
                // This follows the same exact-4-byte rule as the Comet PIN case above.
                if (data.length == 4) {
                    DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
                    if (deviceBean != null) {
                        deviceBean.actualPin = NumberConvert.bytes2Int(data);
                    }
                }
                break;
            case "00002a26-0000-1000-8000-00805f9b34fb":// characteristic of Firmware version
                if (data.length > 0) {
                    DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
                    if (deviceBean != null) {
                        // new String(data) decodes with the platform default charset, which is
                        // UTF-8 on Android. The version string is stored per device, unlike the
                        // room-wide values.
                        deviceBean.coblVersion = new String(data);
                    }
                }
                break;
            case "00002a28-0000-1000-8000-00805f9b34fb":// characteristic of Software version
                if (data.length > 0) {
                    DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
                    if (deviceBean != null) {
                        deviceBean.rfblVersion = new String(data);
                    }
                }
                break;
            case "47e9ee2c-47e9-11e4-8939-164230d1df67":// characteristic of Battery
                if (data.length >= 1) {
                    DeviceDetailsBean deviceBean = getDeviceBean(ble.getAddress());
                    if (deviceBean != null) {
                        // The byte is signed, so only -1 through 99 are stored. A reading of 100
                        // is dropped, and so is a byte above 127 such as 0xC8, which reads as -56;
                        // in both cases the previous level is kept.
                        if (data[0] >= -1 && data[0] < 100) {
                            deviceBean.battery = data[0];
                        }
                    }
                }
                break;
        }
    }

    /**
     * @return weather all devices which belong to this room has found
     */
    public boolean hasFoundAllDevice() {
        // Only the to-connect list is checked, since connected beans count as found; an empty list
        // gives true.
        for (DeviceDetailsBean device : mNeedToTryConnect) {
            if (device.ble == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return weather any device to this room has found; a connected device has been found
     */
    public boolean hasDeviceFound() {
        // Returns false only when no to-connect bean has a device and nothing is connected, as in
        // a room with no beans at all.
        for (DeviceDetailsBean device : mNeedToTryConnect) {
            if (device.ble != null) {
                return true;
            }
        }
        return !mHasConnected.isEmpty();
    }

    /**
     * remove the device from the specific room
     *
     * @param device
     */
    public void remove(DeviceDetailsBean device) {
        // Removal uses equals and ignores absence, so a bean in only one of the lists is removed
        // cleanly.
        mNeedToTryConnect.remove(device);
        mHasConnected.remove(device);

        // The type list is chosen by the same name comparison updateDeviceList used to add the
        // bean.
        if (TextUtils.equals(device.originalName, ctx.getString(R.string.NAL_comet_blue))) {
            mCometBlueList.remove(device);
        } else if (TextUtils.equals(device.originalName, ctx.getString(R.string.NAL_progtime_blue))) {
            mProgtimeBlueList.remove(device);
        } else if (TextUtils.equals(device.originalName, ctx.getString(R.string.NAL_progmatic_blue))) {
            mProgmaticBlueList.remove(device);
        }
    }

}
