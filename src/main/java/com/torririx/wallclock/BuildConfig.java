package com.torririx.wallclock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
