/*
 * Exercises SdkBase's shared behaviour through the instance SdkU3d provides, with a SubSdk
 * registered through setSdkMap as its sub-SDK. SubSdk answers init with a chosen code and appends
 * a channel-prefixed entry to the shared calls list for each forwarded call, so tests compare
 * calls with the expected forwarding order. Listener callbacks go to results instead. start resets
 * the singleton and builds the activity; freshInstance gives a new instance for tests that must
 * run init from scratch.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.netease.netpush.NetpushTest;
import com.netease.netpush.netpush;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
	/** A sub-SDK that answers init with a given code and records what reaches it. */
	static class SubSdk extends SdkBase {
		final String channel;
		/**
		 * Handed to the finish listener unchanged: with 2 the parent still finishes with 0, and
		 * with 5 it finishes with 1.
		 */
		final int initCode;
		/**
		 * The test's own list, shared by every SubSdk it builds, so entries from all channels
		 * interleave in call order.
		 */
		final List<String> calls;

		SubSdk(Context ctx, String channel, int initCode, List<String> calls) {
			super(ctx);
			this.channel = channel;
			this.initCode = initCode;
			this.calls = calls;
		}
		public String getChannel() { return channel; }
		public void init(OnFinishInitListener f) { calls.add(channel + " init"); f.finishInit(initCode); }
		public void setDebugMode(boolean v) { calls.add(channel + " debug " + v); }
		public void login() {}
		public void logout() {}
		public void checkOrder(OrderInfo order) { calls.add(channel + " checkOrder"); }
		public void openManager() {}
		public void upLoadUserInfo() {}
		public String getLoginSession() { return null; }
		public String getLoginUid() { return null; }
		public void sdkOnPause() { calls.add(channel + " pause"); }
		public void sdkOnStop() { calls.add(channel + " stop"); }
		public void sdkOnRestart() { calls.add(channel + " restart"); }
		public void sdkOnResume() { calls.add(channel + " resume"); }
		public void querySkuDetails(String itemType, List sku) { calls.add(channel + " sku " + itemType); }
		/**
		 * Records the exit first, then lets SdkBase.exit do its own reset.
		 */
		public void exit() { calls.add(channel + " exit"); super.exit(); }
		protected void consume(OrderInfo order) { calls.add(channel + " consume"); }
	}

	ActivityController<netpush> app;
	SdkBase sdk;
	List<String> calls = new ArrayList<String>();
	List<Object> results = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		SdkU3d.destroyInst();
		app = Robolectric.buildActivity(netpush.class).setup();
		sdk = (SdkBase) SdkU3d.getInst();
	}

	SubSdk addSub(SdkBase to, String channel, int initCode) {
		SubSdk sub = new SubSdk(app.get(), channel, initCode, calls);
		// Registers sub as the only entry of an unmodifiable one-entry map, keyed by its channel
		// name.
		to.setSdkMap(Collections.<String, SdkBase>singletonMap(channel, sub));
		return sub;
	}

	SdkBase freshInstance() throws Exception {
		SdkU3d.destroyInst();
		return (SdkBase) SdkU3d.getInst();
	}

	@Test
	public void initChainRunsSubSdksFirstAndStopsOnFailure() throws Exception {
		SdkBase inst = freshInstance();
		// DEBUG_MODE set on the sub arrives as setDebugMode(true) before its init; sub init code 2
		// still lets the parent finish with 0.
		addSub(inst, "sub", 2).setPropInt("DEBUG_MODE", 1);
		inst.ntInit(new OnFinishInitListener() {
			public void finishInit(int code) { calls.add("done " + code); }
		});
		assertEquals("[sub debug true, sub init, done 0]", calls.toString());
		// A second ntInit adds nothing to calls, so the chain runs at most once per instance.
		inst.ntInit(null);
		assertEquals(3, calls.size());

		calls.clear();
		inst = freshInstance();
		// Sub init code 5 makes the parent finish with code 1 and stop there; setDebugMode(false)
		// shows the flag is forwarded even when unset.
		addSub(inst, "sub", 5);
		SdkU3d.init();
		assertEquals("[sub debug false, sub init]", calls.toString());
		assertTrue(NetpushTest.logged("UniSDK U3d", "finishInit code: 1"));
	}

	@Test
	public void loginLogoutAndOrderResultsOnCallingOrGlThread() {
		// Login uses mode 0 and is delivered at once; logout and order use mode 2 and wait for the
		// GL view.
		sdk.setLoginListener(new OnLoginDoneListener() {
			public void loginDone(int code) { results.add("login " + code); }
		}, 0);
		sdk.setLogoutListener(new OnLogoutDoneListener() {
			public void logoutDone(int code) { results.add("logout " + code); }
		}, 2);
		sdk.setOrderListener(new OnOrderCheckListener() {
			public void orderCheckDone(OrderInfo order) { results.add("order " + order.getOrderStatus()); }
		}, 2);
		sdk.ntLogin();
		assertEquals("[login 0]", results.toString());

		final List<Runnable> glEvents = new ArrayList<Runnable>();
		// queueEvent only stores the events, so the test decides when they run.
		sdk.setGlView(new GLSurfaceView(app.get()) {
			public void queueEvent(Runnable r) { glEvents.add(r); }
		});
		// While a GL view is attached, mode-2 results are held back: nothing reaches results or
		// the queue until surfaceChanged (surfaceCreated is not enough). Running the queued events
		// then delivers logout 0 and order 7, the status for an unknown product.
		sdk.ntLogout();
		sdk.ntCheckOrder(new OrderInfo("no_such_product"));
		assertEquals(1, results.size());
		sdk.surfaceCreated(null);
		assertTrue(glEvents.isEmpty());
		sdk.surfaceChanged(null, 0, 1, 1);
		for (Runnable r : glEvents)
			r.run();
		assertEquals("[login 0, logout 0, order 7]", results.toString());
	}

	@Test
	public void orderChecksBeforeTheChannelAndConsumeGoesToTheOrderChannel() {
		OrderInfo.regProduct("gem", "Gem", 6.0f, 10, null);
		sdk.setOrderListener(new OnOrderCheckListener() {
			public void orderCheckDone(OrderInfo order) {
				results.add(order.getOrderStatus() + " " + order.getOrderErrReason());
			}
		}, 1);
		// Ids in order: empty, 65 characters, o1, and o1 again. The first two give status 8 and
		// never reach payment; the first o1 gives 3 with a payment failure and its repeat gives 0.
		String[] ids = { "", "x".repeat(65), "o1", "o1" };
		for (String id : ids) {
			OrderInfo order = new OrderInfo("gem");
			order.setOrderId(id);
			sdk.ntCheckOrder(order);
		}
		OrderInfo unknown = new OrderInfo("none");
		unknown.setOrderId("o2");
		// A product id that was never registered gives status 7, with the id named in the reason.
		sdk.ntCheckOrder(unknown);
		assertEquals("[8 订单号为空, 8 订单号超长, 3 订单支付失败, 0 null, 7 道具编号 none 不存在]", results.toString());
		SubSdk sub = addSub(sdk, "sub", 0);
		OrderInfo paid = new OrderInfo("gem");
		paid.setOrderChannel("sub");
		// ntConsume on the parent follows the order's channel to the sub, and ntConsume called on
		// the sub itself also ends in its consume, so each call adds one entry.
		sdk.ntConsume(paid);
		sub.ntConsume(new OrderInfo("gem"));
		assertEquals("[sub consume, sub consume]", calls.toString());
	}

	@Test
	public void propertiesFeaturesUserInfoAndDeviceId() throws Exception {
		// FLOAT_BTN_POS reads 1 even though the test never set it.
		assertEquals(1, sdk.getPropInt("FLOAT_BTN_POS", 0));
		// ANDROID_ID is written before freshInstance so that the new instance takes it as its
		// device id and udid.
		Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		sdk = freshInstance();
		sdk.setPropStr("UIN", "42");
		// FULL_UIN is UIN plus a fixed suffix and becomes null when UIN is cleared.
		assertEquals("42@ad.baidu.win.platform.example", sdk.getPropStr("FULL_UIN"));
		sdk.setPropStr("UIN", null);
		assertNull(sdk.getPropStr("FULL_UIN"));
		sdk.setPropStr("N", "abc");
		// A value that is not a number makes getPropInt return the default passed in.
		assertEquals(7, sdk.getPropInt("N", 7));
		SubSdk sub = addSub(sdk, "sub", 0);
		assertFalse(sdk.hasFeature("FEATURE_HAS_RANK"));
		// hasFeature on the parent becomes true for a feature set only on a registered sub.
		sub.setFeature("FEATURE_HAS_RANK", true);
		assertTrue(sdk.hasFeature("FEATURE_HAS_RANK"));
		sdk.setUserInfo("USERINFO_NAME", "hero");
		assertEquals("hero", sdk.getUserInfo("USERINFO_NAME"));
		assertEquals("a1b2", sdk.getDeviceId());
		assertEquals("a1b2", sdk.getUdid());
		// With DEVICE_ID cleared, getDeviceId falls back to a fixed text.
		sdk.setPropStr("DEVICE_ID", null);
		assertEquals("unknown_device", sdk.getDeviceId());
		assertEquals("please_input_appchannel", sdk.getAppChannel());
	}

	@Test
	public void payChannelChoiceAndTelecomRules() {
		OrderInfo.regProduct("gem", "Gem", 6.0f, 10, null);
		// A registered product maps to the SDK's own channel and an unknown one to an empty
		// string; getPayChannel stays empty until the mm_10086 sub is registered.
		assertEquals("baidu", sdk.getPayChannelByPid("gem"));
		assertEquals("", sdk.getPayChannelByPid("none"));
		assertEquals("", sdk.getPayChannel());
		addSub(sdk, "mm_10086", 0);
		assertEquals("mm_10086", sdk.getPayChannel());
		TelephonyManager tm = (TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals("CHANNEL_UNKNOW", sdk.getChannelByImsi());
		// Each pair is a subscriber id and the channel getChannelByImsi must derive from it; the
		// last id matches none and gives CHANNEL_UNKNOW, as does having no subscriber id.
		String[][] imsi = { { "460001", "mm_10086" }, { "460071", "mm_10086" }, { "460011", "wo_app" },
				{ "460031", "play_telecom" }, { "310001", "CHANNEL_UNKNOW" } };
		for (String[] pair : imsi) {
			shadowOf(tm).setSubscriberId(pair[0]);
			assertEquals(pair[1], sdk.getChannelByImsi());
		}
		Map<String, String> pids = new HashMap<String, String>();
		pids.put("mm_10086", "mm.gem");
		// With the subscriber still at the unmatched id, mm_10086 is not a valid telecom channel,
		// yet choosePayChannel picks it. After switching to an id that maps to mm_10086, g_10086
		// is valid, the SDK's own channel is not, and the choice stays mm_10086.
		assertEquals("mm_10086", sdk.choosePayChannel(pids));
		assertFalse(sdk.isValidTelecomChannel("mm_10086"));
		shadowOf(tm).setSubscriberId("460001");
		assertTrue(sdk.isValidTelecomChannel("g_10086"));
		assertFalse(sdk.isValidTelecomChannel("baidu"));
		assertEquals("mm_10086", sdk.choosePayChannel(pids));
	}

	@Test
	public void passThroughsAndFinishedCallbacks() {
		addSub(sdk, "sub", 0);
		sdk.setQueryRankListener(new QueryRankListener() {
			public void onQueryRankFinished(List<AccountInfo> rank) { results.add("rank " + rank.size()); }
			public void onUpdateRankFinished(boolean result) { results.add("update " + result); }
		}, 1);
		sdk.setBillingListener(new OnBillingListener() {
			public void querySkuDetailsFinished(List list) { results.add("sku " + list); }
		}, 1);
		// The sku query is forwarded to the sub, while the three Finished calls only relay their
		// arguments to the listeners, in call order.
		sdk.ntQuerySkuDetails("inapp", Collections.singletonList("gem"));
		sdk.queryRankFinished(new ArrayList<AccountInfo>());
		sdk.updateRankFinished(true);
		sdk.querySkuDetailsFinished(Collections.singletonList("gem 6.0"));
		assertEquals("[sub sku inapp]", calls.toString());
		assertEquals("[rank 0, update true, sku [gem 6.0]]", results.toString());
	}

	@Test
	public void lifecycleIsForwardedAndExitResets() throws Exception {
		addSub(sdk, "sub", 0);
		// The sub receives the activity's lifecycle in the order it happens: pause, stop, restart,
		// resume.
		app.pause().stop().restart().start().resume();
		assertEquals("[sub pause, sub stop, sub restart, sub resume]", calls.toString());
		// isLoginInst is true for the instance SdkU3d created and false for a SubSdk built on its
		// own.
		assertTrue(sdk.isLoginInst());
		assertFalse(new SubSdk(app.get(), "other", 0, calls).isLoginInst());
		// exitApp finishes the activity, runs the sub's exit as the last recorded call, clears the
		// properties and empties sdkInstMap.
		app.get().exitApp();
		assertTrue(app.get().isFinishing());
		assertEquals("sub exit", calls.get(calls.size() - 1));
		assertNull(sdk.getPropStr("APPID"));
		assertTrue(sdk.sdkInstMap.isEmpty());
	}
}
