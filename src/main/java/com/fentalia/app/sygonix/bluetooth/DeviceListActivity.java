/*
 * Lists nearby Bluetooth devices that can be added to a room, and adds the one the user taps. Once
 * Bluetooth and location are on, it asks bleService for every room and its devices. The reply
 * stores that map, clears the list and starts scanning. Scan hits pass a signal filter in
 * uiDeviceFound and go to handleDeviceFound. That method either lists progmatic devices itself or
 * asks bleService, which answers with ADD_DEVICE_TO_LIST. A tap either opens a room picker or
 * confirms adding to targetRoom, within a per-room device limit. Devices added here are gathered
 * and handed back in the result Intent when the screen finishes.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.DeviceListAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.base.SelectOrAddRoomDialogFragment;
import com.fentalia.app.sygonix.bean.DataBaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.DialogUtils;
import utils.MyToastUtil;

/**
 * 程序添加设备界面
 */
public class DeviceListActivity extends BleActivity {
    /**
     * Holds the devices on screen; its contains check in handleDeviceFound keeps a device from
     * being listed twice.
     */
    private DeviceListAdapter mDevicesListAdapter = null;
    /**
     * Also keeps progmatic devices that were already added from coming back into the list, and is
     * returned to the caller in finish.
     */
    private ArrayList<BluetoothDevice> newAddedBleDevices = new ArrayList<>();//新添加到数据库中的设备集合
    /**
     * Lets the loading dialog be dismissed only once, on the first device that gets listed.
     */
    private boolean hasScanAvailableDevice = false;//逻辑判断-表示是否出现第一个信号较好的设备
    /**
     * When null or empty, a tap opens the room dialog. When it equals the progmatic_room string,
     * the signal filter, listing rules and hint toast all change.
     */
    private String targetRoom;//点击进来的房间
    /**
     * Set from message GET_ALL_ROOM_AND_DEVICE and then kept in step by addDeviceToRoomMap, so room limits count
     * devices added in this screen without reloading.
     */
    private HashMap<String, ArrayList<DataBaseBean>> allDevicesMap;//所有房间和各个房间下设备的集合map
    /**
     * Created on first use in showSelectRoomDialog and reused after that, so its click listener is
     * set only once.
     */
    private SelectOrAddRoomDialogFragment dialog;//选择房间内设备的房间的输入框
    /**
     * The dialog callback gives no device, so the device from the latest tap is kept here for it
     * and for addDeviceToRoomMap.
     */
    private BluetoothDevice currentSelectedDevice;//当前选中的设备

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_device_list);
        ListView deviceListView = (ListView) this.findViewById(R.id.device_list_lv);
        mDevicesListAdapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(mDevicesListAdapter);
        deviceListView.setOnItemClickListener(this);
        targetRoom = (String) getIntent().getSerializableExtra("EXAR_DATA");
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.device_list));
        setActionBarLeft(R.mipmap.left_back);
    }

    @Override
    protected void afterBleAndLocationEnabled() {
        super.afterBleAndLocationEnabled();
        // The reply comes back as message GET_ALL_ROOM_AND_DEVICE, which stores the room map and only then starts
        // scanning, so the limit checks have room data.
        bleService.getAllRoomAndDevices(uiHandler, GET_ALL_ROOM_AND_DEVICE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        final BluetoothDevice device = mDevicesListAdapter.getDevice(position);//获得当前点击的设备
        currentSelectedDevice = device;
        if (TextUtils.isEmpty(targetRoom)) {//未指定房间时,选择或新建房间
            // Skips opening the dialog again while it is already shown.
            if (dialog == null || !dialog.isAdded())
                showSelectRoomDialog();
        } else if (weatherDeviceInRoomReachMax(targetRoom)) {
            showUpperLimitMsg();
        } else {//点击添加到当前房间
            DialogUtils
                    .confirmDialog(getString(R.string.weather_add_device_to_special_room),
                            DeviceListActivity.this, new DialogUtils.DialogCallBack() {
                                @Override
                                public void onPositiveButton(Object obj) {
                                    super.onPositiveButton(obj);
                                    // For the progmatic room nothing is written through
                                    // addBleToDataBase. The device is still removed from the list,
                                    // recorded in newAddedBleDevices and counted in the map.
                                    if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room)))
                                        bleService.addBleToDataBase(targetRoom, device);
                                    // Removing it from the adapter clears the contains check. In
                                    // the progmatic room, newAddedBleDevices is what keeps a later
                                    // scan hit from listing it again.
                                    mDevicesListAdapter.deleteItem(device);
                                    mDevicesListAdapter.notifyDataSetChanged();
                                    newAddedBleDevices.add(device);
                                    MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.add_to_special_room_success));
                                    // Updates the local count so the next limit check sees this
                                    // device without reloading rooms.
                                    addDeviceToRoomMap(targetRoom);
                                }

                                @Override
                                public void onNegativeButton(Object obj) {
                                    super.onNegativeButton(obj);
                                }
                            });
        }
    }

    /**
     * 添加当前设备到房间对应的map中
     * @param roomName 房间名称
     */
    private void addDeviceToRoomMap(String roomName) {
        // A room with no entry yet, such as one just typed into the dialog, gets a fresh list
        // here.
        ArrayList<DataBaseBean> deviceListInRoom = allDevicesMap.get(roomName);
        if (deviceListInRoom == null) {
            deviceListInRoom = new ArrayList<>();
            allDevicesMap.put(roomName, deviceListInRoom);
        }
        // Only the name is recorded, taken from currentSelectedDevice rather than a parameter,
        // because only the count matters to weatherDeviceInRoomReachMax.
        deviceListInRoom.add(new DataBaseBean(currentSelectedDevice.getName()));
    }

    /**
     * 是否已经达到了房间内阀门数量的上限
     * @param roomName 被检测的房间名称
     * @return true ->达到上限
     */
    protected boolean weatherDeviceInRoomReachMax(String roomName) {
        // A room with no entry counts as empty, so it is never at the limit.
        ArrayList<DataBaseBean> beanList = allDevicesMap.get(roomName);
        //LOLLIPOP及以上每个房间最多两个设备,以下最多一个
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (beanList != null && beanList.size() >= 2) {
                return true;
            }
        } else {
            if (beanList != null && beanList.size() >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 展示房间选择和输入的Dialog
     */
    private void showSelectRoomDialog() {
        if (dialog == null) {
            dialog = new SelectOrAddRoomDialogFragment();
            dialog.setDialogClickListener(new SelectOrAddRoomDialogFragment.OnDialogClicked() {
                @Override
                public void onConfirmClicked(String selectRoom, boolean ifAddNewRoom) {
                    // A name typed as a new room is rejected if it is already a key in the map.
                    // Picking an existing room skips this check, and the dialog stays open on
                    // rejection.
                    if (ifAddNewRoom && allDevicesMap.get(selectRoom) != null) {
                        MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.room_already_exist, selectRoom));
                    } else {
                        dialog.dismiss();
                        // Unlike the confirm path for targetRoom, this path writes to the database
                        // whatever room name is chosen.
                        bleService.addBleToDataBase(selectRoom, currentSelectedDevice);
                        newAddedBleDevices.add(currentSelectedDevice);
                        mDevicesListAdapter.deleteItem(currentSelectedDevice);
                        mDevicesListAdapter.notifyDataSetChanged();
                        MyToastUtil.showToastShort(DeviceListActivity.this, getString(R.string.add_to_special_room_success));
                        addDeviceToRoomMap(selectRoom);
                    }
                }
            });
        }
        // Rebuilt on every showing from the current map, leaving out full rooms. For example, on
        // API 21 or higher a room with two devices is not offered.
        ArrayList<String> currentRoomList = new ArrayList<>();

        for (Map.Entry<String, ArrayList<DataBaseBean>> entry : allDevicesMap.entrySet()) {
            String roomName = entry.getKey();
            boolean reachMax = weatherDeviceInRoomReachMax(roomName);
            if (!reachMax)
                currentRoomList.add(roomName);
        }
        dialog.setList(currentRoomList);
        // Showing a fragment that is already added would fail, so a dialog that is still attached
        // is only refreshed.
        if (!dialog.isAdded())
            dialog.show(getFragmentManager(), getString(R.string.select_or_add_new_room));
    }

    private void handleDeviceFound(BluetoothDevice device, int rssi) {
        // Runs once per device; a device already in the adapter is ignored.
        if (!mDevicesListAdapter.contains(device)) {//如果不包含这个device
            super.uiDeviceFound(device, rssi);
            // Progmatic devices are listed only for the progmatic room, and only if they are
            // neither in mRoom nor added here. Other devices are never listed for the progmatic
            // room. For other rooms, bleService decides and answers with message ADD_DEVICE_TO_LIST.
            if (TextUtils.equals(device.getName(), getString(R.string.NAL_progmatic_blue))) {
                // A progmatic device is listed only if mRoom has no bean for its address and it
                // was not added in this screen.
                if (TextUtils.equals(targetRoom, getString(R.string.progmatic_room)) &&
                        mRoom.getDeviceBean(device.getAddress()) == null && !newAddedBleDevices.contains(device)) {
                    mDevicesListAdapter.addDevice(device);
                    mDevicesListAdapter.notifyDataSetChanged();
                    if (!hasScanAvailableDevice) {//第一次
                        hasScanAvailableDevice = true;
                        dismissLoadingDialog();
                    }
                }
            } else if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room)))
                bleService.ifDeviceNotInAnyRoomAddToShow(device, uiHandler, ADD_DEVICE_TO_LIST);
        }
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        if (device != null) {
            // Example: a device at -55 dBm is passed on, while one at -70 dBm is dropped. In the
            // progmatic room every signal level passes.
            if (rssi >= -60 || TextUtils.equals(targetRoom, getString(R.string.progmatic_room)))
                handleDeviceFound(device, rssi);
        }
    }

    @Override
    public void uiDeviceFound(List<ScanResult> scanResults) {
        if (scanResults != null) {
            // The batch callback applies the same -60 dBm filter and progmatic exception to each
            // result.
            for (ScanResult result : scanResults) {
                if (result.getDevice() != null) {
                    if (result.getRssi() >= -60 || TextUtils.equals(targetRoom, getString(R.string.progmatic_room)))
                        handleDeviceFound(result.getDevice(), result.getRssi());
                }
            }
        }
    }

    @Override
    protected void startScanning() {
        super.startScanning();

        // After 2 s a hint to hold the phone close is shown, except for the progmatic room. The
        // toast appears even if devices have already been found.
        if (!TextUtils.equals(targetRoom, getString(R.string.progmatic_room))) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyToastUtil.showToastLong(DeviceListActivity.this, R.string.hold_phone_close_to_Bluetooth);
                }
            }, 2000);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case ADD_DEVICE_TO_LIST:
                // Reply from ifDeviceNotInAnyRoomAddToShow; a payload that is not a
                // BluetoothDevice is ignored.
                if (msg.obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    mDevicesListAdapter.addDevice(device);
                    mDevicesListAdapter.notifyDataSetChanged();
                    if (!hasScanAvailableDevice) {//第一次
                        hasScanAvailableDevice = true;
                        dismissLoadingDialog();
                    }
                }
                break;
            case SCANNING_HAS_STOP:
                // When scanning ends, the loading dialog is removed even if no device was listed.
                dismissLoadingDialog();
                break;
            case GET_ALL_ROOM_AND_DEVICE:
                // If the payload is not a HashMap, the previous map is kept and scanning still
                // starts.
                if (msg.obj instanceof HashMap) {
                    allDevicesMap = (HashMap<String, ArrayList<DataBaseBean>>) msg.obj;
                    LogUtils.d(allDevicesMap);
                }
                // Clears devices from any earlier scan before starting a new one.
                mDevicesListAdapter.clearList();
                startScanning();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void finish() {
        // Reuses the launching Intent as the result and always reports RESULT_OK, including on
        // back. The key for the list comes from the new_add_ble_devices string.
        Intent dataIntent = getIntent();
        dataIntent.putExtra(getString(R.string.new_add_ble_devices), newAddedBleDevices);
        setResult(RESULT_OK, dataIntent);
        super.finish();
    }

}
