/*
 * Unity main activity that starts the push service, sets up the SdkU3d game SDK instance and
 * relays Android lifecycle events to it. It keeps a static onPause flag that MyPushClientReceiver
 * reads to decide whether to forward pushes to Unity. The Get* and Push* methods wrap PushManager
 * and NativePushManager calls, logging when a NativePushManager call returns false.
 * nativePushSample shows the alarm sequence: newAlarm, then setting the time and repeat, then
 * startAlarm. Orientation changes are forwarded to the Unity object GUIMgr.
 */
package com.netease.netpush;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvorix.ncrewcrash.ObvorixCrash;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

@SuppressLint("NewApi")
public class netpush extends UnityPlayerNativeActivity {
	/**
	 * Static so the push receiver can read it without an activity reference. It is true between
	 * onPause and the next onResume, and false initially.
	 */
	public static boolean onPause = false;
	/**
	 * Null until onCreate obtains it from SdkU3d.getInst.
	 */
	private GamerInterface sdkU3d;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("netpush","onCreate");
		// PushManager is initialised with this activity before the service is started and the
		// device id is queried.
		PushManager.init(this);
		Log.d("netpush","PushManager.init");
		PushManager.startService();
		Log.d("netpush","startService");
		String devID = PushManager.getDevId();
		Log.d("netpush","devId : " + devID);
		String pkname = getPackageName();
		Log.d("netpush","bundle id : " + pkname);
		ObvorixCrash.setContext(this);
		
    	// If getInst fails with one of these exceptions, sdkU3d stays null. The lifecycle handlers
    	// and exitApp below check for null.
    	try {
			sdkU3d = SdkU3d.getInst();
			// If getInst throws, this call and the floating button setting are skipped together.
			sdkU3d.setDebugMode(false);
			sdkU3d.setPropInt("FLOAT_BTN_POS", ConstProp.FLOAT_BTN_POS_LEFT_TOP);
    	}catch (IllegalArgumentException e) {
    		Log.d("netpush","e : " + e); 
        	e.printStackTrace();
		}catch (IllegalAccessException e) {
	 	Log.d("netpush","e : " + e); 
        	e.printStackTrace();
		}
    	catch (NoSuchFieldException e) {
   		Log.d("netpush","e : " + e); 
        	e.printStackTrace();
		}
    	catch (ClassNotFoundException e) {
    		Log.d("netpush","e : " + e);
    		e.printStackTrace();
    	}
		Log.d("netpush","init!!");

