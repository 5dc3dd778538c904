package com.zalrevio;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 47;
    public static final String VERSION_NAME = "5.2";
    public static final String APPLICATION_ID = "com.tianqiwhite";
    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL_VALUE";
    public static final boolean DEBUG = false;
}
