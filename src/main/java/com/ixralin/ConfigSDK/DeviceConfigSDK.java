/*
 * Holds one shared response object that scan and configuration results overwrite. Both callbacks
 * set retCode to 0 and store the raw bytes, ignoring the device type and extra.
 */
package com.ixralin.ConfigSDK;

import com.ixralin.FentaLiaSDK.ResponseObject;

/**
 * 设备配网的接收方：BasicSDK把应答、扫描结果和配置结果都写进objResponse
 */
public class DeviceConfigSDK {

	/**
	 * 数据响应对象，BasicSDK.receive_callback直接写入
	 */
	public ResponseObject objResponse = new ResponseObject(0xFF, -65535, null);

	/**
	 * 扫描到设备
	 */
	public void scan_callback(String deviceTypeStr, byte[] data, long extra) {
		objResponse.retCode = 0;
		objResponse.retData = data;
	}

	/**
	 * 设备配置结果
	 */
	public void conf_callback(String deviceTypeStr, byte[] data, long extra) {
		objResponse.retCode = 0;
		objResponse.retData = data;
	}
}
