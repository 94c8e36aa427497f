/*
 * Shows one room's Bluetooth thermostats and timers and drives their connection and setup. A room
 * built from the launching intent is shared with the app and the Bluetooth service. The service
 * scans for the room's stored devices, and found devices are connected one at a time. After each
 * connect, callbacks run a fixed chain on every Comet: read versions, write the PIN, then write
 * time and read battery and temperature. The seek arc writes the desired Comet temperature. A list
 * adapter lists Comets first, then Progtimes, and offers rename, delete and a Progtime clock
 * screen.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.DeviceDetailAdapter;
import com.fentalia.app.sygonix.base.BaseActivity;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bean.chars.Temperature;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;
import com.fentalia.app.sygonix.widget.SeekArc;

import java.util.ArrayList;
import java.util.List;

import utils.DialogUtils;
import utils.MyToastUtil;

public class RoomDevicesActivity extends BleActivity {
    private ImageView bluetoothIconIv, settingsIV;
    private SeekArc seekArc;
    private TextView temperatureTv, temperatureUnit;
    private Button setPinBtn;
    private ListView mDevicesLV;
    private MyReceive receiver;
    private DeviceDetailAdapter mDeviceAdapter;
    private boolean needToScanAndConnectAllBle = true; //is need to scan and connect the devices from the room at the first time;

    /**
     * Both flags are set again in onRestart, so after a return to this screen the temperature and
     * the Progtime flags are each read once more; they are cleared as soon as their read is
     * requested.
     */
    private boolean needToReadTemperature = true, needToReadProgtimeFlags = true;
    private int connectIndex = 0; //index into the list of devices that still need to be connected


    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.room_devices_activity);
        bluetoothIconIv = (ImageView) findViewById(R.id.bluetooth_icon_iv);
        settingsIV = (ImageView) findViewById(R.id.settings_iv);
        seekArc = (SeekArc) findViewById(R.id.seekArc);
        temperatureTv = (TextView) findViewById(R.id.temperature_tv);
        temperatureUnit = (TextView) findViewById(R.id.temperature_unit);
        setPinBtn = (Button) findViewById(R.id.set_pin_btn);
        mDevicesLV = (ListView) findViewById(R.id.device_detial_lv);
        // The receiver closes this screen on any "finish" broadcast; it stays registered until
        // onDestroy.
        receiver = new MyReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The room is rebuilt from the "EXAR_DATA" string extra and stored both here and on the
        // application. The Bluetooth service is handed the same object, so both sides read and
        // change one shared room.
        String params = getIntent().getStringExtra("EXAR_DATA");
        MyApplication.instance.mCurrentRoom = mRoom = new RoomBean(this, params);
        bleService = MyApplication.instance.bleService;
        // Without a Bluetooth service nothing here can work, so the screen closes at once.
        if (bleService == null) {
            finish();
        } else {
            bleService.setCurrentRoom(mRoom);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarLeft(R.mipmap.left_back);
        setActionBarRight(R.mipmap.right);
        setActionBarTitle(mRoom.getText());
        settingsIV.setOnClickListener(this);
        mDeviceAdapter = new DeviceDetailAdapter(this, mRoom);
        mDevicesLV.setAdapter(mDeviceAdapter);
        mDevicesLV.setOnItemClickListener(this);
        setPinBtn.setOnClickListener(this);

        mDeviceAdapter.setOnRightMenuListener(new DeviceDetailAdapter.onRightMenuListener() {
            @Override
            public void onRightMenuClicked(int index, final int position) {
                mDeviceAdapter.closeMenu();
                // Only one dialog is shown at a time; a second menu tap while one is open does
                // nothing.
                if (dialog != null && dialog.isShowing()) return;
                switch (index) {
                    // Menu index 1 renames the device and index 2 deletes it; other indexes do
                    // nothing.
                    case 1:
                        dialog = DialogUtils.showInputBluetoothDialog(RoomDevicesActivity.this, getString(R.string.modify_bluetooth_name), new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String params) {
                                // The limit is counted in bytes of the platform charset, not in
                                // characters. A 20-letter plain ASCII name passes. With UTF-8,
                                // eleven letters that take two bytes each make 22 bytes and are
                                // refused.
                                if (params.getBytes().length > 20) {
                                    MyToastUtil.showToastShort(RoomDevicesActivity.this, getString(R.string.Device_name_too_long));
                                } else {
                                    super.onPositiveButton(params);
                                    DeviceDetailsBean bean = mDeviceAdapter.getItem(position);
                                    bean.showName = params;
                                    mDeviceAdapter.notifyDataSetChanged();
                                    // The new display name is saved to the room's stored record so
                                    // it survives a restart.
                                    bleService.updateRecord(mRoom.getText(), bean);
                                }
                            }
                        });
                        break;
                    case 2:
                        dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_bluetooth), RoomDevicesActivity.this, new DialogUtils.DialogCallBack() {
                            @Override
                            public void onPositiveButton(Object o) {
                                super.onPositiveButton(o);
                                DeviceDetailsBean bean = mDeviceAdapter.getItem(position);
                                // The device is dropped from the room, the stored record is
                                // deleted and any open GATT link is closed, so it will not be
                                // scanned or reconnected again.
                                mRoom.remove(bean);
                                mDeviceAdapter.notifyDataSetChanged();
                                bleService.deleteRecord(mRoom.getText(), bean.getAddress());
                                if(bean.gatt != null){
                                    BleService.disconnectGatt(bean.gatt);
                                    bean.gatt = null;
                                }

                                // The list is rebuilt from the room and the icon and seek arc
                                // visibility are checked again, as the deleted device may have
                                // been the last connected or last Comet one.
                                upDateUI();
                            }
                        });
                        break;
                }
            }
        });

        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Temperature temperature = mRoom.cometValues.temperature;
                int targetedTempNumber;
                // Progress maps to the desired temperature number. The two ends give 9 and 61,
                // which setCometTemperature shows as off and on. Any inner step p gives 16 + p -
                // 1; for example, progress 5 gives 20.
                if (progress == 0) {
                    targetedTempNumber = 9;
                } else if (progress == seekArc.getMax()) {
                    targetedTempNumber = 61;
                } else {
                    targetedTempNumber = 16 + progress - 1;
                }
                // setCometTemperature(true) moves the arc to the number just read, and this
                // listener then computes that same number. The early return keeps a value read
                // from the device from being written straight back to it.
                if (temperature.desiredTemp == targetedTempNumber) return;

                temperature.desiredTemp = targetedTempNumber;
                // The written value is taken from the room's shared Temperature object, so
                // desiredTemp must be set before this call.
                bleService.writeCharacteristicWithDelay(GermanyUuids.COMET_TEMPERATURE);
                setCometTemperature(false);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        mDeviceAdapter.setWidgetClickListener(new DeviceDetailAdapter.WidgetClickListener() {
            @Override
            public void onClockClicked(int position) {
                DeviceDetailsBean bean = mDeviceAdapter.getItem(position);
                // A value of 1 in successSetPin marks a device whose PIN write worked; only those
                // can open the clock screen.
                if (bean.successSetPin == 1) {
                    // The adapter lists Comets first, so the adapter position is turned back into
                    // an index in the Progtime list. With two Comets and one Progtime, position 2
                    // passes index 0.
                    gotoActivity(RoomDevicesActivity.this, ProgTimeActivity.class, null, mRoom.getProgtimeBlueList().indexOf(bean));
                } else {
                    MyToastUtil.showToastShort(RoomDevicesActivity.this, getString(R.string.device_is_not_online));
                }
            }
        });

        mDeviceAdapter.setList(shownDevices());
    }

    /** The rows: the room's Comets, then its Progtimes. */
    private ArrayList<DeviceDetailsBean> shownDevices() {
        // A new list is made on each call, so the adapter never holds the room's own lists.
        ArrayList<DeviceDetailsBean> devices = new ArrayList<>(mRoom.getCometBlueList());
        devices.addAll(mRoom.getProgtimeBlueList());
        return devices;
    }

    /**
     * The argument is true when the value came from the device, so the arc is moved to match. It
     * is false when the user moved the arc, which is already in place. Numbers 16 to 56 set
     * progress desiredTemp - 16 + 1; for example, 20 gives progress 5, the inverse of the mapping
     * in onProgressChanged. Numbers outside 9, 61 and 16 to 56 leave the arc and text unchanged.
     */
    private void setCometTemperature(boolean needToSetSeekBarProgress) {
        Temperature tempObj = mRoom.cometValues.temperature;
        if (tempObj.desiredTemp == 9) {
            if (needToSetSeekBarProgress) seekArc.setProgress(0);
            temperatureTv.setText(getString(R.string.off));
            temperatureUnit.setVisibility(View.GONE);
        } else if (tempObj.desiredTemp == 61) {
            if (needToSetSeekBarProgress) seekArc.setProgress(seekArc.getMax());
            temperatureTv.setText(getString(R.string.on));
            temperatureUnit.setVisibility(View.GONE);
        } else if (tempObj.desiredTemp >= 16 && tempObj.desiredTemp <= 56) {
            if (needToSetSeekBarProgress) seekArc.setProgress(tempObj.desiredTemp - 16 + 1);
            temperatureTv.setText(String.valueOf(Temperature.TempNumToSheShiDu(tempObj.desiredTemp)));
            temperatureUnit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        // The handler and this activity are registered with the service again, so scan, connect
        // and characteristic callbacks reach this screen after it returns to the front.
        if (uiHandler == null) uiHandler = new BaseActivity.UiHandler(this);
        bleService.setUiCallBackAndUiHandler(this, uiHandler);
        needToReadTemperature = true;
        needToReadProgtimeFlags = true;

        if (!isBluetoothFunctionOpen()) { //If the bluetooth is not available, initiate some data;
            // With Bluetooth off, the full scan is armed again for afterBleAndLocationEnabled.
            needToScanAndConnectAllBle = true;
            mRoom.init();
        } else {
            // Connecting starts again from the first device still waiting, and every connected
            // device reads its battery again during its next setup pass.
            connectIndex = 0;
            connectToDevices();
            //Read Battery level
            for (DeviceDetailsBean bean : mRoom.getHasConnected()) {
                bean.needToReadBattery = true;
            }
        }

        super.onRestart();
        upDateUI();
    }


    private void upDateUI() {
        // The Bluetooth icon appears only when no device is left to try and at least one is
        // connected; for example, 0 waiting and 0 connected shows the warning icon.
        if (mRoom.getNeedToTryConnect().size() == 0 && mRoom.getHasConnected().size() > 0) //If all the available devices can been connect, show the blue tooth icon;
            bluetoothIconIv.setImageResource(R.mipmap.bluetooth);
        else
            bluetoothIconIv.setImageResource(R.mipmap.warning);

        ArrayList<DeviceDetailsBean> availableDevices = mRoom.getAvailableDevices(mRoom.getCometBlueList());
        // The temperature arc and settings stay visible only while the room has at least one
        // available Comet to write to. INVISIBLE keeps their space in the layout.
        if (availableDevices != null && availableDevices.size() > 0) {
            seekArc.setVisibility(View.VISIBLE);
            settingsIV.setVisibility(View.VISIBLE);
        } else {
            seekArc.setVisibility(View.INVISIBLE);
            settingsIV.setVisibility(View.INVISIBLE);
        }
        mDeviceAdapter.setList(shownDevices());
    }

    @Override
    public void doClickRightAction() {
        super.doClickRightAction();
        // The room's device limit is checked before the device list opens. The result comes back
        // in onActivityResult under request DEVICE_LIST_ACTIVITY.
        if (weatherDeviceInRoomReachMax()) {
            showUpperLimitMsg();
            return;
        }

        gotoActivityForResult(this, DeviceListActivity.class, mRoom.getText(), DEVICE_LIST_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.set_pin_btn:
                setPinDialog(null);
                break;

            case R.id.settings_iv:
                gotoActivity(this, SettingActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        if (needToScanAndConnectAllBle) {
            // The flag is cleared before the call, so repeated enable events scan the room only
            // once until onRestart arms it again.
            needToScanAndConnectAllBle = false;
            //connect the devices from the room if have, if not, do nothing;
            bleService.getBleDevicesInTheRoomAndStartScan(mRoom.getText(), uiHandler, START_SCAN_BLE_LIST);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SCANNING_HAS_STOP:
                onScanningStop();
                break;
            case START_SCAN_BLE_LIST: //Devices of the room loaded, start scanning if needed
                // The message object is the room's device list loaded from storage; other objects,
                // or a room already cleared in onDestroy, are ignored.
                if (msg.obj instanceof ArrayList && mRoom != null) {
                    LogUtils.d(msg.obj);
                    mRoom.updateDeviceListFromDB(this, (ArrayList) msg.obj);
                    // A scan starts only when some stored device still needs a connection.
                    if (mRoom.getNeedToTryConnect().size() > 0) startScanning();
                }
                break;

            case UPDATE_UI:
                upDateUI();
                break;

            case CONNECT_TO_DEVICES:
                connectToDevices();
                break;

            case UI_NEW_VALUE_FOR_CHARACTERISTIC:
                // The message object is the characteristic UUID string that received a new value.
                String uuid = (String) msg.obj;
                switch (uuid) {
                    case GermanyUuids.COMET_TEMPERATURE:
                        // True moves the seek arc to the value just read from the device.
                        setCometTemperature(true);
                        break;

                    case GermanyUuids.COMET_BATTERY:
                        mDeviceAdapter.notifyDataSetChanged();
                        break;
                }
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * handle for the found bluetooth
     */
    private void handleFoundDevice(BluetoothDevice bluetoothDevice, int rssi) {
        if (mRoom == null || bluetoothDevice == null) return;
        DeviceDetailsBean bean = mRoom.getDeviceBean(bluetoothDevice.getAddress());
        // Only devices of this room that have not been seen in this scan are taken; the check on
        // ble drops repeated scan results for one address.
        if (bean == null || bean.ble != null) return;
        bean.ble = bluetoothDevice;
        super.uiDeviceFound(bluetoothDevice, rssi);
        if (mRoom.hasFoundAllDevice()) {
            MyToastUtil.showToastShort(this, getString(R.string.device_IDs_were_found));
            LogUtils.d("stopScan");
            // Once every device of the room has been seen, the scan is stopped early rather than
            // running to its end.
            bleService.stopScanning(true); //stop the scan immediately;
        }
    }

    protected void onScanningStop() {
        // Connecting starts from index 0 only when at least one device was seen; the icon and list
        // are refreshed in either case.
        if (mRoom.hasDeviceFound()) { //If some devices were found, connect them;
            connectIndex = 0;
            connectToDevices();
        }
        upDateUI();
    }

    /**
     * Try to connect the bluetooth device;
     */
    private void connectToDevices() {
        // Devices are connected one at a time. The loop skips entries with no scanned
        // BluetoothDevice and entries whose connect call fails. It stops at the first connect that
        // starts, and uiDeviceConnectionStatusChanged resumes it later through message CONNECT_TO_DEVICES.
        while (connectIndex < mRoom.getNeedToTryConnect().size()) {
            DeviceDetailsBean deviceDetailsBean = mRoom.getNeedToTryConnect().get(connectIndex);
            if (deviceDetailsBean.ble == null) {
                connectIndex++;
            } else {
                LogUtils.d("try connect to %s", deviceDetailsBean.getAddress());
                if (bleService.connect(deviceDetailsBean.ble, deviceDetailsBean.gatt)) { //Connection started, wait for its callback
                    dismissLoadingDialog();
                    break;
                } else {
                    connectIndex++;
                    MyToastUtil.showToastShort(RoomDevicesActivity.this, getString(R.string.connect_to_special_bluetooth_device_failed));
                }
            }
        }

        // The loop reached the end of the waiting list without a pending connect, so the screen is
        // refreshed and the loading dialog closed here.
        if(connectIndex >= mRoom.getNeedToTryConnect().size()){
            upDateUI();
            dismissLoadingDialog();
        }


    }

    @Override
    public void uiDeviceFound(BluetoothDevice bluetoothDevice, int rssi) {
        if (bluetoothDevice != null) {
            handleFoundDevice(bluetoothDevice, rssi);
        }
    }

    @Override
    public void uiDeviceFound(List<ScanResult> scanResults){
        if(scanResults != null){
            for(ScanResult scanResult : scanResults){
                // Batched results go one by one through the same filter as single results.
                if(scanResult.getDevice() != null) handleFoundDevice(scanResult.getDevice(), scanResult.getRssi());
            }
        }
    }


    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice bluetoothDevice, boolean connected) {
        // Events for devices outside this room are ignored, so another screen's links do not move
        // this screen's connect index.
        if (mRoom == null || bluetoothDevice == null || !mRoom.weatherDeviceBelongTheRoom(bluetoothDevice.getAddress()))
            return;
        super.uiDeviceConnectionStatusChanged(gatt, bluetoothDevice, connected);
        // A failed or dropped link moves on to the next device. A good link keeps the index, so
        // the next round reads the same position of the waiting list as it is then.
        if (!connected) {
            connectIndex++;
        }
        // The next connect step and the refresh are posted to the UI handler rather than called
        // directly.
        if (connectIndex <= mRoom.getNeedToTryConnect().size()) uiHandler.obtainMessage(CONNECT_TO_DEVICES).sendToTarget();
        uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, final BluetoothDevice bluetoothDevice, BluetoothGattService service, BluetoothGattCharacteristic ch, byte[] rawValue, String stringValue) {
        super.uiNewValueForCharacteristic(gatt, bluetoothDevice, service, ch, rawValue, stringValue);
        // The device is looked up by address; values from devices not in this room end the method
        // here.
        final DeviceDetailsBean deviceBean = mRoom.getDeviceBean(bluetoothDevice.getAddress());
        if (ch == null || deviceBean == null) return;
        String uuidString = ch.getUuid().toString().toLowerCase();
        switch (uuidString) {
            // The first version read leads to the second, and each is saved to the stored record.
            // Only after the second version is known is the PIN written, which sets off the rest
            // of the setup in uiWriteComplete.
            case GermanyUuids.COMET_READ_RFBL_VER:
                bleService.readCharacteristic(deviceBean, GermanyUuids.COMET_READ_COBL_VER);
                // Update record, like the Version name;
                bleService.updateRecord(mRoom.getText(), deviceBean);
                break;

            case GermanyUuids.COMET_READ_COBL_VER:
                bleService.updateRecord(mRoom.getText(), deviceBean);
                // The version strings are compared case-insensitively as text, not as numbers. If
                // the device version sorts before the version held in the string resource, the PIN
                // write waits 3000 ms; otherwise it is written at once.
                if (getString(R.string.NAL_firmware_version).compareToIgnoreCase(deviceBean.coblVersion) > 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleService.writeCharacteristic(deviceBean, GermanyUuids.COMET_PIN);
                        }
                    }, 3000);
                } else {
                    bleService.writeCharacteristic(deviceBean, GermanyUuids.COMET_PIN);
                }
                break;

            case GermanyUuids.COMET_BATTERY:
                // A battery value of -1 triggers one more read 2000 ms later; every further -1
                // result schedules another.
                if (deviceBean.battery == -1) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleService.readCharacteristic(deviceBean, GermanyUuids.COMET_BATTERY);
                        }
                    }, 2000);
                }
                break;
        }
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {

        if (gatt == null || gatt.getDevice() == null || ch == null) {
            return;
        }
        String uuidString = ch.getUuid().toString().toLowerCase();
        DeviceDetailsBean deviceBean = mRoom.getDeviceBean(gatt.getDevice().getAddress());
        if (TextUtils.isEmpty(uuidString) || deviceBean == null) {
            return;
        }
        // The base handler runs only for writes to this room's devices with a known UUID.
        super.uiWriteComplete(gatt, ch, status);
        int deviceType = GermanyUuids.getDeviceTypeFromChar(uuidString);

        switch (uuidString) {
            case GermanyUuids.COMET_PIN:
                uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                // The PIN write finishing starts the rest of the Comet setup only when it
                // succeeded; the UI is refreshed either way so the PIN state shows.
                if (status == BluetoothGatt.GATT_SUCCESS) afterGetFirmwareVersionReadWriteCharacter(deviceBean);
                break;

            case GermanyUuids.PROGTIME_PIN:
                uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                break;

            case GermanyUuids.COMET_TIME:
                if (status == BluetoothGatt.GATT_SUCCESS)
                    deviceBean.needToWriteTime = false; //This writeTime success;
                else {
                    // A failed time write is sent again each time it fails, and needToWriteTime
                    // stays true until one succeeds.
                    bleService.writeCharacteristic(deviceBean, GermanyUuids.COMET_TIME);
                }
                break;

            case GermanyUuids.PROGTIME_TIME:
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    deviceBean.needToWriteTime = false;
                    // After the time is set, the data transfer start is written to the Progtime.
                    bleService.writeCharacteristic(deviceBean, GermanyUuids.PROGTIME_START_DATENTRANSFER);
                }
                break;
        }
        // This check runs after any Progtime write, so a device whose time write failed still has
        // needToWriteTime set and writes it again. After a good PROGTIME_TIME write, the flag is
        // already false and no time write follows.
        if (deviceType == GermanyUuids.PROGTIME_BLUE) {
            if (deviceBean.needToWriteTime) {
                bleService.writeCharacteristic(deviceBean, GermanyUuids.PROGTIME_TIME);
            }
            if (needToReadProgtimeFlags) {//Read the progtime flags only once
                needToReadProgtimeFlags = false;
                // This read takes no device, unlike the others, and runs on the first Progtime
                // write after each start or restart.
                bleService.readCharacteristic(GermanyUuids.PROGTIME_FLAGS);
            }
        }
    }

    private void afterGetFirmwareVersionReadWriteCharacter(DeviceDetailsBean bean) {
        // Setup for a Comet whose PIN was accepted, in the order time, battery, temperature.
        // Battery is read once per needToReadBattery request. Temperature is read from one device
        // per start or restart, as the room shares a single Temperature value.
        if (bean.needToWriteTime) { //It will auto write the current time;
            bleService.writeCharacteristic(bean, GermanyUuids.COMET_TIME);
        }
        if (bean.needToReadBattery) {
            //1st read battery, 2nd read temperature;
            bean.needToReadBattery = false;
            bleService.readCharacteristic(bean, GermanyUuids.COMET_BATTERY);
        }
        if (needToReadTemperature) {
            needToReadTemperature = false;
            bleService.readCharacteristic(bean, GermanyUuids.COMET_TEMPERATURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Devices picked in DeviceListActivity are added only when the returned list is not
            // empty. They are connected and shown at once, as onRestart has run before the result.
            case DEVICE_LIST_ACTIVITY:
                // The key of the returned list is taken from a string resource, so it must match
                // the key DeviceListActivity used.
                ArrayList filterDevices = data.getParcelableArrayListExtra(getResources().getString(R.string.new_add_ble_devices));
                if (filterDevices != null && filterDevices.size() > 0) {
                    mRoom.addNewAddedDevices(this, filterDevices);
                    connectIndex = 0;
                    connectToDevices();
                    upDateUI();
                }
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any open swipe menu is closed, so a row does not stay open after the screen leaves the
        // front.
        mDeviceAdapter.closeMenu();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initView is removed first, so no broadcast can finish a
        // screen that is already being destroyed.
        unregisterReceiver(receiver);
        if (mRoom != null) {
            // Every GATT link of this room is closed and cleared, so no open link is left once the
            // room is gone.
            for (int i = 0; i < mRoom.getHasConnected().size(); i++) {
                DeviceDetailsBean deviceDetailsBean = mRoom.getHasConnected().get(i);
                if (deviceDetailsBean != null && deviceDetailsBean.gatt != null) {
                    BleService.disconnectGatt(deviceDetailsBean.gatt);
                    deviceDetailsBean.gatt = null;
                }
            }
        }
        // The room is cleared here and in the service, so later service callbacks no longer point
        // at this screen's devices.
        MyApplication.instance.mCurrentRoom = mRoom = null;
        if (bleService != null) bleService.setCurrentRoom(null);
        super.onDestroy();
    }

    /**
     * Any broadcast that reaches this receiver closes the screen; the intent's contents are not
     * read.
     */
    public class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

}
