// Stand-in for the USB fingerprint scanner hardware, which this machine lacks: it attaches, in Robolectric's USB
// manager, a device with the maker's ids, one bulk interface and a serial number, with USB permission granted.
package com.pritetec.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

public final class StandInScanner {
    public static final String SERIAL = "SN2400117";

    private StandInScanner() {}

    public static UsbDevice attach(Context context) {
        UsbInterface bulk = new UsbInterface(0, 0, "scanner", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bulk.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "scanner", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{bulk});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0BCA, 0x8230, 0, 0, 0, "Scanner maker",
                "Fingerprint scanner", "1.0", new UsbConfiguration[]{configuration}, SERIAL, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