		// SdkU3d.init is a static call and runs even when getInst failed and sdkU3d is null.
		SdkU3d.init();

	}
	
	public String GetBundleID()
	{
		return this.getPackageName();
	}
	public String GetDevID()
	{
		return PushManager.getDevId();
	}
	
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// The flag is set after super.onPause and before the SDK hook. Only
		// IllegalArgumentException is caught here and in the other lifecycle relays.
		onPause = true;
    	try {
    		if (sdkU3d != null) {
    			sdkU3d.handleOnPause();
    		}
    	}catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
	} 

	@Override 
	protected void onResume() { 

		super.onResume(); 
		// Clearing the flag lets MyPushClientReceiver forward pushes to Unity again.
		onPause = false;
		  
    	try {
    		if (sdkU3d != null) {
    			sdkU3d.handleOnResume();
    		}
    	}catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart(){
		Log.d("netpush","onStart");
		super.onStart();
    	try {
    		if (sdkU3d != null) {
    			sdkU3d.handleOnStart();
    		}
    	}catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart() {
		Log.d("netpush","onRestart");
		super.onRestart();
    	try {
    		if (sdkU3d != null) {
    			sdkU3d.handleOnRestart();
    		}
    	}catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		Log.d("netpush","onStop");
		super.onStop();
    	try {
    		if (sdkU3d != null) {
    			sdkU3d.handleOnStop();
    		}
    	}catch (IllegalArgumentException e) {
        	e.printStackTrace();
		}
	}

	/**
	 * Lets the SDK run its exit logic before finishing. Finishing makes isFinishing true in
	 * onDestroy, which then tears down SdkU3d and ends the process.
	 */
	public void exitApp() {
		Log.d("netpush","exitApp");
		if (sdkU3d != null) {
			sdkU3d.exit();
		}
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a destroy that comes from finishing destroys the SDK instance and exits the process
		// with status 0. Other destroys leave both in place.
		if (isFinishing()) {
			SdkU3d.destroyInst();
			System.exit(0);
		}
	}

	
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
			try {
				if (sdkU3d != null) {
				    sdkU3d.handleOnActivityResult(requestCode, resultCode, intent);
				}
	    	}catch (IllegalArgumentException e) {
	        	e.printStackTrace();
			}
	    }
	
	@SuppressLint("NewApi")
	public String GetOperatorName() {
		TelephonyManager tManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator returns the MCC+MNC numeric string of the registered network and can
		// be empty when none is registered.
		return tManager.getNetworkOperator();
	}
	
	/**
	 * Each Push* wrapper only logs a false result and returns nothing, so callers cannot see
	 * failures.
	 */
	public void PushNewAlarm(String alarmID,String title,String msg,String ext)
	{
		Log.d("netpush","PushNewAlarm Call : " + alarmID + ", " +title + ", " + msg + ", " + ext);
		if (!NativePushManager.newAlarm(alarmID,title,msg,ext)) {
			Log.e("NgPush","nativePushSample newAlarm err");
			return ;
		}
	}
	
	
	/**
	 * The time zone is passed as a string such as "GMT+8", as nativePushSample does. The
	 * three-argument overload leaves the time zone to NativePushManager.
	 */
	public void PushSetAlarmTime(String alarmID,int hour,int minute,String timezone)
	{
		Log.d("netpush","PushSetAlarmTime Call : " + alarmID + ", " +hour + ", " + minute + ", " + timezone);
		if (!NativePushManager.setAlarmTime(alarmID, hour, minute,timezone)) {
			Log.e("NgPush","nativePushSample setAlarmTime err");
			return ;
		}
	}
	
	
	public void PushSetAlarmTime(String alarmID,int hour,int minute)
	{
		Log.d("netpush","PushSetAlarmTime Call : " + alarmID + ", " +hour + ", " + minute);
		if (!NativePushManager.setAlarmTime(alarmID, hour, minute)) {
			Log.e("NgPush","nativePushSample setAlarmTime err");
			return ;
		}
	}
	
	
	/**
	 * weekMode is passed through unchecked.
	 */
	public void PushSetWeekRepeat(String alarmID,int weekMode)
	{
		Log.d("netpush","PushSetWeekRepeat Call : " + alarmID + ", " +weekMode);
		if (!NativePushManager.setWeekRepeat(alarmID, weekMode)) {
			Log.e("NgPush","nativePushSample setWeekRepeat err");
			return ;
		}
	}
	
	
	public void PushSetMonthRepeat(String alarmID,int MonthMode)
	{
		Log.d("netpush","PushSetMonthRepeat Call : " + alarmID + ", " +MonthMode );
		if (!NativePushManager.setMonthRepeat(alarmID, MonthMode)) {
			Log.e("NgPush","nativePushSample setMonthRepeat err");
			return ;
		}
	}
	
	
	public void PushSetOnce(String alarmID,int year,int month,int day)
	{
		Log.d("netpush","PushSetOnce Call : " + alarmID + ", " +year + ", " + month + ", " + day);
		if (!NativePushManager.setOnce(alarmID, year, month, day)) {
			Log.e("NgPush","nativePushSample setOnce err");
			return ;
		}
	}
	
	public void PushStartAlarm(String alarmID)
	{
		Log.d("netpush","PushStartAlarm Call : " + alarmID);
		if (!NativePushManager.startAlarm(alarmID)) {
			Log.e("NgPush","nativePushSample startAlarm err");
			return ;
		}
	}
	
	public void PushStopPush(String alarmID) {
		Log.d("netpush","PushStopPush Call : " + alarmID);
		if (!NativePushManager.stopPush(alarmID)) {
			Log.e("NgPush","nativePushSample stopPush err");
			return ;
		}
	}

	/**
	 * Builds the fixed alarm id test_alarm, firing at hour:min in GMT+8 with week repeat value
	 * 0x7F. The sequence stops at the first call that returns false, so later steps are skipped.
	 */
	public void nativePushSample(int hour, int min) {
		String alarmID = "test_alarm";
		if (!NativePushManager.newAlarm(alarmID, "test_title","hello","")) {
			Log.e("NgPush","nativePushSample newAlarm err");
			return ;
		}
		if (!NativePushManager.setAlarmTime(alarmID, hour, min,"GMT+8")) {
			Log.e("NgPush","nativePushSample setAlarmTime err");
			return ;
		}
		if (!NativePushManager.setWeekRepeat(alarmID, 0x7F)) {
			Log.e("NgPush","nativePushSample setWeekRepeat err");
			return ;
		}
		if (!NativePushManager.startAlarm(alarmID)) {
			Log.e("NgPush","nativePushSample startAlarm err");
			return ;
		}
	}
    
 
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.e("netpush", "onConfigurationChanged");
    
    	// Only landscape and portrait are named; any other orientation value is sent as UNKNOWN.
    	// Unity is told before super runs.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		UnityPlayer.UnitySendMessage("GUIMgr", "onConfigurationChanged", "ORIENTATION_LANDSCAPE");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			UnityPlayer.UnitySendMessage("GUIMgr", "onConfigurationChanged", "ORIENTATION_PORTRAIT");
		} else {
			UnityPlayer.UnitySendMessage("GUIMgr", "onConfigurationChanged", "UNKNOWN");
		}
		

		super.onConfigurationChanged(newConfig);
    }
   
}
