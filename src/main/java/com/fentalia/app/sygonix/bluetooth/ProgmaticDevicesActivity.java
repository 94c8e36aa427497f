/*
 * Lists the locally stored Progmatic profiles of one room and lets the user add, rename, delete
 * and select them. The same screen also finds devices, connects to them and transfers the selected
 * profiles. Profile names reach uiHandler as PROFILE_LIST, and their values then arrive as
 * GET_PROFILE_DETAILS and become mRoom.progmaticValueMap. Devices come either from
 * DeviceListActivity or from scan callbacks, and they are connected one at a time through
 * connectIndex and the CONNECT_TO_DEVICES message. After the PROGMATIC_START_DATENTRANSFER
 * characteristic is written, a delayed DELETE_ALL_DEVICES disconnects everything and resets the
 * room. mRoom is shared with MyApplication and bleService from loadData until onDestroy clears it.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.ProgmaticDevicesAdapter;
import com.fentalia.app.sygonix.base.BaseActivity;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.ProfileBean;
import com.fentalia.app.sygonix.bean.ProgmaticChars;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.DialogUtils;
import utils.MyToastUtil;

public class ProgmaticDevicesActivity extends BleActivity {
	private ImageView bluetoothIV, settingsIV;
	private Button progmaticBTN;
	private ListView progmaticLV;
	private ProgmaticDevicesAdapter adapter;
	/**
	 * Backing list of the adapter. It is changed in place, not replaced, so the adapter and this
	 * activity keep seeing the same list.
	 */
	private ArrayList<ProfileBean> profileBeanList = new ArrayList<>();
	/**
	 * Ten labels, matching the limit of 10 selected profiles checked in onClick, so a selected
	 * profile's position always falls inside this array.
	 */
	private static final String[] allIndex = {"(P1)","(P2)","(P3)","(P4)","(P5)","(P6)","(P7)","(P8)","(P9)","(P10)"};
	/**
	 * Position in mRoom.getNeedToTryConnect() of the device being tried. It is reset to 0 before
	 * each connection round.
	 */
	private int connectIndex = 0;

	@Override
	protected void initView() {
		super.initView();
		setView(R.layout.activity_progmatic_device);
		this.bluetoothIV = (ImageView) findViewById(R.id.progmatic_bluetooth_iv);
		this.settingsIV = (ImageView) findViewById(R.id.progmatic_settings_iv);
		this.progmaticBTN = (Button) findViewById(R.id.progmatic_btn);
		this.progmaticLV = (ListView) findViewById(R.id.progmatic_lv);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// A fresh room is created for this screen and published to the application and the
		// service, so service callbacks act on the same object; onDestroy clears all three.
		mRoom = new RoomBean(this, getString(R.string.progmatic_room));
		MyApplication.instance.mCurrentRoom = mRoom;
		if (bleService != null) {
			bleService.setCurrentRoom(mRoom);
		}
	}

	@Override
	protected void fillView() {
		super.fillView();
		setActionBarTitle(mRoom.getText());
		setActionBarLeft(R.mipmap.left_back);
		setActionBarRight(R.mipmap.right);
		this.settingsIV.setOnClickListener(this);
		this.progmaticBTN.setOnClickListener(this);

		adapter = new ProgmaticDevicesAdapter(this, profileBeanList);
		this.progmaticLV.setAdapter(adapter);
		adapter.setOnRightMenuListener(new ProgmaticDevicesAdapter.onRightMenuListener() {

			@Override
			public void onRightMenuListener(int menuItem, final int position) {
				// The swiped row's menu is closed whichever item was chosen; item 1 renames and
				// item 2 deletes.
				adapter.closeMenu();
				if (menuItem == 1) {
					if (hasDialogShowing()) {
						return;
					}
					dialog = DialogUtils.showInputRoomDialog(ProgmaticDevicesActivity.this,
							getString(R.string.modify_profile_name),
							new DialogUtils.DialogCallBack<String>() {

								@Override
								public void onPositiveButton(String input) {
									String oldName = profileBeanList.get(position).simpleName;
									// The limit counts encoded bytes, not characters: in UTF-8, 11
									// two-byte characters give 22 bytes and are rejected.
									if (input.getBytes().length > 20) {
										MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, R.string.profile_name_too_long);
									}else if (mRoom.progmaticValueMap.get(input)!= null) {
										MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, getString(R.string.room_already_exist, input));
									} else {
										super.onPositiveButton(input);
										//replace the old file with the new file
										bleService.fileRename(oldName, input);
										//replace the old name in listview
										profileBeanList.get(position).simpleName = input;
										//replace the old value in hashmap
										mRoom.progmaticValueMap.put(input, mRoom.progmaticValueMap.remove(oldName));
										adapter.notifyDataSetChanged();
									}
								}
							});
				} else if (menuItem == 2) {
					if (hasDialogShowing()) {
						return;
					}
					dialog = DialogUtils.confirmDialog(getString(R.string.confirm_delete_room),
									ProgmaticDevicesActivity.this,
											new DialogUtils.DialogCallBack() {
												@Override
												public void onPositiveButton(
														Object object) {
													super.onPositiveButton(object);
													// The list entry is removed first and its name is
													// then used to delete the stored file and the map
													// entry.
													String profileName = profileBeanList.remove(position).simpleName;
													bleService.deleteFile(profileName);
													mRoom.progmaticValueMap.remove(profileName);
													adapter.notifyDataSetChanged();
												}
									});
				}
			}
		});
	}

	private void upDateUI() {
		// The bluetooth icon shows only when at least one device is connected and none is left to
		// try. The button text set below also serves as state for onClick.
		if (mRoom.getHasConnected().size() > 0 && mRoom.getNeedToTryConnect().size() == 0) {
			bluetoothIV.setImageResource(R.mipmap.bluetooth);
		}else {
			bluetoothIV.setImageResource(R.mipmap.warning);
		}
		if (mRoom.getHasConnected().size() > 0) {
			progmaticBTN.setText(R.string.transfer_progmatic_profiles);
		}else {
			progmaticBTN.setText(R.string.find_progmatic);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Profiles are loaded only while the list is empty, so returning from another screen keeps
		// the current list and selection. The names arrive as message PROFILE_LIST.
		if (bleService != null && (profileBeanList == null || profileBeanList.size() == 0)) {
			bleService.showProfileInLocal(uiHandler, PROFILE_LIST);
		}
	}

	@Override
	public void doClickRightAction() {
		super.doClickRightAction();
		// At most 30 profiles are allowed; the check runs before any dialog opens.
		if (adapter.getCount() >= 30) {
			MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, getString(R.string.profiles_over_30));
			return;
		}
		if (hasDialogShowing()) {
			return;
		}
		dialog = DialogUtils.showAddDialog(this, getString(R.string.new_profile),
													new DialogUtils.DialogCallBack<String>(){
														@Override
														public void onPositiveButton(
																String object) {
															super.onPositiveButton(object);
															// Empty input does nothing; other input gets the
															// same 20-byte and uniqueness checks as a rename.
															if (!TextUtils.isEmpty(object)) {
																if (object.getBytes().length > 20) {
																	MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, R.string.Room_name_too_long);
																}else if (mRoom.progmaticValueMap.get(object) != null) {
																	MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, getString(R.string.room_already_exist, object));
																}else {
																	addNewProfile(object);
																	super.onPositiveButton(object);
																} 
															}
														}
		});
	}

	private void addNewProfile(String profileName) {
		// The new profile gets an empty ProgmaticChars in the map and is then written to storage
		// by the service.
		profileBeanList.add(new ProfileBean(profileName));
		adapter.notifyData(profileBeanList);
		mRoom.progmaticValueMap.put(profileName,new ProgmaticChars());
        bleService.writeProfile(profileName);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.progmatic_btn:
			// The branch is chosen by the text upDateUI set: the find text while no device is
			// connected, otherwise the transfer text.
			if (TextUtils.equals(progmaticBTN.getText(), getString(R.string.find_progmatic))) {
				if (weatherDeviceInRoomReachMax()) {
					showUpperLimitMsg();
					return;
				}
				//弹出提示框
				if (!hasDialogShowing()) {
					dialog = DialogUtils.confirmDialog(getString(R.string.find_Progmatic_Blue_prompt), ProgmaticDevicesActivity.this, new DialogUtils.DialogCallBack() {
						@Override
						public void onPositiveButton(
								Object object) {
							super.onPositiveButton(object);
							// The chosen devices come back in onActivityResult under
							// DEVICE_LIST_ACTIVITY.
							gotoActivityForResult(ProgmaticDevicesActivity.this,DeviceListActivity.class, 
									mRoom.getText(), DEVICE_LIST_ACTIVITY);
						}
					});
				}
			}else{
				//check the selected profiles,and the amount of selected profiles
				final ArrayList<String> profileNames = new ArrayList<>();
				// Names are collected in list order, and that order decides which P label each
				// profile gets.
				for (ProfileBean bean:profileBeanList) {
					if (bean.isSelected) {
						profileNames.add(bean.simpleName);
					}
				}
				//The selected profiles is 0
				if (profileNames.size() == 0) {
					MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, R.string.no_profile_selected);
					return;
				}
				//The selected profiles exceeded 10
				if (profileNames.size() > 10) {
					MyToastUtil.showToastShort(ProgmaticDevicesActivity.this, R.string.max_10_profiles_permitted);
					return;
				}
				//The selected profiles not exceed 10 and more than zero
				if (!hasDialogShowing()) {
					dialog = DialogUtils.confirmDialog(getString(R.string.end_the_communication), ProgmaticDevicesActivity.this, new DialogUtils.DialogCallBack() {
						@Override
						public void onPositiveButton(
								Object object) {
							super.onPositiveButton(object);
							// The number of write completions expected is the selected profiles
							// times the length of GermanyUuids.profileUuids, plus 2; for instance,
							// 3 profiles and 5 UUIDs give 17.
							waitWriteComplete = profileNames.size() * GermanyUuids.profileUuids.length + 2;
							bleService.saveProfile(profileNames);
							//write name to perspective list view
							for (ProfileBean bean:profileBeanList) {
								// Old labels are cleared first so that profiles outside this
								// transfer show none.
								bean.indexStr = null;
							}
							for (String s:profileNames) {
								for (ProfileBean bean:profileBeanList) {
									if (TextUtils.equals(bean.simpleName, s)) {
										// The label follows the position among the selected names,
										// so the second selected profile gets "(P2)".
										bean.indexStr = allIndex[profileNames.indexOf(s)];
										break;
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
			break;

		case R.id.progmatic_settings_iv:
			// Only the selected profile names are handed to the settings screen; with none
			// selected, a message shows instead.
			ArrayList<String> profileNames = new ArrayList<>();
			for (ProfileBean bean:profileBeanList) {
				if (bean.isSelected) {
					profileNames.add(bean.simpleName);
				}
			}
			if (profileNames.size() != 0) {
				gotoActivity(this, ProgmaticSettingsActivity.class, profileNames);
			}else {
				MyToastUtil.showToastShort(ProgmaticDevicesActivity.this,getString(R.string.no_profile_selected));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void uiDeviceFound(BluetoothDevice device, int rssi) {
		// Both scan callback forms pass each non-null device to handleFoundDevice.
		if (device != null) {
			handleFoundDevice(device, rssi);
		}
	}
	
	@Override
	public void uiDeviceFound(List<ScanResult> results) {
		if (results != null) {
			for (ScanResult result:results) {
				if (result.getDevice() != null) {
					handleFoundDevice(result.getDevice(), result.getRssi());
				}
			}
		}
	}

	private void handleFoundDevice(BluetoothDevice ble, int rssi) {
		if (mRoom == null || ble == null) {
			return;
		}
		// Only devices already known to the room count. Because ble is set only while it is null,
		// each device is handled once and repeated scan results are ignored.
		DeviceDetailsBean deviceDetailsBean = mRoom.getDeviceBean(ble.getAddress());
		if (deviceDetailsBean != null && deviceDetailsBean.ble == null) {
			deviceDetailsBean.ble = ble;
			super.uiDeviceFound(ble, rssi);
			// Once every device of the room has a BluetoothDevice, scanning stops early.
			if (mRoom.hasFoundAllDevice()){
				MyToastUtil.showToastShort(this, getString(R.string.device_IDs_were_found));
				LogUtils.d("stopScan");
				bleService.stopScanning(true);
			}
		}
	}

	/**
	 * Runs on SCANNING_HAS_STOP; a connection round starts only if some device was found, while
	 * the UI refreshes either way.
	 */
	protected void onScanningStop() {
		if (mRoom.hasDeviceFound()){
			connectIndex = 0;
			connectToDevices();
		}
		upDateUI();
	}

	/**
	 * Starts at most one connection per call, skipping devices with no BluetoothDevice and those
	 * whose connect call fails. The next device is tried after the connection status changes
	 * (message CONNECT_TO_DEVICES). Past the end, the loading dialog closes and the UI refreshes.
	 */
	private void connectToDevices() {

		while (connectIndex < mRoom.getNeedToTryConnect().size()) {
			DeviceDetailsBean deviceDetailsBean = mRoom.getNeedToTryConnect().get(connectIndex);
			if (deviceDetailsBean.ble == null) {
				connectIndex++;
				continue;
			}
			if (bleService.connect(deviceDetailsBean.ble, deviceDetailsBean.gatt)){
				LogUtils.d("try connect to %s", deviceDetailsBean.getAddress());
				showLoadingDialog();
				break;
			}
			connectIndex++;
			MyToastUtil.showToastShort(this, R.string.connect_to_special_bluetooth_device_failed);
		}

		// Also reached with an empty list: index 0 equals size 0, so the loading dialog closes at
		// once.
		if (connectIndex >= mRoom.getNeedToTryConnect().size()){
			dismissLoadingDialog();
			upDateUI();
		}
	}

	@Override
	public void uiDeviceConnectionStatusChanged(BluetoothGatt gatt,
			BluetoothDevice device, boolean isConnected) {
		if (mRoom == null || device == null) {
			return;
		}
		// Status changes of devices outside this room are ignored.
		if (!mRoom.weatherDeviceBelongTheRoom(device.getAddress())) {
			return;
		}
		super.uiDeviceConnectionStatusChanged(gatt, device, isConnected);
		// connectIndex advances only on a disconnect, which includes a failed attempt.
		if (!isConnected){
			connectIndex ++;
		}
		// The test uses <=, so an index equal to the size still posts CONNECT_TO_DEVICES. Example:
		// with 2 devices, the second disconnect makes the index 2, and connectToDevices then
		// closes the dialog and refreshes the UI.
		if (connectIndex <= mRoom.getNeedToTryConnect().size()) {
			uiHandler.obtainMessage(CONNECT_TO_DEVICES).sendToTarget();
		}else {
			uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
		}
	}

	@Override
	public void uiWriteComplete(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (mRoom == null || gatt == null
				|| gatt.getDevice() == null
				|| characteristic == null) {
			return;
		}
		// Writes are only followed up for devices that belong to this room.
		DeviceDetailsBean detailsBean = mRoom.getDeviceBean(gatt.getDevice().getAddress());
		if (detailsBean == null) {
			return;
		}
		super.uiWriteComplete(gatt, characteristic, status);
		// Each completion triggers the next characteristic write for the same device, so the
		// writes run one after another.
		bleService.writeNextCharacteristic(detailsBean);
		//check if need to disconnect gatt
		if (TextUtils.equals(characteristic.getUuid().toString().toLowerCase(),
				GermanyUuids.PROGMATIC_START_DATENTRANSFER)){
			Message msg = new Message();
			msg.what = DELETE_ALL_DEVICES;
			//delay 500 ms to make sure the write operation has finished
			uiHandler.sendMessageDelayed(msg,500);
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DELETE_ALL_DEVICES:
			deleteAllDevice();
			break;
		case PROFILE_LIST:
			// The list is rebuilt from the stored names, then the values are read asynchronously
			// and arrive as message GET_PROFILE_DETAILS.
			if (message.obj instanceof ArrayList) {
				ArrayList<String> profiles = (ArrayList<String>) message.obj;
				// The list is cleared in place so the adapter keeps the same instance.
				if (profileBeanList == null) {
					profileBeanList = new ArrayList<>();
				}else {
					profileBeanList.clear();
				}
				for (String s:profiles) {
					profileBeanList.add(new ProfileBean(s));
				}
				adapter.notifyData(profileBeanList);
				bleService.readProfiles(profiles,uiHandler,113);
			}
			break;
		case GET_PROFILE_DETAILS:
			if (message.obj instanceof HashMap) {
				// The whole map of the room is replaced by the one read from storage.
				mRoom.progmaticValueMap = (HashMap<String, ProgmaticChars>) message.obj;
			}
			break;
		case UPDATE_UI:
			upDateUI();
			break;
		case SCANNING_HAS_STOP:
			onScanningStop();
			break;
		case CONNECT_TO_DEVICES:
			connectToDevices();
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	private void deleteAllDevice() {
		// Every connected GATT is disconnected and dropped, then mRoom.init() resets the room;
		// upDateUI then shows the find state again.
		for (DeviceDetailsBean bean : mRoom.getHasConnected()) {
			if (bean.gatt != null){
				BleService.disconnectGatt(bean.gatt);
				bean.gatt = null;
			}
		}
		mRoom.init();
		upDateUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case DEVICE_LIST_ACTIVITY:
			// The extra's key is a string resource shared with the device list screen. An empty or
			// missing list ends handling here.
			ArrayList<BluetoothDevice> bluetoothDevices = data.getParcelableArrayListExtra(getResources().getString(R.string.new_add_ble_devices));
			if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
				mRoom.addNewAddedDevices(this, bluetoothDevices);
			}else{
				return;
			}
			// The handler is created if missing and the service callbacks are pointed at this
			// activity before connecting, so status changes come back here.
			if (uiHandler == null) {
				uiHandler = new BaseActivity.UiHandler(this);
			}
			bleService.setUiCallBackAndUiHandler(ProgmaticDevicesActivity.this, uiHandler);
			connectIndex = 0;
			connectToDevices();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		adapter.closeMenu();
	}

	@Override
	protected void onDestroy() {
		if (mRoom != null) {
			// Devices are disconnected and the room is cleared from the application and the
			// service before the superclass teardown.
			for (DeviceDetailsBean bean : mRoom.getHasConnected()) {
				if (bean.gatt != null){
					BleService.disconnectGatt(bean.gatt);
					bean.gatt = null;
				}
			}
		}
		MyApplication.instance.mCurrentRoom = null;
		mRoom = null;
		if (bleService != null) {
			bleService.setCurrentRoom(null);
		}
		super.onDestroy();
	}
}
