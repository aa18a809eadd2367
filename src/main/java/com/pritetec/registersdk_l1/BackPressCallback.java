package com.pritetec.registersdk_l1;

import androidx.activity.OnBackPressedCallback;

import unnamed.StringDecryptor;

/**
 * Back press callback
 */
class BackPressCallback extends OnBackPressedCallback {
    /** Activity reference. */
    final MainActivity activity;
    /**
     * Handles the on back pressed event.
     */
    @Override
    public void handleOnBackPressed() {
        try {
            if (regsdk.isRunning() || regsdk.isPaused()) {
                activity.showToast(StringDecryptor.decrypt(""));
            } else {
                setEnabled(false);
                activity.finish();
            }
        } catch (Exception ex) {
            activity.reportException(StringDecryptor.decrypt(""), ex);
        }
    }

    /**
     * Constructor to create a new BackPressCallback.
     *
     * @param activity The activity.
     * @param enabled A flag to enable or disable the callback.
     */
    BackPressCallback(MainActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }
}
