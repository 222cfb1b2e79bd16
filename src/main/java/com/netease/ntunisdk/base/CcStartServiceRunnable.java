/*
 * Runnable that calls ccStartService on every child in the given instance's sdkInstMap, and then
 * on that instance itself.
 */
package com.netease.ntunisdk.base;

class CcStartServiceRunnable implements Runnable {
	
	final SdkBase base;
	
	CcStartServiceRunnable(SdkBase baseIn) {
		base = baseIn;
	}

	public void run() {
	    
        for(String key : base.sdkInstMap.keySet()) { 
            SdkBase sdkBase = base.sdkInstMap.get(key);
            sdkBase.ccStartService();
	    }

	    base.ccStartService();
    }
}
