/*
 * Shows a message as a short-duration toast using the given context.
 */
package com.ixralin.app.Util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts
 */
public class ToastUtil {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
