/*
 * Bridges a native library to Java objects. One shared instance, created lazily by getInstance,
 * declares native calls for sessions, accounts, sharing, device binding, scanning, linking and
 * upgrades. It also has callback methods that pass results to whichever FentaLiaSDK and
 * DeviceConfigSDK objects were last registered through getInstance. Result callbacks write into
 * the objResponse field of each registered object, while scan and configuration callbacks go only
 * to the DeviceConfigSDK. Register receivers through getInstance before making native calls whose
 * results they should see, because a callback with no receiver registered has no effect and just
 * returns 0.
 */
package com.ixralin.BasicSDK;

import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.FentaLiaSDK.FentaLiaSDK;

public class BasicSDK implements BasicSDKEvent{
	
	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static BasicSDK basicSDK ;
	/**
	 * Static receivers for callbacks. Each registration overwrites the earlier one, and nothing in
	 * this class clears them, so a receiver stays registered until another of the same type
	 * replaces it.
	 */
	private static FentaLiaSDK sdkObject;
	private static DeviceConfigSDK deviceObj;
	private int timeOutSecond = 0;
	private boolean isScantimeout;
	
	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private BasicSDK() {
	}
	/**
	 * The argument only picks what to register. A FentaLiaSDK or DeviceConfigSDK replaces the earlier
	 * one of its type, while null or any other object registers nothing and only returns the
	 * shared instance.
	 */
	public static BasicSDK getInstance(Object object){
		// The null check makes later calls reuse the first instance and its state instead of
		// building a new one.
		if (basicSDK == null) {
			basicSDK = new BasicSDK() ;
		}
		if (object instanceof FentaLiaSDK) {
			sdkObject = (FentaLiaSDK) object;
		}else if(object instanceof DeviceConfigSDK){
			deviceObj = (DeviceConfigSDK) object;
		}
		return basicSDK;
	}
	
    /**
     * These methods are declared native, so their bodies come from a native library that must be
     * loaded before any of them is called. Otherwise the JVM throws UnsatisfiedLinkError at the
     * call.
     */
    public native int bsdk_open() ;
    public native int bsdk_init(int callback) ;
    public native int bsdk_free() ;
    
    public native int bsdk_connect(int sId, String serverAddress, String reserve1, String reserve2) ;
    public native int bsdk_login(int sId, String username, String password, String md5Password) ;
    public native int bsdk_loginWithThird(int sId, int type, String openId, String accessToken) ;
    public native int bsdk_logout(int sId) ;
    public native int bsdk_disconnect(int sId) ;
    public native int bsdk_close(int sId) ;

    
    public native int bsdk_setDataCallback(int sId, String reserved1, long reserved2) ;
    public native int bsdk_send(int sId, int cmd, byte[] pData, int nLen, String token) ;
	
    
    public native int bsdk_obtainSMSAuthCode(int sId, int type, String mobile, String imgCode);
    public native int bsdk_verifySmsCode(int sId, String account, String code);
    public native int bsdk_registerUser(int sId, String username, String password,
                                 String md5Password, String mobile, String email, String code);
    public native int bsdk_resetPasswordByPhone(int sId, String mobile, String authCode,
                                          String password, String md5Pwd);
    public native int bsdk_resetPasswordByEmail(int sId, String username, String email);
    public native int bsdk_reActiveByEmail(int sId, String username, String email);
    public native int bsdk_modifyUserPwd(int sId, String oldPwd, String newPwd, String md5Pwd);
    public native int bsdk_modiPhoneNumber(int sId, String username, String password, String md5Password, String mobile) ;
    
