/*
 * Adapter that plugs BDGameSDK into the SdkBase framework. init reads APPID, APP_KEY, orientation
 * and optional DK_ ids from properties, builds the settings, registers account-switch and
 * session-expiry listeners, and reports the result through the OnFinishInitListener. login,
 * checkOrder and logout translate BDGameSDK result codes into loginDone, checkOrderDone and
 * logoutDone codes, and set or reset the UIN, SESSION and LOGIN_STAT properties. The ad page and
 * analytics objects created in init receive lifecycle calls through the sdkOn* hooks. isDebugMode
 * is read in init to choose the domain and on each checkOrder to choose the callback URL.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAdPage.Listener;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.BDGameSDKSetting.Orientation;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

public class SdkBaidu extends SdkBase {

	private static final String TAG = "UniSDK baidu";
	private boolean isDebugMode;

	private ActivityAdPage mActivityAdPage;
	private ActivityAnalytics mActivityAnalytics;
	
	private int appid;
	private String appkey;
	private int screen;  
	
	public SdkBaidu(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(final OnFinishInitListener initListner) {
		Log.i(TAG, "try init, debug_mode:" + isDebugMode);
		// Advertises logout and guest support to the framework before the SDK is set up.
		setPropInt("FEATURE_HAS_LOGOUT", 1);
		setPropInt("FEATURE_HAS_GUEST", 1);
			
		String dkAppId = getPropStr("DK_APPID");
		String dkAppKey = getPropStr("DK_APP_KEY");
		// The compatibility settings are applied only when both DK_APPID and DK_APP_KEY are
		// non-empty. Otherwise a warning is logged and init continues.
		if (!TextUtils.isEmpty(dkAppId) && !TextUtils.isEmpty(dkAppKey)) {
			Log.i(TAG, "兼容多酷SDK");
			BDGameSDK.oldDKSdkSetting(dkAppId, dkAppKey);
		} else {
			Log.w(TAG, "DK_APPID或DK_APP_KEY为空，不能兼容多酷SDK");
		}

		// APPID defaults to 0 and orientation to portrait when the property is absent.
		appid = getPropInt("APPID", 0);
		appkey = getPropStr("APP_KEY"); 
		screen = getPropInt("SCR_ORIENTATION", ConstProp.E_SO_PORTRAIT);

		BDGameSDKSetting appInfo = new BDGameSDKSetting();
		appInfo.setAppID(appid);
		appInfo.setAppKey(appkey);

		if (isDebugMode) {
			appInfo.setDomain(BDGameSDKSetting.Domain.DEBUG);
		} else {
			appInfo.setDomain(BDGameSDKSetting.Domain.RELEASE);
		}

		// Any orientation value other than E_SO_LANDSCAPE maps to portrait.
		if (screen == ConstProp.E_SO_LANDSCAPE) {
			appInfo.setOrientation(Orientation.LANDSCAPE);
		} else {
			appInfo.setOrientation(Orientation.PORTRAIT);
		}
		
		// myCtx must be an Activity, or these casts throw ClassCastException. Closing the ad page
		// calls continueDone.
		mActivityAdPage = new ActivityAdPage((Activity) myCtx, new Listener() {

			@Override
			public void onClose() {
				Log.i(TAG, "ActivityAdPage onClose");
				continueDone();
			}
		});
		mActivityAnalytics = new ActivityAnalytics((Activity) myCtx);

		 BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			 @Override
			 public void onResponse(int resultCode, String resultDesc, Void extraData) {
				 Log.i(TAG, "SuspendWindowChangeAccountListener onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc +", extraData="+ extraData);
				 // On an account switch, 0 stores the new uid and token and reports login code 0.
				 // -21 clears the properties and reports 10, and any other code clears them and
				 // reports 1. This differs from login, where -20 gives 1 and other failures give
				 // 10.
				 switch (resultCode) {
					 case 0:
						 setPropStr("UIN", getLoginUid());
						 setPropStr("SESSION", getLoginSession());
						 setPropInt("LOGIN_STAT", ConstProp.E_LS_LOGIN_OK);
						 loginDone(0);
						 break;
					 case -21:
						 resetCommonProp();
						 loginDone(10);
						 break;
					 default:
						 resetCommonProp();
						 loginDone(1);
						 break;
				 }
			 }
		 });
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.i(TAG, "SessionInvalidListener onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc
								+ ", extraData=" + extraData);
				// Only code 0 is acted on. A toast asks the user to log in again, properties are
				// reset and login code 12 is reported; other codes are ignored.
				switch (resultCode) {
				case 0:
					Toast.makeText(myCtx.getApplicationContext(), "会话失效，请重新登录", Toast.LENGTH_LONG).show();
					resetCommonProp();
					loginDone(12);
					break;
				default:
					break;
				}
			}
		});
	

		BDGameSDK.init((Activity) myCtx, appInfo, new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.i(TAG, "init onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData="
						+ extraData);
				// Any non-zero result is reported as init failure code 1.
				switch (resultCode) {
				case 0:
					initListner.finishInit(0);
					break;
				default:
					initListner.finishInit(1);
					break;
				}
			}
		});
	}

	@Override
	public void login() {
		Log.i(TAG, "try login, current thread:" + Thread.currentThread().getId());
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.i(TAG, "login onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc
						+ ", extraData=" + extraData);
				switch (resultCode) {
				case 0:
					setPropStr("UIN", getLoginUid());
					setPropStr("SESSION", getLoginSession());
					setPropInt("LOGIN_STAT", ConstProp.E_LS_LOGIN_OK);
					loginDone(0);
					break;
				case -20:
					resetCommonProp();
					loginDone(1);
					break;
				default:
					resetCommonProp();
					loginDone(10);
					break;
				}
			}
		});
	}

	@Override
	public String getLoginSession() {
		// Returns the text not_login when logged out, while getLoginUid returns an empty string.
		return hasLogin() ? BDGameSDK.getLoginAccessToken() : "not_login";
	}

	@Override
	public String getLoginUid() {
		return !hasLogin() ? "" : BDGameSDK.getLoginUid();
	}

	@Override
	public void checkOrder(final OrderInfo order) {
		// An order with no product name goes back through checkOrderDone unchanged, without
		// calling pay.
		if (TextUtils.isEmpty(order.getProductName())) {
			Log.e(TAG, "商品名为空");
			checkOrderDone(order);
			return;
		}

		// The callback URL is passed only in debug mode; otherwise BDGameSDK.pay receives null.
		String callbackUrl = null;
		if (isDebugMode) {
			callbackUrl = getPropStr("PAY_CB_URL");
		}

		Log.i(TAG, String.format("try checkOrder, orderid=%s, productName=%s, price=%d, ratio=%d", order.getOrderId(),
				order.getProductName(), (long) (order.getCount() * order.getProductCurrentPrice() * 100),
				order.getProductExchangeRatio()));
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(order.getOrderId());
		payOrderInfo.setProductName(order.getProductName());
		// The total is converted to cents and truncated by the long cast: count 3 at price 6.0
		// gives 3 * 6.0 * 100 = 1800. The order id is sent both as the cooperator serial and as
		// ext info.
		payOrderInfo.setTotalPriceCent((long) (order.getCount() * order.getProductCurrentPrice() * 100));
		payOrderInfo.setRatio(order.getProductExchangeRatio());
		payOrderInfo.setExtInfo(order.getOrderId());
		BDGameSDK.pay(payOrderInfo, callbackUrl, new IResponse<PayOrderInfo>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
				Log.i(TAG, "pay onResponse, resultCode=" + resultCode + ", resultDesc=" + resultDesc + ", extraData="
						+ extraData);
				// Sets status 2 on code 0. Codes -31 and -30 set status 3 with a failure or cancel
				// reason, and any other code sets status 1.
				switch (resultCode) {
				case 0:
					order.setOrderStatus(2);
					checkOrderDone(order);
					break;
				case -31:
					order.setOrderStatus(3);
					order.setOrderErrReason("订单支付失败");
					checkOrderDone(order);
					break;
				case -30:
					order.setOrderStatus(3);
					order.setOrderErrReason("订单支付取消");
					checkOrderDone(order);
					break;
				default:
					order.setOrderStatus(1);
					checkOrderDone(order);
					break;
				}
			}
		});
	}

	@Override
	public void logout() {
		Log.i(TAG, "try logout");
		// Reports success code 0 as soon as BDGameSDK.logout returns, without waiting for a
		// callback.
		BDGameSDK.logout();
		resetCommonProp();
		logoutDone(0);
	}

	@Override
	public void openManager() {
	}

	@Override
	public String getChannel() {
		return getChannelSts();
	}

	public static String getChannelSts() {
		return "baidu";
	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void exit() {
		Log.i(TAG, "try exit");
		// Destroys BDGameSDK and clears the login properties before the base exit runs.
		BDGameSDK.destroy();
		resetCommonProp();
		super.exit();
	}

	@Override
	public String getSDKVersion() {
		return "3.1.3";
	}

	public String getUniSDKVersion() {
		return "3.1.3";
	}

	@Override
	public void setDebugMode(boolean v) {
		this.isDebugMode = v;
	}

	@Override
	public boolean hasLogin() {
		// Asks BDGameSDK directly, so getLoginUid and getLoginSession follow its state rather than
		// the LOGIN_STAT property.
		return BDGameSDK.isLogined();
	}

	@Override
	public void sdkOnResume() {
		// The null checks cover hooks called before init has created these objects. The ad page
		// gets resume and stop, and analytics gets resume and pause.
		if (mActivityAdPage != null) {
			Log.i(TAG, "暂停页onResume");
			mActivityAdPage.onResume();
		}
		if (mActivityAnalytics != null) {
			mActivityAnalytics.onResume();
		}
	}

	@Override
	public void sdkOnStop() {
		if (mActivityAdPage != null) {
			Log.i(TAG, "暂停页onStop");
			mActivityAdPage.onStop();
		}
	}

	@Override
	public void sdkOnPause() {
		if (mActivityAnalytics != null) {
			mActivityAnalytics.onPause();
		}
	}
}
