// Stand-in for the Baidu game SDK's analytics: a log line for each call.
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}

	public void onResume() {
		Log.i("BDGameSDK", "analytics onResume");
	}

	public void onPause() {
		Log.i("BDGameSDK", "analytics onPause");
	}
}
