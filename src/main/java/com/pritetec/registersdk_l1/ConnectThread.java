/*
 * Connects the bluetoothSocket held by regsdk on its own thread, but only when a permission check
 * against the setting's application context passes; if anything throws, it closes that socket and
 * ignores any error from the close.
 */
package com.pritetec.registersdk_l1;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import unnamed.StringDecryptor;

class ConnectThread extends Thread {
    final Setting setting;

    ConnectThread(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void run() {
        try
        {
            if (ActivityCompat.checkSelfPermission(setting.getApplicationContext(), StringDecryptor.decrypt("")) == PackageManager.PERMISSION_GRANTED)
            {regsdk.bluetoothSocket.connect();}
        } catch (Exception e) {
            try {
                regsdk.bluetoothSocket.close();
            } catch (Exception ignored) {}
        }
    }
}
