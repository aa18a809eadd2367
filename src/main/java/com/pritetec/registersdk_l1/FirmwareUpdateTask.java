package com.pritetec.registersdk_l1;

import android.content.Context;

/** Checks the maker's server for a scanner firmware update and applies it (ScannerUpdateTask, with the given method). */
class FirmwareUpdateTask {
    final Context context;
    final String[] args;

    FirmwareUpdateTask(Context context, String[] args) {
        this.context = context;
        this.args = args;
    }

    void execute() {
        ScannerUpdateTask task = new ScannerUpdateTask(context);
        task.soapMethodName = args[0];
        task.start();
    }
}
