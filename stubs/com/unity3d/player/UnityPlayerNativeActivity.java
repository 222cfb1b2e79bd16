// Stand-in for the Unity game engine's host activity. As the engine does at start, it becomes the
// current activity and makes its persistent-data folder under external storage.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class UnityPlayerNativeActivity extends Activity {
	/**
	 * Unlike Unity's activity, this one starts no engine and shows no player view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files").mkdirs();
	}
}
