package com.ixralin.app.push;

import java.io.Serializable;

/**
 * 推送应用信息: the app a registration is for, handed to the service as the "appInfo" extra and
 * kept in the "PushMessage" preferences.
 */
public class PushAppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// 企业应用ID
	public String mAppId;
	// 企业ID
	public String mCorpId;
	// 效验 秘钥
	public String mSign;
	// 应用程序的包名
	public String mPackageName;
	// 企业LOGO
	public String mDefLogo;

	public PushAppInfo(String appId, String corpId, String sign,
			String packageName, String defLogo) {
		this.mAppId = appId;
		this.mCorpId = corpId;
		this.mSign = sign;
		this.mPackageName = packageName;
		this.mDefLogo = defLogo;
	}
}
