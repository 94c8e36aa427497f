package com.ixralin.app.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixralin.app.push.ServerPushService;

/**
 * 定时心跳: the five-minute alarm ServerPushService.setTickAlarm sets; it wakes the service with
 * CMD=TICK.
 */
public class TickAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ServerPushService.serviceClass(context));
		service.putExtra("CMD", "TICK");
		context.startService(service);
	}
}