    public native int bsdk_addShare(int sId, String email, String phone, String avatar, int size, String deviceId, String username, String md5Password) ;
    public native int bsdk_delShare(int sId, String shareId);
    public native int bsdk_bindDevice(int sessionId, String deviceId, String deviceName, String thirdCode) ;
    public native int bsdk_unbindDevice(int sessionId, String deviceId) ;
    public native int bsdk_modifyDeviceName(int sessionId, String deviceId, String deviceName) ;
	public native int bsdk_obtainUserInfo(int sessionId);
	public native int bsdk_obtainDeviceList(int sessionId);
	public native int bsdk_obtainOthersShare(int sessionId);
	public native int bsdk_obtainMineShare(int sessionId, String deviceId, String nothing);
	public native int bsdk_obtainAsyncBindDeviceKey(int sessionId, String deviceId);
	public native int bsdk_asyncBindDeviceByKey(int sessionId, int key);
    
    public native int bsdk_scan_open(int sessionId);
    public native int bsdk_scan_start(int sessionId, String ssid, String password);
	public native int bsdk_scan_stop(int sessionId);
    public native int bsdk_scan_close(int sessionId);
   /*
    *用户接口
    */
    public native int bsdk_obtainImageAuthCode(int sessionId, String authcode, String reserve1) ;
	public native int bsdk_checkUserInfoIntact(int sessionId);
	public native int bsdk_modiUserInfo(int sessionId, String userInfo, String remark);
	public native int bsdk_checkAppVersion(int sessionId, String version);
	public native int bsdk_checkDeviceNewVersion(int session_id, String device_id, String version, String mac, byte[] extra);
	public native int bsdk_updateMemberAvatar(int sessionId, int size, String remark, String deviceId, String account, byte[] avatar, int type);
	public native int bsdk_updateUserAvatar(int sessionId, String account, byte[] avatar, int type);
	public native int bsdk_triggerDeviceUpgrade(int session_id, String device_id);
	public native int bsdk_queryWeather(int sessionId, String remark, String token, String reserve);
	
	public native int bsdk_networkTest(int sId);
	public native int bsdk_commonSend(int sId, String ssid, String pws, String remark, byte[] pData, int nLen) ;
	public native int bsdk_commonSendUnLogin(int sId, String ssid, String pws, String remark, byte[] pData, int nLen) ;
	
	public native int bsdk_link_open(int sessionId) ;
	public native int bsdk_link_start(int sessionId, String deviceId, String ip, String port, int timeout) ;
	
	public native int bsdk_link_stop(int sessionId);
	public native int bsdk_link_close(int sessionId) ;
	
    /**
     * Copies retCode, retCmd and the data reference into the objResponse of each registered
     * receiver; isOK, extra and extra2 are ignored. When both receivers are registered they share
     * the same byte array, so a change made through one is visible through the other. Always
     * returns 0.
     */
    public int receive_callback(int isOK, int retCode, int retCmd, byte[] data, int extra, long extra2) {
    	if(sdkObject != null){
    		sdkObject.objResponse.retCode = retCode;
    		sdkObject.objResponse.retCmd = retCmd;
    		sdkObject.objResponse.retData = data;
    	}
    	if(deviceObj != null){
    		deviceObj.objResponse.retCode = retCode;
    		deviceObj.objResponse.retCmd = retCmd;
    		deviceObj.objResponse.retData = data;
    	}
    	return 0;
    }

	/**
	 * Passes deviceTypeStr, data and extra2 to the DeviceConfigSDK; data_len and extra are not
	 * passed on. The FentaLiaSDK receiver never gets scan results.
	 */
	public int scan_callback(int data_len, String deviceTypeStr, byte[] data, int extra, long extra2) {
		if(deviceObj != null)
			deviceObj.scan_callback(deviceTypeStr, data, extra2);
		return 0;
	}
	/**
	 * Works like scan_callback but calls conf_callback on the device receiver. It too drops
	 * data_len and extra and always returns 0.
	 */
	public int conf_callback(int data_len, String deviceTypeStr, byte[] data, int extra, long extra2) {
		if(deviceObj != null)
			deviceObj.conf_callback(deviceTypeStr, data, extra2);
		return 0;
	}
	public void scan_timeoutcallback() {

	}

}
