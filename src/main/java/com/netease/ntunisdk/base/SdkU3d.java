package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

/**
 * Bridge for the Unity side: the instance is made with the engine's current activity.
 */
public class SdkU3d {
	private static final String TAG = "UniSDK U3d";

	/**
	 * Reads com.unity3d.player.UnityPlayer.currentActivity by reflection and has SdkMgr create the
	 * instance with it on the first call.
	 */
	public static GamerInterface getInst() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
		if (SdkMgr.getInst() == null) {
			// currentActivity is a static field, hence get(null). Any reflection exception goes up
			// to the caller.
			Context activity = (Context) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
			SdkMgr.init(activity);
		}
		return SdkMgr.getInst();
	}

	/**
	 * getInst must have run first; otherwise this only logs an error.
	 */
	public static void init() {
		SdkBase inst = SdkMgr.getInst();
		if (inst == null) {
			Log.e(TAG, "init: no sdk instance");
			return;
		}
		inst.ntInit(new OnFinishInitListener() {
			public void finishInit(int code) {
				Log.i(TAG, "finishInit code: " + code);
			}
		});
	}

	public static void destroyInst() {
		SdkMgr.destroyInst();
	}
}
