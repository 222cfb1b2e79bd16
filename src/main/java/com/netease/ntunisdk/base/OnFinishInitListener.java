package com.netease.ntunisdk.base;

/**
 * Passed to ntInit. SdkU3d's implementation only logs the code.
 */
public interface OnFinishInitListener {
	/**
	 * @param code 0 or 2 when init succeeded, 1 when it failed
	 */
	public void finishInit(int code);
}
