package com.netease.netpush;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
