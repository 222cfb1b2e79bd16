/*
 * Static bridge, called from Unity scripts, that connects the game to the AndroidCrashHandler
 * library. setContext must run before initCH. initCH fills in the shared default post entity,
 * registers a crash callback that attaches a stack file, and starts crash handling. The remaining
 * methods queue their work on the UI thread of UnityPlayer.currentActivity. setCHUserInfo writes
 * user fields into the shared default entity, while each post method builds its own entity from
 * that default before sending.
 */
package com.obvorix.ncrewcrash;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class ObvorixCrash extends UnityPlayerNativeActivity {
	/**
	 * Held statically so initCH can pass it to startCrashHandle; it stays null until setContext
	 * receives a non-null context.
	 */
	private static Context mContext = null;
	private static String TAG = "ObvorixCrash";
	public static void setContext(Context context) {
		Log.d(TAG, "setContext");
		// A null context is only logged, and any context stored earlier is kept.
		if (context == null) {
			Log.e(TAG, "initObvorixCrash context is null");
		} else {
			mContext = context;
			Log.d(TAG, "BundleId : " + mContext.getPackageName());
		}
	}

	public static void initCH(String projectName, String engineVersion, String resVersion) {
		Log.d(TAG, "initCH");
		// Without a context, initCH returns before any callback, parameter or handler start is set
		// up.
		if (mContext == null) {
			Log.d(TAG, "context is null..plz call ObvorixCrash.setContext");
			return;
		}

		//1、初始化crash handler
		AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = ach.getNetworkUtils();
		MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
		//2、设置附件发送回调
		ach.setCallBack(new MyCrashCallBack() {
			@Override
			public void crashCallBack() {
				Log.d(TAG, "crashCallBack");
				String crashID = AndroidCrashHandler.getInstance().getCrashIdentity();
				MyPostEntity defaultEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
				String luaStackInfo = "test lua content";
				defaultEntity.setFile(luaStackInfo, crashID+".stack", "text/plain");
			}
		});
		//3、设置参数
		defaultEntity.setParam("project", projectName);

		// A null engineVersion leaves the handler's engine version as it was.
		if (engineVersion != null) {
			ach.setEngineVersion(engineVersion);
		}
		ach.startCrashHandle(mContext);
		ach.setResVersion(resVersion);
	}

	public static void setCHUserInfo(final String uid, final String deviceId)
	{
        // The values go into the shared default entity, so later reports built from it carry them.
        // If setParam throws IllegalArgumentException, the stack trace is printed and the
        // remaining params are skipped.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
				Log.i(TAG, "AndroidPlugin setCHUserInfo");
				AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
				MyNetworkUtils networkUtils = ach.getNetworkUtils();
				MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
				try {
					defaultEntity.setParam("server_name", "阿卡迪亚大陆");
					defaultEntity.setParam("uid", uid);
					defaultEntity.setParam("username", deviceId);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
            }
        });
	}

	/**
	 * Returns "ok" as soon as the work is queued, so the result says nothing about whether the
	 * post succeeded.
	 */
	public static String postScriptDump(final String identify,final String content) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "AndroidPlugin postScriptDump");
				AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
				MyNetworkUtils networkUtils = ach.getNetworkUtils();
				// A new entity is built from the default one for each dump. The file is named
				// identify + ".script", so "abc" gives "abc.script".
				MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
				entity.setParam("identify", identify);
				entity.setFile(content, identify + ".script", "text/plain");
				networkUtils.postScriptError(entity);
			}
		});
		return "ok";
	}

	/**
	 * Works like postScriptDump, but tags error_type as OTHER, names the file title + ".other" and
	 * sends it through networkUtils.post.
	 */
	public static String postMessage(final String title, final String msg) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "AndroidPlugin postMessage");
				AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
				MyNetworkUtils networkUtils = ach.getNetworkUtils();
				MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
				entity.setParam("identify", title);
				entity.setParam("error_type", "OTHER");
				entity.setFile(msg, title + ".other", "text/plain");
				networkUtils.post(entity);
			}
		});
		return "ok";
	}

	/**
	 * Differs from postMessage only in error_type SCRIPT_ERROR; the file still gets the ".other"
	 * suffix.
	 */
	public static String postExceptionMessage(final String title, final String msg) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "AndroidPlugin postExceptionMessage");
				AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
				MyNetworkUtils networkUtils = ach.getNetworkUtils();
				MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
				entity.setParam("identify", title);
				entity.setParam("error_type", "SCRIPT_ERROR");
				entity.setFile(msg, title + ".other", "text/plain");
				networkUtils.post(entity);
			}
		});
		return "ok";
	}
}
