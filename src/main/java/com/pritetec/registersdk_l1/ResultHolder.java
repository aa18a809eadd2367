package com.pritetec.registersdk_l1;

import android.os.Bundle;

/** The result an embedded request hands back when the activity cannot return it itself. */
public class ResultHolder {
    public static Bundle pendingBundle;
    public static boolean resultReady;
}
