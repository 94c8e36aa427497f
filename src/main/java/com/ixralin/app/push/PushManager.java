package com.ixralin.app.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;

import java.util.Date;
import java.util.List;

/**
 * 推送管理对象
 */
public class PushManager {

	public static boolean registerPushMessage(Context context, String corpID,
			String corpKey, String appID, String pracName, String strTags,
			String MAC) {

		// Returns false and starts nothing while push is switched off.
		if (!PushManager.isPushEnabled(context)) {
			// 当前未开启
			return false;
		} else {// 已打开
			String corpKey1 = corpID + appID + "PUSH_SALT_PLACEHOLDER";
			// The key sent to the service is the MD5 of corpID + appID, the fixed suffix and
			// the raw corpKey.
			corpKey = MD5.getMD5String(corpKey1, "", corpKey);
			PushAppInfo mPushAppInfo = new PushAppInfo(appID, corpID, corpKey,
					context.getPackageName(), pracName);
			return PushManager.startWork(context, mPushAppInfo, strTags,
					MAC);
		}
	}

	/**
	 * 开启推送服务
	 * 
	 * @param context
	 * @param mPushAppInfo
	 * @param pracName
	 * @param strTags
	 * @return
	 */
	public static boolean startWork(Context context,
			PushAppInfo mPushAppInfo, String pracName, String strTags) {
		// Returns true whenever startService returns. It does not wait for the service to connect.
		Intent intent = new Intent(context, ServerPushService.serviceClass(context));
		intent.putExtra("appInfo", mPushAppInfo);
		context.startService(intent);
		return true;
	}

	public static void activityStoped(Activity myActivity) {

	}

	public static void activityStarted(Activity activity) {

	}

	/**
	 * 读取是否开启推送 (默认开启)
	 * 
	 * @param context
	 * @return false 不开启推送，true 开启推送
	 * **/
	public static boolean isPushEnabled(Context context) {

		// Uses the same preference file and "OpenFlag" key as ServerPushService.isEanbled, so the
		// two must stay in sync.
		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean("OpenFlag", true);// 默认开启
		}
		return true;
	}
	
	public static boolean unRegisterPushMessage(Context context,
			final String corpID, final String appID) {
		// Does nothing and always reports success.
		return true;
	}

	public static void delTags(Context context, List<String> tags) {
	}

	public static void setTags(Context context, List<String> tags) {
	}
	
	public static void setDefaultNotificationBuilder(Context context,
			PushNotificationBuilder notificationBuilder) {

	}

	public static void setNotificationBuilder(Context context, int tag,
			PushNotificationBuilder notificationBuilder) {

	}

	public static void setMediaNotificationBuilder(Context context,
			PushNotificationBuilder notificationBuilder) {

	}

	/**
	 * @用途 显示通知消息
	 * @param notificationBuilder 通知构建信息
	 */
	public static boolean NotifyMessage(Context context,
			PushNotificationBuilder notificationBuilder, String localId,
			String strtitle, String strContext, String extra) {
		// Any exception, such as a null callback class on the builder, makes this return false
		// instead of throwing.
		try {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("extra", extra);// 扩展信息
			// 本地实现跳转逻辑
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(context.getPackageName(),
					notificationBuilder.getNotifyClass().getName());
			launchIntent.setComponent(cn);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// 通过此方法保证每次的请求码是不同的
			int requestCode = (int) new Date().getTime();
			// It is used both as the request code and as the notification id, so each call gets
			// its own PendingIntent and its own notification. The cast keeps only the low 32 bits
			// of the millisecond time, so the value can be negative. Two calls in the same
			// millisecond share an id, and the later one replaces the earlier.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					requestCode, launchIntent.putExtras(resultIntent), PendingIntent.FLAG_UPDATE_CURRENT);
			int iconid;
			// A PushIcon of 0 means unset, so the app's drawable named "icon" is used instead.
			if (PushIConstants.PushIcon == 0) {
				iconid = ResourceUtil.getDrawableId(context, "icon");
			} else {
				iconid = PushIConstants.PushIcon;
			}

			Notification notification = new Notification.Builder(context)
					.setTicker(notificationBuilder.getTickerText())
					.setSmallIcon(iconid).setContentIntent(contentIntent)
					.setContentTitle(strtitle).setContentText(strContext)
					.build();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 得到通知管理器
			notificationManager
					.notify(requestCode, notification);

			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
