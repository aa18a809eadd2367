package com.pritetec.registersdk_l1;

import java.util.TimerTask;

/** Waits until the scanner service takes messages, then lets the activity act on the request that started it. */
class ScanTask extends TimerTask {
    final MainActivity activity;

    ScanTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Scanner_Device_Service.serviceHandler != null) {
            cancel();
            activity.runOnUiThread(activity::handleScanIntent);
        }
    }
}
