package com.netease.inner.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.pushservice.PushServiceHelper;

/**
 * The push client. The device id and the message settings are kept in SharedPreferences, so the
 * push receiver sees them in a later process too. Sound, vibration and repeat protection are on
 * until turned off.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	public static final String KEY_DEVID = "devid";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_REPEAT_PROTECT = "repeatProtect";

	private static PushManager instance;
	private Context mContext;

	/**
	 * Synchronized so that concurrent first calls share one instance. init must run before any
	 * other method, since they all use the context it stores.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Static so the receiver and NativePushManager can read the same file without an instance. The
	 * settings and the alarm request codes all live under this name.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.netease.pushclient", Context.MODE_PRIVATE);
	}

	public void init(Context context) {
		// Keeps the application context, so the static singleton never holds an activity.
		mContext = context.getApplicationContext();
	}

	/** Starts the push service with a start intent that names this app, so the service registers it. */
	public void startService() {
		String packageName = mContext.getPackageName();
		Intent intent = new Intent(PushServiceHelper.ACTION_REGISTER);
		// Names this app's own service class, so the intent reaches the copy inside this package.
		intent.setClassName(packageName, "com.netease.pushservice.PushService");
		intent.putExtra(PushServiceHelper.EXTRA_PACKAGE, packageName);
		Log.d(TAG, "startService " + packageName);
		mContext.startService(intent);
	}

	/** The device id the push server gave this app; "" before the first. */
	public String getDevId() {
		return getPrefs(mContext).getString(KEY_DEVID, "");
	}

	public void enableSound(boolean flag) {
		// apply writes in the background, but getPrefs readers in this process see the value at
		// once.
		getPrefs(mContext).edit().putBoolean(KEY_SOUND, flag).apply();
	}

	public void enableVibrate(boolean flag) {
		getPrefs(mContext).edit().putBoolean(KEY_VIBRATE, flag).apply();
	}

	public void enableRepeatProtect(boolean flag) {
		getPrefs(mContext).edit().putBoolean(KEY_REPEAT_PROTECT, flag).apply();
	}
}
