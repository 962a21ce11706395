package com.sysazo.ituji;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
