/*
 * Provides an abstract base screen that runs Bluetooth LE setup and device exchange for the room
 * screens built on it. On start it takes the shared BleService and registers itself and uiHandler
 * as the service's UI callbacks. It then walks through enabling Bluetooth, location services and
 * the fine-location permission; onActivityResult and onRequestPermissionsResult resume that chain
 * until afterBleAndLocationEnabled initialises the wrapper. Service callbacks look the device up
 * in the current room, update its DeviceDetailsBean and post messages to uiHandler, where
 * handleMessage shows toasts and dialogs, finishes the screen or starts raw reads and writes. Pin
 * writes feed back into the pin dialog for retries.
 */
package com.fentalia.app.sygonix.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.ReadWriteCharPara;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bleBluetooth.BleNamesResolver;
import com.fentalia.app.sygonix.bleBluetooth.BleWrapperUiCallbacks;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;
import com.fentalia.app.sygonix.bluetooth.BleService;
import com.fentalia.app.sygonix.bluetooth.DeviceListActivity;
import com.fentalia.app.sygonix.bluetooth.ProgmaticDevicesActivity;
import com.fentalia.app.sygonix.bluetooth.RoomDevicesActivity;
import com.fentalia.app.sygonix.bluetooth.VersionListActivity;
import com.ixralin.app.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utils.DialogUtils;
import utils.MyToastUtil;

public abstract class BleActivity extends BaseActivity implements BleWrapperUiCallbacks {
    /** --------------------- 对外通用的变量 ---------------------*/
    public static final int DEVICE_HAS_FOUND = 0x74;
    public static final int SCANNING_HAS_STOP = 0x4e;
    public static final int WRITE_CHARACTERISTIC = 0x4c;
    public static final int DISMISS_LOADING_DIALOG = 0x48;
    public static final int SHOW_LOADING_DIALOG = 0x47;
    public static final int SHOW_TOAST = 0x49;
    public static final int RAW_READ_WRITE_CHARACTER = 0x73;
    /** --------------------- 请求开启权限的Id ---------------------*/
    private static final int ENABLE_BT_REQUEST_ID = 0x51;
    private static final int ENABLE_LOCAL_REQUEST_ID = 0x52;
    /**
     * Also used as the request code for the runtime permission request, which
     * onRequestPermissionsResult matches against.
     */
    protected static final int ACCESS_FINE_LOCATION = 0x53; // 程序精确位置权限
    /** --------------------- 通用线程Msg ---------------------*/
    private static final int SHOW_SET_PIN_DIALOG = 0x6e;
    protected static final int UPDATE_UI = 0x69;
    protected static final int START_SCAN_BLE_LIST = 0x68;
    protected static final int DEVICE_LIST_ACTIVITY = 0x67;
    protected static final int CONNECT_TO_DEVICES = 0x6a;
    protected static final int UI_NEW_VALUE_FOR_CHARACTERISTIC = 0x6b;
    protected static final int ADD_DEVICE_TO_LIST = 0x6c;
    protected static final int GET_ALL_ROOM_AND_DEVICE = 0x6f;
    protected static final int PROFILE_LIST = 0x70;
    protected static final int GET_PROFILE_DETAILS = 0x71;
    protected static final int DELETE_ALL_DEVICES = 0x72;
    protected static final int SET_PIN_SUCCESS = 0x75;
    protected static final int RECEIVED_NOTIFICATION = 0x76;
    protected static final int START_UPDATE = 0x77;
    private static final int FINISH_ACTIVITY = 0x4b;

    /**
     * Taken from MyApplication in loadData and again in onStart. Every lifecycle path here stops
     * early or finishes the screen when it is null.
     */
    protected BleService bleService;
    /** 默认有房间，如果房间为空，退回到上个页面 */
    protected RoomBean mRoom;
    /**
     * Counter of outstanding writes. In this class it is only decremented, on write completion,
     * error or timeout, and it is reset to 0 when a room device disconnects.
     */
    protected int waitWriteComplete = 0;


