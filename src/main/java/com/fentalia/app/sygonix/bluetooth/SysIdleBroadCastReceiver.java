/*
 * On receiving a broadcast, this receiver stops BLE scanning, disconnects and clears each
 * connected device of the current room that has a GATT, and then exits the app through AppManager.
 * If the application has no BLE service, nothing is done.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apkfuns.logutils.LogUtils;
import com.fentalia.app.sygonix.MyApplication;
import com.fentalia.app.sygonix.bean.DeviceDetailsBean;
import com.fentalia.app.sygonix.bean.RoomBean;
import com.ixralin.app.Util.AppManager;

public class SysIdleBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("BroadCastReceiver onReceive");
        BleService bleService = MyApplication.instance.bleService;//获取蓝牙服务
        if(bleService != null){
            LogUtils.d("stopScanning");
            bleService.stopScanning(false);
            //断开已连接的设备
            RoomBean currentRoom = MyApplication.instance.mCurrentRoom;
            if(currentRoom != null){
                // Devices without a GATT are skipped and are not cleared.
                for(DeviceDetailsBean device : currentRoom.getHasConnected()){
                    if(device.gatt !=null){
                        BleService.disconnectGatt(device.gatt);
                        // The device's state is cleared only after its GATT has been disconnected.
                        device.clear();
                    }
                }
            }
            AppManager.getAppManager().AppExit(bleService);//终止程序
        }

    }
}
