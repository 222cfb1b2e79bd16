package com.netease.pushservice;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Connects the push service when the data connection comes up and disconnects it when it goes
 * down.
 */
public class PhoneStateChangeListener extends PhoneStateListener {
	private static final String TAG = PhoneStateChangeListener.class.getSimpleName();

	private final PushService pushService;

	public PhoneStateChangeListener(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		Log.d(TAG, "onDataConnectionStateChanged()... state=" + state);
		// States other than connected and disconnected, such as connecting or suspended, change
		// nothing.
		if (state == TelephonyManager.DATA_CONNECTED) {
			pushService.connect();
		} else if (state == TelephonyManager.DATA_DISCONNECTED) {
			pushService.disconnect();
		}
	}
}
