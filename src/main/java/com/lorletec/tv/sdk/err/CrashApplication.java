package com.lorletec.tv.sdk.err;

import android.content.Context;
import android.util.Log;

import com.lorletec.tv.sdk.util.DWBLOG;

/**
 * 记录未捕获的异常，再交给原有的处理器
 */
public class CrashApplication implements Thread.UncaughtExceptionHandler {

	/**
	 * Created without locking. The context argument is not used.
	 */
	private static CrashApplication instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashApplication(Context context) {
	}

	public static CrashApplication getInstance(Context context) {
		if (instance == null) {
			instance = new CrashApplication(context);
		}
		return instance;
	}

	public void onCreate() {
		// Guard against a second onCreate. Without it, defaultHandler would become this object and
		// uncaughtException would call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		DWBLOG.e("crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// With no previous handler, the crash is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
