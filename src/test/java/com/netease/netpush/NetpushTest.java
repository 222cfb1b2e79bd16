/*
 * Robolectric checks of the netpush activity's start-up. Each test builds the activity through
 * setup, then reads what it produced from the shadow log, the started-service queue or the
 * telephony shadow. freshSdk resets the SDK singleton before each test. logged is public and
 * static because other test classes reuse it to search one tag's log by substring.
 */
package com.netease.netpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.netease.ntunisdk.base.SdkU3d;
import com.netease.pushservice.PushServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetpushTest {
	/**
	 * A match only has to contain text, not equal it; a tag with no entries gives false.
	 */
	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}

	@Before
	public void freshSdk() {
		SdkU3d.destroyInst();
	}

	@Test
	public void startReachesPushClientCrashContextAndChannelInit() {
		Robolectric.buildActivity(netpush.class).setup();
		// setup runs create, start and resume, so the activity has already queued its push service
		// start; the first queued start must be PushService with this package as the package
		// extra.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.netease.pushservice.PushService", started.getComponent().getClassName());
		assertEquals("com.netease.netpush", started.getStringExtra(PushServiceHelper.EXTRA_PACKAGE));
		assertTrue(logged("ObvorixCrash", "BundleId : com.netease.netpush"));
		assertTrue(logged("UniSDK baidu", "init onResponse, resultCode=0"));
		assertTrue(logged("UniSDK U3d", "finishInit code: 0"));
	}

	@Test
	public void orientationChangeIsSentToTheEngine() {
		ActivityController<netpush> app = Robolectric.buildActivity(netpush.class).setup();
		String[] expected = { "UNKNOWN", "ORIENTATION_PORTRAIT", "ORIENTATION_LANDSCAPE" };
		// Orientation values 0, 1 and 2 index expected; clearing the log before each change
		// ensures the match found comes from this change and not an earlier one.
		for (int orientation = 0; orientation < 3; orientation++) {
			Configuration config = new Configuration(app.get().getResources().getConfiguration());
			config.orientation = orientation;
			ShadowLog.clear();
			app.configurationChange(config);
			assertTrue(logged("Unity", "GUIMgr / onConfigurationChanged / " + expected[orientation]));
		}
	}

	@Test
	public void bundleIdAndOperatorName() {
		netpush app = Robolectric.buildActivity(netpush.class).setup().get();
		// The operator is set after setup, so the assertion below passes only if GetOperatorName
		// reads the telephony service at call time.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46001");
		assertEquals("com.netease.netpush", app.GetBundleID());
		assertEquals("46001", app.GetOperatorName());
	}
}
