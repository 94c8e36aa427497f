/*
 * Drives the push client end to end against a PushServer running in the same JVM. setUp points the
 * app at that server, and openPush then starts CallerPushService, which registers its token.
 * Messages the server sends reach pushMessage, show notifications and, for some, go back as
 * receipts. The tests turn on outcomes that arrive on other threads, so await polls them while
 * draining the main looper. tearDown destroys the running service and waits until the server has
 * dropped its token, so the next test starts without it.
 */
package com.ixralin.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalia.app.sygonix.R;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.app.push.receiver.TickAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushApplication.class)
public class PushTest {
	/**
	 * The client signs with KEY, so setting any other key makes the server refuse its
	 * registration.
	 */
	private static final String APP = "app-7", CORP = "corp-3", KEY = "secret";
	/** One per run: ServerPushService copies the address and port once, when it loads. */
	private static PushServer server;

	/** The caller's part: its concrete service, named in its manifest. */
	public static class CallerPushService extends ServerPushService {
		/**
		 * Collects deliveries in the order pushMessage gets them, as title|body|extra, so tests
		 * can check order and de-duplication.
		 */
		final List<String> received = new ArrayList<String>();

		@Override
		public void pushMessage(String title, String body, String extra) {
			received.add(title + "|" + body + "|" + extra);
		}
	}

	private PushApplication app;
	private ServiceController<CallerPushService> controller;

	@Before
	public void setUp() throws Exception {
		// Created on the first setUp only; its port is passed again in every setUp.
		if (server == null) server = new PushServer(APP, CORP, KEY);
		app = (PushApplication) RuntimeEnvironment.getApplication();
		ServerPushServiceBase.sTokenId = ""; // as in a fresh process
		app.setPushAppParameter(0, null, "127.0.0.1", server.port(), APP, CORP, KEY);
		// Registers the caller's service in Robolectric's package manager so that the intent
		// openPush sends resolves to this class.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, CallerPushService.class));
	}

	@After
	public void tearDown() throws Exception {
		// controller stays null when no service was started, and a test that destroys its service
		// itself sets it back to null.
		if (controller == null) return;
		// The token is read before destroy so the wait can look for that same token afterwards.
		String token = ServerPushService.getPushTokenId(controller.get());
		controller.destroy();
		await(() -> !server.isRegistered(token));
	}

