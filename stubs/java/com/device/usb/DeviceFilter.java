// Stand-in for the scanner maker's table of supported USB devices (not served by any registry): the vendor and
// product ids that this app itself names (ServiceStart, UsbReceiver, regsdk's profiles).
package com.device.usb;

public final class DeviceFilter {
    private static final int[] VENDORS = {0x0BCA, 0x34F9};
    private static final int[] PRODUCTS = {0x8230, 0x8240};

    private DeviceFilter() {}

    public static boolean isSupported(int vendorId, int productId) {
        return contains(VENDORS, vendorId) && contains(PRODUCTS, productId);
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) if (i == id) return true;
        return false;
    }
}
