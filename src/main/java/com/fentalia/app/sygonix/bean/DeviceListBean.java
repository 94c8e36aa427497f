/*
 * Parcelable pair of a display name and a BluetoothDevice, so that a device entry can be written
 * to a Parcel and rebuilt from it.
 */
package com.fentalia.app.sygonix.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceListBean implements Parcelable{

    private String deviceName;
    private BluetoothDevice device;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, then device) must match the read order in DeviceListBean(Parcel).
        dest.writeString(this.deviceName);
        dest.writeParcelable(this.device, flags);
    }

    public DeviceListBean() {
    }

    protected DeviceListBean(Parcel in) {
        this.deviceName = in.readString();
        // The class loader lets the Parcel rebuild the BluetoothDevice; a null device written
        // above reads back as null.
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DeviceListBean> CREATOR = new Creator<DeviceListBean>() {
        @Override
        public DeviceListBean createFromParcel(Parcel source) {
            return new DeviceListBean(source);
        }

        @Override
        public DeviceListBean[] newArray(int size) {
            return new DeviceListBean[size];
        }
    };
}
