package com.ixralin.app.push;

import java.io.Serializable;

/**
 * 推送消息构建类
 */
public class PushNotificationBuilder implements Serializable {

	/**
	 * This UID is fixed so serialized builders keep loading after field changes.
	 */
	private static final long serialVersionUID = -3535246670057133145L;
	// 当前连接平台的企业ID
	private String mCorpId = "";
	// 当前连接平台的企业应用ID
	private String mAppId = "";
	// 当前连接平台的企业应用秘钥
	private String mCorpKey = "";
	// 当前连接平台的企业LOGO
	private String mLogo = "";
	// 当前应用程序的包名
	private String mPackName = "";
	// 通知信息标题
	private String mTickerText = "";
	// 回调类
	Class<?> mCallClass;

	// 编辑构建信息
	public int mIcon = 0; // 图标 为0 时默认图标

	/**
	 * Arguments are stored as given, so a null here replaces the "" defaults.
	 */
	public PushNotificationBuilder(String corpId, String appId,
			String corpKey, String pakname, String TickerText, String logo,
			Class<?> callClass) {
		this.mCorpId = corpId;
		this.mAppId = appId;
		this.mCorpKey = corpKey;

		this.mCallClass = callClass;
		this.mPackName = pakname;
		this.mLogo = logo;
		this.mTickerText = TickerText;
	}

	/** @用途 通知消息标题 */
	public String getTickerText() {
		return mTickerText;
	}

	/** @用途 通知消息的回调类 */
	public Class<?> getNotifyClass() {

		// NotifyMessage uses this class's name as the launch target. If it is null, that call
		// returns false.
		return this.mCallClass;
	}

	/** @用途 获取当前企业的ID */
	public String getCorpId() {
		return mCorpId;
	}

	/** @用途 企业应用ID */
	public String getAppId() {
		return mAppId;
	}

	/** @用途 当前应用的秘钥 */
	public String getCorpKey() {
		return mCorpKey;
	}

	/** @用途 应用程序的包名 */
	public String getPackName() {
		return mPackName;
	}

	/** @用途 当前企业LOGO */
	public String getLogo() {
		return mLogo;
	}
}
