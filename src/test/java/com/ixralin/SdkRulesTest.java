/*
 * Runs without Robolectric and checks the SDK's pure helpers: MD5 and AES round trips, bean
 * serialization to XML and back, TaskManager's scheduling order, and SDKFunctions' parsing of
 * reply XML into codes and beans. The xml helper gives each reply as UTF-8 bytes behind an XML
 * declaration, because the parsers take raw bytes.
 */
package com.ixralin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.Encrypt.AESEncrypt;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.BaseDeviceBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.WeatherBean;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Crypto, bean to XML and back, task order and the SDK's reply parsing. */
public class SdkRulesTest {

	@Test
	public void md5AndAesRoundTrips() throws Exception {
		// MD5.getMD5String returns uppercase hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.getMD5String("abc"));
		assertTrue(MD5.checkPassword("secret", MD5.getMD5String("secret")));
		// The three-argument form equals the MD5 of its parts joined together, so an empty middle
		// part adds nothing.
		assertEquals(MD5.getMD5String("corpkey"), MD5.getMD5String("corp", "", "key"));
		// getEncPassWord: MD5 of "user:pwvendor" whose second half is the MD5 of that half
		byte[] md5 = MessageDigest.getInstance("MD5").digest("ann:pwvendor".getBytes(StandardCharsets.UTF_8));
		// Only bytes 8 to 15 of the first digest are hashed, and bytes 8 to 15 of that hash
		// overwrite them; the hex of the result must match getEncPassWord.
		byte[] half = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(md5, 8, 16));
		System.arraycopy(half, 8, md5, 8, 8);
		assertEquals(AESEncrypt.toHex(md5), MD5.getEncPassWord("ann", "pw"));

		byte[] plain = "twenty bytes of text".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = AESEncrypt.encryptData("0123456789abcdef", plain, 0, plain.length);
		// Twenty bytes fill two 16-byte AES blocks, giving 32 bytes of output.
		assertEquals(32, sealed.length);
		byte[] opened = AESEncrypt.decryptData("0123456789abcdef", sealed, 0, sealed.length);
		// The opened data is cut to the plain length before comparing, so any padding left after
		// decryption is ignored.
		assertArrayEquals(plain, Arrays.copyOf(opened, plain.length));
		assertEquals("twenty bytes of text", AESEncrypt.fromHex(AESEncrypt.toHex(plain)));
	}

	@Test
	public void beanToXmlAndBack() throws Exception {
		BaseDeviceBean bean = new BaseDeviceBean();
		bean.idx = 3;
		bean.chn = 2;
		bean.devType = 7;
		bean.devSubType = 9;
		bean.onLine = 1;
		bean.devBelong = 4;
		// The ampersand checks that XML escaping survives the round trip.
		bean.devName = "Bad & Flur";
		bean.devSerial = "SN1";
		bean.devVersion = "1.2";
		bean.devBrand = "B";
		bean.devModel = "M";
		bean.devApcVer = "A";
		bean.devParent = "GW";
		String xml = bean.objectToString();
		// writeObject throws if any object the bean holds at that point is not serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean); // after a parser was made

		BaseDeviceBean back = new BaseDeviceBean();
		back.stringToObject(xml);
		assertEquals(xml, back.objectToString());
		assertEquals(9, back.devSubType);
		assertEquals("Bad & Flur", back.devName);
		// A field that was never set reads back as an empty string, not null.
		assertEquals("", back.proVersion);
	}

	@Test
	public void tasksRunOneAtATimeHigherPriorityFirst() throws Exception {
		CountDownLatch release = new CountDownLatch(1), finished = new CountDownLatch(5);
		List<String> order = Collections.synchronizedList(new ArrayList<String>());
		AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
		// This first task blocks on release and keeps the worker busy, so all four later tasks are
		// queued before any of them runs and are then ordered by priority alone.
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				finished.countDown();
			}
		});
		for (String name : new String[] {"low1", "high1", "low2", "high2"}) {
			// High names get priority 9 and low names 1, and tasks of equal priority keep their
			// submission order, which gives high1, high2, low1, low2.
			TaskManager.getInstance().submit(new Task(name.startsWith("high") ? 9 : 1) {
				@Override
				protected void doTask() {
					// running counts the tasks inside doTask at the same moment, and most keeps
					// the peak, which stays 1 only if tasks never overlap.
					most.accumulateAndGet(running.incrementAndGet(), Math::max);
					order.add(name);
					running.decrementAndGet();
					finished.countDown();
				}
			});
		}
		release.countDown();
		assertTrue(finished.await(10, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("high1", "high2", "low1", "low2"), order);
		assertEquals(1, most.get());
	}

	@Test
	public void replyParsing() {
		// Both the errCode and the result attribute give the code, an empty result element gives
		// 0, and a cut-off document gives -1.
		assertEquals(-7, SDKFunctions.parseResultCode(xml("<r errCode=\"-7\"/>")));
		assertEquals(5, SDKFunctions.parseResultCode(xml("<r result=\"5\"/>")));
		assertEquals(0, SDKFunctions.parseResultCode(xml("<r><result/></r>")));
		assertEquals(-1, SDKFunctions.parseResultCode(xml("<r errCode=")));
		assertEquals(0, SDKFunctions.parseDevice(xml("<r sn=\"G\"><body/></r>"), new SmartDevice(), "10.0.0.9"));
		// An error reply gives an empty bind key.
		assertEquals("", SDKFunctions.parseBindDeviceKey(xml("<r errCode=\"-3\"/>")));

		List<SmartDevice> devices = new ArrayList<SmartDevice>();
		// The device name is URL-decoded, so A%20B becomes "A B", and the appliance's chn
		// attribute fills the sub-device's chn.
		assertEquals(0, SDKFunctions.parseDeviceList(xml("<r errCode=\"0\"><result><smartDeviceList>"
				+ "<smartDevice sn=\"G\" ver=\"2\" devType=\"3\" devSubType=\"4\" status=\"1\" pv=\"\" sv=\"\" hw=\"\" belong=\"1\" name=\"A%20B\">"
				+ "<applianceList><appliance sn=\"G1\" typeId=\"5\" apc_model=\"6\" name=\"C\" brand=\"\" model=\"\" apc_ver=\"\" chn=\"2\"/>"
				+ "</applianceList></smartDevice></smartDeviceList></result></r>"), devices));
		SmartDevice device = devices.get(0);
		assertEquals(3, device.devType);
		assertEquals(4, device.devSubType);
		assertEquals("A B", device.devName);
		assertEquals(2, device.subDeviceList.get(0).chn);
		// An error code in the reply is returned as it is.
		assertEquals(-9, SDKFunctions.parseDeviceList(xml("<r errCode=\"-9\"/>"), devices));

		WeatherBean weather = new WeatherBean();
		assertEquals(0, SDKFunctions.parseWeather(xml("<r><result><item t=\"21\" h=\"40\" weather=\"sun\"/></result></r>"), weather));
		// The h attribute is read as the integer 40.
		assertEquals(40, weather.getH());
		assertEquals("sun", weather.weather);
	}

	private static byte[] xml(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
	}
}
