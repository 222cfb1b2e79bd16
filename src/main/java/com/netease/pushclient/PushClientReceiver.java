/*
 * Turns the two broadcasts into app callbacks. A new device id is stored in the client
 * preferences, where PushManager.getDevId reads it, before onGetNewDevId runs. A message passes
 * the repeat check, lets NativePushManager reschedule a repeating local alarm, and then reaches
 * onReceiveNotifyMessage, whose default posts a notification. Sound, vibration and repeat
 * protection are read from the preferences PushManager writes and default to on; the notification
 * counter and recent message ids are stored there too.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.inner.pushclient.PushManager;
import com.netease.push.utils.NotifyMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the app's push receiver. It turns the push service's broadcasts (and local alarms going
 * off) into onGetNewDevId and onReceiveNotifyMessage. With repeat protection on, a message whose
 * id was already delivered is dropped here, so it is neither shown nor handed to the app again.
 */
public abstract class PushClientReceiver extends BroadcastReceiver {
	private static final String TAG = "PushClientReceiver";
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
	public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";
	public static final String EXTRA_DEVID = "devid";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MSG = "msg";
	public static final String EXTRA_EXT = "ext";
	public static final String EXTRA_MSGID = "msgid";
	/**
	 * Newline-joined list of recently seen message ids.
	 */
	private static final String KEY_MSGIDS = "msgids";
	/**
	 * Last notification id used; each notification takes the next one.
	 */
	private static final String KEY_NOTIFY_ID = "notifyId";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "onReceive " + action);
		if (ACTION_NEW_DEVID.equals(action)) {
			String devId = intent.getStringExtra(EXTRA_DEVID);
			PushManager.getPrefs(context).edit().putString(PushManager.KEY_DEVID, devId).apply();
			onGetNewDevId(context, devId);
		} else if (ACTION_MESSAGE.equals(action)) {
			// Checked first, so a duplicate neither reschedules an alarm nor notifies; local
			// alarms carry no message id, so they are never treated as repeats.
			if (isRepeat(context, intent.getStringExtra(EXTRA_MSGID))) {
				Log.d(TAG, "repeated message dropped: " + intent.getStringExtra(EXTRA_MSGID));
				return;
			}
			// Returns at once for pushed messages, which lack the alarm extra; for a repeating
			// alarm the next one is scheduled before the app's handler runs.
			NativePushManager.onAlarm(context, intent);
			onReceiveNotifyMessage(context, new NotifyMessage(extra(intent, EXTRA_TITLE),
					extra(intent, EXTRA_MSG), extra(intent, EXTRA_EXT)));
		}
	}

	public abstract void onGetNewDevId(Context context, String newDevId);

	/** Shows the message as a notification, with sound and vibration as enabled. */
	public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
		SharedPreferences prefs = PushManager.getPrefs(context);
		boolean sound = prefs.getBoolean(PushManager.KEY_SOUND, true);
		boolean vibrate = prefs.getBoolean(PushManager.KEY_VIBRATE, true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound and vibration can't change once made, so each setting has its own.
			String channelId = "push" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
			NotificationChannel channel = new NotificationChannel(channelId, "Push messages", NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibrate);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(notifyMessage.mTitle)
				.setContentText(notifyMessage.mMsg)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// Tapping opens the app's launcher activity; with no launch intent the notification
			// has no tap action.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		// Starts at 1 and rises each time, so new notifications do not replace earlier ones.
		int id = prefs.getInt(KEY_NOTIFY_ID, 0) + 1;
		prefs.edit().putInt(KEY_NOTIFY_ID, id).apply();
		nm.notify(id, builder.build());
	}

	private static String extra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		// A missing title, msg or ext becomes an empty string in the NotifyMessage.
		return value == null ? "" : value;
	}

	/** Keeps the last 100 message ids while repeat protection is on. */
	private static boolean isRepeat(Context context, String msgId) {
		SharedPreferences prefs = PushManager.getPrefs(context);
		// An empty id, or protection turned off, returns false without recording the id.
		if (TextUtils.isEmpty(msgId) || !prefs.getBoolean(PushManager.KEY_REPEAT_PROTECT, true)) {
			return false;
		}
		List<String> ids = new ArrayList<String>(Arrays.asList(prefs.getString(KEY_MSGIDS, "").split("\n")));
		if (ids.contains(msgId)) {
			return true;
		}
		ids.add(msgId);
		// Once the list exceeds 100 entries the oldest is dropped, keeping a rolling window.
		if (ids.size() > 100) {
			ids.remove(0);
		}
		prefs.edit().putString(KEY_MSGIDS, TextUtils.join("\n", ids)).apply();
		return false;
	}
}
