// Stand-in for the scanner maker's list of known USB devices (not served by any registry): the same scanners as the
// maker's device filter, whose table holds the ids that this app itself names.
package com.hardware.usb;

import com.device.usb.DeviceFilter;

public final class KnownDevices {
    private KnownDevices() {}

    public static boolean isKnown(int vendorId, int productId) {
        return DeviceFilter.isSupported(vendorId, productId);
    }
}
