/*
 * Stand-in for the native library libBasicSDK_share (with cares and curl) and the cloud server it
 * talks to; neither can be had. Under Robolectric this shadow answers BasicSDK's native methods in
 * Java (robolectric.properties: instrumentedPackages=com.ixralin.BasicSDK, shadows=this class).
 * It keeps accounts, sessions, devices, appliances and shares in memory, for as long as the JVM
 * runs, from what the calls give it, and answers each data call through
 * BasicSDK.receive_callback with the XML SDKFunctions reads, before returning. 0 is success,
 * a negative value one of the ERR_ codes below.
 * The parts outside the app are played through static methods: mail and SMS sent by the
 * server land in an outbox (lastMessageTo), and a bound device reports a paired appliance with
 * applianceJoins. Devices themselves are not rebuilt: a command sent to one is echoed back.
 * The weather it answers for a place is what a run set with weatherAt; no other place has any.
 * The MQTT parameters name the broker from the system property sdk.mqtt.serverAddr
 * (default 127.0.0.1:1883).
 */
package com.ixralin.standin;

import android.content.pm.PackageInfo;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.java.Util.XMLProduct;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

@Implements(BasicSDK.class)
public class ShadowBasicSDK {
	public static final int ERR_HANDLE = -2;        // unknown handle, or not connected
	public static final int ERR_PARAM = -4;         // a needed argument is empty
	public static final int ERR_SESSION = -5;       // not logged in
	public static final int ERR_USER_EXISTS = -10;
	public static final int ERR_NO_USER = -11;
	public static final int ERR_PASSWORD = -12;
	public static final int ERR_AUTH_CODE = -13;    // wrong image or SMS code
	public static final int ERR_MISMATCH = -14;     // e-mail or phone not the account's
	public static final int ERR_DEVICE = -20;       // device (or appliance) not this account's
	public static final int ERR_DEVICE_BOUND = -21; // device bound by another account
	public static final int ERR_SHARE = -30;
	public static final int ERR_URI = -40;          // commonSend to an unknown address
	public static final int ERR_PLACE = -50;        // no weather known for the place

	private static class Account {
		String password;
		final Map<String, String> info = new LinkedHashMap<String, String>();
	}

	private static class Device {
		final String sn;
		Account owner;
		String name = "", model, ver = "";
		boolean online;
		final Map<String, Map<String, String>> appliances = new LinkedHashMap<String, Map<String, String>>();
		Device(String sn) { this.sn = sn; }
	}

	private static class Share {
		Account admin, dest;
		String devSN, subSN, type, start, end;
	}

	private static final Object LOCK = new Object();
	private static final Random RANDOM = new Random();
	private static int nextId = 1;
	private static final Map<Integer, String> handles = new HashMap<Integer, String>(); // handle -> server, null until connected
	private static final Map<Integer, String> imageCodes = new HashMap<Integer, String>();
	private static final Map<Integer, Account> sessions = new HashMap<Integer, Account>();
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<Integer, Share> shares = new LinkedHashMap<Integer, Share>();
	private static final List<Map<String, String>> advice = new ArrayList<Map<String, String>>();
	private static final Map<List<String>, Map<String, String>> weather = new HashMap<List<String>, Map<String, String>>();

	@RealObject
	private BasicSDK basicSDK;

	/** The last mail or SMS the server sent to this address or phone number, or null. */
	public static String lastMessageTo(String address) {
		synchronized (LOCK) {
			List<String> messages = outbox.get(address);
			return messages == null ? null : messages.get(messages.size() - 1);
		}
	}

