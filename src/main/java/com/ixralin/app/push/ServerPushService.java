/*
 * Keeps a connection to the push server alive and turns each incoming message into a status-bar
 * notification plus a call to the subclass's pushMessage. onCreate schedules a five-minute wake-up
 * alarm, creates a partial wake lock and builds the message thread through resetClient.
 * onStartCommand then reacts to TICK and RESET commands. The enabled and common-status flags live
 * in the private PushMessage preferences file, which PushManager also reads, and remote clients
 * reach them through the binder stub. Static XML helpers parse payloads with DOCTYPE and external
 * entities turned off.
 */
package com.ixralin.app.push;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;
import com.ixralin.app.push.receiver.TickAlarmReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 接收服务器的推送信息服务(本地服务)
 */
public abstract class ServerPushService extends ServerPushServiceBase {
	private static final String TAG = "ServerPushService";
	/**
	 * Created without a Looper argument, so it posts to the thread that built the service, and
	 * pushMessage runs there; a message with what 1 carries a title, body, extra array, matching
	 * NotificatioMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String[] objp = (String[]) msg.obj;
				pushMessage(objp[0], objp[1], objp[2]); //消息推送
			}
		}
	};
	/**
	 * Built with request code 0, so each setTickAlarm call reuses and refreshes the same
	 * PendingIntent.
	 */
	protected PendingIntent tickPendIntent; //定时心跳
    /**
     * Read once when this class is initialized, so setPushAppParameter changes to the address or
     * port only count if made before that.
     */
    public static final String remoteAddress = PushIConstants.PushAddress;
    public static final int remotePort = PushIConstants.PushPort;
	/**
	 * Acquired on TICK or RESET only when not already held, which keeps it at one hold so a single
	 * release frees it.
	 */
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock kl;
	
	
	
