/*
 * Runnable that sends one sku details query to every child in sdkInstMap and then to the owning
 * instance; ntQuerySkuDetails posts it to the UI thread.
 */
package com.netease.ntunisdk.base;

import java.util.List;

class QuerySkuDetailsRunnable implements Runnable {
    final SdkBase base;
    final String itemType;
    final List sku;
    
    QuerySkuDetailsRunnable(SdkBase sdkBase, String itemType, List sku) {
    	this.base = sdkBase;
    	this.itemType = itemType;
    	this.sku = sku;
    }
    
    public void run() {
    	for(String key : base.sdkInstMap.keySet()) { 
	         SdkBase sdkBase = base.sdkInstMap.get(key);
	         sdkBase.querySkuDetails(itemType, sku);
        }
        
        base.querySkuDetails(itemType, sku);
    }

}
