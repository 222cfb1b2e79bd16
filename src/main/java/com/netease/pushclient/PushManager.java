/*
 * Static front for the push client: init stores the Context and sets up the inner push manager and
 * the native manager. Every other method forwards to the inner manager only once a non-null
 * Context has been stored; before that it does nothing, and getDevId returns an empty string.
 */
package com.netease.pushclient;

import android.content.Context;

public final class PushManager {

	public static Context mContext = null;

	/**
	 * 初始化Push客户端
	 */
	public static void init(Context context) {
		mContext = context;
		if(mContext != null)
		{
			com.netease.inner.pushclient.PushManager.getInstance().init(mContext);
		}

		// This runs even when context is null, while the inner manager is only set up for a
		// non-null one.
		NativePushManager.init(context);
	}

	/**
	 * 允许消息的声音提示
	 */
	public static void enableSound(boolean flag) {
		if(mContext != null)
		{
			com.netease.inner.pushclient.PushManager.getInstance().enableSound(flag);
		}
	}

	/**
	 * 允许消息的振动提示
	 */
	public static void enableVibrate(boolean flag) {
		if(mContext != null)
		{
			com.netease.inner.pushclient.PushManager.getInstance().enableVibrate(flag);
		}
	}

	/**
	 * 允许消息重复保护
	 */
	public static void enableRepeatProtect(boolean flag) {
		if(mContext != null)
		{
			com.netease.inner.pushclient.PushManager.getInstance().enableRepeatProtect(flag);
		}
	}

	/**
	 * 返回设备标识，未初始化时返回空串
	 */
	public static String getDevId() {
		if(mContext != null)
		{
			return com.netease.inner.pushclient.PushManager.getInstance().getDevId();
		}
		return "";
	}

	/**
	 * 开始服务
	 */
	public static void startService() {
		if(mContext != null)
		{
			com.netease.inner.pushclient.PushManager.getInstance().startService();
		}
	}
}
