// Replaces the crash-report library's handler (com.netease.androidcrashhandler, not served by any
// registry): once started it catches uncaught exceptions, puts the crash into the default report
// (param identify = a new crash identity, the stack trace as file <identity>.trace, params
// engine_version and res_version when set), runs the callback, uploads the report and waits for it
// (at most 10 s), then hands the exception on to the handler that was there before.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "AndroidCrashHandler";
	private static final AndroidCrashHandler instance = new AndroidCrashHandler();
	private final MyNetworkUtils networkUtils = new MyNetworkUtils();
	private MyCrashCallBack callBack;
	private String engineVersion;
	private String resVersion;
	private String crashIdentity;
	private Thread.UncaughtExceptionHandler previous;

	public static AndroidCrashHandler getInstance() {
		return instance;
	}

	public MyNetworkUtils getNetworkUtils() {
		return networkUtils;
	}

	public void setCallBack(MyCrashCallBack callBack) {
		this.callBack = callBack;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public void setResVersion(String resVersion) {
		this.resVersion = resVersion;
	}

	/** The identity of the crash being reported (null before the first crash). */
	public String getCrashIdentity() {
		return crashIdentity;
	}

	public void startCrashHandle(Context context) {
		Log.d(TAG, "startCrashHandle");
		networkUtils.context = context.getApplicationContext();
		// started again: keep the handler from before the first start
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		crashIdentity = UUID.randomUUID().toString();
		Log.e(TAG, "crash " + crashIdentity + " in " + thread.getName(), ex);
		try {
			MyPostEntity report = networkUtils.getDefaultPostEntity();
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			report.setParam("identify", crashIdentity);
			report.setFile(trace.toString(), crashIdentity + ".trace", "text/plain");
			if (callBack != null) {
				callBack.crashCallBack();
			}
			if (engineVersion != null) {
				report.setParam("engine_version", engineVersion);
			}
			if (resVersion != null) {
				report.setParam("res_version", resVersion);
			}
			networkUtils.send(report).join(10000);
		} catch (Throwable t) {
			Log.e(TAG, "crash report failed", t);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
