/*
 * Base class for channel SDK adapters. An instance may own child instances in sdkInstMap, and many
 * nt* entry points post to the UI thread, where some run a hook on each child before running it on
 * this instance. Settings are strings in propDict, filled by setters, by the channel's asset
 * config and by the distro asset. Completion methods such as loginDone pick the callback thread
 * from a *_CALLER_THREAD property saved along with the listener. GL-thread work waits in
 * runnableQueue until the surface registered through setGlView is ready, ntInit initialises the
 * children in turn before this instance, and exit clears all state through resetFields.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 目前不论登录或支付，基类接口可以提供与渠道无关的数据结构。具体渠道实现可能还需要一些额外的参数，建议通过配置文件的方式进行配置
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	private static final String TAG = "UniSDK Base";
	
	protected static String IMEI = null;
	protected Context myCtx = null;

	/**
	 * 成员
	 */
	private OnLoginDoneListener loginListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnLogoutDoneListener logoutListener = null;
	private OnLeaveSdkListener leaveListener = null;
	private OnContinueListener continueListener = null;
	private OnExitListener exitViewListener = null;
	private QueryFriendListener friendListener = null;
    private QueryRankListener rankListener = null;
    private OnShareListener shareListener = null;
    /**
     * Reached from outside the class through the static getBillingListener, which
     * QuerySkuDetailsFinishedRunnable uses when it runs.
     */
    private OnBillingListener billingListener = null;
    
	/** UI线程id */
	protected long uiThreadId = 0;
	/** 该glView由setGlView()方法中赋值 */
	private GLSurfaceView glView = null;
	/** 所有runnable先放到此队列中，等到surface创建后再执行 */
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	/** surface是否有效，在surfaceCreated和surfaceDestroyed中做了标记 */
	private boolean isSurfaceViewValid = false;
	/**
	 * 防止sdk接口回调上来的重复订单
	 */
	private Map<String, String> payHisMap = new HashMap<String, String>();
	
	/**
	 * 识别到需要初始化的所有SDKbase
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	
	/**
	 * 属性字典，用于存放各个property
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();

    /**
     * Set to true by the first hasInitAlready call, which is what lets ntInit run only once;
     * resetFields sets it back to false so init can run again.
     */
    private boolean hasInit = false;
    
    /**
     * Only cleared, in resetFields; setUserInfo and getUserInfo read and write propDict, not this
     * table.
     */
    private Hashtable<String, String> userInfoDict = new Hashtable<String, String>();
    
    /**
     * All setup happens in setCtx, so by the time a subclass constructor body runs, propDict
     * already holds the config values and a non-empty APP_CHANNEL.
     */
    public SdkBase(Context ctx) {
        setCtx(ctx);
    }
    
    /**
     * 在runnableQueue中添加runnable，并在合适的时机执行
     * @param runner
     */
    protected void runOnGLThread(Runnable runner) {
    	// While the surface is valid the runnable goes straight to the GL view's queue. Otherwise
    	// it waits in runnableQueue, in arrival order, until surfaceChanged hands it over.
    	if (isSurfaceViewValid) {
    		glView.queueEvent(runner);
    	} else {
    		runnableQueue.add(runner);
    	}
    }
    
	/**
	 * implements for SurfaceHolder.Callback
	 */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Android calls surfaceChanged at least once after surfaceCreated, so work queued before
		// the surface existed is handed to the GL thread here, oldest first. The queue is cleared
		// after the loop so that no runnable is posted twice.
		if (isSurfaceViewValid) {
		    Iterator<Runnable> iter = runnableQueue.iterator();

		    while (iter.hasNext()) {
		    	glView.queueEvent(iter.next());
		    }

		    runnableQueue.clear();
		}
	}

	/**
	 * implements for SurfaceHolder.Callback
	 */
    public void surfaceCreated(SurfaceHolder holder) {
		// Only marks the surface as usable; queued runnables are drained on the following
		// surfaceChanged, not here.
		isSurfaceViewValid = true;
	}
    /**
	 * implements for SurfaceHolder.Callback
	 */
    public void surfaceDestroyed(SurfaceHolder holder) {
		// From now on runOnGLThread queues runnables again instead of posting them to the GL view.
		isSurfaceViewValid = false;
	}
    
	/**
	 * 设置Context
	 * @param ctx
	 */
	public void setCtx(Context ctx) {
	    
		myCtx = ctx;
		// Device ids and the UI thread id are recorded only when the context is an Activity; with
		// any other Context, DEVICE_ID and UDID stay unset and getDeviceId falls back to its
		// default.
		if (ctx instanceof Activity){
            String android_id = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID); 
            setPropStr("DEVICE_ID", android_id);
            setPropStr("UDID", android_id);
            final Activity ap = (Activity)ctx;
            // uiThreadId is filled asynchronously: it stays 0 until the UI thread runs this
            // runnable, and the thread assertions in the *Done methods compare against it.
            ap.runOnUiThread(new Runnable() {
   	    	     @Override
   	    	     public void run() {
   	    	         uiThreadId = Thread.currentThread().getId();
   	    	     }
   	         });
        }
        // readConfig fills only keys that are still unset, so any value already in propDict wins
        // over the asset file.
        readConfig();
        // APP_CHANNEL comes from, in order, the channel config read above, then distro_id in the
        // distro asset, then a placeholder, so after setCtx it is never null or empty.
        if (getAppChannel() == null || "".equals(getAppChannel())) {
            String distroId = getDistroId();
            if (distroId != null && !"".equals(distroId)) {
                setPropStr("APP_CHANNEL", distroId);
            } else {
                setPropStr("APP_CHANNEL", "please_input_appchannel");//设定默认值
            }
        }
	}
	
	/**
	 * 获取渠道服信息
	 * @return distroId
	 */
	private String getDistroId() {
	    // A missing asset, a missing distro_id or bad JSON all make this return null.
	    try {
	        BufferedReader reader = new BufferedReader(
                new InputStreamReader(myCtx.getAssets().open("com.netease.apk_distro/config.json")));
	        // Lines are joined without separators, which leaves valid JSON unchanged because line
	        // breaks are only whitespace between tokens.
	        StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            JSONObject json = new JSONObject(content.toString());
            String distroId = json.getString("distro_id");
            return distroId;
	    } catch (IOException e) {
        } catch (JSONException e) {
        }
	    return null;
	}
	
	/**
	 * Adds to the child map rather than replacing it; a key that is already present gets the new
	 * instance, and a null map is ignored.
	 */
	void setSdkMap(Map<String, SdkBase> sdks) {
        if (sdks!=null)
            sdkInstMap.putAll(sdks);
	}
	
	/**
	 * UDID is set by setCtx from ANDROID_ID only for an Activity context; without it this returns
	 * null, whereas getDeviceId substitutes a default.
	 */
	public String getUdid() {
		return getPropStr("UDID");
	}
	
	/**
	 * Copies one key from the config JSON into propDict only when propDict has no value for it
	 * yet, so the first source to set a key wins. A key absent from json, or one whose value
	 * getString rejects, is skipped and only logged.
	 */
	protected void doConfigVal(JSONObject json, String tag) {
	    String val = null;
	    if(json.has(tag))
               try {
        	   val = json.getString(tag);
               } catch (JSONException e) {
        	   Log.d(TAG, "no tag:"+tag);
    	       }
	    if(val!=null && getPropStr(tag) == null) {
	    	Log.d(TAG, "doConfigVal:"+tag);
	    	setPropStr(tag, val);
	    }
	}
	
	/**
	 * Loads the asset named after getChannel() plus "_data" and, when its first two bytes match,
	 * parses it and copies a fixed list of keys. A missing asset only logs, an empty one returns
	 * at once, and any other leading bytes make it ignored without a log.
	 */
	protected void readConfig() {
	    String jsonStr = null;                
            try {
	        //1. 读取asset下面的文件
	        String filename = getChannel()+"_data";
		InputStream is = myCtx.getAssets().open(filename, AssetManager.ACCESS_BUFFER);
                    int length = is.available();
                    // Returning early on an empty asset also keeps the data[0] and data[1] reads
                    // below from running on an empty array.
                    if(length==0) {
                        is.close();
                        return;
                    }
                    byte[] data = new byte[length];
                   
                    is.read(data);
                    is.close();
                   
                    //2. 判断文件是否以 {" 开头
                    if((data[0]&0xff)==0x7b && (data[1]&0xff)==0x22)
			jsonStr = new String(data, "UTF-8");

                } catch (IOException ex) {
                    Log.i(TAG, getChannel()+"_data config not found");
	        }

	        //3. 读取json文件内容
	        if(jsonStr!=null) {
	            JSONTokener parser = new JSONTokener(jsonStr);
	            try {
	               JSONObject conf = (JSONObject)parser.nextValue();
	               // Keys that are not listed here are ignored even when present in the file, and
	               // each listed key is copied only when it is not already set.
	               doConfigVal(conf, "APP_KEY");
	               doConfigVal(conf, "APP_SECRET");
	               doConfigVal(conf, "APPID");
	               doConfigVal(conf, "APP_NAME");
	               doConfigVal(conf, "SCR_ORIENTATION");
	               doConfigVal(conf, "CPID");
	               doConfigVal(conf, "CP_KEY");
	               doConfigVal(conf, "SERVER_ID");
	               doConfigVal(conf, "PAY_CB_URL");
	               doConfigVal(conf, "RSA_PRIVATE");
	               doConfigVal(conf, "RSA_PUBLIC");
	               doConfigVal(conf, "SDK_UPDATE_CHECK_STRICT");
	               doConfigVal(conf, "BUOY_PRIVATEKEY");
	               doConfigVal(conf, "USER_ID");
	               doConfigVal(conf, "PACKET_ID");
	               doConfigVal(conf, "EXCHANGE_RATE");
	               doConfigVal(conf, "EXCHANGE_UNIT");
	               doConfigVal(conf, "CHANNEL_ID");
	               doConfigVal(conf, "SPLASH");
	               doConfigVal(conf, "SPLASH_TIME");
	               doConfigVal(conf, "SPLASH_COLOR");
	               doConfigVal(conf, "DEBUG_MODE");
	               doConfigVal(conf, "APP_CHANNEL");
	               doConfigVal(conf, "LAUNCHER_NAME");
	               doConfigVal(conf, "APPSFLYER_DEV_KEY");
	               doConfigVal(conf, "ADVERTISER_APPID");
	               doConfigVal(conf, "TIMELINE_KEY");
	               doConfigVal(conf, "PLATFORM_KEY");
	               doConfigVal(conf, "GAME_REGION");
	            } catch (JSONException e) {
                    	Log.i(TAG, getChannel()+"_data config parse to json error");
	            }
	        }
                
	    }
	
	/**
	 * 设置登录监听listener
	 * @param loginL
	 */
	public void setLoginListener(OnLoginDoneListener loginL, int thread) {
		// thread picks where loginDone delivers: only ConstProp.LISTENER_CB_GL routes through the
		// GL queue. Unlike the order and exit setters, this one is not passed on to the children.
		loginListener = loginL;
		setPropInt("LOGIN_CALLER_THREAD", thread);
	}
	
	/**
	 * 设置注销监听Listener
	 * @param logoutL
	 * @param thread
	 */
	public void setLogoutListener(OnLogoutDoneListener logoutL, int thread) {
	    // Not passed on to the children; logoutDone reads LOGOUT_CALLER_THREAD from this instance
	    // only.
	    logoutListener = logoutL;
	    setPropInt("LOGOUT_CALLER_THREAD", thread);
	}
	
	/**
	 * 设置退出sdk监听Listener
	 * @param leaveL
	 * @param thread
	 */
	public void setLeaveSdkListener(OnLeaveSdkListener leaveL, int thread) {
		// Writes LOGIN_CALLER_THREAD, the same key that setLoginListener writes and leaveSdk
		// reads, so whichever of the two setters runs last decides the thread for both the login
		// and the leave callbacks.
		leaveListener = leaveL;
	    setPropInt("LOGIN_CALLER_THREAD", thread);
	}
	
	/**
	 * 设置订单检查监听
	 * @param orderL
	 * @param thread
	 */
	public void setOrderListener(OnOrderCheckListener orderL, int thread) {
		
		// 同时设置给所有子渠道
		for(String key : sdkInstMap.keySet()) {   
			SdkBase sdkBase = sdkInstMap.get(key);
			sdkBase.setOrderListener(orderL, thread);
	    }
		
		// Children are set before this instance, so checkOrderDone on whichever instance
		// ntCheckOrder routed the order to reaches the same listener with the same thread choice.
		orderListener = orderL;
		setPropInt("ORDER_CALLER_THREAD", thread);
	}
	
	/**
	 * 设置继续游戏监听
	 * @param continueL
	 * @param thread
	 */
	public void setContinueListener(OnContinueListener continueL, int thread) {
		// Not passed on to the children; continueDone on an instance without a listener does
		// nothing.
		continueListener = continueL;
		setPropInt("CONTINUE_CALLER_THREAD", thread);
	}
	
	/**
	 * 设置退出界面监听
	 * @param exitL
	 * @param thread
	 */
	public void setExitListener(OnExitListener exitL, int thread) {
		// 同时设置给所有子渠道
		for(String key : sdkInstMap.keySet()) {   
			SdkBase sdkBase = sdkInstMap.get(key);
			sdkBase.setExitListener(exitL, thread);
	    }
		
		// As with the order listener, every child gets the same exit listener and thread, so
		// exitDone from a child reaches it too.
		exitViewListener = exitL;
		setPropInt("EXIT_CALLER_THREAD", thread);
	}
	
	/**
	 * 调用具体SDK实现
	 */
	public void ntLogin() {
		// The cast requires myCtx to be an Activity. login runs on the UI thread and only on this
		// instance, never on the children.
		Activity act = (Activity)myCtx;
		act.runOnUiThread( 
	        new Runnable() { 
	             @Override
	             public void run() {
	            	 login();
	             } 
	         } 
		); 
	}
	
	/**
	 * 登录方法，由具体渠道实现，通过ntLogin在UI线程调用。
	 */
	public abstract void login();
	
	/**
	 * 登录完成
	 * @see OnLoginDoneListener.loginDone
	 */
	public void loginDone(final int code) {
	    // LOGIN_CHANNEL is recorded before the checks, so it is set even when no listener exists.
	    // The asserts run only with Java assertions enabled; otherwise a null listener fails with
	    // a NullPointerException when the callback runs.
	    setPropStr("LOGIN_CHANNEL", getChannel());
	    assert loginListener != null : "OnLoginDoneListener not set";
		assert uiThreadId==Thread.currentThread().getId() : "loginDone function can only by execute in UI thread";
		
		// LISTENER_CB_GL delivers the callback on the GL thread through the surface queue.
		// Any other value, or none, calls it directly on the current thread.
		if (ConstProp.LISTENER_CB_GL == getPropInt("LOGIN_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
    		runOnGLThread(new Runnable() {
	    		@Override
		    	public void run() {
	    			Log.i(TAG, "loginDone : current thread:" + Thread.currentThread().getId());
	    			loginListener.loginDone(code);
		    	}});
    	} else {
    		Log.i(TAG, "loginDone : current thread:" + Thread.currentThread().getId());
    		loginListener.loginDone(code);
    	}
	}
	
	/**
     * 查询库存订单，该方法由具体渠道实现
	 */
	protected void queryInventory() {
	}
	
	/**
	 * Empty hook; ntConsume calls it on the instance whose channel owns the order.
	 */
	protected void consume(OrderInfo order) {
	    
	}
	
	/**
	 * 调用具体SDK实现
	 */
	public void ntCheckOrder(final OrderInfo order) {
		// All checks and the routing run on the UI thread, so payHisMap is only touched there.
		// Every rejection path calls checkOrderDone on this instance itself: status 7 means an
		// unknown product and status 8 a bad order id, with a reason text set on the order.
		Activity act = (Activity)myCtx;
		act.runOnUiThread(
	        new Runnable() { 
	             @Override
	             public void run() {
	            	 // Checked first, so an unknown product is rejected even when its order id was
	            	 // seen before.
	            	 if(!OrderInfo.hasProduct(order.getProductId())){
	            		 order.setOrderStatus(7);
	            		 order.setOrderErrReason("道具编号 "+order.getProductId()+" 不存在");
	            		 checkOrderDone(order);
	            		 return;
	            	 }
	            	 
	            	 // Only a valid order id is recorded, so a retry with an empty or over-long id
	            	 // gets the validation error again.
	            	 if (payHisMap.containsKey(order.getOrderId())) {
	            		 // A repeat is handed back to the listener unchanged: status and reason
	            		 // are left alone, and checkOrder is not called again.
	            		 Log.e(TAG, "repeated orderId");
	            		 checkOrderDone(order);
	            		 return;
	            	 }
	            	 
	            	 // The empty check comes before the length check, so isValidOrderId is never
	            	 // given a null or empty id from here.
	            	 if (TextUtils.isEmpty(order.getOrderId())) {
		            	 order.setOrderStatus(8);
		            	 order.setOrderErrReason("订单号为空");
		            	 checkOrderDone(order);
		            	 return;
		             }
	            	 if(!isValidOrderId(order.getOrderId())) {
		            	 order.setOrderStatus(8);
		            	 order.setOrderErrReason("订单号超长");
		            	 checkOrderDone(order);
		            	 return;
		             }
	            	 SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.CHINA);
	            	 // The first check time is stored as yyyyMMddHHmmss, keyed by order id;
	            	 // entries stay until resetFields clears the map.
	            	 payHisMap.put(order.getOrderId(), ft.format(new Date()));

	                // Routing: an empty order channel means this instance, a channel equal to
	                // getChannel() means this instance, a key in sdkInstMap means that child, and
	                // any other channel falls back to this instance with a warning. Example: with
	                // children x and y, an order for y goes to y.checkOrder and an order for z
	                // goes to this.checkOrder.
	                String payChannel = order.getOrderChannel();
	                if (TextUtils.isEmpty(payChannel)) {
	                    payChannel = getChannel();
	                    Log.w(TAG, "payChannel is null, use login channel: "+payChannel);
	                }
	            	

	            	 Log.i(TAG, "try ntCheckOrder, pid="+order.getProductId()+", payChannel="+payChannel+", orderId="+order.getOrderId());
	            
	            	 if (payChannel.equals(getChannel())) {
	            		 checkOrder(order);
	            	 } else {
	            	     SdkBase sdkBase = sdkInstMap.get(payChannel);
	            	     if (sdkBase == null) {
	            	         Log.w(TAG, "orderChannel SdkBase is null, use login channel: "+getChannel());
	                         checkOrder(order);
	            	     } else {
	            	         sdkBase.checkOrder(order);
	            	     }
	            	 }
	            	 
	             }
	         }
	    );
	}

	/**
	 * 选择支付渠道
	 * @return
	 */
	public String choosePayChannel(Map<String, String> sdkPids) {
	    // The default is this instance's channel, except that with exactly one child that child's
	    // key becomes the default.
	    String defaultPayChannel = getChannel();
	    if (sdkInstMap.size() == 1) {
	        Iterator<String> it = sdkInstMap.keySet().iterator();
	        defaultPayChannel = it.next();
	    }
	    Log.i(TAG, "defaultChannel: "+defaultPayChannel);
	    if (sdkPids == null || sdkPids.size() == 0) {
	        Log.i(TAG, "sdkPids is null, use  defaultPayChannel: "+defaultPayChannel);
	        return defaultPayChannel;
	    }
	   
	    // Only reached with a non-empty sdkPids; with no children there is nothing to match, so
	    // the default is returned.
	    if (sdkInstMap.isEmpty()) {
	        Log.i(TAG, "sdkInstMap is empty, use  defaultPayChannel: "+defaultPayChannel);
	        return defaultPayChannel;
        }
	    
	    // Children are tried in HashMap iteration order and the first eligible key present in
	    // sdkPids wins. Example: children x and y with sdkPids {y: p1} return y, while sdkPids {z:
	    // p2} match nothing and return the default.
	    Iterator<String> it = sdkInstMap.keySet().iterator();
	    while(it.hasNext()){
	        String apkHasChannel = it.next(); //拿到的是每个分包所包含的渠道
	        // A telecom channel is eligible only when it agrees with the SIM, per
	        // isValidTelecomChannel; non-telecom channels are always eligible.
	        if (isTelecomChannel(apkHasChannel) && !isValidTelecomChannel(apkHasChannel)) continue; 
	        // A key mapped to a null value counts as no match, because only a non-null sdkPid
	        // selects the channel.
	        String sdkPid = sdkPids.get(apkHasChannel);
	        if (sdkPid != null) {
	            Log.i(TAG, "choose payChannel: "+apkHasChannel);
	            defaultPayChannel = apkHasChannel;
	            return defaultPayChannel;
	        }
	    }
	    Log.i(TAG, "sdkInstMap dont match, use  defaultPayChannel: "+defaultPayChannel);
	    return defaultPayChannel;
	}
	
	/**
	 * Maps the SIM subscriber id by its leading digits to one of three channel names, or to
	 * CHANNEL_UNKNOW when there is no id or no prefix matches. getSubscriberId can throw
	 * SecurityException when the app lacks phone-state permission.
	 */
	public String getChannelByImsi() {
	    TelephonyManager telephonyManager = (TelephonyManager) myCtx
	            .getSystemService(Context.TELEPHONY_SERVICE);
	    String IMSI = telephonyManager.getSubscriberId();
	    if (IMSI == null) return "CHANNEL_UNKNOW";
	    if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))
	        return "mm_10086";
	    else if (IMSI.startsWith("46001")) 
	        return "wo_app";
	    else if (IMSI.startsWith("46003")) 
	        return "play_telecom";
	    else return "CHANNEL_UNKNOW";
	}
	
	/** 设置悬浮按钮是否可见，由渠道实现 */
	public void setFloatBtnVisible(boolean v) {
	    
	}
	
	/** {@inheritDoc} */
	public void ntSetFloatBtnVisible(final boolean v) {
	    // Children first, then this instance, all on the UI thread; unlike ntOpenManager there is
	    // no feature check, so every instance is told.
	    Activity act = (Activity)myCtx;
            act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       for(String key : sdkInstMap.keySet()) {   
                           SdkBase sdkBase = sdkInstMap.get(key);
                           sdkBase.setFloatBtnVisible(v);
                       }
                       setFloatBtnVisible(v);
                   } 
               } 
            ); 
	}
	
	/**
	 * 调用具体渠道实现的订单检查接口
	 * @param order
	 */
	public abstract void checkOrder(OrderInfo order);
	
	
	/**
	 * 订单检查发出响应
	 * @param oi
	 */
	public void checkOrderDone(final OrderInfo oi) {
		// Runs on whichever instance ntCheckOrder chose; that instance's ORDER_CALLER_THREAD,
		// which setOrderListener copies to the children, picks the thread.
		assert orderListener != null : "OnOrderCheckListener not set";
		assert uiThreadId==Thread.currentThread().getId() : "checkOrderDone function can only by execute in UI thread";
		
		// This uses the opposite test from loginDone with the same effect: only LISTENER_CB_GL goes
		// through the GL queue.
		if (ConstProp.LISTENER_CB_GL != getPropInt("ORDER_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
			orderListener.orderCheckDone(oi);
    	} else {
    		runOnGLThread(new Runnable() {
	    		@Override
		    	public void run() {
	    			orderListener.orderCheckDone(oi);
	    		}
	    	});
    	}
	}
	
	/**
	 * Set the verbose log for debugging.
	 */
	public void setDebugMode(boolean v) {
	    
	}
	
	/**
	 * 调用具体SDK实现
	 */
	public void ntLogout() {
		// Only this instance logs out; children are not called.
		Activity act = (Activity)myCtx;
		act.runOnUiThread( 
	        new Runnable() { 
	             @Override
	             public void run() {
	            	 logout();
	             } 
	         } 
		); 
	}
	
	/**
	 * 注销方法，子类实现
	 * @see logoutDone
	 */
	public abstract void logout();
	
	
	/**
	 * 注销完成
	 * @param code
	 * @see OnLogoutDoneListener.logoutDone
	 */
	public void logoutDone(final int code) {
		// Same thread rule as checkOrderDone: LISTENER_CB_GL goes through the GL queue, and any
		// other value calls the listener directly on the current thread.
		assert logoutListener != null : "OnLogoutDoneListener not set";
		assert uiThreadId==Thread.currentThread().getId() : "logoutDone function can only by execute in UI thread";
		
		if (ConstProp.LISTENER_CB_GL != getPropInt("LOGOUT_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
			logoutListener.logoutDone(code);
    	} else {
    		runOnGLThread(new Runnable() {
	    		@Override
		    	public void run() {
	    			logoutListener.logoutDone(code);
			    	}
	        	}
	        );
    	}
    }
	
	public void continueDone() {
	    // Without a listener this is a silent no-op, unlike loginDone and logoutDone, which assert
	    // that a listener exists.
	    if (null != continueListener) {
    		assert uiThreadId==Thread.currentThread().getId() : "continueDone function can only by execute in UI thread";
    		
    		if (ConstProp.LISTENER_CB_GL != getPropInt("CONTINUE_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
                    continueListener.continueGame();
            } else {
                    runOnGLThread(new Runnable() {
                            @Override
                        public void run() {
                            continueListener.continueGame();
                            }
                        }
                    );
            }
	    }
	}
	
	
	
	public void exitDone() {
	    // Silent no-op without a listener; otherwise it follows the same direct-or-GL rule as
	    // continueDone, using EXIT_CALLER_THREAD.
	    if (null != exitViewListener) {
		    assert uiThreadId==Thread.currentThread().getId() : "exitDone function can only by execute in UI thread";
		
		    if (ConstProp.LISTENER_CB_GL != getPropInt("EXIT_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
			exitViewListener.exitApp();
	        } else {
	    		runOnGLThread(new Runnable() {
		    		@Override
			    	public void run() {
	    				exitViewListener.exitApp();
				    	}
		        	}
		        );
    	   }
	    }
    }
	
	public void leaveSdk(final int code) {
		// Silent no-op without a listener; the thread choice comes from LOGIN_CALLER_THREAD, the
		// key that setLeaveSdkListener writes.
		if (null != leaveListener) {
    		assert uiThreadId==Thread.currentThread().getId() : "leaveSdk function can only by execute in UI thread";
    		
    		if (ConstProp.LISTENER_CB_GL != getPropInt("LOGIN_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
	        	Log.i(TAG, "leave sdk : current thread:" + Thread.currentThread().getId());
	        	leaveListener.leaveSdk(code);
	        } else {
	        	runOnGLThread(new Runnable() {
		    		@Override
		    		public void run() {
		    			Log.i(TAG, "leave sdk : current thread:" + Thread.currentThread().getId());
		    			leaveListener.leaveSdk(code);
		    		}});
	        }
		}
    }
	
	/**
	 * 退出游戏
	 */
	public void exit() {
		// Each child runs its own exit, which resets that child, before this instance resets;
		// resetFields then resets the children once more and empties sdkInstMap.
		for(String key : sdkInstMap.keySet()) {   
	         SdkBase sdkBase = sdkInstMap.get(key);
	         sdkBase.exit();
	    }
		resetFields();
	}
	
	/**
	 * Returns the instance to its pre-init state. hasInit false lets ntInit run again, a null
	 * myCtx means the nt* methods need setCtx again before use, and the emptied propDict loses
	 * APP_CHANNEL, DEVICE_ID and all config values until setCtx reads them again.
	 */
	protected void resetFields() {
	    hasInit = false;
	    isSurfaceViewValid = false;
	    uiThreadId = 0;
	    myCtx = null;
	    loginListener = null;
	    orderListener = null;
	    logoutListener = null;
	    leaveListener = null;
	    continueListener = null;
	    exitViewListener = null;
	    glView = null;
	    if (null != runnableQueue) {
	        runnableQueue.clear();
	    }
	    if (null != propDict) {
	        propDict.clear();
	    }
	    if (null != userInfoDict) {
	        userInfoDict.clear();
	    }
	    if (null != payHisMap) {
	        payHisMap.clear();
	    }
	    // Children are reset before the map is cleared, so they lose their state too and are no
	    // longer reachable from this instance.
	    if (null != sdkInstMap) {
	        for(String key : sdkInstMap.keySet()) {   
	             SdkBase sdkBase = sdkInstMap.get(key);
	             sdkBase.resetFields();
	        }
	        sdkInstMap.clear();
	    }
	}
	
	/**
	 * 调用具体SDK实现
	 */
	public void ntOpenManager() {
	    // hasFeature is true when this instance or any child has the flag; the loop below then
	    // opens the manager only on instances whose own flag is non-zero. Example: a flag on child
	    // x alone runs x.openManager and skips this instance's openManager.
	    if (hasFeature("FEATURE_HAS_MANAGER")) {
	        Activity act = (Activity)myCtx;
	        act.runOnUiThread( 
	                new Runnable() { 
	                @Override
	                public void run() {
	                    for(String key : sdkInstMap.keySet()) {   
	                        SdkBase sdkBase = sdkInstMap.get(key);
	                        if (sdkBase.getPropInt("FEATURE_HAS_MANAGER", 0) != 0)
	                               sdkBase.openManager();
	                    }
	                    if (getPropInt("FEATURE_HAS_MANAGER", 0) != 0)
	                        openManager();
	                } 
	            } 
	        ); 
	    }
	} 
	
	public void openPauseView() {
	    
	}
	
	/**
	 * open manager interface
	 */
	public abstract void openManager();
	
	/**
	 * 暂停
	 */
	public void ntOpenPauseView() {
	    // Same gating as ntOpenManager, using FEATURE_HAS_PAUSE_VIEW: any flag lets the runnable
	    // be posted, and each instance opens its view only if its own flag is set.
	    if (hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
	        Activity act = (Activity)myCtx;
                act.runOnUiThread( 
                   new Runnable() { 
                          @Override
                          public void run() {
                              for(String key : sdkInstMap.keySet()) {   
                                   SdkBase sdkBase = sdkInstMap.get(key);
                                   if (sdkBase.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) !=0)
                                       sdkBase.openPauseView();
                              }
                              if (getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) !=0)
                                   openPauseView();
                          } 
                   } 
                ); 
	    }
	}
	
	/**
	 * 获取设备id
	 */
	public String getDeviceId() {
	    // Falls back to "unknown_device" when DEVICE_ID is unset, for example when setCtx was
	    // given a non-Activity context.
	    String deviceId = getPropStr("DEVICE_ID");
	    if(deviceId == null) {
	        deviceId = "unknown_device";
	    }
	    return deviceId;
	}
	
	/**
     * 获取字符串型properties
     * @param prop
     * @return 返回当前prop值对应的String值，该接口需要区分大小写，否则会有问题
     * @see SdkBase.setPropStr
     */
	public String getPropStr(String prop) {
	    if (prop.equals("FULL_UIN") && propDict.containsKey("UIN"))
	        return propDict.get("UIN")+"@"+getPlatform()+"."+getChannel()+".win.platform.example";
	    if (propDict.containsKey(prop))
	    	return propDict.get(prop);
	    else
	        return null;
	}
	
	/**
	 * 设置字符串型properties
	 * @param prop
	 * @param val
	 * @see getPropStr
	 */
	public void setPropStr(String prop, String val) {
	    // Hashtable rejects null values, so a null val removes the key instead; resetCommonProp
	    // relies on this to clear UIN and SESSION.
	    if (val == null)
	        propDict.remove(prop);
	    else
	    	propDict.put(prop, val);
	}
	
	/**
	 * 获取普通整型变量
	 * @param prop 
	 * @param defaultVal : 当前值不存在或获取失败时使用的默认值
	 * @return 输入prop对应的int值，当prop不存在或者对应的值不是int值时，则返回默认值。
	 * @see SdkBase.setPropInt
	 */
	public int getPropInt(String prop, int defaultVal) {
	    // Missing keys and values that Integer.parseInt rejects both give defaultVal: "1" gives 1,
	    // while "true" or "1.0" gives the default.
	    String val = getPropStr(prop);
	    if(val!=null) {
	       try {
	           defaultVal = Integer.parseInt(val);
	       }catch(Exception notIntVal) {
	           //pass
	       }
	    }
	    return defaultVal;
	}
	
	/**
	 * 设置int类型属性
	 * @param prop
	 * @param val
	 * @see SdkBase.getPropInt
	 */
	public void setPropInt(String prop, int val) {
	    // Stored as a decimal string, so getPropStr on the same key returns, for example, "1".
	    propDict.put(prop, Integer.toString(val));
	}

	/**
	 * 获取是否有某个功能
	 * @param feature
	 */
	public boolean hasFeature(String feature) {
	    // Children are checked first, and a non-zero flag on any one returns true at once; this
	    // instance's flag is consulted only when none of them has it. A non-numeric value counts
	    // as 0.
	    for(String key : sdkInstMap.keySet()) {   
	         SdkBase sdkBase = sdkInstMap.get(key);
	         if(sdkBase.getPropInt(feature, 0) != 0) return true;
	    }
	    return getPropInt(feature, 0) != 0;
	}
	
	/**
	 * 设置是否有某个功能
	 * @param feature
	 * @param enable
	 */
	public void setFeature(String feature, boolean enable) {
	    // Stored as 1 or 0, the values that hasFeature and the per-instance checks in the nt*
	    // methods read.
	    setPropInt(feature, enable ? 1 : 0);
	}

	/**
	 * 重置登录标志位
	 */
	public void resetCommonProp() {
		// Clears the login state on this instance only; UIN and SESSION are removed through the
		// null rule in setPropStr.
		setPropInt("LOGIN_STAT", ConstProp.E_LS_NOT_LOGIN);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);
	}
	
	/**
	 * 是否已经登录
	 * @return 当前应用是否已经登陆成功
	 */
	public boolean hasLogin(){
	    // True only for exactly E_LS_LOGIN_OK; a missing or non-numeric LOGIN_STAT counts as not
	    // logged in.
	    return (getPropInt("LOGIN_STAT", ConstProp.E_LS_NOT_LOGIN)==ConstProp.E_LS_LOGIN_OK);
	}
	/**
	 * 设置当前应用的登录状态
	 * @param stat 状态
	 */
	public void setLoginStat(int stat){
	    setPropInt("LOGIN_STAT", stat);
	}
	
	protected GLSurfaceView getGlView() {
		return glView;
	}

	/**
	 * 游戏在初始化的时候，将glSurfaceView通过本接口传入，用于渲染线程的回调
	 * @param glView
	 */
	public void setGlView(GLSurfaceView glView) {
		// Children get the same view first, and each registers itself as a holder callback, so
		// every instance tracks the surface state and drains its own runnableQueue. glView must be
		// non-null, because getHolder is called on it.
		for(String key : sdkInstMap.keySet()) { 
			SdkBase sdkBase = sdkInstMap.get(key);
			sdkBase.setGlView(glView);
	    }
		
		this.glView = glView;
		// Registering this instance as a callback is what makes surfaceCreated, surfaceChanged and
		// surfaceDestroyed update isSurfaceViewValid and flush the queue.
		this.glView.getHolder().addCallback(this);
	}

	/**
     * 游戏渠道打包时,apk的渠道号
     * @return 渠道号
     */
	public String getAppChannel() {
	    // Logs the value on every call, then reads it again for the result.
	    Log.i(TAG, "APP_CHANNEL:"+getPropStr("APP_CHANNEL"));
	    return getPropStr("APP_CHANNEL");
	}
	
	/**
	 * 本游戏APK支持的支付渠道
	 */
	public String getPayChannel() {
	    // Joins the children's channel names with "+": children x and y give "x+y" or "y+x"
	    // depending on HashMap order, no children give an empty string, and this instance's own
	    // channel is not included.
	    StringBuilder sb = new StringBuilder();
	    for(String key : sdkInstMap.keySet()) {   
	         SdkBase sdkBase = sdkInstMap.get(key);
	         if (sb.length() > 0)
	             sb.append("+");
	         sb.append(sdkBase.getChannel());
	    }
        return sb.toString();
    }
	

	/**
	 * 返回productId对应的支付渠道
	 */
	public String getPayChannelByPid(String pid) {
	    // Unknown products give an empty string; otherwise the channel is read from a fresh
	    // OrderInfo for pid.
	    if (!OrderInfo.hasProduct(pid))
	        return "";
	    OrderInfo oi = new OrderInfo(pid);
	    return oi.getPayChannel();
	}

	public String getPlatform() {
        // Default platform tag, which getPropStr also uses when it builds FULL_UIN.
        return "ad";
	}
	
    /**
     * Default hook; ntOpenExitView ignores the returned value.
     */
    public boolean openExitView(){
	    return false;
	}
	
	public void ntOpenExitView() {
		// Same gating as ntOpenManager, using FEATURE_EXIT_VIEW.
		if(hasFeature("FEATURE_EXIT_VIEW")) {
			Activity act = (Activity)myCtx;
	        act.runOnUiThread( 
	            new Runnable() { 
	                 @Override
	                     public void run() {
	                    for(String key : sdkInstMap.keySet()) {   
	                         SdkBase sdkBase = sdkInstMap.get(key);
	                         if (sdkBase.getPropInt("FEATURE_EXIT_VIEW", 0) !=0)
	                             sdkBase.openExitView();
	                    }
	                    if (getPropInt("FEATURE_EXIT_VIEW", 0) !=0)
	                        openExitView();
	                 } 
	             } 
	        );
		}
	}

	 /**
		 * 处理onStart回调
		 */
	public void handleOnStart() {
         // Lifecycle fan-out runs on the caller's thread, not posted: children in HashMap order,
         // then this instance. The other handle* methods below follow the same order.
         for(String key : sdkInstMap.keySet()) {   
             SdkBase sdkBase = sdkInstMap.get(key);
             sdkBase.sdkOnStart();
        }
		sdkOnStart();
	}
	
	/**
	 * 处理onStart回调
	 */
	public void sdkOnStart() {
		
	}
    
	/**
	 * 处理onPause回调，需要渠道方实现
	 */
	public void handleOnPause() {
         // Children pause before this instance.
         for(String key : sdkInstMap.keySet()) {   
             SdkBase sdkBase = sdkInstMap.get(key);
             sdkBase.sdkOnPause();
        }
		sdkOnPause();
	}

	/**
	 * 处理onPause回调，需要渠道方实现
	 */
	public void sdkOnPause() {
		
	}
	
	/**
	 * 处理onStop回调
	 */
	 public void handleOnStop() {
          // Children stop before this instance.
          for(String key : sdkInstMap.keySet()) {   
              SdkBase sdkBase = sdkInstMap.get(key);
              sdkBase.sdkOnStop();
        }
		sdkOnStop();
	}
	 
	/**
	 * 处理onStop回调
	 */
	 public void sdkOnStop() {
		
	}
    
	/**
	 * 处理onResume回调
	 */
	 public void handleOnResume() {
         // Children resume before this instance.
         for(String key : sdkInstMap.keySet()) {   
             SdkBase sdkBase = sdkInstMap.get(key);
             sdkBase.sdkOnResume();
        }
		sdkOnResume();
	}
	
	/**
	 * 处理onResume回调
	 */
	 public void sdkOnResume() {
		
	}
	
	/**
	 * 处理onRestart回调
	 */
	public void handleOnRestart() {
		// Children handle the restart before this instance.
		for(String key : sdkInstMap.keySet()) {   
         	SdkBase sdkBase = sdkInstMap.get(key);
         	sdkBase.sdkOnRestart();
        }
		sdkOnRestart();
	}
	
	/**
	 * 处理onRestart回调
	 */
	public void sdkOnRestart() {
		
	}
	
	/**
	 * 处理onActivityResult回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// The same request and result codes and Intent go to every child and then to this
		// instance, so each one sees results meant for others as well.
		for(String key : sdkInstMap.keySet()) {   
         	SdkBase sdkBase = sdkInstMap.get(key);
         	sdkBase.sdkOnActivityResult(requestCode, resultCode, data);
        }

		sdkOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理onActivityResult回调，子类实现
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
        public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        
        }
    
        /**
         * Test-and-set: the first call since construction or since resetFields sets hasInit and
         * returns false, and every later call returns true.
         */
        protected boolean hasInitAlready() {
            if (!hasInit) {
                hasInit = true;
                return false;
            } else {
                return true;
            }
        }
	/**
     * 初始化Sdk
     * @see com.netease.ntunisdk.base.OnFinishInitListener.finishInit
     */
	public void ntInit(final com.netease.ntunisdk.base.OnFinishInitListener f) {
	    // A repeated call only logs; f is never called back in that case.
	    if (hasInitAlready()) {
            Log.i(TAG, "ntInit already");
        } else {
            initAllSdk(0, f);
        }
    }
	
	/**
	 * Initialises the children one at a time, each after the previous child's callback, by
	 * recursing with index + 1 from inside finishInit. The child is picked by its position in
	 * keySet().toArray(), so the map must not change during init. Example: children x and y with x
	 * reporting 0 and y reporting 2 lead to this instance's init(f); y reporting 1 gives
	 * f.finishInit(1) instead.
	 */
	private void initAllSdk(final int index, final OnFinishInitListener f) {
	    if (index >= sdkInstMap.size()) {
        // Anything other than DEBUG_MODE_TRUE, including a missing or non-numeric DEBUG_MODE,
        // turns debug mode off before init.
        int debugMode=getPropInt("DEBUG_MODE", ConstProp.DEBUG_MODE_FALSE);
            if(ConstProp.DEBUG_MODE_TRUE == debugMode)
                setDebugMode(true);
            else
                setDebugMode(false);
            // This instance's init gets the caller's listener, so f receives this instance's own
            // result once every child has succeeded.
            init(f);
        } else {
            final SdkBase sdkBase = sdkInstMap.get(sdkInstMap.keySet().toArray()[index]);
            int debugMode=sdkBase.getPropInt("DEBUG_MODE", ConstProp.DEBUG_MODE_FALSE);
            if(ConstProp.DEBUG_MODE_TRUE == debugMode)
                sdkBase.setDebugMode(true);
            else
                sdkBase.setDebugMode(false);
            // Each child's debug mode comes from that child's propDict, not from this instance's.
            sdkBase.init(
                 new OnFinishInitListener() {
                     public void finishInit(int code) {
                         Log.d(TAG, sdkBase.getChannel()+" ntInit code: "+ code);
                         // Codes 0 and 2 both continue. Any other code reports 1 to f and stops,
                         // so neither the remaining children nor this instance get initialised.
                         if(code == 0 || code == 2){
                             initAllSdk(index + 1, f);
                         } else {
                             f.finishInit(1);
                         }
                     }
                 }
              );
        }
    }

    /**
     * 初始化接口，由渠道方实现
     * @param f : 类型为OnFinishInitListener，参数见该说明
     * @see com.netease.ntunisdk.base.OnFinishInitListener
     */
    public abstract void init(final com.netease.ntunisdk.base.OnFinishInitListener f);

    /**
     * 设置用户信息
     * @param key
     * @param val
     */
    public void setUserInfo(String key, String val) {
        // Stored in propDict, so user info shares its keys with every other property, and a null
        // val removes the key.
        setPropStr(key, val);
    }

    /**
     * 获取用户信息
     * @param key
     * @return 输入key对应的String值
     */
    public String getUserInfo(String key) {
        return getPropStr(key);
    }
    
    /**
     * 上传用户信息，在主线程中执行
     */
    public void ntUpLoadUserInfo() {
        // Children upload first, then this instance, all on the UI thread.
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
            new Runnable() { 
                @Override
                public void run() {
                   for(String key : sdkInstMap.keySet()) {   
                       SdkBase sdkBase = sdkInstMap.get(key);
                       sdkBase.upLoadUserInfo();
                   }
                   upLoadUserInfo();
                } 
            } 
        ); 
    }
    
    /**
     * 上报用户信息，由渠道实现
     */
    public abstract void upLoadUserInfo();
    
    
    /**
     * 防沉迷接口，由渠道实现
     */
    public void antiAddiction(String accessToken) {

    }

    /**
     * Posts only this instance's hook to the UI thread; children are not called.
     * ntDoSdkRealNameRegister and ntGuestBind below work the same way.
     */
    public void ntAntiAddiction(final String accessToken) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
            new Runnable() { 
                @Override
                public void run() {
                    antiAddiction(accessToken);
                } 
            } 
        ); 
    }
    
    public void doSdkRealNameRegister() {
        
    }
    
    /**
     * 实名注册透传接口
     */
    public void ntDoSdkRealNameRegister() {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
            new Runnable() { 
                @Override
                public void run() {
                    doSdkRealNameRegister();
                } 
            } 
        ); 
    }
    
    /**
     * 获取游客uid的二次绑定接口
     */
    public void guestBind() {
        
    }
    
    /**
     * 游客登陆，绑定透传接口
     */
    public void ntGuestBind() {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
            new Runnable() { 
                @Override
                public void run() {
                    guestBind();
                } 
            } 
        ); 
    }
    
    /**
     * 设置queryFriendList完成后的回调函数
     * @param listener
     * @param thread
     */
    public void setQueryFriendListener(QueryFriendListener listener, int thread) {
        // Children get the same listener and thread, so friend results from any child reach it
        // with the same thread choice.
        for(String key : sdkInstMap.keySet()) { 
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.setQueryFriendListener(listener, thread);
        }
        
        friendListener = listener;
        setPropInt("FRIEND_CALLER_THREAD", thread);
    }
    
    public void applyFriend(String accountId) {
        
    }
    
    /**
     * Runs applyFriend on this instance only, on the UI thread.
     */
    public void ntApplyFriend(final String accountId) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       applyFriend(accountId);
                   } 
               } 
        ); 
    }
    
    public void applyFriendFinished(final boolean result) {
        assert friendListener != null : "QueryFriendListener not set"; 
        
        // Friend results are never delivered on the calling thread. LISTENER_CB_GL uses the GL
        // queue, and anything else is posted to the UI thread.
        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onApplyFriendFinished(result);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onApplyFriendFinished(result);
                    } 
                } 
            ); 
        }
    }
    
    public void queryFriendList() {
        
    }
    
    public void ntQueryFriendList() {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                      queryFriendList();
                   } 
               } 
        ); 
    }
    
    public void ntQueryFriendListInGame() {
    	 Activity act = (Activity)myCtx;
    	 act.runOnUiThread( 
                 new Runnable() { 
                     @Override
                     public void run() {
                         queryFriendListInGame();
                     } 
                 } 
          );
    }
    
    public void queryFriendListInGame(){
    	
    }
    
    /**
     * Same delivery as applyFriendFinished: LISTENER_CB_GL goes through the GL queue, and anything
     * else is posted to the UI thread.
     */
    public void queryFriendListInGameFinished(final List<AccountInfo> friends){
    	assert friendListener != null : "QueryFriendListener not set"; 
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onQueryFriendListInGameFinished(friends);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onQueryFriendListInGameFinished(friends);
                    } 
                } 
            ); 
        }
     }
    
    /**
     * 好友列表查询完成回调接口
     * @param friends
     */
    public void queryFriendListFinished(final List<AccountInfo> friends) {
        // Follows the same FRIEND_CALLER_THREAD rule as the other friend results; a null listener,
        // with assertions off, fails only when the posted runnable runs.
        assert friendListener != null : "QueryFriendListener not set"; 
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onQueryFriendListFinished(friends);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onQueryFriendListFinished(friends);
                    } 
                } 
            ); 
        }
    }
    
    /**
     * 可选游戏邀请列表
     */
    public void queryAvailablesInvitees() {
        
    }
    
    public void ntQueryAvailablesInvitees() {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       queryAvailablesInvitees();
                   } 
               } 
        ); 
    }
    
    public void queryAvailablesInviteesFinished(final List<AccountInfo> friends) {
        // Same delivery rule as the other friend callbacks.
        assert friendListener != null : "QueryFriendListener not set"; 
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onQueryAvailablesInviteesFinished(friends);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onQueryAvailablesInviteesFinished(friends);
                    } 
                } 
            ); 
        }
   }
    
    public void queryMyAccount() {
        
    }
    
    public void ntQueryMyAccount() {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       queryMyAccount();
                   } 
               } 
        ); 
    }
    
    public void queryMyAccountFinished(final AccountInfo account) {
        // Same delivery rule as the other friend callbacks, passing one account rather than a
        // list.
        assert friendListener != null : "QueryFriendListener not set";
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onQueryMyAccountFinished(account);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onQueryMyAccountFinished(account);
                    } 
                } 
            ); 
        }
    }
    
    /**
     * 设置queryRank完成后的回调函数
     * @param listener
     * @param thread
     */
    public void setQueryRankListener(QueryRankListener listener, int thread) {
        // Like setQueryFriendListener, but for rank results and RANK_CALLER_THREAD.
        for(String key : sdkInstMap.keySet()) { 
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.setQueryRankListener(listener, thread);
        }
        
        rankListener = listener;
        setPropInt("RANK_CALLER_THREAD", thread);
    }
    
    /**
     * 查询排行榜
     */
    public void queryRank(QueryRankInfo queryRank) {
        
    }
    
    public void ntQueryRank(final QueryRankInfo queryRank) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       queryRank(queryRank);
                   } 
               } 
        ); 
    }
    
    /**
     * 排行榜查询完成回调接口
     * @param rank
     */
    public void queryRankFinished(final List<AccountInfo> rank) {
        // RANK_CALLER_THREAD picks the GL queue for LISTENER_CB_GL; anything else is posted to the
        // UI thread, so the result never arrives on the calling thread.
        assert rankListener != null : "QueryRankListener not set"; 
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("RANK_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "queryRankFinished, current thread=" + Thread.currentThread().getId());
                    rankListener.onQueryRankFinished(rank);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "queryRankFinished, current thread=" + Thread.currentThread().getId());
                        rankListener.onQueryRankFinished(rank);
                    } 
                } 
            ); 
        }
    }
    
    /**
     * 更新排行榜
     */
    public void updateRank(String rankType, double score) {
        
    }
    
    public void ntUpdateRank(final String rankType, final double score) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       updateRank(rankType, score);
                   } 
               } 
        ); 
    }
    
    /**
     * 更新排行榜完成回调接口
     * @param result
     */
    public void updateRankFinished(final boolean result) {
        // Same delivery rule as queryRankFinished.
        assert rankListener != null : "QueryRankListener not set"; 
        
        if (ConstProp.LISTENER_CB_GL == getPropInt("RANK_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "updateRankFinished, current thread=" + Thread.currentThread().getId());
                    rankListener.onUpdateRankFinished(result);
                }});
        } else {
            Activity act = (Activity)myCtx;
            act.runOnUiThread( 
                new Runnable() { 
                    @Override
                    public void run() {
                        Log.i(TAG, "updateRankFinished, current thread=" + Thread.currentThread().getId());
                        rankListener.onUpdateRankFinished(result);
                    } 
                } 
            ); 
        }
    }
    
    public void share(ShareInfo shareInfo) {
        
    }
    
    public void ntShare(final ShareInfo shareInfo) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       share(shareInfo);
                   } 
               } 
        );
    }
    
    public void openGmView() {
        
    }
    
    public void ntOpenGmView(final ShareInfo shareInfo) {
        Activity act = (Activity)myCtx;
        act.runOnUiThread( 
               new Runnable() { 
                   @Override
                   public void run() {
                       openGmView();
                   } 
               } 
        );
    }
    
    /**
     * Example: a 64-character id passes and a 65-character id fails. orderId must be non-null,
     * since length() is called on it.
     */
    public boolean isValidOrderId(String orderId) {
        // orderId不得超过64个字符
        if (orderId.length() > 64) return false;
        return true;
    }
    
    /**
     * 游戏登录角色后调用，通知各渠道登录成功并查询库存订单
     */
	public void ntGameLoginSuccess() {
		// For each child in turn, and then for this instance, runs gameLoginSuccess,
		// queryInventory and anonymousLogin in that order, so one instance finishes all three
		// before the next starts.
		Activity act = (Activity)myCtx;
		act.runOnUiThread( 
	        new Runnable() { 
	             @Override
	             public void run() { 
	            	 for(String key : sdkInstMap.keySet()) { 
	            		 SdkBase sdkBase = sdkInstMap.get(key);
	            		 sdkBase.gameLoginSuccess();
	            		 sdkBase.queryInventory();
	            		 sdkBase.anonymousLogin();
	            	 }
	            	 gameLoginSuccess();
	             	 queryInventory();
	                 anonymousLogin();
	             } 
	         } 
		); 
	}
	
	protected void gameLoginSuccess() {}
	
	/**
     * 消耗订单，交由订单所属的支付渠道处理
     */
	public void ntConsume(final OrderInfo order) {
		// Routes the way ntCheckOrder does, but without the product, duplicate or id checks and
		// without recording anything in payHisMap.
		Activity act = (Activity)myCtx;
		act.runOnUiThread( 
	        new Runnable() { 
	             @Override
	             public void run() {
	                 String payChannel = order.getOrderChannel();
	                 // An order with no channel is consumed by this channel, as in ntCheckOrder.
	                 if (TextUtils.isEmpty(payChannel)) {
	                     payChannel = getChannel();
	                 }
	                 // A channel equal to this instance's is consumed here; a known child consumes
	                 // its own orders, and an unknown channel falls back to this instance.
	                 if (payChannel.equals(getChannel())) {
	                     consume(order);
	                 } else {
	                     SdkBase sdkBase = sdkInstMap.get(payChannel);
	                     if (sdkBase != null) {
	                         sdkBase.consume(order);
	            	     } else {
	            	         Log.w(TAG, "orderChannel SdkBase is null, use login channel: "+getChannel());
	            	         consume(order);
	            	     }
	                 }
	            	 
	             } 
	         } 
		); 
	}

	public void ntShowDaren() {
		Activity act = (Activity)myCtx;
		act.runOnUiThread( 
	            new Runnable() { 
	                 @Override
	                 public void run() {
	                	 showDaren();
	                 } 
	             } 
		);
	}

	/**
     * 显示达人页面，由渠道实现
     */
	public void showDaren() {}

	public void ntIsDarenUpdated() {
		Activity act = (Activity)myCtx;
		act.runOnUiThread(
               new Runnable() {
                   @Override
                   public void run() {
                	   isDarenUpdated();
                   }
               }
		);
	}

    public void isDarenUpdated() {

	}

    public void isDarenUpdatedFinished(final boolean result) {
        // Uses the friend listener and FRIEND_CALLER_THREAD, with the same GL-or-UI delivery as
        // the other friend results.
        assert friendListener != null : "QueryFriendListener not set";

        if (ConstProp.LISTENER_CB_GL == getPropInt("FRIEND_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onIsDarenUpdated(result);
                }});
        } else {
        	Activity act = (Activity)myCtx;
            act.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onIsDarenUpdated(result);
                    }
                }
            );
        }
    }

    /**
     * 获取当前游戏支持的登录类型
     * @return int
     */
	public int getAuthType(){
		// Default login type; channels can override it.
		return ConstProp.AUTH_NATIVE;
    }

    public void shareFinished(final boolean result) {
        // SHARE_CALLER_THREAD picks the GL queue for LISTENER_CB_GL; anything else is posted to
        // the UI thread.
        assert shareListener != null : "shareListener not set";

        if (ConstProp.LISTENER_CB_GL == getPropInt("SHARE_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "shareFinished, current thread=" + Thread.currentThread().getId());
                    shareListener.onShareFinished(result);
                }});
        } else {
        	Activity act = (Activity)myCtx;
            act.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "shareFinished, current thread=" + Thread.currentThread().getId());
                        shareListener.onShareFinished(result);
                    }
                }
            );
        }
    }

    /**
     * Each child gets the listener through its own setter, which already stores
     * SHARE_CALLER_THREAD; the extra setPropInt writes the same value again.
     */
    public void setShareListener(OnShareListener listener, int thread) {
        for(String key : sdkInstMap.keySet()) {
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.setShareListener(listener, thread);
            sdkBase.setPropInt("SHARE_CALLER_THREAD", thread);
        }

        shareListener = listener;
        setPropInt("SHARE_CALLER_THREAD", thread);
    }
    
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        // Children see the focus change before this instance, on the caller's thread.
        for(String key : sdkInstMap.keySet()) {   
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.sdkOnWindowFocusChanged(hasFocus);
       }
       sdkOnWindowFocusChanged(hasFocus);
    }
    
    public void sdkOnWindowFocusChanged(boolean hasFocus) {
        
    }
    
    public void handleOnConfigurationChanged(Configuration config) {
        // Children see the new configuration before this instance.
        for(String key : sdkInstMap.keySet()) {   
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.sdkOnConfigurationChanged(config);
       }
       sdkOnConfigurationChanged(config);
    }
    
    public void sdkOnConfigurationChanged(Configuration config) {
        
    }
	
    public void handleOnNewIntent(Intent intent) {
       // Children get the Intent before this instance.
       for(String key : sdkInstMap.keySet()) {   
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.sdkOnNewIntent(intent) ;
       }
       sdkOnNewIntent(intent);    	
    }
    
    public void sdkOnNewIntent(Intent intent) {
    	
    }

	/**
	 * Same gating as ntOpenManager, using FEATURE_HAS_MOREGAME_BTN.
	 */
	public void ntMoreGame() {
        if (hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
                Activity act = (Activity)myCtx;
                act.runOnUiThread(
                    new Runnable() {
                         @Override
                             public void run() {
                            for(String key : sdkInstMap.keySet()) {
                                 SdkBase sdkBase = sdkInstMap.get(key);
                                 if (sdkBase.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) != 0)
                                     sdkBase.moreGame();
                            }
                            if (getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) !=0)
                                moreGame();
                         }
                     }
                );
        }
	}

	
	public void moreGame() {}
	
	/**
	 * 获取SDK版本号
	 */
	public String getSDKVersion() {
		// Default version; channels return their own.
		return "";
	}
	/**
	 * 在UI线程调用prePay
	 */
	public void ntPrePay() {
		// Only this instance's prePay runs; children are not called.
		Activity act = (Activity)myCtx;
		act.runOnUiThread(
	        new Runnable() { 
	             @Override
	             public void run() {
	            	 prePay();
	             } 
	         } 
		);
	}
	
	/**
	 * 支付前预处理
	 */
	public void prePay() {};

	public void setBillingListener(OnBillingListener listener, int thread) {
		// Not passed on to the children; a result reported through a child's
		// querySkuDetailsFinished reads that child's own billingListener.
		billingListener = listener;
		setPropInt("BILLING_CALLER_THREAD", thread);
	}

	/**
	 * Static so that QuerySkuDetailsFinishedRunnable can read the private field of any instance it
	 * is given.
	 */
	static OnBillingListener getBillingListener(SdkBase base) {
		return base.billingListener;
	}

	/**
	 * 查询商品详情，由渠道实现
	 */
	public void querySkuDetails(String itemType, List sku) {}

	/**
	 * The posted runnable queries every child and then this instance on the UI thread, each with
	 * the same itemType and list.
	 */
	public void ntQuerySkuDetails(String itemType, List sku) {
		Activity act = (Activity)myCtx;
		act.runOnUiThread(new QuerySkuDetailsRunnable(this, itemType, sku));
	}

	public void querySkuDetailsFinished(List skuDetailsList) {
		// No assertion here, unlike most completion methods: LISTENER_CB_GL queues for the GL
		// thread, anything else is posted to the UI thread, and the listener is read only when the
		// runnable runs.
		if (ConstProp.LISTENER_CB_GL == getPropInt("BILLING_CALLER_THREAD", ConstProp.LISTENER_CB_UI)) {
			runOnGLThread(new QuerySkuDetailsFinishedRunnable(this, skuDetailsList));
		} else {
			Activity act = (Activity)myCtx;
			act.runOnUiThread(new QuerySkuDetailsFinishedRunnable(this, skuDetailsList));
		}
	}
	
	public void anonymousLogin() {}
	
	/**
	 * Identity comparison: true only when this exact object is what SdkMgr.getInst() returns.
	 */
	public boolean isLoginInst() {
	    return (SdkMgr.getInst() == this);
	}

    /**
     * Every child writes into the same Bundle before this instance, so they must use distinct keys
     * to avoid overwriting each other.
     */
    public void handleOnSaveInstanceState(Bundle outState) {
       for(String key : sdkInstMap.keySet()) {   
            SdkBase sdkBase = sdkInstMap.get(key);
            sdkBase.sdkOnSaveInstanceState(outState);
       }
       
       sdkOnSaveInstanceState(outState);
    }

	public void sdkOnSaveInstanceState(Bundle outState) {}

    public void handleOnCreate(Bundle savedInstanceState) {
       
    }
    
	public void sdkOnCreate(Bundle savedInstanceState) {}
	
    public boolean isTelecomChannel(String channelId) {
       // Exact, case-sensitive match against five fixed names; a null channelId returns false
       // because equals is called on the constants.
       return "play_telecom".equals(channelId) || "play".equals(channelId) || "mm_10086".equals(channelId) || "g_10086".equals(channelId) || "wo_app".equals(channelId);
    }

    /**
     * A telecom channel is valid when getChannelByImsi returns the same name; g_10086 is also
     * accepted when the SIM maps to mm_10086. Non-telecom channels return false here, and
     * choosePayChannel asks only about telecom ones.
     */
    public boolean isValidTelecomChannel(String channelId) {
       if (isTelecomChannel(channelId)) {
               String imsiChannel = getChannelByImsi();
               if (channelId.equals(imsiChannel)) {
                   return true;
               } else if ("g_10086".equals(channelId) && "mm_10086".equals(imsiChannel)) {
                       return true;
               } 
            }
      return false;
    }
    
    /**
     * Same fan-out as CcStartServiceRunnable, posted to the UI thread: children first, then this
     * instance.
     */
    public void ntCCStartService() {
            final Activity act = (Activity) myCtx;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(String key : sdkInstMap.keySet()) { 
                        SdkBase sdkBase = sdkInstMap.get(key);
                        sdkBase.ccStartService();
   	        }
                    ccStartService();
                }
            });
    }
    
    public void ccStartService() {};
    
    /**
     * Same fan-out as CcStopServiceRunnable, posted to the UI thread: children first, then this
     * instance.
     */
    public void ntCCStopService() {
            final Activity act = (Activity) myCtx;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(String key : sdkInstMap.keySet()) { 
                        SdkBase sdkBase = sdkInstMap.get(key);
                        sdkBase.ccStopService();
   	        }
                    ccStopService();
                }
            });
    }
    
    public void ccStopService() {};

    /**
     * 获取登录session，由渠道实现
     */
    public abstract String getLoginSession();

    /**
     * 获取登录uid，由渠道实现
     */
    public abstract String getLoginUid();
	
}
