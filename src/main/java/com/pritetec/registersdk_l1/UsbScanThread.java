/*
 * Runs one pass over the USB devices the system reports and stops at the first one that regsdk's
 * profiles or the KnownDevices table accept. It then requests permission, starts the scanner, or
 * opens the device, depending on the profile match and the device state. State is shared through
 * static fields of Scanner_Device_Service (usbManager, scannerDevice, usbDevice, deviceOpened) and
 * through regsdk's flags. Progress goes to the UI through regsdk.sendMessage: what 9 carries a
 * status text, what 0 a device that opened but is not enabled, and what 1 a connected or ready
 * device.
 */
package com.pritetec.registersdk_l1;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Debug;
import android.os.Message;

import java.util.Iterator;

import unnamed.StringDecryptor;

class UsbScanThread extends Thread {
    @Override
    public void run() {
        this.setName(THREAD_NAME);
        Scanner_Device_Service.usbManager = (UsbManager) this.service.getSystemService(StringDecryptor.decrypt(""));

        try {
            Iterator<UsbDevice> devices = Scanner_Device_Service.usbManager.getDeviceList().values().iterator();

            UsbDevice device;
            int pid;
            int vid;
            // Skip attached devices that match neither a known profile nor the supported device table
            do {
                // Reached when the list is empty or every device was skipped; the two status texts
                // differ only by whether the package manager reports the feature named by the
                // decrypted string.
                if (!devices.hasNext()) {
                    if (!this.service.appContext.getPackageManager().hasSystemFeature(StringDecryptor.decrypt(""))) {
                        Message msg = new Message();
                        msg.what = 9;
                        msg.obj = "Connect Scanner / OTG not supported";
                        regsdk.sendMessage(msg);
                        return;
                    } else {
                        Message msg = new Message();
                        msg.what = 9;
                        msg.obj = "Connect Scanner / Check OTG settings";
                        regsdk.sendMessage(msg);
                        return;
                    }
                }

                // Each selectProfile call in the loop condition overwrites regsdk's selected name,
                // model and firmware. After the loop they describe the device that stopped it, or
                // hold "-" when only KnownDevices accepted it, since KnownDevices is consulted
                // only after selectProfile fails.
                device = devices.next();
                pid = device.getProductId();
                vid = device.getVendorId();
            } while (!regsdk.selectProfile(vid, pid) && !com.hardware.usb.KnownDevices.isKnown(vid, pid));

            // hasProfile ignores the alternate product id, so a device matched through it or
            // through KnownDevices marks USB as not ready and later takes the open-device branch;
            // e.g. vendor 3018 with product 33328 passes the loop but fails here.
            if (!regsdk.hasProfile(vid, pid)) {
                regsdk.setUsbReady(false);
            }

            // Without permission this run only shows a wait text and asks for permission; nothing
            // is opened.
            if (!Scanner_Device_Service.usbManager.hasPermission(device)) {
                Message msg = new Message();
                msg.what = 9;
                msg.obj = "Pl wait..";
                regsdk.sendMessage(msg);

                Scanner_Device_Service.requestUsbPermission(Scanner_Device_Service.usbManager, device);

                return;
            }

            if (regsdk.hasProfile(vid, pid)) {
                regsdk.setUsbReady(true);
                if (regsdk.selectProfile(vid, pid)) {
                    if (!regsdk.isBusy()) {

                        Scanner_Device_Service.startScanner(this.service.appContext);

                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                    }
                }

                return;
            } else if (!Scanner_Device_Service.scannerDevice.isEnabled()) {
                Scanner_Device_Service.deviceOpened = false;
                // deviceOpened is cleared and usbDevice is recorded before the null check, so a
                // failed open still leaves the new device stored and the flag false.
                Scanner_Device_Service.scannerDevice = Scanner_Device_Service.openScannerDevice(Scanner_Device_Service.usbManager, device, this.service.appContext);
                Scanner_Device_Service.usbDevice = device;
                if (Scanner_Device_Service.scannerDevice == null) {
                    return;
                }

                if (!Scanner_Device_Service.scannerDevice.isEnabled()) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = Scanner_Device_Service.scannerDevice;
                    regsdk.sendMessage(msg);
                    return;
                }

                String payload = regsdk.isNotifyOnConnect() ? "" : "";
                if ((payload.equals("") && !Scanner_Device_Service.scannerDevice.isReady() || payload.equals("") && !Scanner_Device_Service.scannerDevice.isConnected()) && this.service.isSyncAllowed()) {
                    (new SoapRegisterTask(this.service.appContext, payload)).start();
                }

                if (!Scanner_Device_Service.scannerDevice.isConnected() && !Scanner_Device_Service.scannerDevice.isReady()) {
                    return;
                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = Scanner_Device_Service.scannerDevice;
                regsdk.sendMessage(msg);
                return;
            }

            return;
        } catch (Exception e) {
            // Every exception ends the run quietly; the stack trace is printed only while a
            // debugger is attached.
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
            return;
        }

    }
    private static final String THREAD_NAME = "SCNX_USB_Thread";
    final Scanner_Device_Service service;
    UsbScanThread(Scanner_Device_Service service) {
        super();
        this.service = service;
    }
}
