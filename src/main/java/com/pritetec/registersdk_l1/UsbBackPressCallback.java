/*
 * Closes the USB activity on a back press. It disables itself first, so the dispatcher hands later
 * presses elsewhere, then finishes the activity. Any exception is printed only while a debugger is
 * attached.
 */
package com.pritetec.registersdk_l1;

import android.os.Debug;

import androidx.activity.OnBackPressedCallback;

class UsbBackPressCallback extends OnBackPressedCallback {
    final USBActivity activity;

    @Override
    public void handleOnBackPressed() {
        try {
            setEnabled(false);
            activity.finish();
        } catch (Exception exception) {
            if (Debug.isDebuggerConnected()) {
                exception.printStackTrace();
            }
        }
    }

    UsbBackPressCallback(USBActivity activity, boolean isEnabled) {
        super(isEnabled);
        this.activity = activity;
    }
}
