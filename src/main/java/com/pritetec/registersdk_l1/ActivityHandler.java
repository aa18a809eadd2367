/*
 * Passes each message delivered on the main looper to MainActivity.handleServiceMessage. The
 * activity is held only through a weak reference, so the handler does not keep it alive, and
 * messages that arrive after it is collected are dropped.
 */
package com.pritetec.registersdk_l1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
    private final WeakReference<MainActivity> activityRef;

    ActivityHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final MainActivity activity = activityRef.get();
        if (activity != null) {
            activity.handleServiceMessage(msg);
        }
    }
}
