/*
 * Tracks one Bluetooth device through a session: its GATT connection, discovered services and
 * characteristics, battery level, names, version strings and PIN state. It can be built from a
 * scanned BluetoothDevice or from stored values, and getAddress serves both sources. A
 * synchronized flag acts as a single-holder lock, so only one read or write holds it at a time.
 * clear drops the connection objects, resets the PIN counters and releases that lock.
 */
package com.fentalia.app.sygonix.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailsBean {

    public BluetoothGatt gatt;
    public ArrayList<BluetoothGattService> services;
    public List<BluetoothGattCharacteristic> chars;
    public int battery;
    public boolean connected;
    public int successSetPin;

    private String address;
    public BluetoothDevice ble;
    public String showName;
    public String originalName;
    public String coblVersion;
    public String rfblVersion;

    public int actualPin = 0;
    public int desiredPin = 0;
    public boolean needToReadBattery = true;
    public boolean needToWriteTime = true;
    public int trySetPinCount = 0;

    public DeviceDetailsBean(BluetoothDevice ble) {
        this.ble = ble;
        address = ble.getAddress();
        // A freshly scanned device has no separate display name yet, so both names take the
        // advertised one.
        originalName = showName = ble.getName();
    }

    public DeviceDetailsBean(String address, String showName, String originalName, int pin, String coblVersion, String rfblVersion) {
        this.address = address;
        this.showName = showName;
        this.originalName = originalName;
        this.actualPin = pin;
        // Built from stored values, the actual and desired PIN start equal, and ble stays null.
        this.desiredPin = pin;
        this.coblVersion = coblVersion;
        this.rfblVersion = rfblVersion;
    }

    private boolean isInReadWrite;

    // Takes the exclusive read/write lock; returns false if it is already held
    public synchronized boolean getReadWriteRight() {
        if (!isInReadWrite) {
            isInReadWrite = true;
            return true;
        }
        return false;
    }

    public synchronized void releaseReadWrite() {
        isInReadWrite = false;
    }

    public void clear() {
        ble = null;
        connected = false;
        gatt = null;
        services = null;
        successSetPin = 0;
        trySetPinCount = 0;
        // Releasing the lock here means a lock still held by a dropped connection can't block the
        // next session.
        releaseReadWrite();
    }

    /**
     * Prefers the live device's address; after clear, or for an instance built from stored values,
     * ble is null and the saved address is returned.
     */
    public String getAddress() {
        if (ble == null)
            return address;
        else
            return ble.getAddress();
    }

    public BluetoothGattCharacteristic getCharacter(String uuid) {
        if (chars == null || TextUtils.isEmpty(uuid))
            return null;
        for (BluetoothGattCharacteristic character : chars) {
            // Only the characteristic's UUID is lowercased, so the argument must already be
            // lowercase: an upper-case UUID string never matches.
            if (TextUtils.equals(character.getUuid().toString().toLowerCase(), uuid))
                return character;
        }
        return null;
    }
}
