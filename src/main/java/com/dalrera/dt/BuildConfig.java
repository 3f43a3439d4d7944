package com.dalrera.dt;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dalrera.dt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dalrera";
    public static final int VERSION_CODE = 73;
    public static final String VERSION_NAME = "3.0";
}