	/**
	 * @用途 推送服务类: this class is abstract (pushMessage is the caller's), so the service that runs
	 * is the caller's concrete subclass, named among the package's services in its manifest.
	 */
	public static Class<?> serviceClass(Context context) {
		// Walks the services declared for this package, loads each without running its static
		// initializers, and returns the first concrete subclass; if none matches or anything
		// throws, the abstract class itself is returned.
		try {
			for (ServiceInfo info : context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SERVICES).services) {
				Class<?> c = Class.forName(info.name, false, ServerPushService.class.getClassLoader());
				if (ServerPushService.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
					return c;
				}
			}
		} catch (Exception e) {
		}
		return ServerPushService.class;
	}

	/** @用途 获取当前的推送状态 */
	public static boolean getCommonStatus(Context context) {

		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		// Defaults to false when never set, unlike OpenFlag, which defaults to true.
		boolean status = sp.getBoolean("CommonStatus", false);
		Log.i("hw",status+"CommonStatus");
		return status;
	}

	/** @用途 设置推送消息的状态 */
	public static void setCommonStatus(Context context,boolean Commonflag) {

		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sped = sp.edit(); // 获取编辑器
		sped.putBoolean("CommonStatus", Commonflag);

		sped.commit(); // 提交修改
	}

	/**
	 * Fires once: it restores the keyguard if a lock handle exists, then unregisters itself.
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
				//恢复屏锁
			if (kl != null) {
				kl.reenableKeyguard();
			}
			unregisterReceiver(screenReceiver);
		}
	};
	/**
	 * Notification id per incoming message, starting at 0; after Integer.MAX_VALUE it wraps to
	 * negative values.
	 */
	int notifyId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	/**
	 * Each call forwards to the static preference helpers with this service as context, so every
	 * bound client shares the same PushMessage preferences.
	 */
	IServicePush.Stub stub = new IServicePush.Stub() {

		@Override
		public void iSetEanbled(boolean Flag) throws RemoteException {

			setEanbled(ServerPushService.this, Flag);// 修改开停推送功能
		}

		@Override
		public boolean iIsEanbled() throws RemoteException {

			return isEanbled(ServerPushService.this);// 获取开停推送功能
		}

		@Override
		public boolean iGetCommonStatus() throws RemoteException {
			return getCommonStatus(ServerPushService.this); //获取当前的推送状态
		}

		@Override
		public void iSetCommonStatus(boolean Commonflag)
				throws RemoteException {
			setCommonStatus(ServerPushService.this,Commonflag); //设置推送消息的状态
		}

		@Override
		public String iGetPushTokenId() throws RemoteException {
			return getPushTokenId(ServerPushService.this);//推送TokenId
		}
	};

	/*********** 屏蔽推送功能*************************/
	public static void setEanbled(Context context, boolean Flag) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);// mode_private 设置成私有模式
		if (sp != null) {
			SharedPreferences.Editor sped = sp.edit(); // 获取编辑器
			// Same file and key that PushManager.isPushEnabled reads, so false here also makes
			// registerPushMessage return false and openPush skip starting the service.
			sped.putBoolean("OpenFlag", Flag);

			sped.commit(); // 提交修改
		}

	}

	/*********** 判断推送功能 ***********************/
	public static boolean isEanbled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		if (sp != null) {

			// A missing key means enabled, so the service starts by default.
			boolean ret = sp.getBoolean("OpenFlag", true);
			Log.i("hw","推送值"+context.toString()+ret);
			return ret;// 默认开启
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Alarm first, then the wake lock object (created but not acquired), then the connection
		// thread.
		setTickAlarm();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"OnlineService");
		resetClient();  //服务器接收
	}

	//设置定时心跳闹钟
	protected void setTickAlarm() {

		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);

		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 5 × 60 × 1000 = 300000 ms; the first tick fires at once because the start time is now,
		// and RTC_WAKEUP wakes the device for each one.
		int timeInterval = 5 * 60 * 1000; //五分钟

		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				timeInterval, tickPendIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("test", "on statr Command=1");
		// A null intent comes when the system restarts a sticky service; nothing is done but
		// staying sticky.
		if (intent == null)
			return START_STICKY;
		String action = intent.getStringExtra("CMD");
		if (action == null)
			action = "";
		// TICK only takes the wake lock; RESET also tears down and rebuilds the server connection.
		if (action.equals("TICK")) {
			// keepalive
			if (wakeLock != null && wakeLock.isHeld()==false){
				wakeLock.acquire();
			}
		}
		if (action.equals("RESET")) {
			if (wakeLock != null && wakeLock.isHeld()==false){
				wakeLock.acquire();
			}
			resetClient();
		}
		// The super call gets START_REDELIVER_INTENT as its flags argument, and its result sets
		// the restart mode.
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		try {
			Log.d("test", "push service is unbind");
			// Stopping errors are ignored so unbinding always reaches the super call.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		return super.onUnbind(intent);
	}

	protected void resetClient() {
		try {
			// The old thread is stopped and dropped first so only one connection runs; a failure
			// building the new one leaves none until the next RESET.
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		Log.d("test", "rest client");
		sTokenId = getPushTokenId(this);
		String ip = getServerAddress();
		try {
			Log.d("test", "test ip=" + ip);
			messageThread = new MessageThread(this, ip);
			// PushIConstants is read again on every reset, so setPushAppParameter ids and key
			// apply at the next RESET, unlike remoteAddress.
			messageThread.addNotify(new PushAppInfo(PushIConstants.PushAppId,
					PushIConstants.PushCorpId,
					MD5.getMD5String(PushIConstants.PushKey), getPackageName(),
					""));
			messageThread.start();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception e) {
		}
		// Released only after the thread is stopped, so no hold outlives the service.
		tryReleaseWakeLock();
		Log.i("hw", "onDestroy");
		super.onDestroy();
	}

	protected void tryReleaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		// get all network info
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] info = null;
		// Returns true as soon as any network reports CONNECTED; with no connectivity service or
		// no network list the result is false.
		if (connectivity != null) {
			info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (NetworkInfo.State.CONNECTED == info[i].getState()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private String getServerAddress() {
		return "http://" + remoteAddress + ":" + remotePort;
	}

	// 禁止 DOCTYPE 与外部实体
	private static void secureFactory(DocumentBuilderFactory factory) {
		// Each feature has its own try, so a parser that rejects one still gets the others; entity
		// expansion is turned off in every case.
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		factory.setExpandEntityReferences(false);
	}

	public static Document getXmlDoc(byte[] data, int offset, int length)
			throws Exception {
		// Parses only data[offset, offset + length); parse and read errors are printed, then
		// rethrown as new exceptions without the original message.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		secureFactory(factory);
		DocumentBuilder builder = null;
		// A configuration failure is only printed, leaving builder null, so the parse below
		// throws.
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		InputStream bis;
		Document doc = null;
		bis = new ByteArrayInputStream(data, offset, length);
		try {
			doc = builder.parse(bis);// 解析
		} catch (SAXException e2) {
			e2.printStackTrace();
			throw new SAXException();
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new IOException();
		}
		try {
			bis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new IOException();
		}
		return doc;

	}

	// 如果内容是utf-8编码，则可以传入string进行解析，注意编码一定要正确
	public static Document getXmlDoc(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		secureFactory(factory);
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		}
		InputStream bis;
		Document doc = null;
		// The text becomes UTF-8 bytes, so an XML declaration naming another encoding would not
		// match the bytes the parser reads.
		bis = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		try {
			doc = builder.parse(bis);// 解析
		} catch (SAXException e3) {
			e3.printStackTrace();
			throw new SAXException();
		} catch (IOException e3) {
			e3.printStackTrace();
			throw new IOException();
		}

		try {
			bis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new IOException();
		}

		return doc;
	}

	/**
	 * Lets the device sleep until the next tick reacquires the lock.
	 */
	public void trySystemSleep() {
		tryReleaseWakeLock();
	}

	@Override
	protected void NotificatioMessage(String deviceID, String strSrcSerialNo,
			String strDstSerialNo, String strSrcType, String sCorpId,
			String sAppId, String strTitle, String strContext, String strExMsg,
			String msgId) {
		// Posts the notification first, then queues title, body and extra for pushMessage on the
		// handler thread.
		postNotifyMessage(notifyId++, deviceID, strSrcSerialNo, strDstSerialNo,
				"", strSrcType, strTitle, strContext, strExMsg, msgId);
		Message msg = handler.obtainMessage();//消息队列
		msg.what = 1;
		msg.obj = new String[] { strTitle, strContext, strExMsg };//消息头，消息体，扩展信息
		handler.sendMessage(msg);
	}
	
	/** @用途 图形化推送消息 */
	@Override
	protected void postNotifyMessage(int messageId, String deviceID,
			String strSrcSerialNo, String strDstSerialNo, String strDate,
			String strSrcType, String strTitle, String strContext,
			String strExMsg, String msgId) {
		try {
			Intent resultIntent = new Intent(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Opens PushActivity in a new task, carrying the extra, message id and device id.
			ComponentName cn = new ComponentName(this.getPackageName(),
					PushActivity.class.getName());
			resultIntent.setComponent(cn);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			resultIntent.putExtra("extra", strExMsg);// 扩展信息
			resultIntent.putExtra("msgId", msgId);// MessageId
			resultIntent.putExtra("localId", deviceID);// deviceId
			// messageId doubles as request code and notification id; with FLAG_UPDATE_CURRENT a
			// repeated id replaces both the extras and the shown notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					messageId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			int IconId;
			// Zero means no icon was configured, so the drawable named icon is looked up instead.
			if (PushIConstants.PushIcon == 0) {
				IconId = ResourceUtil.getDrawableId(this, "icon");
			} else {
				IconId = PushIConstants.PushIcon;
			}
			Notification notification = new Notification(IconId,
					PushIConstants.PushAppTitle, System.currentTimeMillis());
			// The item_push_notification layout supplies image, title, content and time views,
			// each found by name.
			RemoteViews contentView = new RemoteViews(this.getPackageName(),
					ResourceUtil.getLayoutId(this, "item_push_notification"));
			contentView.setImageViewResource(ResourceUtil.getId(this, "image"),
					IconId);
			contentView.setTextViewText(
					ResourceUtil.getId(this, "notificat_context"), strContext);
			contentView.setTextViewText(
					ResourceUtil.getId(this, "notificat_title"), strTitle);

			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);

			// Pads single digits: 9 h 5 min gives 09:05, 14 h 30 min gives 14:30.
			String time = (hour < 10 ? ("0" + hour) : hour) + ":"
					+ (minute < 10 ? ("0" + minute) : minute);
			contentView.setTextViewText(
					ResourceUtil.getId(this, "notificat_time"), time);

			notification.contentView = contentView;
			if (strSrcType == null || strSrcType.length() == 0) {
				Locale locale = Locale.getDefault();
				String country = "";
				if (locale != null) {
					country = locale.getCountry();
				}
				if (null == country) {
					country = "";
				}
				country.compareToIgnoreCase("cn");
			}
			// Plays the default sound and clears the notification once tapped.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = contentIntent;

			final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			nm.notify(messageId, notification);
		} catch (Exception err) {
			// String.valueOf turns a null message into the text null instead of throwing.
			Log.d("postNotifyMessage", String.valueOf(err.getMessage()));
		}

	}

	/**
	 * 推送消息回调方法
	 * @param title 消息标题
	 * @param body 消息内容
	 * @param extra 扩展信息
	 */
	public abstract void pushMessage(String title, String body, String extra);
}
