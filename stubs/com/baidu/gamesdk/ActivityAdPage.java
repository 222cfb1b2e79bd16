// Stand-in for the Baidu game SDK's pause page: after the activity stopped, the next resume shows
// the page and closes it at once.
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	private final Listener listener;
	private boolean stopped = false;

	public ActivityAdPage(Activity activity, Listener listener) {
		this.listener = listener;
	}

	public void onResume() {
		if (stopped) {
			stopped = false;
			Log.i("BDGameSDK", "pause page shown and closed");
			listener.onClose();
		}
	}

	public void onStop() {
		stopped = true;
	}
}