	@Test
	public void openPushRegistersShowsMessagesAndCloses() throws Exception {
		app.openPush();
		CallerPushService service = start(shadowOf(app).getNextStartedService());
		IServicePush binder = (IServicePush) service.onBind(new Intent());
		String token = binder.iGetPushTokenId();
		// openPush saves the token in shared preferences under DLToKenId, where this check reads
		// it.
		assertEquals(token, SharePreferenceUtil.get(app, "DLToKenId", ""));
		await(() -> server.isRegistered(token));

		// Registering a second appId queues a new start intent; delivering it as start 2 adds a
		// second entry to the private corpList, read by reflection.
		assertTrue(PushManager.registerPushMessage(app, CORP, KEY, "app-8", "logo", "", ""));
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		Field corpList = ServerPushServiceBase.MessageThread.class.getDeclaredField("corpList");
		corpList.setAccessible(true);
		assertEquals(2, ((List<?>) corpList.get(service.messageThread)).size());

		// job-1 is sent twice, so only three of the four messages are delivered and the third
		// delivery is job-3.
		server.send(token, server.message("job-1", "Title 1", "Abstract 1", "Content 1", true),
				server.message("job-2", "Title 2", "Abstract 2", "Content 2", false),
				server.message("job-1", "Title 1", "Abstract 1", "Content 1", true),
				server.message("job-3", "Title 3", "Abstract 3", "Content 3", false));
		await(() -> service.received.size() == 3);
		assertEquals("Title 1|Abstract 1|Content 1", service.received.get(0));
		assertEquals("Title 3|Abstract 3|Content 3", service.received.get(2));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(3, notifications.getAllNotifications().size());
		// Receipts arrive asynchronously; job-1 sets the last flag of message to true and job-2
		// sets it false, and the test expects a receipt only for job-1.
		await(() -> server.receipts.contains("job-1"));
		assertFalse(server.receipts.contains("job-2"));

		Notification first = notifications.getNotification(0);
		// Inflates the notification's custom layout to check the title and abstract it shows.
		View shown = first.contentView.apply(app, null);
		assertEquals("Title 1", ((TextView) shown.findViewById(R.id.notificat_title)).getText().toString());
		assertEquals("Abstract 1", ((TextView) shown.findViewById(R.id.notificat_context)).getText().toString());
		// Tapping starts PushActivity, which shows the message's content as the first child of its
		// content view.
		first.contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		PushActivity activity = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertEquals("Content 1", ((TextView) content.getChildAt(0)).getText().toString());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Robolectric does not fire alarms on time, so the scheduled alarm's intent is handed to
		// TickAlarmReceiver directly; the receiver starts the service with CMD=TICK.
		new TickAlarmReceiver().onReceive(app, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		Intent tick = shadowOf(app).getNextStartedService();
		assertEquals("TICK", tick.getStringExtra("CMD"));
		controller.withIntent(tick).startCommand(0, 3);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Handling the tick leaves a wake lock held, and destroying the service must release it.
		assertTrue(wakeLock.isHeld());

		assertTrue(binder.iIsEanbled());
		binder.iSetEanbled(false);
		assertFalse(binder.iIsEanbled());
		// With push disabled through the binder, registering returns false.
		assertFalse(PushManager.registerPushMessage(app, CORP, KEY, APP, "logo", "", ""));

		app.closePush();
		assertEquals(CallerPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		// Cleared so tearDown does not destroy the service a second time.
		controller = null;
		assertFalse(wakeLock.isHeld());
		await(() -> !server.isRegistered(token));
	}

	@Test
	public void refusedSignIsRetriedUntilTheKeyMatches() throws Exception {
		// Only the key differs from setUp's parameters; null and 0 are passed for the rest.
		app.setPushAppParameter(0, null, null, 0, null, null, "other key");
		app.openPush();
		CallerPushService service = start(shadowOf(app).getNextStartedService());
		String token = ServerPushService.getPushTokenId(service);
		// The server records the refused sign; the client keeps retrying with the same token, so
		// fixing the key alone is enough for it to register.
		await(() -> server.refused.contains(token));
		assertFalse(server.isRegistered(token));
		app.setPushAppParameter(0, null, null, 0, null, null, KEY);
		await(() -> server.isRegistered(token));
	}

	@Test
	public void messagesAreReadAcrossAndWithinPacketsAndOnlyForTheCorp() throws Exception {
		CallerPushService service = registered();
		String token = ServerPushService.getPushTokenId(service);
		// The first message is split at character 90 across two sends. parse-2 names another corp
		// and must be skipped, and parse-3's empty content gives a trailing empty extra.
		String split = server.message("parse-1", "T<1>", "A \"1\"", "C=1", false);
		server.send(token, split.substring(0, 90), split.substring(90)
				+ server.message("parse-2", "T2", "A2", "C2", false).replace(CORP, "other-corp")
				+ server.message("parse-3", "T3", "A3", "", false));
		await(() -> service.received.size() == 2);
		assertEquals("T<1>|A \"1\"|C=1", service.received.get(0));
		assertEquals("T3|A3|", service.received.get(1));
		// a character cut between two reads, and elements the client skips before others
		String warm = "<ping/>" + server.message("parse-4", "W\u00e4rme", "A4", "C4", false);
		server.sendCut(token, warm, warm.indexOf('\u00e4') + 1);
		server.send(token, "<note>n</note>" + server.message("parse-5", "T5", "A5", "C5", false));
		await(() -> service.received.size() == 4);
		assertEquals("W\u00e4rme|A4|C4", service.received.get(2));
		assertEquals("T5|A5|C5", service.received.get(3));
	}

	@Test
	public void repeatedIdsAreDroppedWhileTheListWraps() throws Exception {
		CallerPushService service = registered();
		StringBuilder batch = new StringBuilder();
		// Ids 1 to 12, then 8 to 13: ids 8 to 12 repeat and only 13 is new, so 13 messages in all
		// are delivered, the last with C13.
		for (int i = 1; i <= 12; i++) batch.append(server.message("dup-" + i, "T", "A", "C" + i, false));
		for (int i = 8; i <= 13; i++) batch.append(server.message("dup-" + i, "T", "A", "C" + i, false));
		server.send(ServerPushService.getPushTokenId(service), batch.toString());
		await(() -> service.received.size() == 13);
		assertEquals("T|A|C13", service.received.get(12));
	}

	@Test
	public void notifyMessageOpensTheBuildersActivityWithTheExtra() throws Exception {
		// A locally built notification, shown without the server, must open the builder's activity
		// class and carry the extra.
		PushNotificationBuilder builder = new PushNotificationBuilder(CORP, APP, KEY, app.getPackageName(), "ticker", "", PushActivity.class);
		assertTrue(PushManager.NotifyMessage(app, builder, "local", "title", "text", "the extra"));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("the extra", opened.getStringExtra("extra"));
	}

	/** Runs the started service as the system would, once it is the caller's class. */
	private CallerPushService start(Intent started) {
		assertEquals(CallerPushService.class.getName(), started.getComponent().getClassName());
		// Creates the service and delivers the started intent as start 1, as the system would; the
		// controller is kept for later start commands and for tearDown.
		controller = Robolectric.buildService(CallerPushService.class, started).create().startCommand(0, 1);
		return controller.get();
	}

	private CallerPushService registered() throws Exception {
		app.openPush();
		CallerPushService service = start(shadowOf(app).getNextStartedService());
		await(() -> server.isRegistered(ServerPushService.getPushTokenId(service)));
		return service;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times at 25 ms, about 10 seconds. Each round idles the main looper so
		// that work posted there under Robolectric runs; the final assert fails the test on
		// timeout.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
