package com.ixralin.app.push;

/**
 * 推送相关参数
 */
public class PushIConstants {
	//服务器地址
	public static String PushAddress = "push.example";
	//服务器端口
	public static int PushPort = 13121;
	//AppId
	public static String PushAppId = "YOUR_APP_ID";
	//CorpId
	public static String PushCorpId = "YOUR_CORP_ID";
	//秘钥
	public static String PushKey = "YOUR_PUSH_KEY";
	//通知标图标
	public static int PushIcon = 0;
	//通知显示标题
	public static String PushAppTitle = "星辰推送消息";
}
