package com.ixralin.app.crash;

import android.util.Log;

/**
 * Logs every uncaught exception, then hands it on to the handler that was installed before
 * (on Android the one that ends the process). getInstance installs it once.
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CustomCrashHandler";
	private static CustomCrashHandler instance;
	private final Thread.UncaughtExceptionHandler previousHandler;

	private CustomCrashHandler() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized CustomCrashHandler getInstance() {
		if (instance == null) {
			instance = new CustomCrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
