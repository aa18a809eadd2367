/*
 * Delivers messages on the main thread to a Scanner_Device_Service that is held only weakly, so
 * pending messages do not keep the service alive.
 */
package com.pritetec.registersdk_l1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class ScannerHandler extends Handler {
    private final WeakReference<Scanner_Device_Service> serviceRef;

    ScannerHandler(Scanner_Device_Service service) {
        super(Looper.getMainLooper());
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        final Scanner_Device_Service service = serviceRef.get();
        // Messages that arrive after the service has been collected are dropped.
        if (null != service && null != msg) {
            service.handleServiceMessage(msg);
        }
    }
}
