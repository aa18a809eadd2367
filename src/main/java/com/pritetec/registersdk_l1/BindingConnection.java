package com.pritetec.registersdk_l1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The activity's connection to Scanner_Device_Service: it tells the activity whether the service is bound. */
class BindingConnection implements ServiceConnection {
    BindingConnection(MainActivity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppFlags.serviceStarted = binder instanceof ServiceBinder && ((ServiceBinder) binder).getService() != null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppFlags.serviceStarted = false;
    }
}
