/*
 * Lists discovered Bluetooth devices by name and skips duplicates as they are added. None of the
 * methods that change the list refresh the view, so callers must call notifyDataSetChanged after
 * addDevice, deleteItem or clearList.
 */
package com.fentalia.app.sygonix.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Constructor
     */
    public DeviceListAdapter(Activity activity) {
        super();
        mInflater = activity.getLayoutInflater();
    }

    /**
     * Add device
     */
    public void addDevice(BluetoothDevice device) {
        if (mDevices == null) {
            mDevices = new ArrayList<>();
        }
        // Duplicates are found by BluetoothDevice.equals through contains; contains returns false
        // for a null device, so a null is not filtered out.
        if (!contains(device)) {
            mDevices.add(device);
        }
    }

    /**
     * Retrieve device by position
     */
    public BluetoothDevice getDevice(int position) {
        // There is no bounds check: a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return mDevices.get(position);
    }

    /**
     * Clear device list
     */
    public void clearList() {
        if (mDevices != null) {
            mDevices.clear();
        }
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Initialize field references
        FieldReferences references;
        // The name view is looked up and cached in a FieldReferences tag once per row view;
        // recycled views reuse it.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_device_list, null);
            references = new FieldReferences();
            references.deviceName = view.findViewById(R.id.item_name_tv);
            view.setTag(references);
        } else {
            references = (FieldReferences) view.getTag();
        }

        // getName() is read on every bind, so a name that becomes known later shows on the next
        // refresh.
        String deviceName = mDevices.get(position).getName();
        references.deviceName.setText(deviceName);
        return view;
    }

    public void deleteItem(BluetoothDevice ble) {
        // Removal uses equals, and a device that is not in the list is ignored.
        mDevices.remove(ble);
    }

    public boolean contains(BluetoothDevice device) {
        if (device != null) {
            if (mDevices != null) {
                return mDevices.contains(device);
            }
        }
        return false;
    }

    private class FieldReferences {
        TextView deviceName;
    }
}
