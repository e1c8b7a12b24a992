package com.zalvarex.org.raiders;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
