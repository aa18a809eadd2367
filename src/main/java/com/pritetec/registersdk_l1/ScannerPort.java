/*
 * Wraps one USB connection and its bulk IN and OUT endpoints. read reports a failed or timed-out
 * transfer as zero bytes, while write ignores how many bytes were actually sent.
 */
package com.pritetec.registersdk_l1;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/** The scanner's USB bulk pipe, read and written with a timeout. */
class ScannerPort {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint in, out;

    ScannerPort(UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.in = in;
        this.out = out;
    }

    int read(byte[] buffer, int timeoutMs) {
        // bulkTransfer returns a negative count on failure; Math.max turns, for example, -1 into
        // 0.
        return Math.max(0, connection.bulkTransfer(in, buffer, buffer.length, timeoutMs));
    }

    void write(byte[] data, int timeoutMs) {
        connection.bulkTransfer(out, data, data.length, timeoutMs);
    }
}
