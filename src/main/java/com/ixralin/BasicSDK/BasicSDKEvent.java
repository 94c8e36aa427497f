/*
 * Callbacks the lower layer invokes on the upper layer: a received response, a scan result, a
 * configuration result and a scan timeout.
 */
package com.ixralin.BasicSDK;

/**
 * 底层库回调上层的事件
 */
public interface BasicSDKEvent {

	int receive_callback(int isOK, int retCode, int retCmd, byte[] data, int extra, long extra2);

	int scan_callback(int data_len, String deviceTypeStr, byte[] data, int extra, long extra2);

	int conf_callback(int data_len, String deviceTypeStr, byte[] data, int extra, long extra2);

	void scan_timeoutcallback();
}
