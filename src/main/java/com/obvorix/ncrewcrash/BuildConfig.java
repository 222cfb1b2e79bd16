package com.obvorix.ncrewcrash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
