package com.ixralin.app.push;

import android.app.Application;
import android.content.Intent;

import com.ixralin.Charset.StringUtils;

/**
 * android 应用级别
 */
public class PushApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/** @用途 启动推送服务 */
	public void openPush() {
		// Starts the service only while the "OpenFlag" preference is true, and an unset flag
		// counts as true.
		if (ServerPushService.isEanbled(this)) {//如果开启推送
			startService(new Intent(this, ServerPushService.serviceClass(this))); // 开启服务
		}
	}
	/** @用途 关闭推送服务 */
	public void closePush() {
		// Stops the service whatever the flag says.
		stopService(new Intent(this, ServerPushService.serviceClass(this)));
	}

	/**
	 * @用途 必须要设置的相关参数
	 * 
	 * @param icon 通知图标
	 * @param appTitle 通知标题
	 * @param address 推送服务器地址
	 * @param port 推送服务器端口
	 * @param appId 企业在推送系统上的应用ID
	 * @param corpId 企业的ID
	 * @param key 效验 秘钥
	 */
	public void setPushAppParameter(int icon, String appTitle, String address,
			int port, String appId, String corpId, String key) {
		// A zero int or a null or empty string keeps the current value, so a setting can't be
		// cleared this way. Call this before ServerPushService is first loaded, because it copies
		// the address and port once.
		if (icon != 0) {
			PushIConstants.PushIcon = icon;
		}
		if (!StringUtils.isEmpty(appTitle)) {
			PushIConstants.PushAppTitle = appTitle;
		}
		if (!StringUtils.isEmpty(address)) {
			PushIConstants.PushAddress = address;
		}
		if (port != 0) {
			PushIConstants.PushPort = port;
		}
		if (!StringUtils.isEmpty(appId)) {
			PushIConstants.PushAppId = appId;
		}
		if (!StringUtils.isEmpty(corpId)) {
			PushIConstants.PushCorpId = corpId;
		}
		if (!StringUtils.isEmpty(key)) {
			PushIConstants.PushKey = key;
		}

	}

}
