/*
 * Immutable bundle describing one pending characteristic operation: the target device, the GATT
 * characteristic, and whether it is a write (true) or a read.
 */
package com.fentalia.app.sygonix.bean;

import android.bluetooth.BluetoothGattCharacteristic;

public class ReadWriteCharPara {

    public final DeviceDetailsBean deviceBean;
    public final BluetoothGattCharacteristic ch;
    public final boolean isWrite;

    public ReadWriteCharPara(DeviceDetailsBean deviceBean, BluetoothGattCharacteristic ch, boolean isWrite) {
        this.deviceBean = deviceBean;
        this.ch = ch;
        this.isWrite = isWrite;
    }
}
