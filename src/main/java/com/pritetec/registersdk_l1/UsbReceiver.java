/*
 * Handles USB broadcasts for scanner devices in three action branches and reports results to
 * regsdk as Messages. One branch tears down device state and sends error 98 as what 0. A
 * permission-result branch either starts a RegistrationTask or resends the status as what 1. The
 * third branch resets the status, asks the user to wait (what 9) when permission is missing, and
 * registers when permission is held. Each branch ignores devices outside the fixed ID pairs unless
 * DeviceFilter accepts them. Any exception is swallowed and printed only while a debugger is
 * attached.
 */
package com.pritetec.registersdk_l1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Debug;
import android.os.Message;

import com.pritetec.helperlib.RDNativeHelper;

class UsbReceiver extends BroadcastReceiver {

    final Scanner_Device_Service service;

    UsbReceiver(Scanner_Device_Service service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; each comparison calls equals on the constant, so a null action
        // matches no branch.
        String action = intent.getAction();
        try {
            if (unnamed.StringDecoder.decode("").equals(action)) {
                UsbDevice device = Scanner_Device_Service.getDevice(intent);
                if (device != null) {
                    int productId = device.getProductId();
                    int vendorId = device.getVendorId();
                    // Accepted means product 33328 or 33344 with vendor 3018 or 13561, or any pair
                    // DeviceFilter.isSupported accepts. For example, 33344 with vendor 13561
                    // passes, while 33328 with vendor 1 passes only through DeviceFilter. An
                    // unsupported device hits the empty branch and falls through to the later
                    // action checks.
                    if (!((productId == 33328 || productId == 33344) && (vendorId == 3018 || vendorId == 13561)) &&
                            !com.device.usb.DeviceFilter.isSupported(vendorId, productId)) {
                    }
                    else {
                        // Only product 33328 clears the started flag, serial number, profile key,
                        // version and initialization state; other accepted devices just lose USB
                        // readiness below.
                        if (productId == 33328) {
                            regsdk.setStarted(false);
                            regsdk.setSerialNumber("");
                            regsdk.setProfileKey("");
                            RDNativeHelper.SetRDSVER(unnamed.StringDecoder.decode(""));
                            Scanner_Device_Service.deviceInitialized = false;
                            Scanner_Device_Service.resetState();
                        }

                        regsdk.setUsbReady(false);
                        Scanner_Device_Service.releaseDevice();
                        Scanner_Device_Service.currentDevice = null;
                        // The shared scannerStatus object itself is sent, carrying error code 98,
                        // so the receiver of what 0 reads whatever it holds at that time.
                        Scanner_Device_Service.scannerStatus.setErrorCode(98);
                        Scanner_Device_Service.scannerStatus.setErrorMessage(unnamed.StringDecoder.decode(""));
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = Scanner_Device_Service.scannerStatus;
                        regsdk.sendMessage(msg);
                        return;
                    }
                }

            }

            if ("".equals(action)) {
                // Locking on this receiver keeps this branch and the third one from running at the
                // same time for the same instance.
                synchronized (this) {
                    UsbDevice device = Scanner_Device_Service.getDevice(intent);
                    // The boolean extra carries the permission result. If it is false and the
                    // scanner is not initialized, what 9 is sent with an empty text.
                    if (intent.getBooleanExtra(unnamed.StringDecoder.decode(""), false)) {
                        if (device != null) {
                            int productId = device.getProductId();
                            int vendorId = device.getVendorId();
                            if (((productId == 33328 || productId == 33344) && (vendorId == 3018 || vendorId == 13561)) ||
                                    com.device.usb.DeviceFilter.isSupported(vendorId, productId)) {

                                // For product 33344, only the serial number, profile key and
                                // version are cleared, and no registration starts.
                                if (productId == 33344) {
                                    regsdk.setSerialNumber("");
                                    regsdk.setProfileKey("");
                                    RDNativeHelper.SetRDSVER(unnamed.StringDecoder.decode(""));
                                    return;
                                }

                                // An uninitialized scanner is registered in the background, and
                                // the device is stored first so the task can find it. An already
                                // initialized scanner is reported again as what 1.
                                if (!Scanner_Device_Service.scannerStatus.isInitialized()) {
                                    Scanner_Device_Service.currentDevice = device;
                                    new RegistrationTask(service.appContext).start();
                                }
                                else {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = Scanner_Device_Service.scannerStatus;
                                    regsdk.sendMessage(msg);
                                }
                            }
                        }
                    }
                    else {
                        if (!Scanner_Device_Service.scannerStatus.isInitialized()) {
                            Message msg = new Message();
                            msg.what = 9;
                            msg.obj = "";
                            regsdk.sendMessage(msg);
                        }
                    }

                }
            }

            if (unnamed.StringDecoder.decode("").equals(action)) {
                synchronized (this) {
                    UsbDevice device = Scanner_Device_Service.getDevice(intent);

                    if (device != null) {
                        int productId = device.getProductId();
                        int vendorId = device.getVendorId();
                        if (!((productId == 33328 || productId == 33344) && (vendorId == 3018 || vendorId == 13561)) &&
                                !com.device.usb.DeviceFilter.isSupported(vendorId, productId)) {
                            return;
                        }

                        // Every accepted device has its status reset, and all devices except
                        // product 33344 lose USB readiness first.
                        if (productId != 33344) regsdk.setUsbReady(false);
                        Scanner_Device_Service.scannerStatus.reset();

                        // Without permission, the wait text is sent as what 9, and the permission
                        // check below keeps registration from starting.
                        if (!Scanner_Device_Service.usbManager.hasPermission(device)) {
                            Message msg = new Message();
                            msg.what = 9;
                            msg.obj = service.getString(R.string.wait);
                            regsdk.sendMessage(msg);
                        }
                        // Product 33344 is marked USB-ready at once and never registers in this
                        // branch, even when permission is held.
                        if (productId == 33344) {
                            regsdk.setUsbReady(true);
                            return;
                        }

                        if (Scanner_Device_Service.usbManager.hasPermission(device)) {
                            if (!Scanner_Device_Service.scannerStatus.isInitialized()) {
                                Scanner_Device_Service.currentDevice = device;
                                new RegistrationTask(service.appContext).start();
                            }
                            else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = Scanner_Device_Service.scannerStatus;
                                regsdk.sendMessage(msg);
                            }
                        }


                    }
                    // Reached for a null device too, so this action always ends processing here.
                    return;
                }
            }
        }
        catch (Exception e) {
            // Errors are swallowed so the receiver never throws back to the system.
            if (Debug.isDebuggerConnected()) e.printStackTrace();
        }
    }
}
