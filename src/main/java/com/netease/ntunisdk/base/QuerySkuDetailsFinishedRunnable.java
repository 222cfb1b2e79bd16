/*
 * Runnable that hands a sku details list to an instance's billing listener, which is looked up
 * only when the runnable executes.
 */
package com.netease.ntunisdk.base;

import java.util.List;

class QuerySkuDetailsFinishedRunnable implements Runnable {
	final SdkBase base;
    final List skuDetailsList;
    
    QuerySkuDetailsFinishedRunnable(SdkBase sdkBase, List skuDetailsList) {
    	this.base = sdkBase;
    	this.skuDetailsList = skuDetailsList;
    }
    
    public void run() {
        SdkBase.getBillingListener(base).querySkuDetailsFinished(skuDetailsList);
    }

}
