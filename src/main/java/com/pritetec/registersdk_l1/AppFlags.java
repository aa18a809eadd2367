package com.pritetec.registersdk_l1;

public class AppFlags {
    private AppFlags() {}
    /** Set while the activity is bound to Scanner_Device_Service. */
    public static boolean serviceStarted;

    private static AppFlags instance = null;

    public static void initialize() {
        if (instance == null) {
            instance = new AppFlags();
        }
    }
}
