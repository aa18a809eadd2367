/*
 * Receives a broadcast and starts Scanner_Device_Service when a matching USB scanner is attached.
 * It walks the USB manager's device list for the first device whose product id and vendor id each
 * match one of two listed values. It starts the service only if ServiceState says it is not
 * already running, using a foreground start from Android O.
 */
package com.pritetec.registersdk_l1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Debug;

import java.util.HashMap;

import unnamed.StringDecryptor;

public class ServiceStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            intent.getAction();
            final UsbManager usbManager = (UsbManager) context.getSystemService(StringDecryptor.decrypt(""));
            if ( usbManager != null) {
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                for ( UsbDevice device : deviceList.values() ) {
                    int productId = device.getProductId();
                    int vendorId = device.getVendorId();
                    // Product id and vendor id are checked separately, so any of the four pairs
                    // matches. The loop stops at the first match, even when the service was
                    // already running.
                    if ((productId == 0x8230 || productId == 0x8240) && (vendorId == 0xBCA || vendorId == 0x34F9)) {
                        if (!ServiceState.serviceRunning) {
                            // From API 26, startForegroundService is needed to start a service
                            // from the background.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                Intent serviceIntent = new Intent(context, Scanner_Device_Service.class);
                                context.startForegroundService(serviceIntent);
                            } else {
                                Intent serviceIntent = new Intent(context, Scanner_Device_Service.class);
                                context.startService(serviceIntent);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }
}
