/*
 * Looks up resource ids by name and type at run time, so the code needs no compiled R class.
 */
package com.ixralin.app.Util;

import android.content.Context;

/**
 * 按名字在应用包里查资源id（SDK不依赖应用的R类），找不到时为0
 */
public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Resolves the name in the app's own package, so it finds the host application's
		// resources.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
