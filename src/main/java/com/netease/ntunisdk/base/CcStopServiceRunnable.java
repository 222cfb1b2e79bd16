/*
 * Runnable that calls ccStopService on every child in the given instance's sdkInstMap, and then on
 * that instance itself.
 */
package com.netease.ntunisdk.base;

class CcStopServiceRunnable implements Runnable {
	
	final SdkBase base;
	
	CcStopServiceRunnable(SdkBase baseIn) {
		base = baseIn;
	}

	public void run() {
	    
        for(String key : base.sdkInstMap.keySet()) { 
            SdkBase sdkBase = base.sdkInstMap.get(key);
            sdkBase.ccStopService();
	    }

	    base.ccStopService();
    }
}
