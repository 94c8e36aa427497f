/*
 * Downloads two firmware archives, unpacks them and lists the stored devices whose radio (RFBL) or
 * host (COBL) firmware name differs from the unpacked files, then streams the chosen file to a
 * tapped device as 20-byte BLE packets. Data moves from onStart through doDownLoadWork,
 * downloadFinished and doZipExtractorWork to unzipFinished, and a room/device query then fills the
 * adapter through getCometBlueList. A tap leads through scanning, connecting, version reads, a PIN
 * write and enabling notifications to START_UPDATE, which builds cmdList and sends its header.
 * Device notifications then pick each next packet from cmdList. BLE callbacks are turned into
 * uiHandler messages that handleMessage dispatches, and selectedDevice, cmdList, index and the two
 * file/name pairs are shared across these steps.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.R;
import com.fentalia.app.sygonix.adapter.VersionUpdateAdapter;
import com.fentalia.app.sygonix.base.BleActivity;
import com.fentalia.app.sygonix.bean.DataBaseBean;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.fentalia.app.sygonix.bleBluetooth.GermanyUuids;
import com.fentalia.app.sygonix.downloader.DownLoaderTask;
import com.fentalia.app.sygonix.downloader.ZipExtractorTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.CRC;
import utils.DialogUtils;
import utils.MyToastUtil;

public class VersionListActivity extends BleActivity {

    // Zip 解压下载完后用到的变量
    public DeviceDetailsBean selectedDevice;
    /**
     * Keeps onStart from starting the downloads again when the activity comes back to the
     * foreground, for example after the network settings screen.
     */
    private boolean hasDoDownLoadWork = false;
    /**
     * Set in unzipFinished; the device list is only requested once both are non-null.
     */
    private File coblFile, rfblFile;
    /**
     * File names cut at the first dot, compared with a device's stored versions to choose what to
     * send and written into the device after a successful transfer.
     */
    private String coblFileName, rfblFileName;
    private CRC mCRC;
    /**
     * Status codes that receivedNotification reads from the third byte of a notification.
     */
    private static final byte ACK = 0x01, NACK = 0x00, STARTOK = (byte) 0xAA, DATAOK = (byte) 0xBB;
    /**
     * Packets of the current transfer: element 0 is the header, and element k (k ≥ 1) is the data
     * packet whose sequence number is k-1.
     */
    private ArrayList<byte[]> cmdList;

    // ui
    private ListView updateLV;
    private VersionUpdateAdapter adapter;
    private ImageView iv;
    private TextView backgroundTV;
    private RelativeLayout backgroundRL;
    /**
     * Set in receivedNotification to the sequence number the device reports plus 2.
     */
    private int index;//当前更新到第几包

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.version_update_activity);
        updateLV = (ListView) findViewById(R.id.version_update_lv);
        iv = (ImageView) findViewById(R.id.item_background_iv);
        backgroundTV = (TextView) findViewById(R.id.background_tv);
        backgroundRL = (RelativeLayout) findViewById(R.id.background_rl);
        adapter = new VersionUpdateAdapter(this);
        updateLV.setAdapter(adapter);
        updateLV.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A fresh room is registered with the application and the BLE service so that the scanned
        // and connected devices of this screen are held in it; without a service the activity
        // closes, since every later step uses it.
        mRoom = new RoomBean(this, null);
        MyApplication.instance.mCurrentRoom = mRoom;
        bleService = MyApplication.instance.bleService;
        if (bleService == null) {
            finish();
        } else {
            bleService.setCurrentRoom(mRoom);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.version_update));
        setActionBarLeft(R.mipmap.left_back);
        baseView.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Downloading needs a network; without one the dialog either opens the wireless settings,
        // after which the next onStart tries again, or closes the activity.
        if (isConnected(VersionListActivity.this)) {
            if (!hasDoDownLoadWork) {
                hasDoDownLoadWork = true;
                doDownLoadWork();
            }
        } else {
            DialogUtils.confirmDialog(getString(R.string.open_network), VersionListActivity.this, new DialogUtils.DialogCallBack() {
                @Override
                public void onPositiveButton(Object obj) {
                    super.onPositiveButton(obj);
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onNegativeButton(Object obj) {
                    super.onNegativeButton(obj);
                    finish();
                }
            });
        }

    }

    /**
     * Called once per archive. A negative result means the download failed and closes the whole
     * activity.
     */
    public void downloadFinished(String fileName, Long result) {
        if (result < 0) {//下载失败
            finish();
            return;
        }
        // Deletes earlier extracted files of the matching type (.DTA for COBL, .img for RFBL), so
        // that unzipFinished can only find the one from this archive.
        File coblDirFile = bleService.ifParentDirNotExistCreate(DataBaseService.updateDir);
        String[] fileNames = coblDirFile.list();
        String suffixName = null;
        if (fileName.contains("COBL")) {
            suffixName = ".DTA";
        } else if (fileName.contains("RFBL")) {
            suffixName = ".img";
        }
        for (int i = 0; i < fileNames.length; i++) {
            if (!fileNames[i].endsWith(suffixName)) {
                continue;
            }
            String path = coblDirFile.getPath() + File.separator + fileNames[i];
            File file = new File(path);
            file.delete();
        }
        doZipExtractorWork(fileName);
    }

    //解压完成,查找升级文件
    public void unzipFinished(String fileName, Long result) {
        // Any non-zero result counts as a failed extraction and closes the activity.
        if (result != 0) {//解压失败
            finish();
            return;
        }
        File coblDirFile = bleService.ifParentDirNotExistCreate(DataBaseService.updateDir);
        String[] fileNames = coblDirFile.list();
        // The first matching file in the update directory is taken for each archive type.
        if (fileName.contains("COBL")) {
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].endsWith(".DTA")) {
                    String path = coblDirFile.getPath() + File.separator + fileNames[i];
                    coblFile = new File(path);
                    break;
                }
            }

        } else if (fileName.contains("RFBL")) {
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].endsWith(".img")) {
                    String path = coblDirFile.getPath() + File.separator + fileNames[i];
                    rfblFile = new File(path);
                    break;
                }
            }
        }
        // Both archives report here separately, so only the one that finishes second finds both
        // files and requests the stored rooms and devices.
        if (coblFile != null && rfblFile != null) {
            coblFileName = coblFile.getName();
            // Keeps only the part before the first dot, for example "RFBL0013.img" becomes
            // "RFBL0013".
            coblFileName = coblFileName.substring(0, coblFileName.indexOf("."));
            rfblFileName = rfblFile.getName();
            rfblFileName = rfblFileName.substring(0, rfblFileName.indexOf("."));
            bleService.getAllRoomAndDevices(uiHandler, GET_ALL_ROOM_AND_DEVICE);
        }
    }

    public void doZipExtractorWork(String zipFile) {
        String location = bleService.ifParentDirNotExistCreate(DataBaseService.updateDir).getPath();
        new ZipExtractorTask(zipFile, location, this, true).execute();
    }

    private void doDownLoadWork() {
        // Both archives go to the update directory, and each task reports back through
        // downloadFinished.
        String destination = bleService.ifParentDirNotExistCreate(DataBaseService.updateDir).getAbsolutePath();
        // The system property firmware.baseUrl points the downloads at another server (one on this machine)
        String baseUrl = System.getProperty("firmware.baseUrl", "https://firmware.example/SUOTA/");
        DownLoaderTask coblDownLoaderTask = new DownLoaderTask(baseUrl + "COBL.zip", destination, this);
        DownLoaderTask rfblDownLoaderTask = new DownLoaderTask(baseUrl + "RFBL.zip", destination, this);
        coblDownLoaderTask.execute();
        rfblDownLoaderTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceDetailsBean oldSelectedDevice = selectedDevice;
        selectedDevice = adapter.getItem(position);
        if (selectedDevice != oldSelectedDevice) {
            if (oldSelectedDevice != null) {
                BleService.disconnectGatt(oldSelectedDevice.gatt);
            }
            startScanning();
        } else if (selectedDevice.successSetPin == 1) {
            uiHandler.obtainMessage(START_UPDATE).sendToTarget();
        } else {
            BleService.disconnectGatt(selectedDevice.gatt);
            startScanning();
        }
    }

    private void connectToDevices() {
        // Reuses the GATT object stored in the bean. The loading dialog is only closed when the
        // connect call is accepted.
        if (bleService.connect(selectedDevice.ble, selectedDevice.gatt)) {
            LogUtils.d("try connect to %s", selectedDevice.getAddress());
            dismissLoadingDialog();//扫描前会显示loadingDialog
        } else {
            MyToastUtil.showToastShort(this, getString(R.string.connect_to_special_bluetooth_device_failed));
        }
    }

    private void startUpdate() {
        //先更新RF,再更新主机
        if (!TextUtils.equals(rfblFileName, selectedDevice.rfblVersion)) {
            startUpdate(rfblFile, "RF---SUOTA");
        } else if (!TextUtils.equals(coblFileName, selectedDevice.coblVersion)) {
            startUpdate(coblFile, "EUROTRONIC");
        }
    }

    //首包: 版本标识+文件长度+文件名; 数据包: 序号+16字节数据+CRC
    private void startUpdate(File file, String version) {
        if (cmdList != null) {
            cmdList.clear();
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            int fileLength = (int) file.length();
            // One data packet per 16 bytes of file, plus the header.
            cmdList = new ArrayList<>((fileLength >> 4) + 1);
            byte[] beginPackageData = new byte[20];
            byte[] versionByteArray = version.getBytes();
            System.arraycopy(versionByteArray, 0, beginPackageData, 0, versionByteArray.length);
            beginPackageData[versionByteArray.length + 0] = (byte) (fileLength >> 8);
            beginPackageData[versionByteArray.length + 1] = (byte) fileLength;
            String fileName = file.getName();
            fileName = fileName.substring(0, fileName.indexOf("."));
            byte[] fileNameByteArray = fileName.getBytes();
            System.arraycopy(fileNameByteArray, 0, beginPackageData, 20 - fileNameByteArray.length, fileNameByteArray.length);
            cmdList.add(beginPackageData);
            byte[] dataForCalculate = new byte[4096];
            int dataLength;
            int i = 0;
            // The file is read in 4096-byte blocks, and 4096 divides evenly into 16-byte packets.
            while ((dataLength = fileInputStream.read(dataForCalculate)) != -1) {
                int index = 0;
                // Data packet: bytes 0-1 hold the sequence number i (high byte first), 2-17 hold
                // up to 16 file bytes, and 18-19 hold the CRC of bytes 0-17. A 40-byte file gives
                // sequence numbers 0, 1 and 2, the last packet carrying 8 bytes, so cmdList ends
                // up with 4 entries.
                while (index < dataLength) {// the last packet carries the rest of the file, padded with 0
                    byte[] data = new byte[20];
                    data[0] = (byte) (i >> 8);
                    data[1] = (byte) i;
                    System.arraycopy(dataForCalculate, index, data, 2, Math.min(16, dataLength - index));
                    short crc = modRTU_CRC(data, 18);
                    data[18] = (byte) (crc >> 8);
                    data[19] = (byte) crc;
                    cmdList.add(data);
                    i++;
                    index += 16;
                }
            }
        } catch (IOException e) {
            // On a read error nothing is sent and the transfer does not start.
            return;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (cmdList == null || cmdList.size() <= 0) {
            return;
        }
        BluetoothGattCharacteristic characteristic = selectedDevice.getCharacter(GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
        if (characteristic == null) {
            return;
        }
        // Only the header is written here. Every later packet is sent from receivedNotification in
        // answer to the device.
        characteristic.setValue(cmdList.get(0));
        LogUtils.d(new String(cmdList.get(0)));
        LogUtils.d(cmdList.get(0));
        bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
    }

    @Override
    public void uiDeviceFound(BluetoothDevice device, int rssi) {
        // Only the selected device counts. Its freshly scanned BluetoothDevice replaces the stored
        // one before connecting.
        if (selectedDevice != null && TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
            selectedDevice.ble = device;
            uiHandler.obtainMessage(DEVICE_HAS_FOUND).sendToTarget();
        }
    }

    @Override
    public void uiDeviceFound(List<ScanResult> scanResults) {
        if (scanResults == null) {
            return;
        }
        for (ScanResult scanResult : scanResults) {
            BluetoothDevice bluetoothDevice = scanResult.getDevice();
            if (bluetoothDevice == null) {
                continue;
            }
            // Without a selection nothing in the batch can match, so the whole batch is skipped.
            if (selectedDevice == null) {
                return;
            }
            // Stops at the first match, so one connect is triggered per batch.
            if (TextUtils.equals(scanResult.getDevice().getAddress(), selectedDevice.getAddress())) {
                selectedDevice.ble = scanResult.getDevice();
                uiHandler.obtainMessage(DEVICE_HAS_FOUND).sendToTarget();
                return;
            }
        }
    }

    @Override
    public void uiDeviceConnectionStatusChanged(BluetoothGatt mGatt, BluetoothDevice device, boolean isConnected) {
        super.uiDeviceConnectionStatusChanged(mGatt, device, isConnected);
        uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
    }

    @Override
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, byte[] rawValue, String string) {
        super.uiNewValueForCharacteristic(gatt, device, service, characteristic, rawValue, string);
        // Reading the RF version triggers the host version read. Reading the host version triggers
        // the PIN write, delayed by 3 s when the device's host version sorts below the
        // NAL_firmware_version string (ignoring case). After each read the database record is
        // updated.
        if (!TextUtils.equals(device.getAddress(), selectedDevice.getAddress())) {
            return;
        }
        String uuid = characteristic.getUuid().toString().toLowerCase();
        switch (uuid) {
            case GermanyUuids.COMET_READ_RFBL_VER:
                bleService.readCharacteristic(selectedDevice, GermanyUuids.COMET_READ_COBL_VER);
                updateRecord();
                break;
            case GermanyUuids.COMET_READ_COBL_VER:
                updateRecord();
                if (getString(R.string.NAL_firmware_version).compareToIgnoreCase(selectedDevice.coblVersion) > 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_PIN);
                        }
                    }, 3000);
                } else {
                    bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_PIN);
                }
                break;
        }
    }

    public void updateRecord() {
        // Looks up the device's room and saves the bean there only if the reported address is
        // still the selected device's. Errors are ignored.
        bleService.queryDeviceRoom(selectedDevice.ble, new DataBaseService.OnDbResult() {
            @Override
            public void onSuccess(Object roomName, Object address) {
                String room = (String) roomName;
                if (TextUtils.equals((String) address, selectedDevice.getAddress())) {
                    bleService.updateRecord(room, selectedDevice);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void uiWriteComplete(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        // Only writes to the selected device are handled, and the base class sees only those. A
        // successful PIN write leads to SET_PIN_SUCCESS, which enables notifications and starts
        // the transfer.
        if (bluetoothGatt != null && bluetoothGatt.getDevice() != null
                && bluetoothGattCharacteristic != null && TextUtils.equals(selectedDevice.getAddress(), bluetoothGatt.getDevice().getAddress())) {
            String uuid = bluetoothGattCharacteristic.getUuid().toString().toLowerCase();
            if (TextUtils.isEmpty(uuid)) {
                return;
            }
            super.uiWriteComplete(bluetoothGatt, bluetoothGattCharacteristic, status);
            switch (uuid) {
                case GermanyUuids.COMET_PIN:
                    uiHandler.obtainMessage(UPDATE_UI).sendToTarget();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        uiHandler.obtainMessage(SET_PIN_SUCCESS).sendToTarget();
                    }
                    break;
            }
        }
    }

    @Override
    public void uiGotNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.uiGotNotification(gatt, characteristic);
        if (gatt != null && characteristic != null && TextUtils.equals(gatt.getDevice().getAddress(), selectedDevice.getAddress())) {
            // The characteristic is handed to the handler, and receivedNotification reads its
            // value there.
            uiHandler.obtainMessage(RECEIVED_NOTIFICATION, characteristic).sendToTarget();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_UI:
                adapter.notifyDataSetChanged();
                break;
            case GET_ALL_ROOM_AND_DEVICE:
                if (msg.obj instanceof HashMap) {
                    HashMap<String, ArrayList<DataBaseBean>> keyData = (HashMap<String, ArrayList<DataBaseBean>>) msg.obj;
                    adapter.setList(getCometBlueList(keyData));
                }
                break;
            case START_UPDATE:
                startUpdate();
                break;
            case DEVICE_HAS_FOUND:
                // Scanning is stopped before the connect attempt.
                bleService.stopScanning(false);
                connectToDevices();
                break;
            case SET_PIN_SUCCESS:
                // Notifications are switched on for the firmware characteristic, and START_UPDATE
                // follows 1 s later.
                bleService.getBleWrapper().setNotificationForCharacteristic(selectedDevice.gatt, selectedDevice.getCharacter(GermanyUuids.COMET_WRITE_AND_NOTIFY_FW), true);
                uiHandler.sendEmptyMessageDelayed(START_UPDATE, 1000);
                break;
            case RECEIVED_NOTIFICATION:
                receivedNotification((BluetoothGattCharacteristic) msg.obj);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private void receivedNotification(final BluetoothGattCharacteristic characteristic) {
        byte[] rawValue = characteristic.getValue();//发送过来的数据,校验定流水号
        if (rawValue == null || rawValue.length < 3) {
            return;
        }
        // The first two bytes form the sequence number, high byte first; the 0xff masks keep the
        // signed bytes from sign-extending.
        index = ((rawValue[0] << 8) & 0xff00) + (0x00ff & rawValue[1]);
        // Data sequence n sits at cmdList index n+1, so n+2 is the packet after the one reported.
        // For example, ACK for sequence 0 gives index 2, which is data sequence 1.
        index += 2;
        LogUtils.d(rawValue);
        switch (rawValue[2]) {
            // STARTOK accepts the header, so the first data packet goes next. DATAOK and ACK send
            // packet index, DATAOK after a 3 s delay; once index reaches cmdList.size() the
            // transfer is complete. With 4 packets, an ACK for sequence 2 gives 4 and ends it.
            // NACK restarts with the header.
            case STARTOK:
                characteristic.setValue(cmdList.get(1));
                bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
                break;
            case DATAOK:
                if (index < cmdList.size()) {
                    updateProgress(index);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task reads the field index when it runs, not when it was
                            // posted.
                            characteristic.setValue(cmdList.get(index));
                            bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
                        }
                    }, 3000);
                } else {
                    showUpdateSuccess();
                }
                break;
            case ACK:
                if (index < cmdList.size()) {
                    characteristic.setValue(cmdList.get(index));
                    updateProgress(index);
                    bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
                } else {
                    showUpdateSuccess();
                }
                break;
            case NACK:
                characteristic.setValue(cmdList.get(0));
                bleService.writeCharacteristic(selectedDevice, GermanyUuids.COMET_WRITE_AND_NOTIFY_FW);
                break;
        }

    }

    private void updateProgress(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backgroundRL.setVisibility(View.VISIBLE);
                // Progress is scaled to the drawable level range 0-10000 and to a percentage. With
                // index 50 of 200 packets, the level is 2500 and the text reads "25%".
                iv.getDrawable().setLevel((int) (index * 1.0 / cmdList.size() * 10000));
                backgroundTV.setText((int) (index * 1.0 / cmdList.size() * 100) + "%");
            }
        });
    }

    private void showUpdateSuccess() {
        // The header tags are "RF---SUOTA" and "EUROTRONIC", so "COBL" can only come from the file
        // name stored at the end of the header.
        if (new String(cmdList.get(0)).contains("COBL")) {
            backgroundRL.setVisibility(View.GONE);
            MyToastUtil.showToastShort(VersionListActivity.this, getString(R.string.host_firmware_updated));
            selectedDevice.coblVersion = coblFileName;
            updateRecord();
            // After a host update the device leaves the list and is disconnected.
            mRoom.remove(selectedDevice);
            adapter.removeItem(selectedDevice);
            adapter.notifyDataSetChanged();
            BleService.disconnectGatt(selectedDevice.gatt);
        } else {
            backgroundRL.setVisibility(View.GONE);
            MyToastUtil.showToastShort(VersionListActivity.this, getString(R.string.rf_firmware_updated));
            // After an RF update the device stays listed and connected. Because its RF version now
            // matches, the next startUpdate() call sends the host file.
            selectedDevice.rfblVersion = rfblFileName;
            updateRecord();
        }
    }

    private ArrayList<DeviceDetailsBean> getCometBlueList(HashMap<String, ArrayList<DataBaseBean>> keyData) {
        // Returns null until both firmware files have been found.
        if (coblFile == null || rfblFile == null) {
            return null;
        }
        ArrayList<DataBaseBean> dataBeans = new ArrayList<>();
        for (Map.Entry<String, ArrayList<DataBaseBean>> entry : keyData.entrySet()) {
            for (DataBaseBean dataBaseBean : entry.getValue()) {
                // Keeps only records with the NAL_comet_blue original name whose RF version starts
                // with "RFBL" and is at least "RFBL0012" by String.compareTo (character by
                // character), and where either stored version differs from the unpacked file
                // names.
                if (TextUtils.equals(dataBaseBean.originalName, getString(R.string.NAL_comet_blue))) {//获取彗尾蓝
                    if (!TextUtils.isEmpty(dataBaseBean.rfblVersion) && dataBaseBean.rfblVersion.startsWith("RFBL")) {//判断过RFBL版本
                        //比较版本号,彗尾蓝系统是按ASCII码值来判定版本高低
                        if (dataBaseBean.rfblVersion.compareTo("RFBL0012") >= 0) {//RF版本大于等于0012,执行软件更新
                            if (!TextUtils.equals(rfblFileName, dataBaseBean.rfblVersion)
                                    || !TextUtils.equals(coblFileName, dataBaseBean.coblVersion)) {
                                dataBeans.add(dataBaseBean);
                            }
                        }
                    }
                }
            }
        }
        // The room rebuilds its device list from the filtered records, and the list shown is a
        // copy of the room's devices still to be connected.
        mRoom.updateDeviceListFromDB(this, dataBeans);
        ArrayList<DeviceDetailsBean> cometBlueList = new ArrayList<>();
        for (DeviceDetailsBean bean : mRoom.getNeedToTryConnect()) {
            cometBlueList.add(bean);
        }
        return cometBlueList;
    }

    @Override
    protected void onDestroy() {
        if (mRoom != null) {
            // Disconnects every device the room holds as connected and clears its GATT, then
            // unregisters the room from the application and the service.
            for (int i = 0; i < mRoom.getHasConnected().size(); i++) {//断开连接
                DeviceDetailsBean deviceDetailsBean = mRoom.getHasConnected().get(i);
                if (deviceDetailsBean != null) {
                    if (deviceDetailsBean.gatt!=null){
                        BleService.disconnectGatt(deviceDetailsBean.gatt);
                        deviceDetailsBean.gatt = null;
                    }
                }
            }
        }
        MyApplication.instance.mCurrentRoom = null;
        mRoom = null;
        if (bleService!=null){
            bleService.setCurrentRoom(null);
        }
        super.onDestroy();
    }

    private short modRTU_CRC(byte[] buf, int len) {
        // One CRC instance is created on first use and reused for every packet.
        if (mCRC == null) {
            mCRC = new CRC();
        }
        return mCRC.crcCompute(buf, len);
    }

}