	/** The weather at a place from now on: temperature t in degrees Celsius, humidity h in percent, and its words. */
	public static void weatherAt(String province, String city, String district, int t, int h, String words) {
		synchronized (LOCK) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			values.put("t", String.valueOf(t));
			values.put("h", String.valueOf(h));
			values.put("weather", words);
			weather.put(Arrays.asList(province, city, district), values);
		}
	}

	/** The device deviceSn reports an appliance paired with it; the device is online from then on. */
	public static void applianceJoins(String deviceSn, String applianceSn, int typeId, int apcModel, String name) {
		synchronized (LOCK) {
			Device device = devices.get(deviceSn);
			if (device == null) {
				devices.put(deviceSn, device = new Device(deviceSn));
			}
			device.online = true;
			Map<String, String> appliance = new LinkedHashMap<String, String>();
			appliance.put("sn", applianceSn);
			appliance.put("typeId", String.valueOf(typeId));
			appliance.put("apc_model", String.valueOf(apcModel));
			appliance.put("name", CharTools.Utf8URLencode(name));
			appliance.put("brand", "");
			appliance.put("model", "");
			appliance.put("apc_ver", "");
			device.appliances.put(applianceSn, appliance);
		}
	}

	// ---- library and connection ----

	@Implementation
	protected int bsdk_init(int callback) {
		return 0;
	}

	@Implementation
	protected int bsdk_open() {
		synchronized (LOCK) {
			handles.put(nextId, null);
			return nextId++;
		}
	}

	@Implementation
	protected int bsdk_setDataCallback(int sId, String reserved1, long reserved2) {
		synchronized (LOCK) {
			return handles.containsKey(sId) ? 0 : ERR_HANDLE;
		}
	}

	@Implementation
	protected int bsdk_connect(int sId, String serverAddress, String reserve1, String reserve2) {
		synchronized (LOCK) {
			if (!handles.containsKey(sId)) return ERR_HANDLE;
			if (StringUtils.isEmpty(serverAddress)) return ERR_PARAM;
			handles.put(sId, serverAddress);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_disconnect(int sId) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			handles.put(sId, null);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_networkTest(int sId) {
		synchronized (LOCK) {
			return handles.get(sId) != null ? 0 : ERR_HANDLE;
		}
	}

	// ---- accounts (FentaLiaSDK's argument order; the native parameter names differ) ----

	@Implementation
	protected int bsdk_registerUser(int sId, String name, String nick, String password,
			String mobile, String email, String inviteCode) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) return ERR_PARAM;
			if (accounts.containsKey(name)) return ERR_USER_EXISTS;
			Account account = new Account();
			account.password = password;
			account.info.put("name", name);
			account.info.put("nickName", nick == null ? "" : nick);
			account.info.put("mobile", mobile == null ? "" : mobile);
			account.info.put("email", email == null ? "" : email);
			accounts.put(name, account);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_login(int sId, String username, String password, String deviceToken) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			Account account = accounts.get(username);
			if (account == null) return ERR_NO_USER;
			if (account.password == null || !account.password.equals(password)) return ERR_PASSWORD;
			return openSession(account);
		}
	}

	@Implementation
	protected int bsdk_loginWithThird(int sId, int type, String openId, String accessToken) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(accessToken)) return ERR_PARAM;
			// the third party is trusted: its openId names an account, made on first use
			String name = "third" + type + ":" + openId;
			Account account = accounts.get(name);
			if (account == null) {
				account = new Account();
				account.info.put("name", name);
				accounts.put(name, account);
			}
			return openSession(account);
		}
	}

	@Implementation
	protected int bsdk_logout(int sId) {
		synchronized (LOCK) {
			return sessions.remove(sId) == null ? ERR_SESSION : 0;
		}
	}

	@Implementation
	protected int bsdk_obtainUserInfo(int sessionId) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			Map<String, String> item = new LinkedHashMap<String, String>(account.info);
			item.put("sessionId", String.valueOf(sessionId));
			return reply(0, "<result><items>" + element("item", item) + "</items></result>");
		}
	}

	@Implementation
	protected int bsdk_modiUserInfo(int sessionId, String password, String userInfoXml) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			if (account.password != null && !account.password.equals(password)) return ERR_PASSWORD;
			Map<String, String> changes = requestItem(userInfoXml.getBytes(StandardCharsets.UTF_8));
			changes.remove("name"); // the login name stays
			account.info.putAll(changes);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_modifyUserPwd(int sessionId, String userName, String oldPwd, String newPwd) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			if (!account.info.get("name").equals(userName)) return ERR_NO_USER;
			if (account.password == null || !account.password.equals(oldPwd)) return ERR_PASSWORD;
			if (StringUtils.isEmpty(newPwd)) return ERR_PARAM;
			account.password = newPwd;
			return 0;
		}
	}

	@Implementation
	protected int bsdk_resetPasswordByEmail(int sId, String userName, String email) {
		synchronized (LOCK) {
			Account account = accountOf(sId, userName);
			if (account == null) return accountError(sId);
			if (StringUtils.isEmpty(email) || !email.equals(account.info.get("email"))) return ERR_MISMATCH;
			account.password = digits(8);
			send(email, account.password);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_reActiveByEmail(int sId, String userName, String email) {
		synchronized (LOCK) {
			Account account = accountOf(sId, userName);
			if (account == null) return accountError(sId);
			if (StringUtils.isEmpty(email) || !email.equals(account.info.get("email"))) return ERR_MISMATCH;
			send(email, "activate " + userName);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_obtainImageAuthCode(int sId, String corpId, String oprType) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			String code = digits(4);
			imageCodes.put(sId, code);
			// the "image" is the code as text
			basicSDK.receive_callback(1, 0, 0, code.getBytes(StandardCharsets.UTF_8), 0, 0L);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_obtainSMSAuthCode(int sId, int type, String mobile, String imgCode) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			if (StringUtils.isEmpty(mobile)) return ERR_PARAM;
			String expected = imageCodes.remove(sId); // an image code serves one request
			if (expected == null || !expected.equals(imgCode)) return ERR_AUTH_CODE;
			String code = digits(6);
			smsCodes.put(mobile, code);
			send(mobile, code);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_verifySmsCode(int sId, String mobile, String code) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			return code != null && code.equals(smsCodes.get(mobile)) ? 0 : ERR_AUTH_CODE;
		}
	}

	@Implementation
	protected int bsdk_resetPasswordByPhone(int sId, String userName, String newPwd, String mobile, String code) {
		synchronized (LOCK) {
			Account account = accountOf(sId, userName);
			if (account == null) return accountError(sId);
			if (StringUtils.isEmpty(mobile) || !mobile.equals(account.info.get("mobile"))) return ERR_MISMATCH;
			if (code == null || !code.equals(smsCodes.get(mobile))) return ERR_AUTH_CODE;
			if (StringUtils.isEmpty(newPwd)) return ERR_PARAM;
			smsCodes.remove(mobile);
			account.password = newPwd;
			return 0;
		}
	}

	@Implementation
	protected int bsdk_modiPhoneNumber(int sId, String userName, String password, String mobile, String code) {
		synchronized (LOCK) {
			Account account = sessions.get(sId);
			if (account == null) return ERR_SESSION;
			if (!account.info.get("name").equals(userName)) return ERR_NO_USER;
			if (account.password == null || !account.password.equals(password)) return ERR_PASSWORD;
			if (code == null || !code.equals(smsCodes.get(mobile))) return ERR_AUTH_CODE;
			smsCodes.remove(mobile);
			account.info.put("mobile", mobile);
			return 0;
		}
	}

	// ---- devices ----

	@Implementation
	protected int bsdk_bindDevice(int sessionId, String name, String deviceSn, String devicePassword) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			if (StringUtils.isEmpty(deviceSn)) return ERR_PARAM;
			Device device = devices.get(deviceSn);
			if (device == null) {
				devices.put(deviceSn, device = new Device(deviceSn));
			} else if (device.owner != null && device.owner != account) {
				return ERR_DEVICE_BOUND;
			}
			device.owner = account;
			device.name = name == null ? "" : name;
			return 0;
		}
	}

	@Implementation
	protected int bsdk_unbindDevice(int sessionId, String deviceSn) {
		synchronized (LOCK) {
			Device device = ownDevice(sessionId, deviceSn);
			if (device == null) return deviceError(sessionId);
			device.owner = null;
			for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
				if (it.next().devSN.equals(deviceSn)) it.remove();
			}
			return 0;
		}
	}

	@Implementation
	protected int bsdk_modifyDeviceName(int sessionId, String name, String deviceSn) {
		synchronized (LOCK) {
			Device device = ownDevice(sessionId, deviceSn);
			if (device == null) return deviceError(sessionId);
			device.name = name;
			return 0;
		}
	}

	@Implementation
	protected int bsdk_obtainDeviceList(int sessionId) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			StringBuilder xml = new StringBuilder("<result><smartDeviceList>");
			for (Device device : devices.values()) {
				if (device.owner != account) continue;
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				attrs.put("sn", device.sn);
				attrs.put("ver", device.ver);
				attrs.put("devType", "0");
				attrs.put("devSubType", "0");
				attrs.put("status", device.online ? "1" : "0");
				attrs.put("pv", "");
				attrs.put("sv", device.ver);
				attrs.put("hw", "");
				attrs.put("belong", "1"); // bound by this account
				attrs.put("name", device.name);
				String open = element("smartDevice", attrs);
				xml.append(open, 0, open.length() - 2).append("><applianceList>");
				for (Map<String, String> appliance : device.appliances.values()) {
					xml.append(element("appliance", appliance));
				}
				xml.append("</applianceList></smartDevice>");
			}
			return reply(0, xml.append("</smartDeviceList></result>").toString());
		}
	}

	@Implementation
	protected int bsdk_send(int sId, int cmd, byte[] pData, int nLen, String deviceSn) {
		synchronized (LOCK) {
			Account account = sessions.get(sId);
			if (account == null) return ERR_SESSION;
			Device device = devices.get(deviceSn);
			if (device == null || (device.owner != account && !sharedWith(account, deviceSn))) return ERR_DEVICE;
			// the device is not rebuilt: it answers the command with the bytes it got
			byte[] answer = new byte[nLen];
			System.arraycopy(pData, 0, answer, 0, nLen);
			basicSDK.receive_callback(1, 0, cmd, answer, 0, 0L);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_checkDeviceNewVersion(int sessionId, String deviceSn, String model, String version, byte[] extra) {
		synchronized (LOCK) {
			Device device = ownDevice(sessionId, deviceSn);
			if (device == null) return deviceError(sessionId);
			device.model = model;
			device.ver = version == null ? "" : version;
			byte[] newest = newestVersion(model).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(newest, 0, extra, 0, Math.min(newest.length, extra.length));
			return 0;
		}
	}

	@Implementation
	protected int bsdk_triggerDeviceUpgrade(int sessionId, String deviceSn) {
		synchronized (LOCK) {
			Device device = ownDevice(sessionId, deviceSn);
			if (device == null) return deviceError(sessionId);
			if (device.model == null) return ERR_PARAM; // no version reported yet
			device.ver = newestVersion(device.model);
			return 0;
		}
	}

	// ---- shares (FentaLiaSDK's argument order) ----

	@Implementation
	protected int bsdk_addShare(int sId, String toName, String deviceSn, String applianceSn, int shareType,
			String startDate, String endDate, String unused) {
		synchronized (LOCK) {
			Device device = ownDevice(sId, deviceSn);
			if (device == null) return deviceError(sId);
			if (!StringUtils.isEmpty(applianceSn) && !device.appliances.containsKey(applianceSn)) return ERR_DEVICE;
			Account dest = accounts.get(toName);
			if (dest == null) return ERR_NO_USER;
			if (dest == device.owner) return ERR_PARAM;
			Share share = new Share();
			share.admin = device.owner;
			share.dest = dest;
			share.devSN = deviceSn;
			share.subSN = applianceSn == null ? "" : applianceSn;
			share.type = String.valueOf(shareType);
			share.start = startDate;
			share.end = endDate;
			shares.put(nextId++, share);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_delShare(int sId, String shareId) {
		synchronized (LOCK) {
			Account account = sessions.get(sId);
			if (account == null) return ERR_SESSION;
			Share share;
			try {
				share = shares.get(Integer.valueOf(shareId));
			} catch (NumberFormatException e) {
				return ERR_SHARE;
			}
			if (share == null || (share.admin != account && share.dest != account)) return ERR_SHARE;
			shares.values().remove(share);
			return 0;
		}
	}

	@Implementation
	protected int bsdk_obtainMineShare(int sessionId, String deviceSn, String applianceSn) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			StringBuilder xml = new StringBuilder("<result><items>");
			for (Map.Entry<Integer, Share> entry : shares.entrySet()) {
				Share share = entry.getValue();
				if (share.admin != account || (!StringUtils.isEmpty(deviceSn) && !deviceSn.equals(share.devSN))
						|| (!StringUtils.isEmpty(applianceSn) && !applianceSn.equals(share.subSN))) continue;
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				attrs.put("sid", String.valueOf(entry.getKey()));
				attrs.put("destUser", share.dest.info.get("name"));
				attrs.put("shareType", share.type);
				attrs.put("startDate", share.start);
				attrs.put("endDate", share.end);
				xml.append(element("shareApc", attrs));
			}
			return reply(0, xml.append("</items></result>").toString());
		}
	}

	@Implementation
	protected int bsdk_obtainOthersShare(int sessionId) {
		synchronized (LOCK) {
			Account account = sessions.get(sessionId);
			if (account == null) return ERR_SESSION;
			StringBuilder xml = new StringBuilder("<result><items>");
			for (Map.Entry<Integer, Share> entry : shares.entrySet()) {
				Share share = entry.getValue();
				if (share.dest != account) continue;
				Device device = devices.get(share.devSN);
				Map<String, String> appliance = device.appliances.get(share.subSN);
				Map<String, String> attrs = new LinkedHashMap<String, String>();
				attrs.put("sId", String.valueOf(entry.getKey()));
				attrs.put("adminUser", share.admin.info.get("name"));
				attrs.put("devSN", share.devSN);
				attrs.put("subSN", share.subSN);
				attrs.put("devName", CharTools.Utf8URLdecode(device.name));
				if (appliance != null) {
					attrs.put("acpType", appliance.get("typeId"));
					attrs.put("apcName", CharTools.Utf8URLdecode(appliance.get("name")));
				}
				attrs.put("shareType", share.type);
				attrs.put("startDate", share.start);
				attrs.put("endDate", share.end);
				xml.append(element("shareApc", attrs));
			}
			return reply(0, xml.append("</items></result>").toString());
		}
	}

	// ---- services ----

	@Implementation
	protected int bsdk_queryWeather(int sId, String province, String city, String district) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			Map<String, String> known = weather.get(Arrays.asList(province, city, district));
			if (known == null) return ERR_PLACE;
			Map<String, String> item = new LinkedHashMap<String, String>(known);
			item.put("privce", province);
			item.put("city", city);
			item.put("district", district);
			item.put("ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			return reply(0, "<result>" + element("item", item) + "</result>");
		}
	}

	@Implementation
	protected int bsdk_checkAppVersion(int sId, String typePostfix) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			// the newest published version is the one installed
			PackageInfo info;
			try {
				String pkg = RuntimeEnvironment.getApplication().getPackageName();
				info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
			} catch (Exception e) {
				return ERR_PARAM;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("verCode", String.valueOf(info.versionCode));
			item.put("verName", info.versionName);
			item.put("curVer", info.versionName);
			item.put("packageName", info.packageName);
			item.put("updateFlag", "0");
			return reply(0, "<result><items>" + element("item", item) + "</items></result>");
		}
	}

	@Implementation
	protected int bsdk_commonSend(int sId, String uri, String funcName, String uriParams, byte[] pData, int nLen) {
		synchronized (LOCK) {
			Account account = sessions.get(sId);
			if (account == null) return ERR_SESSION;
			return serve(sId, account, uri, uriParams, pData, nLen);
		}
	}

	@Implementation
	protected int bsdk_commonSendUnLogin(int sId, String uri, String funcName, String uriParams, byte[] pData, int nLen) {
		synchronized (LOCK) {
			if (handles.get(sId) == null) return ERR_HANDLE;
			return serve(sId, null, uri, uriParams, pData, nLen);
		}
	}

	/** The addresses commonSend reaches; an application error goes back as errCode in the XML. */
	private int serve(int sId, Account account, String uri, String uriParams, byte[] pData, int nLen) {
		byte[] body = new byte[nLen];
		System.arraycopy(pData, 0, body, 0, nLen);
		Map<String, String> request = requestItem(body);
		Map<String, String> item = new LinkedHashMap<String, String>();
		if ("/push/mqtt/param".equals(uri)) {
			if (account == null) return reply(ERR_SESSION, "");
			String name = account.info.get("name");
			String appId = uriParams != null && uriParams.startsWith("appId=") ? uriParams.substring(6) : "0";
			item.put("token", "app" + appId + "-" + sId);
			item.put("serverAddr", System.getProperty("sdk.mqtt.serverAddr", "127.0.0.1:1883"));
			item.put("user", name);
			item.put("pass", Integer.toHexString((name + sId).hashCode()));
			item.put("keepAlive", request.containsKey("KeepAlive") ? request.get("KeepAlive") : "60");
			item.put("statusTopic", "/" + name + "@push.example/+/app/+/" + appId + "/push/sn/+/+/dev_service/status");
			return reply(0, "<result>" + element("item", item) + "</result>");
		} else if ("/service/general/advise".equals(uri)) {
			if (account != null) request.put("user", account.info.get("name"));
			advice.add(request);
			item.put("id", String.valueOf(advice.size()));
			return reply(0, "<result><items>" + element("item", item) + "</items></result>");
		}
		return reply(ERR_URI, "");
	}

	// ---- helpers ----

	private int reply(int errCode, String body) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response errCode=\"" + errCode + "\">" + body + "</response>";
		basicSDK.receive_callback(1, 0, 0, xml.getBytes(StandardCharsets.UTF_8), 0, 0L);
		return 0;
	}

	private static int openSession(Account account) {
		sessions.put(nextId, account);
		return nextId++;
	}

	private static Account accountOf(int sId, String userName) {
		return handles.get(sId) == null || userName == null ? null : accounts.get(userName);
	}

	/** Why a call on a device the session does not own is refused. */
	private static int deviceError(int sessionId) {
		return sessions.containsKey(sessionId) ? ERR_DEVICE : ERR_SESSION;
	}

	/** Why accountOf found no account. */
	private static int accountError(int sId) {
		return handles.get(sId) == null ? ERR_HANDLE : ERR_NO_USER;
	}

	private static Device ownDevice(int sessionId, String deviceSn) {
		Account account = sessions.get(sessionId);
		Device device = deviceSn == null ? null : devices.get(deviceSn);
		return account != null && device != null && device.owner == account ? device : null;
	}

	private static boolean sharedWith(Account account, String deviceSn) {
		for (Share share : shares.values()) {
			if (share.dest == account && share.devSN.equals(deviceSn)) return true;
		}
		return false;
	}

	private static String newestVersion(String model) {
		String newest = "";
		for (Device device : devices.values()) {
			if (model != null && model.equals(device.model) && compareVersions(device.ver, newest) > 0) newest = device.ver;
		}
		return newest;
	}

	/** Dotted versions compared number by number ("1.10" after "1.9"). */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "", y = i < pb.length ? pb[i] : "";
			int diff;
			try {
				diff = Integer.parseInt(x.isEmpty() ? "0" : x) - Integer.parseInt(y.isEmpty() ? "0" : y);
			} catch (NumberFormatException e) {
				diff = x.compareTo(y);
			}
			if (diff != 0) return diff;
		}
		return 0;
	}

	/** The attributes of the <item> in a request XMLProduct made. */
	private static Map<String, String> requestItem(byte[] xml) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getElementsByTagName("item");
			if (items.getLength() > 0) {
				NamedNodeMap attrs = ((Element) items.item(0)).getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
			}
		} catch (Exception e) {
			// not XML: no values
		}
		return values;
	}

	private static String element(String name, Map<String, String> attrs) {
		StringBuilder xml = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			if (attr.getValue() == null) continue;
			xml.append(' ').append(attr.getKey()).append("=\"").append(XMLProduct.escape(attr.getValue())).append('"');
		}
		return xml.append("/>").toString();
	}

	private static void send(String address, String text) {
		List<String> messages = outbox.get(address);
		if (messages == null) outbox.put(address, messages = new ArrayList<String>());
		messages.add(text);
	}

	private static String digits(int count) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < count; i++) code.append(RANDOM.nextInt(10));
		return code.toString();
	}

}
