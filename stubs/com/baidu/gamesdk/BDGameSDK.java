// Stand-in for the Baidu game SDK (sign-in, billing and ad service), which can't be had here.
// Every answer comes on the calling thread. Billing answers unpaid (-31) unless a test's own
// call sets another result; a test may also set login's answer and fire the kept listeners.
package com.baidu.gamesdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	private static final String TAG = "BDGameSDK";

	private static String loginUid = null;
	private static String accessToken = null;
	private static int loginResult = 0;
	private static int payResult = -31;
	private static IResponse<Void> changeAccountListener;
	private static IResponse<Void> sessionInvalidListener;

	public static void oldDKSdkSetting(String appId, String appKey) {
		Log.i(TAG, "oldDKSdkSetting " + appId);
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		Log.i(TAG, "init " + setting);
		if (setting.appId > 0 && !TextUtils.isEmpty(setting.appKey)) {
			response.onResponse(0, "init ok", null);
		} else {
			response.onResponse(-10, "bad app id or key", null);
		}
	}

	public static void login(IResponse<Void> response) {
		if (loginResult == 0) {
			signIn();
		}
		response.onResponse(loginResult, "login", null);
	}

	private static void signIn() {
		loginUid = String.valueOf(System.nanoTime() % 1000000000L);
		accessToken = UUID.randomUUID().toString();
	}

	public static boolean isLogined() {
		return loginUid != null;
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void logout() {
		loginUid = null;
		accessToken = null;
	}

	public static void destroy() {
		logout();
		changeAccountListener = null;
		sessionInvalidListener = null;
	}

	public static void pay(PayOrderInfo order, String callbackUrl, IResponse<PayOrderInfo> response) {
		Log.i(TAG, "pay " + order + ", callbackUrl=" + callbackUrl);
		response.onResponse(payResult, "pay", order);
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	/** For tests: the code that the next logins answer. */
	public static void setLoginResult(int code) {
		loginResult = code;
	}

	/** For tests: the code that the next payments answer. */
	public static void setPayResult(int code) {
		payResult = code;
	}

	/** For tests: the floating window switches account (code 0 signs in another one). */
	public static void fireChangeAccount(int code) {
		if (code == 0) {
			signIn();
		}
		changeAccountListener.onResponse(code, "change account", null);
	}

	/** For tests: the session ends (code 0 signs the account out). */
	public static void fireSessionInvalid(int code) {
		if (code == 0) {
			logout();
		}
		sessionInvalidListener.onResponse(code, "session invalid", null);
	}
}
