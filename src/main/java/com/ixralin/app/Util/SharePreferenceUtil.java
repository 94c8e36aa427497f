/*
 * Stores and reads single values in one private preferences file, choosing the typed accessor from
 * the runtime class of the value or the default. Because get picks its accessor from the default
 * alone, a value must be read back with a default of the same class it was written with.
 */
package com.ixralin.app.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地存储（SharedPreferences），按值的类型存取
 */
public class SharePreferenceUtil {

	private static final String FILE_NAME = "ixralin_sdk";

	/**
	 * 保存一个值：String、Integer、Boolean、Float、Long按原类型，其他按toString
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Doubles, Strings and all other types land here, and a null value is stored as the
			// text "null".
			editor.putString(key, String.valueOf(object));
		}
		// commit: the next task may read the value right away
		editor.commit();
	}

	/**
	 * 读取一个值，类型由默认值决定
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's class decides which getter runs. For example, an Integer default calls
		// getInt and returns the boxed int.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default passes null through, so a missing key returns null. A String default or
		// any unlisted class is read back as text.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}
}
