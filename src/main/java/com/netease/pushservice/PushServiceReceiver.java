/*
 * Starts this app's own PushService when the method broadcast arrives, and only logs any other
 * action. createMethodIntent supplies just the action, so whoever sends it sets the target
 * package.
 */
package com.netease.pushservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts this package's PushService when the restart broadcast arrives (PushService.restart
 * schedules it through AlarmManager, aimed at a package).
 */
public class PushServiceReceiver extends BroadcastReceiver {
	private static final String TAG = PushServiceReceiver.class.getSimpleName();
	/**
	 * Both createMethodIntent and the check in onReceive use this action, so a broadcast is acted
	 * on only when its action is exactly this string.
	 */
	public static final String ACTION_METHOD = "com.netease.pushservice.action.METHOD";

	public static Intent createMethodIntent() {
		return new Intent(ACTION_METHOD);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive:" + intent.getAction());
		if (ACTION_METHOD.equals(intent.getAction())) {
			Intent service = new Intent();
			// The component comes from the receiving context's package name, so the service
			// started is this app's own, whatever package sent the broadcast.
			service.setComponent(new ComponentName(context.getPackageName(), PushService.class.getName()));
			context.startService(service);
		}
	}
}
