package com.ixralin.MQTT;

import static com.ixralin.Answer.call;
import static com.ixralin.Answer.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixralin.Answer;
import com.ixralin.FentaLiaSDK.FentaLiaSDK;
import com.ixralin.FentaLiaSDK.ResponseObject;
import com.ixralin.bean.MQTTBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** MQTTManager against a real mosquitto started here, with the parameters the (stand-in) cloud gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttTest {
	private final FentaLiaSDK sdk = new FentaLiaSDK(RuntimeEnvironment.getApplication());
	/**
	 * Messages arrive on the MQTT client's thread, so the blocking queue hands them to the test as
	 * "topic payload" strings and lets the test wait with a timeout.
	 */
	private final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();
	/**
	 * These are volatile so that a value set in a listener callback is seen by the polling loop on
	 * the test thread.
	 */
	private volatile boolean connected;
	/**
	 * This stays null until mqttConnFailure reports a code, so null means no failure was ever
	 * reported.
	 */
	private volatile Integer failure;
	private final MQTTListener listener = new MQTTListener() {
		@Override
		public void mqttMessageArrived(String topic, MqttMessage message) {
			arrived.add(topic + " " + new String(message.getPayload()));
		}

		@Override
		public void mqttConnSuccess() {
			connected = true;
		}

		@Override
		public void mqttConnFailure(int errorcode) {
			failure = errorcode;
		}
	};
	private Process broker;
	private File dir;
	private String user, statusTopic;
	private int port;

	@After
	public void stopBroker() throws Exception {
		System.clearProperty("sdk.mqtt.serverAddr");
		if (broker != null) {
			broker.destroy();
			broker.waitFor(5, TimeUnit.SECONDS);
			// dir holds the password file, the config and the broker log, and they are deleted
			// first because File.delete does not remove a non-empty directory.
			for (File file : dir.listFiles()) file.delete();
			dir.delete();
		}
	}

	@Test
	public void statusOfASubscribedDeviceReachesTheListener() throws Exception {
		MQTTBean params = loginAndAskParameters();
		startBroker(params.getUser(), params.getPwd());
		MQTTManager.getInstance().openMQTT(sdk, 7, listener);
		until(() -> connected);
		// No log line written while connecting may contain the broker password.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg.contains(params.getPwd()));

		// Two gateway and device pairs are subscribed for the user with app id 7, so that one can
		// later be dropped while the other stays.
		MQTTManager.getInstance().subscribeMQTTWithDevSN("GW-1", "TH-1", user, "7");
		MQTTManager.getInstance().subscribeMQTTWithDevSN("GW-2", "TH-2", user, "7");
		// A second client plays the device and logs in with the same credentials, which the broker
		// accepts because its password file holds that user.
		MqttClient device = new MqttClient("tcp://127.0.0.1:" + port, "device", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setUserName(params.getUser());
		options.setPassword(params.getPwd().toCharArray());
		device.connect(options);
		// status fills the cloud's topic pattern for each pair, giving the exact topics the
		// subscriptions must match.
		String topic1 = status("GW-1", "TH-1"), topic2 = status("GW-2", "TH-2");
		device.publish(topic1, "22.5".getBytes(), 1, false);
		assertEquals(topic1 + " 22.5", arrived.poll(10, TimeUnit.SECONDS));

		// From here on, only the GW-2/TH-2 subscription remains.
		MQTTManager.getInstance().unsubscribeMQTTWithDevSN("GW-1", "TH-1", user, "7");
		device.publish(topic1, "23.0".getBytes(), 1, false);
		device.publish(topic2, "19.0".getBytes(), 1, false);
		// the broker keeps one publisher's order: GW-2's status comes, GW-1's before it did not
		assertEquals(topic2 + " 19.0", arrived.poll(10, TimeUnit.SECONDS));

		// After closeMQTT nothing more may arrive: the 500 ms poll must come back empty, and
		// closing must not have reported a connection failure.
		MQTTManager.getInstance().closeMQTT();
		device.publish(topic2, "19.5".getBytes(), 1, false);
		device.disconnect();
		device.close();
		assertNull(arrived.poll(500, TimeUnit.MILLISECONDS));
		assertNull(failure);
	}

	@Test
	public void brokerThatRefusesTheUserReachesConnFailure() throws Exception {
		loginAndAskParameters();
		// The password file holds a different user, so the credentials the cloud handed out are
		// refused.
		startBroker("someone-else", "secret");
		MQTTManager.getInstance().openMQTT(sdk, 7, listener);
		until(() -> failure != null);
		// Paho's not-authorized reason code must reach mqttConnFailure unchanged.
		assertEquals(MqttException.REASON_CODE_NOT_AUTHORIZED, (int) failure);
		assertFalse(connected);
	}

	/** Logs a new user in and asks the cloud what openMQTT will ask: the broker is to be this machine's. */
	private MQTTBean loginAndAskParameters() throws Exception {
		// Binding port 0 lets the OS pick a free port, and the socket is closed right away so that
		// mosquitto can bind the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// This is set before any SDK call so that the server address in the returned MQTT
		// parameters names the local broker.
		System.setProperty("sdk.mqtt.serverAddr", "127.0.0.1:" + port);
		user = unique("mia");
		assertTrue(call(r -> sdk.connect("cloud.example", "", "key", r)).ok);
		assertTrue(call(r -> sdk.registerUser(user, "", "pw", "", "", "", r)).ok);
		assertTrue(call(r -> sdk.login(user, "pw", "", r)).ok);
		HashMap<String, Object> head = new HashMap<String, Object>();
		head.put("KeepAlive", "60");
		// This sends the same request openMQTT makes, with appId 7 to match openMQTT(sdk, 7,
		// listener).
		Answer<ResponseObject> answer = call(r -> sdk.commonSend("/push/mqtt/param", "mqttparam", "appId=7", head, null, r));
		MQTTBean params = new MQTTBean();
		SDKFunctions.parseMQTT(answer.data.retData, params);
		// parseMQTT fills only the bean, so the status topic pattern is read from the raw reply
		// with a regex; for example, statusTopic="a/sn/+/+/b" yields a/sn/+/+/b.
		Matcher topic = Pattern.compile("statusTopic=\"([^\"]*)\"").matcher(new String(answer.data.retData));
		assertTrue(topic.find());
		statusTopic = topic.group(1);
		return params;
	}

	/** mosquitto on 127.0.0.1:port taking only user/password (a password file made with mosquitto_passwd). */
	private void startBroker(String name, String password) throws Exception {
		dir = Files.createTempDirectory("mqtt").toFile();
		File passwords = new File(dir, "passwd"), conf = new File(dir, "mosquitto.conf");
		// -c creates the file fresh and -b takes the password on the command line; an exit code of
		// 0 means the file was written.
		Process passwd = new ProcessBuilder("mosquitto_passwd", "-b", "-c", passwords.getPath(), name, password)
				.inheritIO().start();
		assertEquals(0, passwd.waitFor());
		// The broker listens only on loopback at the chosen port and refuses anonymous clients, so
		// every client has to log in.
		String config = "listener " + port + " 127.0.0.1\nallow_anonymous false\npassword_file " + passwords
				+ "\nuser " + System.getProperty("user.name") + "\n"; // as root: read the file as root
		Files.write(conf.toPath(), config.getBytes());
		broker = new ProcessBuilder("mosquitto", "-c", conf.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
		// A TCP connect is tried every 50 ms for up to 10 seconds, and a refused connect means the
		// broker is not listening yet. The loop fails early if the broker process has exited.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException notYet) {
				assertTrue("mosquitto did not start", broker.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
		}
	}

	/** The status topic the cloud names, filled in for one device (as the device publishes it). */
	private String status(String devsn, String devid) {
		// For example, the pattern x/sn/+/+/s/+ with GW-1 and TH-1 becomes
		// x/sn/GW-1/TH-1/s/android. The first replace fills the two wildcards after /sn/, and the
		// second turns every remaining + into android.
		return statusTopic.replace("/sn/+/+/", "/sn/" + devsn + "/" + devid + "/").replace("+", "android");
	}

	/** Runs the main looper (MQTTManager's handler) until the condition holds. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Each round checks the condition, runs the pending main-looper tasks and sleeps 20 ms,
		// and the assertion fails once 10 seconds have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
