/*
 * Drives the phone's Bluetooth LE stack: it scans for devices, connects, discovers services,
 * reads, writes and enables notifications, and reports every outcome to one BleWrapperUiCallbacks.
 * The constructor sets up the adapter, scanner, filters and settings. setUiCallBack should come
 * next, because each event is dropped, or not acted on, while mUiCallback is null. Scanning uses
 * BluetoothLeScanner or the legacy LeScanCallback, chosen by SDK level and
 * MyApplication.instance.isSamsung. After connect, the GATT callback starts service discovery on
 * connection. Reads, writes and notifications all return asynchronously through mBleCallback.
 */
package com.fentalia.app.sygonix.bleBluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.bluetooth.BleService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

// This class does the actual interfacing with the Bluetooth Low Energy device.
// It uses the BluetoothLeScanner API where available and falls back to the
// legacy LeScanCallback API on older or Samsung pre-Marshmallow devices.
public class BleWrapper {
    // This will be a reference to the UI objects who want to get events from
    // the class
    private BleWrapperUiCallbacks mUiCallback = null;

    // Reference to the parent service
    private BleService bleService = null;

    // Bluetooth on the phone
    private BluetoothAdapter mBluetoothAdapter = null;

    // Bluetooth Scanner
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Set only by initialize, and only on Lollipop or later.
     */
    private ArrayList<ScanFilter> scanFilters;
    private ScanSettings scanSetting;
    /**
     * Replaced on each startScanning call; stopScan must receive the same object that was passed
     * to startScan, which is why it is kept in a field.
     */
    private ScanCallback mScanCallback;

    // Constructors
    // ------------
    public BleWrapper(BleService bleService_) {
        bleService = bleService_;
        // Must follow the assignment above, because initialize uses bleService for the system
        // service and string resources.
        initialize();
    }

    public void setUiCallBack(BleWrapperUiCallbacks uiCallbacks_) {
        mUiCallback = uiCallbacks_;
    }

    // Methods
    // -------

