/*
 * Runnable that calls prePay on the SdkBase it was given.
 */
package com.netease.ntunisdk.base;

class PrePayRunnable implements Runnable {
	final SdkBase base;
	
	PrePayRunnable(SdkBase sdkBase) {
		base = sdkBase;
	}
	
	/**
	 * 调用prePay接口
	 */
    public void run()
    {
      base.prePay();
    }
}
