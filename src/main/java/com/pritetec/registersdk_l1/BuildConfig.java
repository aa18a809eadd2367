package com.pritetec.registersdk_l1;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pritetec.registersdk_l1";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 34;
    public static final String VERSION_NAME = "1.3.5";
}
