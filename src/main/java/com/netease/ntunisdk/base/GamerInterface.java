package com.netease.ntunisdk.base;

import android.content.Intent;

/**
 * What the game host (netpush) holds of the SDK instance: setup, lifecycle forwarding and exit.
 */
public interface GamerInterface {
	public String getChannel();

	public void setDebugMode(boolean v);

	public void setPropInt(String prop, int val);

	/**
	 * Each handleOn method belongs in the host activity's lifecycle callback of the same name.
	 */
	public void handleOnStart();

	public void handleOnRestart();

	public void handleOnResume();

	public void handleOnPause();

	public void handleOnStop();

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data);

	public void exit();
}
