package com.ixralin.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 推送消息显示: opened from a push notification, shows the message's content (extra "extra");
 * "msgId" and "localId" come with it.
 */
public class PushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText(getIntent().getStringExtra("extra"));
		setContentView(content);
	}
}
