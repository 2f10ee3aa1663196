/*
 * Installs one process-wide handler for uncaught exceptions. It logs each crash's stack trace
 * through reportError, then passes the crash on to the default handler that was in place before
 * init.
 */
package com.weltaria.common;

import android.content.Context;
import android.util.Log;

/**
 * The app's uncaught-exception handler: reports the crash, then hands it on to the handler that
 * was there before.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static AppExceptionHandler instance = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		mContext = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would save this handler as the previous one, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		BaseActivityHelper.reportError(mContext, Log.getStackTraceString(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
