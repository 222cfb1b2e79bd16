package com.netease.netpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its Android host (mvn -B test -Pstart): netpush through create,
 * start and resume; the services it starts are built with their start intents, and the main looper
 * runs broadcasts and posted work. The app's log, with what the game is sent, goes to standard
 * output. It ends after -Dstart.seconds (default 20).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(netpush.class).setup();
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		Map<String, ServiceController<? extends Service>> services = new HashMap<>();
		// start.seconds is a system property; the default of 20 gives a 20000 ms wall-clock run.
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
		int startId = 0;
		while (System.currentTimeMillis() < end) {
			Intent started;
			// Drains every service start requested since the last pass. Each class gets one
			// controller, so a later start reaches the same instance's onStartCommand, as it would
			// on a device.
			while ((started = host.getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
					services.put(name, service);
				}
				// startId grows across all starts so each call gets a new id.
				service.withIntent(started).startCommand(0, ++startId);
			}
			// idleFor runs main-looper work posted up to 100 ms ahead. The real sleep gives
			// background threads, such as network work, time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}
}
