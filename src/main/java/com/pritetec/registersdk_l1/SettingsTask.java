package com.pritetec.registersdk_l1;

import android.content.Context;
import android.os.Message;

/** Asks the scanner service to register (enroll) the scanner with the given request. */
class SettingsTask {
    final Context context;
    final String[] args;

    SettingsTask(Context context, String[] args) {
        this.context = context;
        this.args = args;
    }

    void execute() {
        if (Scanner_Device_Service.serviceHandler != null) {
            Scanner_Device_Service.serviceHandler.sendMessage(Message.obtain(null, 5, args));
        }
    }
}
