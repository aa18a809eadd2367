package com.pritetec.registersdk_l1;

import android.os.Bundle;

/** The result of the latest capture, handed from the service's capture task to the activity. */
public class ScanResult {
    public static Bundle bundle;
    public static boolean ready;
}
