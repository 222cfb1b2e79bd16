/*
 * Handles incoming push notifications. Each message is logged and passed to the base receiver.
 * When its ext field is non-empty, the message is written as "msg$$ext" to raidinvite.txt under
 * the app's external files folder. The same message is also formatted as "title|msg|ext" and sent
 * to the Unity object ObvorixSDK, but only when the app's process is in the foreground and the
 * static netpush.onPause flag is false.
 */
package com.netease.netpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyPushClientReceiver extends PushClientReceiver {
	@Override
	public void onGetNewDevId(Context context, String newDevId) {
		Log.d("AndroidPush",context.getPackageName() + "onGetToken:" + newDevId);
	}
	@Override
	public void onReceiveNotifyMessage(Context context,
			NotifyMessage notifyMessage) {

		if (context == null) 
		{
			Log.d("netpush","context is null");
		}

		Log.d("netpush","onReceiveNotifyMessage:" + notifyMessage);
		Log.d("netpush","context:" + context);
		// The base class handling runs before the file write and the Unity forward.
		super.onReceiveNotifyMessage(context, notifyMessage);
	    generateNotification(context, notifyMessage);
      
	    // String.format renders a null field as "null". Example: title "Hi", msg "Raid" and ext
	    // "42" give "Hi|Raid|42".
	    String unityMessage = String.format("%s|%s|%s", notifyMessage.mTitle,notifyMessage.mMsg,notifyMessage.mExt);
		Log.d("netpush","title|msg|ext :" + unityMessage);
        // Unity gets the message only while the activity is visible and not paused.
        boolean isForeground = isAppOnForeground(context);
        if(isForeground && UnityPlayer.currentActivity != null) {
			UnityPlayer.UnitySendMessage("ObvorixSDK", "CallPushListener", unityMessage);
        }
	}
	/**
	 * Looks for a running process named like the package with IMPORTANCE_FOREGROUND. If one is
	 * found, the result is the inverse of netpush.onPause, which the activity sets in onPause and
	 * clears in onResume. Returns false when the process list is null or no process matches.
	 */
	private boolean isAppOnForeground(Context context) { // 是否在前台
		
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				isOnForeground = !netpush.onPause;
				break;
			}
		}

		return isOnForeground;
	}
	@SuppressLint("NewApi")
	public void generateNotification(Context context,NotifyMessage notifyMessage) {
		String msg = notifyMessage.mMsg;
		String raid = notifyMessage.mExt;
		
        File dstFile = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/files");
        // This check only logs. If the folder is absent, the later FileOutputStream constructor
        // throws FileNotFoundException, an IOException, which the catch logs.
        if(!dstFile.exists()){
    		Log.e("netpush","Directory not found"+Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/files");
        } 

        // A null or empty ext means there is nothing to save, so no file is written.
        if (raid == null || raid.isEmpty())
        	return;

         // Example: msg "Join" and ext "r123" give "Join$$r123".
         String messageInfo = msg+ "$$"+raid;

         File savefile = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+context.getPackageName()+"/files/raidinvite.txt");
 		FileOutputStream fos;
 		try {
 			// Opening without append mode truncates the file, so only the latest message is kept.
 			// getBytes uses the platform default charset.
 			fos = new FileOutputStream(savefile);
 			fos.write(messageInfo.getBytes());
 			fos.close();
 			Log.i("NCREWPUSH", "Save Success");
 		} catch (IOException e) {
 			Log.e("NCREWPUSH", "Save failed: " + e);
 		}
	}
}