    @TargetApi(23)
    public void startScanning() {
        LogUtils.d("startScanning");
        // Picks the scanner API. The scanner path runs on M or later, or on Lollipop for
        // non-Samsung devices. Whenever this is true, initialize has already set
        // mBluetoothLeScanner, scanFilters and scanSetting. stopScanning repeats the same test so
        // it stops through the same API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || !MyApplication.instance.isSamsung)) {
            mScanCallback = new ScanCallback() {
                @TargetApi(23)
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result != null && mUiCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BluetoothDevice device = result.getDevice();

                        mUiCallback.uiDeviceFound(device, result.getRssi());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    if (mUiCallback != null && results != null && results.size() > 0)
                        mUiCallback.uiDeviceFound(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    if (mUiCallback != null)
                        mUiCallback.uiScanFailed(errorCode);
                }
            };

            // A result passes if it matches any one of the three name filters, so only those
            // device names reach onScanResult.
            mBluetoothLeScanner.startScan(scanFilters, scanSetting, mScanCallback);
        } else {
            // This legacy call has no filter; name filtering is done inside mDeviceFoundCallback.
            mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
        }
    }

    @TargetApi(23)
    public void stopScanning() {
        // Must stay identical to the test in startScanning, or stop would target the API that was
        // never started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || !MyApplication.instance.isSamsung))
            mBluetoothLeScanner.stopScan(mScanCallback);
        else
            mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
    }

    @TargetApi(23)
    private void initialize() {
        // Get the Bluetooth adapter once
        final BluetoothManager bluetoothManager = (BluetoothManager) bleService.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // For scanning
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the scanner
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

            // create list of scan filters, one per supported device name
            scanFilters = new ArrayList<>();

            // One builder is reused. Each build() captures its current state, and setDeviceName
            // overwrites the previous name, so each of the three filters carries exactly one name.
            ScanFilter.Builder myScanFilterBuilder = new ScanFilter.Builder();


            myScanFilterBuilder.setDeviceName(bleService.getString(R.string.NAL_comet_blue));
            scanFilters.add(myScanFilterBuilder.build());

            myScanFilterBuilder.setDeviceName(bleService.getString(R.string.NAL_progtime_blue));
            scanFilters.add(myScanFilterBuilder.build());

            myScanFilterBuilder.setDeviceName(bleService.getString(R.string.NAL_progmatic_blue));
            scanFilters.add(myScanFilterBuilder.build());

            // be definite about the type of scan mode we'd want - possible
            // values are SCAN_MODE_OPPORTUNISTIC, SCAN_MODE_LOW_POWER,
            // SCAN_MODE_BALANCED, SCAN_MODE_LOW_LATENCY
            ScanSettings.Builder myScanSetingsBuilder = new ScanSettings.Builder();
            // Low latency gives the most frequent scan results.
            myScanSetingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            scanSetting = myScanSetingsBuilder.build();
        }
    }

    private final BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // bluetooth名不能为null,所以要判断
            if (!TextUtils.isEmpty(device.getName())) {
                // An exact, case-sensitive comparison that stands in for the ScanFilters on the
                // legacy path.
                switch (device.getName()) {
                    case "Progtime Blue":
                    case "Comet Blue":
                    case "Progmatic Blue":
                        if (mUiCallback != null) {
                            mUiCallback.uiDeviceFound(device, rssi);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    // callback from the actual bluetooth adapter
    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // The status argument is ignored and only the new state matters; connecting and
            // disconnecting states are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mUiCallback != null) {
                    mUiCallback.uiDeviceConnectionStatusChanged(gatt, gatt.getDevice(), true);
                    if (gatt.getDevice() != null)
                        LogUtils.d("%s 蓝牙连接成功", gatt.getDevice().getAddress());

                    // Service discovery starts only inside the mUiCallback check, so a connection
                    // made before setUiCallBack never discovers services.
                    startServicesDiscovery(gatt);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (mUiCallback != null) {
                    mUiCallback.uiDeviceConnectionStatusChanged(gatt, gatt.getDevice(), false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is not reported to the UI.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getSupportedServices(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful reads reach the UI; a failed read produces no callback.
                getCharacteristicValue(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (mUiCallback != null) {
                // Forwarded whatever the status, so the receiver must check status itself.
                mUiCallback.uiWriteComplete(gatt, characteristic, status);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            LogUtils.d("onCharacteristicChanged");

            // Delivers notifications enabled through setNotificationForCharacteristic; the new
            // value is carried in the characteristic itself.
            mUiCallback.uiGotNotification(gatt, characteristic);
        }
    };

    public boolean connect(BluetoothDevice device, BluetoothGatt mBluetoothGatt) {
        LogUtils.e("connect");
        if (device == null)
            return false;

        // If the given gatt belongs to the same address, it reconnects that existing connection
        // and returns its result instead of opening a new one.
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().getAddress().equals(device.getAddress())) {
            return mBluetoothGatt.connect();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The second argument is autoConnect, set true only for the device flagged
                // isSamsungS5. On M or later, TRANSPORT_LE forces an LE link. The returned
                // BluetoothGatt is not kept; callers get it through
                // uiDeviceConnectionStatusChanged.
                device.connectGatt(bleService, MyApplication.instance.isSamsungS5, mBleCallback, BluetoothDevice.TRANSPORT_LE);
            } else
                device.connectGatt(bleService, MyApplication.instance.isSamsungS5, mBleCallback);
        }

        // True means a connection was requested, not that it succeeded.
        return true;
    }

    private void startServicesDiscovery(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.discoverServices();
            LogUtils.d("startServicesDiscovery");
        }
    }

    private void getSupportedServices(BluetoothGatt gatt) {
        List<BluetoothGattService> list = null;

        if (gatt != null) {
            list = gatt.getServices();
        }

        LogUtils.d("getSupportedServices");

        if (mUiCallback != null) {
            mUiCallback.uiAvailableServices(gatt, gatt != null ? gatt.getDevice() : null, list);
        }
    }

    public boolean requestCharacteristicValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if ((mBluetoothAdapter != null) && (gatt != null)) {
            // Only starts the read. The value arrives later through onCharacteristicRead, then
            // getCharacteristicValue and uiNewValueForCharacteristic.
            return gatt.readCharacteristic(characteristic);
        }

        LogUtils.e("requestCharacteristicValue has null value");

        return false;
    }

    private void getCharacteristicValue(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        if ((mBluetoothAdapter == null) || (gatt == null)
                || (characteristic == null)) {
            return;
        }
        byte[] data = characteristic.getValue();
        // Stamps the value with the receive time as year.month.day hours:minutes:seconds.millis in
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
        String strTemp = sdf.format(new Date());

        if (mUiCallback != null) {
            mUiCallback.uiNewValueForCharacteristic(gatt, gatt.getDevice(), characteristic.getService(), characteristic, data, strTemp);
        }
    }

    public boolean writeDataToCharacteristic(BluetoothGatt gatt,
                                             BluetoothGattCharacteristic characteristic) {
        if ((mBluetoothAdapter == null) || (gatt == null)
                || (characteristic == null)) {
            LogUtils.e("writeDataToCharacteristic has null value");
            return false;
        }

        // Sends the value already set on the characteristic, so the caller must set it first;
        // completion comes back through uiWriteComplete.
        return gatt.writeCharacteristic(characteristic);
    }

    public void setNotificationForCharacteristic(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, boolean enabled) {
        if ((characteristic == null) || (gatt == null)) {
            return;
        }

        // A failure here is only logged; the descriptor write below still goes ahead.
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            LogUtils.e("Setting proper notification status for characteristic failed!");
        }

        // Client Characteristic Configuration descriptor
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor != null) {
            byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            descriptor.setValue(val);
            // The device sends notifications only after this descriptor write. Its result is not
            // checked, and without the descriptor only the local setting above takes effect.
            gatt.writeDescriptor(descriptor);
        }
    }

}
