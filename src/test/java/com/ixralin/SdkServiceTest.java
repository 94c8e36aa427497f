/*
 * Runs FentaLiaSDK requests under Robolectric and checks their results: weather, app version,
 * network test, device firmware versions, and common requests sent with and without a login. Each
 * request goes through Answer.call, which hands the lambda a callback r and returns an Answer
 * whose ok, code and data the tests check. Server state lives in ShadowBasicSDK's static maps for
 * the whole JVM run, so accounts and device serials are made unique per run.
 */
package com.ixralin;

import static com.ixralin.Answer.call;
import static com.ixralin.Answer.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.FentaLiaSDK.ResponseObject;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.WeatherBean;
import com.ixralin.standin.ShadowBasicSDK;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Weather, versions and network; common requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkServiceTest {
	/**
	 * JUnit builds a new test instance per test, so each test gets its own FentaLiaSDK, while the
	 * shadow's accounts, devices and weather stay shared across tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final FentaLiaSDK sdk = new FentaLiaSDK(context);

	@Test
	public void weatherVersionsAndNetwork() throws Exception {
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		// The shadow answers weather only for places set this way; any other district of the same
		// city gives ERR_PLACE, as checked below.
		ShadowBasicSDK.weatherAt("Bavaria", "Munich", "Centre", 21, 40, "sunny");
		Answer<WeatherBean> weather = call(r -> sdk.queryWeather("Bavaria", "Munich", "Centre", r));
		assertEquals("Munich", weather.data.city);
		assertEquals(21, weather.data.t);
		assertEquals(40, weather.data.h);
		assertEquals("sunny", weather.data.weather);
		assertEquals(ShadowBasicSDK.ERR_PLACE, call(r -> sdk.queryWeather("Bavaria", "Munich", "Pasing", r)).code);
		Answer<AppVersionBean> version = call(r -> sdk.checkAppVersion("android", r));
		// The shadow reports the installed package's own version as the newest, so these are the
		// app's versionName and versionCode under test.
		assertEquals("2020.10.08", version.data.verName);
		assertEquals(2, version.data.verCode);
		assertTrue(call(sdk::networkTest).ok);

		loginNewUser();
		// Two devices are bound so that the newest firmware of model CB is the highest version
		// either of them has reported.
		String gw1 = unique("GW"), gw2 = unique("GW");
		assertTrue(call(r -> sdk.bindDevice("", gw1, "", r)).ok);
		assertTrue(call(r -> sdk.bindDevice("", gw2, "", r)).ok);
		// gw1 reports 1.9 and is the only CB device so far, so 1.9 is newest; gw2 then reports
		// 1.10, which beats 1.9 because parts are compared as numbers; gw1 asking again still gets
		// 1.10.
		assertEquals("1.9", newVersion(gw1, "1.9"));
		assertEquals("1.10", newVersion(gw2, "1.10"));
		assertEquals("1.10", newVersion(gw1, "1.9"));
		// The upgrade sets gw1 to the newest CB version, 1.10; the list keeps bind order, so entry
		// 0 is gw1.
		assertTrue(call(r -> sdk.bsdkTriggerDeviceUpgrade(gw1, r)).ok);
		Answer<List<SmartDevice>> list = call(sdk::obtainDeviceList);
		assertEquals("1.10", list.data.get(0).devVersion);
	}

	@Test
	public void replyThatReachesAnotherInstanceFails() throws Exception {
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		new FentaLiaSDK(context); // BasicSDK now answers into the newer instance
		assertEquals(-65535, call(r -> sdk.checkAppVersion("android", r)).code);
	}

	@Test
	public void commonRequestsAndAdvice() throws Exception {
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		HashMap<String, Object> advice = new HashMap<String, Object>();
		advice.put("content", "<more> rooms");
		Answer<ResponseObject> sent = call(r -> sdk.commonSendUnLogin("/service/general/advise", "submitOpinion", "", advice, r));
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// A return of 0 means retData parsed; the item's id is the count of advice held so far, so
		// it is at least 1.
		assertEquals(0, sdk.parseCommonResult(sent.data.retData, items));
		assertTrue(Integer.parseInt((String) items.get(0).get("id")) > 0);
		// The shadow returns 0 here and carries ERR_URI as errCode in the reply XML, so the
		// Answer's code comes from that XML.
		assertEquals(ShadowBasicSDK.ERR_URI, call(r -> sdk.commonSendUnLogin("/nowhere", "x", "", advice, r)).code);
		// submitAdvise needs a session, and none exists before loginNewUser.
		assertEquals(ShadowBasicSDK.ERR_SESSION, call(r -> sdk.submitAdvise(advice, r)).code);

		loginNewUser();
		assertTrue(call(r -> sdk.submitAdvise(advice, r)).ok);
		HashMap<String, Object> head = new HashMap<String, Object>();
		head.put("KeepAlive", "60");
		Answer<ResponseObject> mqtt = call(r -> sdk.commonSend("/push/mqtt/param", "mqttparam", "appId=7", head, null, r));
		MQTTBean bean = new MQTTBean();
		SDKFunctions.parseMQTT(mqtt.data.retData, bean);
		// The address is the shadow's default, so this holds only while the sdk.mqtt.serverAddr
		// system property is unset.
		assertEquals("127.0.0.1:1883", bean.getServerAddr());
	}

	/**
	 * Accounts outlive each test, so a fixed name would fail with ERR_USER_EXISTS the second time
	 * it was registered.
	 */
	private void loginNewUser() throws Exception {
		String user = unique("eve");
		assertTrue(call(r -> sdk.registerUser(user, "", "pw", "", "", "", r)).ok);
		assertTrue(call(r -> sdk.login(user, "pw", "", r)).ok);
	}

	/**
	 * Reports current as the version of device sn under model CB and returns the newest CB version
	 * the server knows.
	 */
	private String newVersion(String sn, String current) throws Exception {
		Answer<String> answer = call(r -> sdk.bsdkCheckDeviceNewVersion(sn, "CB", current, r));
		assertTrue(answer.ok);
		return answer.data;
	}
}
