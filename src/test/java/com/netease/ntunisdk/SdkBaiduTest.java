/*
 * Drives the channel SDK obtained from SdkU3d against BDGameSDK, whose static setters choose the
 * next login and payment answer. start resets both singletons, makes login succeed and payment
 * answer -31, builds the activity, and attaches listeners that append each login code and each
 * order status with its error reason to results. Most tests end by comparing that list's text.
 * initAgain rebuilds the SDK with one property preset, for settings read during init.
 */
package com.netease.ntunisdk;

import static com.netease.netpush.NetpushTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;
import com.netease.netpush.netpush;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkBaiduTest {
	ActivityController<netpush> app;
	SdkBase sdk;
	List<String> results = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Both SDK layers hold static state, so they are reset before every test builds a new
		// activity.
		SdkU3d.destroyInst();
		BDGameSDK.destroy();
		BDGameSDK.setLoginResult(0);
		BDGameSDK.setPayResult(-31);
		app = Robolectric.buildActivity(netpush.class).setup();
		sdk = (SdkBase) SdkU3d.getInst();
		sdk.setLoginListener(new OnLoginDoneListener() {
			public void loginDone(int code) { results.add("login " + code); }
		}, 1);
		sdk.setOrderListener(new OnOrderCheckListener() {
			public void orderCheckDone(OrderInfo order) {
				results.add(order.getOrderStatus() + " " + order.getOrderErrReason());
			}
		}, 1);
	}

	/**
	 * Destroying first makes getInst return a new instance, whose property can be set before
	 * SdkU3d.init runs; init logs its finish code under the U3d tag, which callers check.
	 */
	SdkBase initAgain(String prop, String value) throws Exception {
		SdkU3d.destroyInst();
		SdkBase inst = (SdkBase) SdkU3d.getInst();
		inst.setPropStr(prop, value);
		SdkU3d.init();
		return inst;
	}

	@Test
	public void initReadsSettingsFromBaiduData() throws Exception {
		assertEquals(1000001, sdk.getPropInt("APPID", 0));
		assertTrue(sdk.hasFeature("FEATURE_HAS_LOGOUT") && sdk.hasFeature("FEATURE_HAS_GUEST"));
		assertTrue(logged("BDGameSDK", "appId=1000001, appKey=placeholder_app_key, domain=RELEASE, orientation=PORTRAIT"));
		// An empty APP_KEY makes init finish with code 1 instead of 0.
		initAgain("APP_KEY", "");
		assertTrue(logged("UniSDK U3d", "finishInit code: 1"));
		// SCR_ORIENTATION 2 changes the orientation BDGameSDK is initialised with from PORTRAIT to
		// LANDSCAPE.
		initAgain("SCR_ORIENTATION", "2");
		assertTrue(logged("BDGameSDK", "orientation=LANDSCAPE"));
	}

	@Test
	public void loginStoresTheAccountAndMapsFailures() {
		// Before any login the uid is empty and the session reads not_login.
		assertEquals("", sdk.getLoginUid());
		assertEquals("not_login", sdk.getLoginSession());
		sdk.ntLogin();
		// A successful login copies BDGameSDK's uid into UIN and its session into SESSION, and
		// sets LOGIN_STAT to 1.
		assertEquals(BDGameSDK.getLoginUid(), sdk.getPropStr("UIN"));
		assertEquals(sdk.getLoginSession(), sdk.getPropStr("SESSION"));
		assertEquals(1, sdk.getPropInt("LOGIN_STAT", 0));
		// Login answer -20 reaches the listener as code 1 and -1 as code 10; after the last
		// failure LOGIN_STAT reads 0.
		BDGameSDK.logout();
		BDGameSDK.setLoginResult(-20);
		sdk.ntLogin();
		BDGameSDK.setLoginResult(-1);
		sdk.ntLogin();
		assertEquals("[login 0, login 1, login 10]", results.toString());
		assertEquals(0, sdk.getPropInt("LOGIN_STAT", 0));
	}

	@Test
	public void accountSwitchSessionInvalidAndLogout() {
		sdk.setLogoutListener(new OnLogoutDoneListener() {
			public void logoutDone(int code) { results.add("logout " + code); }
		}, 1);
		// The fire calls raise BDGameSDK's callbacks directly. In order: switch result 0 gives
		// login 0 and updates UIN, -21 gives login 10, -5 gives login 1, and an invalid session
		// gives login 12 plus a toast; then a fresh login gives 0 and logout gives 0.
		BDGameSDK.fireChangeAccount(0);
		assertEquals(BDGameSDK.getLoginUid(), sdk.getPropStr("UIN"));
		BDGameSDK.fireChangeAccount(-21);
		BDGameSDK.fireChangeAccount(-5);
		BDGameSDK.fireSessionInvalid(0);
		assertEquals("会话失效，请重新登录", ShadowToast.getTextOfLatestToast());
		sdk.ntLogin();
		sdk.ntLogout();
		assertEquals("[login 0, login 10, login 1, login 12, login 0, logout 0]", results.toString());
		// After ntLogout the SDK reports no login and UIN reads null.
		assertFalse(sdk.hasLogin());
		assertEquals(null, sdk.getPropStr("UIN"));
	}

	@Test
	public void checkOrderPaysInCentsAndMapsAnswers() {
		OrderInfo.regProduct("gem", "Gem", 6.0f, 10, null);
		OrderInfo.regProduct("blank", "", 1.0f, 10, null);
		// Each pay answer maps to an order status: -31 gives 3 with a failure reason, -30 gives 3
		// with a cancel reason, 0 gives 2 and 7 gives 1; the blank-named product, checked while
		// the answer is still 7, ends at status 0.
		int[] answers = { -31, -30, 0, 7 };
		for (int i = 0; i < answers.length; i++) {
			BDGameSDK.setPayResult(answers[i]);
			OrderInfo order = new OrderInfo("gem");
			order.setOrderId("o" + i);
			order.setCount(2);
			sdk.ntCheckOrder(order);
		}
		OrderInfo blank = new OrderInfo("blank");
		blank.setOrderId("b");
		sdk.ntCheckOrder(blank);
		// The price is sent in cents and multiplied by the count: 6.0 × 100 × 2 = 1200.
		assertTrue(logged("BDGameSDK", "totalPriceCent=1200"));
		assertEquals("[3 订单支付失败, 3 订单支付取消, 2 null, 1 null, 0 null]", results.toString());
	}

	@Test
	public void debugModePicksDebugDomainAndCallbackUrl() throws Exception {
		// DEBUG_MODE has to be in place before init, hence initAgain; PAY_CB_URL is set only
		// afterwards yet appears in the payment log, so it is read when the order is made. Payment
		// keeps the default answer -31, which gives status 3.
		SdkBase inst = initAgain("DEBUG_MODE", "1");
		inst.setPropStr("PAY_CB_URL", "http://localhost/cb");
		assertTrue(logged("BDGameSDK", "domain=DEBUG"));
		OrderInfo.regProduct("gem", "Gem", 6.0f, 10, null);
		OrderInfo order = new OrderInfo("gem");
		order.setOrderId("d1");
		inst.setOrderListener(new OnOrderCheckListener() {
			public void orderCheckDone(OrderInfo order) { results.add("order " + order.getOrderStatus()); }
		}, 1);
		inst.checkOrder(order);
		assertEquals("[order 3]", results.toString());
		assertTrue(logged("BDGameSDK", "callbackUrl=http://localhost/cb"));
	}

	@Test
	public void pausePageContinuesTheGameAndExitDestroys() {
		sdk.setContinueListener(new OnContinueListener() {
			public void continueGame() { results.add("continue"); }
		}, 1);
		// One pass from pause back to resume makes the SDK ask the game to continue exactly once,
		// and BDGameSDK logs its analytics pause.
		app.pause().stop().restart().start().resume();
		assertEquals("[continue]", results.toString());
		assertTrue(logged("BDGameSDK", "analytics onPause"));
		sdk.ntLogin();
		// exitApp after a login logs BDGameSDK out and clears the SDK's properties, so APPID reads
		// null through SdkMgr as well.
		app.get().exitApp();
		assertFalse(BDGameSDK.isLogined());
		assertEquals(null, SdkMgr.getInst().getPropStr("APPID"));
	}
}