    @Override
    protected void loadData() {
        super.loadData();
        if (!(this instanceof RoomDevicesActivity) && !(this instanceof ProgmaticDevicesActivity) && !(this instanceof VersionListActivity)) {
            mRoom = MyApplication.instance.mCurrentRoom;
            if (mRoom == null && !(this instanceof DeviceListActivity)) {
                finish();
            }
        }
        bleService = MyApplication.instance.bleService;
        if (bleService == null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bleService = MyApplication.instance.bleService;
        if (bleService == null) {
            return;
        }
        // Registered before the enable checks, so callbacks reach this screen even while the
        // Bluetooth or location screens are pending.
        bleService.setUiCallBackAndUiHandler(this, uiHandler);
        if (!isBluetoothFunctionOpen()) { // 是否打开蓝牙
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, ENABLE_BT_REQUEST_ID);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isLocationEnable(BleActivity.this)) { // 定位功能是否打开
                    Intent enableLocalIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(enableLocalIntent, ENABLE_LOCAL_REQUEST_ID);
                } else {
                    requestFineLocation(); // 检查访问位置信息权限
                }
            } else {
                afterBleAndLocationEnabled();
            }
        }
    }

    /**
     * Only acts on Android M and later. It is only called from such paths, so on older versions
     * nothing happens here.
     */
    private void requestFineLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                this.afterBleAndLocationEnabled();
            }
        }
    }

    private void requestLocationPermission() {
        // When a rationale is due, the request is fired from the dialog's dismiss listener.
        // Pressing OK, going back or tapping outside all lead to the same permission request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(BleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            ACCESS_FINE_LOCATION);
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION);
        }
    }

    /**
     * @return true 如果 BLuetooth 开启
     **/
    protected boolean isBluetoothFunctionOpen() {
        // Returns false when the system has no Bluetooth manager, no adapter, or an adapter that
        // is switched off.
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    protected void afterBleAndLocationEnabled() { // 蓝牙和定位都以开启
        // The callback and handler are registered again after initBleWrapper, so the freshly
        // initialised wrapper reports to this screen.
        this.bleService.initBleWrapper();
        this.bleService.setUiCallBackAndUiHandler(BleActivity.this, this.uiHandler);
    }

    protected void startScanning() {
        // Any running scan is stopped first. The new scan starts 200 ms later on uiHandler, so the
        // two calls never run back to back.
        this.bleService.stopScanning(false);
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleActivity.this.bleService.scan();
            }
        }, 200);
    }

    private static final boolean isLocationEnable(Context context) {
        // Location counts as enabled when either the GPS or the network provider is on. Having
        // only the network provider, for example, is enough.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsProvider || networkProvider;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For this request code a denial tells the user and closes the screen; otherwise it
        // continues.
        if (requestCode == ACCESS_FINE_LOCATION) {
            // An empty grantResults array fails the length test and so goes on to
            // afterBleAndLocationEnabled, the same as a grant.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                requestFineLocationFailed();
            } else {
                afterBleAndLocationEnabled();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestFineLocationSuccess() {
        afterBleAndLocationEnabled();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestFineLocationFailed() {
        MyToastUtil.showToastShort(this, R.string.deny_access_coarse_location);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the Bluetooth prompt closes the screen. Any other result continues with the
        // same location steps that onStart uses.
        if (requestCode == ENABLE_BT_REQUEST_ID) {
            if (resultCode == Activity.RESULT_CANCELED) {
                this.btDisabled();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isLocationEnable(BleActivity.this)) { // 定位功能是否打开
                        Intent enableLocalIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableLocalIntent, ENABLE_LOCAL_REQUEST_ID);
                    } else {
                        requestFineLocation(); // 检查动态权限
                    }
                } else {
                    afterBleAndLocationEnabled();
                }
            }
        } else if (requestCode == ENABLE_LOCAL_REQUEST_ID) {
            if (!isLocationEnable(BleActivity.this)) { // 定位功能是否打开
                locationDisabled();
            } else {
                requestFineLocation(); // 检查动态权限
            }
        }
    }

    @Override
    public void doClickLeftAction() {
        // Finishing is delayed 200 ms through FINISH_ACTIVITY, so messages already queued on
        // uiHandler run first. Without a handler, the screen finishes at once.
        super.doClickLeftAction();
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 200);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and turned into the same delayed finish. Other keys fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 200);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Only on a real finish is scanning stopped and the UI callbacks cleared, so the service
        // stops posting to a dead screen. A plain pause keeps both.
        if (this.isFinishing()) {
            if (this.bleService != null) {
                this.bleService.stopScanning(false);
                this.bleService.setUiCallBackAndUiHandler(null, null);
            }
        }
        super.onPause();
    }

    /** --------------------- Implementation of the Method for the Interface BleWrapperUiCallbacks --------------------- */
    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        // Logs address, name and signal strength in dB, and skips null devices.
        if (device != null) {
            LogUtils.d("%s %s %ddb", device.getAddress(), device.getName(), rssi);
        }
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public void uiDeviceFound(List<ScanResult> results) {
        // The batch variant only logs each result whose device is present. A null list is ignored.
        if (results != null) {
	        for (ScanResult result : results) {
		        if (result.getDevice() != null) {
			        LogUtils.d("%s %s", result.getDevice().getAddress(), result.getDevice().getName());
	        	}
	        }
	    }
    }

    @Override
    public void uiScanFailed(int errCode) {
        // The toast, dialog dismissal and finish are queued in that order, so the message is shown
        // before the screen closes.
        LogUtils.e("start Scan Failed errCode=%d", errCode);
        uiHandler.obtainMessage(SHOW_TOAST, getString(R.string.scan_could_not_be_started)).sendToTarget();
        uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
        uiHandler.obtainMessage(FINISH_ACTIVITY).sendToTarget();
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt, BluetoothDevice device, boolean connected) {
        // Only devices registered in the current room are handled. Unknown addresses return before
        // any state changes.
        if (mRoom != null &&  device != null && bleService != null) {
            DeviceDetailsBean deviceBean = mRoom.getDeviceBean(device.getAddress());
            if (deviceBean == null) return;
            mRoom.deviceConnectionStatusChanged(device, gatt, connected);
            // Any reported status, connect or disconnect, ends the pending connect timeout, so
            // that runnable is removed and cleared.
            if (bleService.connectBleTimeout != null) {
                uiHandler.removeCallbacks(bleService.connectBleTimeout);
                bleService.connectBleTimeout = null;
            }
            if (!connected) {
                // On disconnect, the write counter and the bean's gatt are reset, so later writes
                // cannot use the dropped connection.
                waitWriteComplete = 0;
                deviceBean.gatt = null;
                uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
                uiHandler.obtainMessage(SHOW_TOAST, getString(R.string.special_device_disconnected)).sendToTarget();
            } else {
                LogUtils.d("%s %s", device.getAddress(), "connected");
            }
        }
    }

    @Override
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice ble, List<BluetoothGattService> services) {
        // Services are only bound to devices known to the current room. The cast below requires
        // the service list to be an ArrayList.
        if (mRoom == null || gatt == null || ble == null) return;
        DeviceDetailsBean deviceBean = mRoom.getDeviceBean(ble.getAddress());
        if (deviceBean == null) return;
        deviceBean.gatt = gatt;
        deviceBean.ble = ble;
        deviceBean.services = (ArrayList<BluetoothGattService>) services;
        if (services != null) {
            BluetoothGattService service = null; // 需要获得的Service并不是特征
            BluetoothGattService informationService = null;
            // Matches on substrings of the UUID text. If several services match, the last one in
            // the list wins.
            for (BluetoothGattService gattService : services) {
                if (gattService.getUuid().toString().contains("ee00")
                        || gattService.getUuid().toString().contains("ef50")) {
                    service = gattService;
                } else if (gattService.getUuid().toString().contains("180a")) {
                    informationService = gattService;
                }
            }
            if (service != null) {
                deviceBean.chars = service.getCharacteristics();
                // The device type comes from the lowercased UUID of the first characteristic of
                // the chosen service, so that list must not be empty.
                int deviceType = GermanyUuids.getDeviceTypeFromChar(deviceBean.chars.get(0).getUuid().toString().toLowerCase());
                // For type 1, the COBL and RFBL version characteristics are
                // appended to the bean's list and the RFBL one is read. For type 2, the ef62
                // characteristic is written at once, and its completion is handled in
                // uiWriteComplete.
                if (deviceType == GermanyUuids.COMET_BLUE) {
                    if (informationService != null) {
                        BluetoothGattCharacteristic coblVersionChar = informationService.getCharacteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"));
                        deviceBean.chars.add(coblVersionChar);
                        BluetoothGattCharacteristic rfblVersionChar = informationService.getCharacteristic(UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb"));
                        deviceBean.chars.add(rfblVersionChar);
                        // 读取Characteristic
                        bleService.readCharacteristic(deviceBean, "00002a28-0000-1000-8000-00805f9b34fb");
                    }
                } else if (deviceType == GermanyUuids.PROGTIME_BLUE) {
                    bleService.writeCharacteristic(deviceBean, "47e9ef62-47e9-11e4-8939-164230d1df67");
                }
            }
        }
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                                  BluetoothGattCharacteristic characteristic, byte[] rawValue, String stringValue) {
        // Each new value frees the bean's read/write hold before the room processes it, so a
        // further request on that device can start.
        if (mRoom == null || device == null || characteristic == null) return;
        LogUtils.d("%s %s get new value", device.getAddress(), BleNamesResolver.getName(characteristic));
        LogUtils.d(rawValue);
        DeviceDetailsBean deviceBean = mRoom.getDeviceBean(device.getAddress());
        if (deviceBean != null) {
            deviceBean.releaseReadWrite();
            mRoom.newValueForCharacteristic(deviceBean.ble, characteristic);
            if (uiHandler != null) {
                uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
                // The lowercased UUID goes to uiHandler. The base handleMessage has no case for
                // this code, so only handlers in subclasses act on it.
                uiHandler.obtainMessage(UI_NEW_VALUE_FOR_CHARACTERISTIC, characteristic.getUuid().toString().toLowerCase()).sendToTarget();
            }
        }
    }

    @Override
    public void uiWaitReadWriteCharacteristicTimeOut(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        // Only a write timeout touches the counter and the loading dialog. A read timeout is only
        // logged.
        if (deviceBean == null || ch == null) return;
        if (isWrite) {
            waitWriteComplete --;
            uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
        }
        LogUtils.e("%s %s Wait %s Characteristic Time Out", deviceBean.getAddress(), BleNamesResolver.getName(ch), isWrite ?
                "write" : "read");
    }

    @Override
    public void uiReadWriteCharacteristicError(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        // Unlike the timeout callback, this one also needs a room. A write error decrements the
        // counter and dismisses the loading dialog, and a read error is only logged.
        if (deviceBean == null || ch == null || mRoom == null) return;
        if (isWrite) {
            waitWriteComplete --;
            uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
        }
        LogUtils.e("%s %s %s Characteristic Error", deviceBean.getAddress(), BleNamesResolver.getName(ch), isWrite ? "write" : "read");
    }

    @Override
    public void uiWriteComplete(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every completed write for a room device frees the bean, counts down waitWriteComplete
        // and dismisses the dialog, whether or not it succeeded.
        if (mRoom != null && gatt != null && gatt.getDevice() != null && characteristic != null) {
            DeviceDetailsBean deviceBean = mRoom.getDeviceBean(gatt.getDevice().getAddress());
            if (deviceBean == null) return;
            deviceBean.releaseReadWrite();
            waitWriteComplete --;
            uiHandler.obtainMessage(DISMISS_LOADING_DIALOG).sendToTarget();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d("%s %s %s ", gatt.getDevice().getAddress(),
                        BleNamesResolver.getName(characteristic), "success");
            } else {
                // A failed status is printed as two hex digits. For example, status 8 logs
                // errorCode=0x08.
                LogUtils.e("%s %s %s errorCode=0x%02x", gatt.getDevice().getAddress(),
                        BleNamesResolver.getName(characteristic), "failed", status);
            }
            // 获取状态信息是写特征
            String newUuid = characteristic.getUuid().toString().toLowerCase();
            // Only the two characteristics written from setPinDialog set successSetPin: 1 when the
            // GATT status is success, 2 otherwise. Success sets trySetPinCount back to 0 and updates
            // the record; failure queues the pin dialog again for this device, up to its 3 tries.
            if ("47e9ee30-47e9-11e4-8939-164230d1df67".equals(newUuid) || "47e9ef62-47e9-11e4-8939-164230d1df67".equals(newUuid)) {
                mRoom.newValueForCharacteristic(deviceBean.ble, characteristic);
                deviceBean.successSetPin = status == BluetoothGatt.GATT_SUCCESS ? 1 : 2;
                if (deviceBean.successSetPin == 1) {
                    deviceBean.trySetPinCount = 0;
                    // VersionListActivity keeps its own record update. Other screens pass the room
                    // text and the bean to the service.
                    if (this instanceof VersionListActivity) {
                        ((VersionListActivity)this).updateRecord();
                    } else {
                        bleService.updateRecord(mRoom.getText(), deviceBean);
                    }
                } else {
                    // Sent through the handler rather than called directly, so the dialog opens on
                    // the handler's thread.
                    uiHandler.obtainMessage(SHOW_SET_PIN_DIALOG, deviceBean).sendToTarget();
                }
            }
        }
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtils.d("uiGotNotification");
    }

    /** --------------------- other Method For Activity --------------------- */
    private void btDisabled() {
        MyToastUtil.showToastLong(this, R.string.bt_disabled);
        finish();
    }

    private void locationDisabled() {
        MyToastUtil.showToastLong(this, R.string.location_disabled);
        finish();
    }

    @Override
    protected void handleMessage(Message message) {
        // Service callbacks post here instead of touching the UI themselves. Toasts, dialogs,
        // finishing and GATT requests all run in the order the messages were queued.
        switch (message.what) {
            case SHOW_LOADING_DIALOG:
                showLoadingDialog();
                break;
            case DISMISS_LOADING_DIALOG:
                dismissLoadingDialog();
                break;
            case SHOW_TOAST:
                // Toast messages that do not carry a String are dropped.
                if (message.obj instanceof String) {
                        MyToastUtil.showToastShort(this, (String) message.obj);
                }
                break;
            case FINISH_ACTIVITY:
                finish();
                break;
            case SHOW_SET_PIN_DIALOG:
                if (message.obj instanceof DeviceDetailsBean) {
                    setPinDialog((DeviceDetailsBean)message.obj);
                }
                break;
            case WRITE_CHARACTERISTIC:
                // A non-String payload leaves the method early, which has the same effect as the
                // break.
                if (!(message.obj instanceof String)) return;
                String uuid = (String) message.obj;
                // Only characteristics that belong to the COMET_BLUE type are written. For other
                // types this message does nothing.
                if (GermanyUuids.getDeviceTypeFromChar(uuid) == GermanyUuids.COMET_BLUE) {
                    bleService.writeCharacteristic(uuid);
                }
                break;
            case RAW_READ_WRITE_CHARACTER: {
                // A ReadWriteCharPara chooses between a raw write and a raw read on the given bean
                // and characteristic.
                if (message.obj instanceof ReadWriteCharPara) {
                    ReadWriteCharPara para = (ReadWriteCharPara) message.obj;
                    if (para.isWrite) {
                        bleService.rawWriteDataToCharacteristic(para.deviceBean, para.ch);
                    } else {
                        bleService.rawRequestRead(para.deviceBean, para.ch);
                    }
                }
            }
                break;
        }
    }

    /**
     * --------------------- SET PIN --------------------
     */
    protected void setPinDialog(final DeviceDetailsBean deviceBean) {
        // No second dialog opens while one is showing. A null bean means the pin is set for every
        // device in the room.
        if (hasDialogShowing()) return;
        // 单个设备最多重试3次
        if (deviceBean != null && deviceBean.trySetPinCount >= 3) return;
        String message = deviceBean != null ? getString(R.string.special_device_change_pin) : getString(R.string.set_pin);
        dialog = DialogUtils.showChangePinDialog(this, message, getString(R.string.set_pin_edit), new
                DialogUtils.DialogCallBack<String>() {
                    @Override
                    public void onPositiveButton(String parameter) {
                        super.onPositiveButton(parameter);
                        // Input with a dot or more than six characters gets the length toast. For
                        // example, "1234567" is refused here, while "12a" is refused by the parse
                        // below.
                        if (parameter.contains(".") || parameter.length() > 6) {
                            ToastUtil.showShort(BleActivity.this, getString(R.string.settings_pin_length));
                            return;
                        }
                        Integer pin;
                        try {
                            pin = Integer.valueOf(parameter);
                        } catch (NumberFormatException e) {
                            ToastUtil.showShort(BleActivity.this, getString(R.string.settings_pin_length));
                            return;
                        }
                        // A parsed negative value such as "-5" passes the length check but returns
                        // here without a toast.
                        if (pin < 0 || pin > 999999) {
                            return;
                        }
                        if (deviceBean != null) {
                            deviceBean.desiredPin = pin;
                            // Each confirmed attempt counts toward the three-try limit checked at
                            // the top. For example, after three failures the count is 3 and no
                            // further dialog opens.
                            deviceBean.trySetPinCount ++;
                            // The characteristic is chosen by matching the device's original name
                            // against the two name resources. If neither matches, the pin and
                            // count change but nothing is written.
                            if (TextUtils.equals(deviceBean.originalName, getString(R.string.NAL_comet_blue))) {
                                bleService.writeCharacteristic(deviceBean, "47e9ee30-47e9-11e4-8939-164230d1df67");
                            } else if (TextUtils.equals(deviceBean.originalName, getString(R.string.NAL_progtime_blue))) {
                                bleService.writeCharacteristic(deviceBean, "47e9ef62-47e9-11e4-8939-164230d1df67");
                            }
                        } else {
                            // Both connected devices and devices still waiting to connect get the
                            // new pin before the two writes are issued.
                            for (DeviceDetailsBean device : mRoom.getHasConnected()) {
                                device.desiredPin = pin;
                            }
                            for (DeviceDetailsBean device : mRoom.getNeedToTryConnect()) {
                                device.desiredPin = pin;
                            }
                            bleService.writeCharacteristic("47e9ee30-47e9-11e4-8939-164230d1df67");
                            bleService.writeCharacteristic("47e9ef62-47e9-11e4-8939-164230d1df67");
                            // This success toast is shown as soon as the writes are issued, before
                            // any write completes.
                            ToastUtil.showShort(BleActivity.this, getString(R.string.set_pin_success));
                        }
                    }
                });
    }

    // 判断设备是否达到上限：Android 5.0 及以上最多2个，以下最多1个
    protected boolean weatherDeviceInRoomReachMax() {
        // Needs a non-null mRoom. Connected devices and devices still waiting to connect both
        // count toward the limit.
        int deviceSize = mRoom.getHasConnected().size();
        int yetNeedConnectSize = mRoom.getNeedToTryConnect().size();
        // For example, on Android 5.0 or later, one connected device plus one pending gives 2,
        // which reaches the limit. On older versions a single pending device already does.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (deviceSize + yetNeedConnectSize) >= 2 : (deviceSize + yetNeedConnectSize) >= 1;
    }

    protected void showUpperLimitMsg() {
        // Short toast telling the user that the room's device limit has been reached.
        MyToastUtil.showToastShort(this, R.string.devices_reached_upper_limit);
    }

}
