// Stand-in for the USB fingerprint scanner hardware, which this machine lacks: it attaches, in Robolectric's USB
// manager, a device with the maker's ids, one bulk interface and a serial number. USB permission is not granted at
// attach: the Manager shadow grants it when the app asks, as a user allowing the system's dialog would. The Connection
// shadow is the device's end of the bulk pipe: each frame the app writes is answered on the IN endpoint, a binary
// frame (0x01/0x81, length, command, data, checksum, 0x03) by a frame of that layout echoing its command code with a
// zero status word before the echoed data, a text command by its echo ended by CR LF. The shadows are registered in
// src/test/resources/robolectric.properties (shadows=...$Manager,...$Connection).
package com.pritetec.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class StandInScanner {
    public static final String SERIAL = "SN2400117";

    private StandInScanner() {}

    /** Attaches the stand-in scanner (vendor 0x0BCA, product 0x8230) and returns it. */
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
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        return device;
    }

    /** The system's USB permission dialog, allowed: grants the permission and sends the app's PendingIntent. */
    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            grantPermission(device);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }

    /** The scanner's end of the bulk pipe: answers each frame written to the OUT endpoint on the IN endpoint. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        private final LinkedBlockingDeque<byte[]> answers = new LinkedBlockingDeque<>();

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (length > 0) answers.add(answer(Arrays.copyOfRange(buffer, offset, offset + length)));
                return length;
            }
            try {
                byte[] data = answers.poll(timeout, TimeUnit.MILLISECONDS);
                if (data == null) return -1;
                int n = Math.min(length, data.length);
                System.arraycopy(data, 0, buffer, offset, n);
                if (n < data.length) answers.addFirst(Arrays.copyOfRange(data, n, data.length));
                return n;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        private static byte[] answer(byte[] frame) {
            int n = frame.length;
            boolean binary = n >= 6 && (frame[0] == 0x01 || frame[0] == (byte) 0x81) && frame[n - 1] == 0x03
                    && (frame[1] & 0xFF) * 256 + (frame[2] & 0xFF) + 5 == n;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!binary) {
                out.write(frame, 0, n);
                out.write('\r');
                out.write('\n');
                return out.toByteArray();
            }
            int payloadLength = 1 + 4 + (n - 6);
            out.write(0x01);
            out.write(payloadLength / 256);
            out.write(payloadLength % 256);
            out.write(frame[3]);
            out.write(new byte[4], 0, 4);
            out.write(frame, 4, n - 6);
            byte[] reply = Arrays.copyOf(out.toByteArray(), payloadLength + 5);
            byte sum = 0;
            for (int i = 1; i <= payloadLength + 2; i++) sum += reply[i];
            reply[payloadLength + 3] = (byte) ((sum ^ 0xFF) + 1);
            reply[payloadLength + 4] = 0x03;
            return reply;
        }
    }
}
