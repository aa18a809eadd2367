package com.pritetec.registersdk_l1;

import android.content.Context;

/** Fetches the scanner's certificate keys again (CertificateKeyFetcher, forced), as ScannerUpdateTask does when no update is due. */
class SettingsTask {
    final Context context;
    final String[] args;

    SettingsTask(Context context, String[] args) {
        this.context = context;
        this.args = args;
    }

    void execute() {
        new CertificateKeyFetcher(context, args, true).start();
    }
}
