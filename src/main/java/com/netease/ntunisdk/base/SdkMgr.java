package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.SdkBaidu;

/**
 * Holds the one login instance, this build's channel SDK.
 */
public class SdkMgr {
	private static SdkBase inst = null;

	public static SdkBase getInst() {
		return inst;
	}

	/**
	 * Creates the channel instance with the activity as its context, once.
	 */
	public static SdkBase init(Context ctx) {
		if (inst == null) {
			inst = new SdkBaidu(ctx);
		}
		return inst;
	}

	/**
	 * After this, the next init builds a fresh instance with the context passed at that point.
	 */
	public static void destroyInst() {
		inst = null;
	}
}
