package com.fentalia.app.sygonix.bleBluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.fentalia.app.sygonix.bean.DeviceDetailsBean;

import java.util.List;

// Callbacks through which BleWrapper reports its events.

public interface BleWrapperUiCallbacks
{
    // Called when a device is found during the scan.
    void uiDeviceFound(final BluetoothDevice device, final int rssi);
    /**
     * Delivered from onBatchScanResults, only with a non-empty list, and only on the
     * BluetoothLeScanner path.
     */
    void uiDeviceFound(final List<ScanResult> result);

    /**
     * Carries ScanCallback's error code. Never called on the legacy scan path.
     */
    void uiScanFailed(final int errorCode);

    // Called from onConnectionStateChange.
    void uiDeviceConnectionStatusChanged(final BluetoothGatt gatt,
                                         BluetoothDevice device, final boolean isConnected);

    // Sends all discovered services for the given device. Called from
    // onServicesDiscovered after status is given a GATT success.
    void uiAvailableServices(BluetoothGatt gatt,
                             final BluetoothDevice device, final List<BluetoothGattService> services);

    /**
     * Called for each notification. The characteristic already holds the new value.
     */
    void uiGotNotification(BluetoothGatt gatt,
                           BluetoothGattCharacteristic characteristic);

    /**
     * Called only for successful reads. strTemp is the receive time formatted as "yyyy.MM.dd
     * HH:mm:ss.SSS".
     */
    void uiNewValueForCharacteristic(BluetoothGatt gatt,
                                     final BluetoothDevice device,
                                     final BluetoothGattService service,
                                     final BluetoothGattCharacteristic ch, final byte[] value,
                                     String strTemp);

    /**
     * status is passed through unchecked, whether the write succeeded or failed.
     */
    void uiWriteComplete(BluetoothGatt gatt,
                         BluetoothGattCharacteristic characteristic, int status);

    void uiWaitReadWriteCharacteristicTimeOut(DeviceDetailsBean targetDevice, BluetoothGattCharacteristic chara, boolean isBluetoothInit);

    void uiReadWriteCharacteristicError(DeviceDetailsBean targetDevice, BluetoothGattCharacteristic chara, boolean isBluetoothInit);
}
