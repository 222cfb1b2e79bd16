/*
 * Callback through which the SDK returns queried SKU details as a raw list.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface OnBillingListener {
	public void querySkuDetailsFinished(List skuDetailsList);
}
