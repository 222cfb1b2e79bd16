/*
 * Tracks the client packages registered with the push service and persists them in the service's
 * preferences. init reloads the set; processStart adds to it on a REGISTER intent and then has the
 * network register the package; a RESTART intent is passed to the service. Readers get a copy from
 * getPackages.
 */
package com.netease.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the push service's start intents and keeps the client packages that registered, in the
 * service's preferences so that a restarted service still knows them.
 */
public class PushServiceHelper {
	private static final String TAG = PushServiceHelper.class.getSimpleName();
	public static final String ACTION_REGISTER = "com.netease.pushservice.action.REGISTER";
	public static final String ACTION_RESTART = "com.netease.pushservice.action.RESTART";
	public static final String EXTRA_PACKAGE = "packageName";
	static final String PREFS = "pushservice";
	private static final String KEY_PACKAGES = "packages";

	private static final PushServiceHelper instance = new PushServiceHelper();
	private final Set<String> packages = new HashSet<String>();

	public static PushServiceHelper getInstance() {
		return instance;
	}

	public synchronized void init(PushService service) {
		packages.clear();
		// A missing key yields an empty set.
		packages.addAll(service.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(KEY_PACKAGES, new HashSet<String>()));
	}

	public synchronized void stop() {
		// Clears only memory; the stored set stays, and the next init reloads it.
		packages.clear();
	}

	synchronized List<String> getPackages() {
		// A copy, so callers iterate without holding this lock.
		return new ArrayList<String>(packages);
	}

	public void processStart(final PushService service, Intent intent) {
		final String packageName = intent.getStringExtra(EXTRA_PACKAGE);
		Log.d(TAG, "processStart:" + intent.getAction() + "," + packageName);
		// Intents without the package extra, or with another action, are only logged.
		if (ACTION_REGISTER.equals(intent.getAction()) && packageName != null) {
			synchronized (this) {
				packages.add(packageName);
				SharedPreferences.Editor editor = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
				// Written as a fresh copy and committed synchronously before the network
				// registration is queued.
				editor.putStringSet(KEY_PACKAGES, new HashSet<String>(packages)).commit();
			}
			service.getTaskSubmitter().submit(new Runnable() {
				@Override
				public void run() {
					service.getNetwork().register(packageName);
				}
			});
		} else if (ACTION_RESTART.equals(intent.getAction()) && packageName != null) {
			service.restart(packageName);
		}
	}
}
