/*
 * Runs a firmware update for a USB-attached scanner. flashFirmware reads several files found by
 * appending decoded suffixes to resolvedPath: a marker line, a Base64 key entry whose bytes 32 to
 * 63 become keyPrefix, an address-record file that loadHexFile turns into trailer, and a Base64
 * payload. It checks the marker's numbers against a limit read from the device, brings up the USB
 * link and, if the static publicKey is unset, starts an UpdateRequest and waits on taskDone.
 * activate then puts publicKey and keyPrefix in front of payload, and transmitPayload sends a
 * handshake, a size header, 1024-byte frames and a closing command. All data passes between these
 * steps through the instance fields and the static publicKey, so the steps must run in this order.
 */
package com.pritetec.registersdk_l1;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Debug;
import android.os.Message;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;

import unnamed.StringCodec;

/**
 * Holds the pieces of one update between reading and sending. payload, trailer and keyPrefix are
 * filled by flashFirmware, and activate and transmitPayload read them afterwards.
 */
class CertState {
    final int modeZero = 0;
    final int modeOne = 1;
    final int modeTwo = 2;
    final int modeThree = 3;
    /**
     * Base64-decoded update body; prependKeys later replaces it with a longer array that carries
     * the keys at its front.
     */
    private byte[] payload;
    /**
     * Byte image built by loadHexFile; it is sent after payload, preceded by its own 4-byte
     * length.
     */
    private byte[] trailer;
    /**
     * Output of loadHexFile; only valid after that method returns true.
     */
    private byte[] hexData;
    /**
     * 32 bytes placed after publicKey in the sent image; flashFirmware overwrites the constructor
     * value with bytes 32 to 63 of the key entry.
     */
    private byte[] keyPrefix;
    /**
     * First marker line longer than five characters that holds the decoded token; fields 2, 3 and
     * 4 of it are compared with the device limits.
     */
    private String markerLine;
    private static final String EMPTY = "";
    /**
     * Static, so it is shared by every instance; a null value makes flashFirmware query the device
     * and run an UpdateRequest before it can activate.
     */
    static byte[] publicKey;
    /**
     * Cleared just before the UpdateRequest starts; flashFirmware polls it and goes on only once
     * it is true again.
     */
    static volatile boolean taskDone = true;

    /**
     * publicKey is static, so each new instance replaces the key that all existing instances use.
     */
    CertState(byte[] keyPrefixBytes, byte[] publicKeyBytes) {
        try {
            keyPrefix = keyPrefixBytes;
            publicKey = publicKeyBytes;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when activate succeeds; every check that fails and every exception leads
     * to false. When the USB link is not ready, fallbackPath, if longer than five characters,
     * replaces resolvedPath for every file read after the marker.
     */
    boolean flashFirmware(String resolvedPath, Context context, String fallbackPath) {
        try {
            try {
                String targetPath = new StringBuilder().insert(0, resolvedPath).append(StringCodec.decode("")).toString();
                try (InputStream markerIn = new FileInputStream(targetPath);
                     BufferedReader markerReader = new BufferedReader(new InputStreamReader(markerIn))) {
                    String line;
                    // Reset first, so that a marker from an earlier call cannot pass the null
                    // check when this read fails or finds nothing.
                    markerLine = null;
                    while ((line = markerReader.readLine()) != null) {
                        if (line.length() <= 5) {
                            continue;
                        }
                        try {
                            if (line.contains(StringCodec.decode(""))) {
                                markerLine = line;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                if (Debug.isDebuggerConnected()) {
                    e.printStackTrace();
                }
            }
            // A missing marker file and a file without the token both end up here.
            if (markerLine == null) {
                return false;
            }
            markerLine = markerLine.replace(StringCodec.decode(""), "").trim();
            // Indexes 2, 3 and 4 are read below, so a marker with fewer fields throws, and the
            // outer handler turns that into false.
            String[] markerParts = markerLine.split(StringCodec.decode(""));
            // Without a ready link, the limit comes from the device summary, which must have at
            // least four fields; field 2 holds alternating id/value entries.
            if (!regsdk.isUsbReady()) {
                String summary = Scanner_Device_Service.getDeviceDetails();
                if (summary == null || summary.split(StringCodec.decode("")).length < 4) {
                    return false;
                }
                String[] fields = summary.split(StringCodec.decode(""))[2].split("");
                // Keeps the value that follows the last id under 128. For example, entries (5,
                // 300) and (200, 9) give deviceLimit 300, because id 200 is skipped.
                int deviceLimit = 0;
                int index = 0;
                while (index < fields.length) {
                    if (Integer.parseInt(fields[index]) < 128) {
                        deviceLimit = Integer.parseInt(fields[index + 1]);
                    }
                    index += 2;
                }
                // In this branch a marker whose field 2 is above 127 is always rejected, so the
                // first test on the next condition can never be true here.
                if (Integer.parseInt(markerParts[2]) > 127) {
                    return false;
                }
                // && binds tighter than ||, so the update continues only if field 3 exceeds
                // deviceLimit and field 4 contains the limit with a space on each side. With limit
                // 300, field 3 "301" and field 4 "… 300 …" pass, while field 3 "300" returns
                // false.
                if (Integer.parseInt(markerParts[2]) >= 128 || Integer.parseInt(markerParts[3]) > deviceLimit && markerParts[4].contains(new StringBuilder().insert(0, " ").append(deviceLimit).append(" ").toString())) {
                    if (fallbackPath != null && fallbackPath.length() > 5) {
                        resolvedPath = fallbackPath;
                    }
                } else {
                    return false;
                }
            }
            String line;
            byte[] keyEntry = null;
            // The last line longer than ten characters that decodes to more than ten bytes wins;
            // lines that do not decode are skipped.
            String filePath = new StringBuilder().insert(0, resolvedPath).append(StringCodec.decode("")).toString();
            InputStream inputStream = null;
            BufferedReader reader = null;
            try {
                inputStream = new FileInputStream(filePath);
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputReader);
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 10) {
                        try {
                            byte[] decoded = Base64.decode(line, Base64.NO_WRAP);
                            if (decoded.length > 10) {
                                keyEntry = decoded;
                            }
                        } catch (Exception e) {
                            if (Debug.isDebuggerConnected()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The streams are closed here and then set to null, so the finally block only
                // closes them on the exception path.
                reader.close();
                inputStream.close();
                reader = null;
                inputStream = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // The key entry needs at least 128 bytes; only bytes 32 to 63 are kept, as the new
            // keyPrefix.
            if (keyEntry == null || keyEntry.length < 128) {
                return false;
            }
            byte[] selectedKey = new byte[32];
            System.arraycopy(keyEntry, 32, selectedKey, 0, 32);
            keyPrefix = selectedKey;
            String targetPath = new StringBuilder().insert(0, resolvedPath).append(StringCodec.decode("")).toString();
            // loadHexFile fills hexData; if parsing fails, nothing is sent.
            if (!loadHexFile(targetPath)) {
                return false;
            }
            trailer = hexData;
            // Read the same way as the key file. If no line qualifies, payload keeps whatever it
            // held before, and if that is null, the length check throws and the outer handler
            // returns false.
            filePath = new StringBuilder().insert(0, resolvedPath).append(StringCodec.decode("")).toString();
            BufferedReader payloadReader = null;
            InputStream payloadIn = null;
            try {
                payloadIn = new FileInputStream(filePath);
                InputStreamReader payloadInputReader = new InputStreamReader(payloadIn);
                payloadReader = new BufferedReader(payloadInputReader);
                while ((line = payloadReader.readLine()) != null) {
                    if (line.length() > 10) {
                        try {
                            byte[] decoded = Base64.decode(line, Base64.NO_WRAP);
                            if (decoded.length > 10) {
                                payload = decoded;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                payloadReader.close();
                payloadIn.close();
                payloadReader = null;
                payloadIn = null;
            } finally {
                if (payloadReader != null) {
                    try {
                        payloadReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (payloadIn != null) {
                    try {
                        payloadIn.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (payload.length < 10) {
                return false;
            }
            // A failed prepareDevice posts message 13 and stops. Success is followed by a 3.5 s
            // wait before the device is searched for.
            if (!regsdk.isUsbReady()) {
                if (!Scanner_Device_Service.prepareDevice()) {
                    Message msg = new Message();
                    msg.what = 13;
                    msg.obj = "";
                    regsdk.sendMessage(msg);
                    return false;
                }
                Thread.sleep(3500L);
            }
            // Modes 0 and 1 look for the device through UsbManager; any other mode goes straight
            // to the command exchange in the else branch.
            if (Scanner_Device_Service.connectionMode <= 1) {
                UsbManager usbManager = (UsbManager) context.getSystemService(StringCodec.decode(""));
                Intent intent = new Intent("");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentFilter filter = new IntentFilter("");
                filter.addAction("");
                filter.addAction(StringCodec.decode(""));
                filter.addAction(StringCodec.decode(""));
                if (usbManager == null) {
                    return false;
                }
                try {
                    if (usbManager.getDeviceList() == null) {
                        return false;
                    }
                    Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
                    while (iterator.hasNext()) {
                        UsbDevice device = iterator.next();
                        int productId = device.getProductId();
                        int vendorId = device.getVendorId();
                        // The link is marked ready as soon as product 0x8240 with either vendor id
                        // is seen, before permission is known.
                        if (productId == 0x8240 && (vendorId == 0xBCA || vendorId == 0x34F9)) {
                            regsdk.setUsbReady(true);
                            int limit = 0;
                            // Wait up to about 10 seconds for the USB permission
                            while (true) {
                                if (usbManager.hasPermission(device)) {
                                    break;
                                } else if (limit < 500) {
                                    ++limit;
                                    Thread.sleep(20L);
                                } else {
                                    break;
                                }
                            }
                            // When the polling runs out without permission, the update stops here.
                            if (!usbManager.hasPermission(device)) {
                                return false;
                            }
                            if (Scanner_Device_Service.openUsbDevice(usbManager, vendorId, productId)) {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Debug.isDebuggerConnected()) {
                        e.printStackTrace();
                    }
                }
                if (!regsdk.isUsbReady()) {
                    // Used only when no matching USB device was found. The reply must contain the
                    // decoded token, otherwise message 13 carries a prefix plus the reply, which
                    // may be the text "null".
                    String comPort = Scanner_Device_Service.sendCommand(StringCodec.decode(""), false, 20000);
                    if (comPort == null || !comPort.contains(StringCodec.decode(""))) {
                        Message statusMsg = new Message();
                        statusMsg.what = 13;
                        statusMsg.obj = new StringBuilder().insert(0, StringCodec.decode("")).append(comPort).toString();
                        regsdk.sendMessage(statusMsg);
                        return false;
                    }
                    // The reply text picks the profile before the link is marked ready.
                    if (comPort.contains(StringCodec.decode(""))) {
                        regsdk.selectProfileByName("");
                    } else if (comPort.contains(StringCodec.decode(""))) {
                        regsdk.selectProfileByName("");
                    }
                    regsdk.setUsbReady(true);
                }
            } else if (!regsdk.isUsbReady()) {
                Thread.sleep(2000L);
                String comPort = Scanner_Device_Service.sendCommand(StringCodec.decode(""), false, 20000);
                if (comPort == null) {
                    Thread.sleep(2000L);
                    comPort = Scanner_Device_Service.sendCommand(StringCodec.decode(""), false, 20000);
                }
                if (comPort == null || !comPort.contains(StringCodec.decode(""))) {
                    Message statusMsg = new Message();
                    statusMsg.what = 13;
                    statusMsg.obj = "";
                    regsdk.sendMessage(statusMsg);
                    return false;
                }
                if (comPort.contains(StringCodec.decode(""))) {
                    regsdk.selectProfileByName("");
                } else if (comPort.contains(StringCodec.decode(""))) {
                    regsdk.selectProfileByName("");
                }
                regsdk.setUsbReady(true);
                Thread.sleep(200L);
            }
            Message statusMsg = new Message();
            statusMsg.what = 13;
            statusMsg.obj = "";
            regsdk.sendMessage(statusMsg);
            // Command 0x3E returns the device's key table; it is tried twice before giving up.
            byte[] command = buildCommand((byte) 0x3E, null);
            byte[] response = exchange(command, (byte) 0x3E);
            if (response == null) {
                response = exchange(command, (byte) 0x3E);
                if (response == null) {
                    return false;
                }
            }
            // Byte 0 holds the entry count; entry i takes 8 bytes from offset 4 + 8i, with the id
            // at the first byte and a little-endian value at bytes 4 to 7. For example, bytes 0x10
            // 0x27 0x00 0x00 give 16 + 39 × 256 = 10000. The last entry with an id under 128 sets
            // bestExpiry.
            int keyCount = response[0];
            int[][] keyInfo = new int[keyCount][];
            int bestExpiry = 0;
            for (int i = 0; i < keyCount; ++i) {
                keyInfo[i] = new int[2];
                int keyId = keyInfo[i][0] = response[4 + i * 8];
                int expiryValue = keyInfo[i][1] = response[8 + i * 8] + response[9 + i * 8] * 256 + response[10 + i * 8] * 0x10000 + response[11 + i * 8] * 0x1000000;
                if (keyId < 128) {
                    bestExpiry = expiryValue;
                }
            }
            // A marker whose field 2 is above 127 only passes when resolvedPath contains the
            // decoded token; here the path may already be the fallback.
            if (Integer.parseInt(markerParts[2]) > 127 && !resolvedPath.contains(StringCodec.decode(""))) {
                return false;
            }
            // For other markers, field 3 must be at least bestExpiry (here equality passes, unlike
            // the > test above), and field 4 must contain " bestExpiry ". With bestExpiry 10000,
            // fields "10000" and "… 10000 …" pass.
            if (!(Integer.parseInt(markerParts[2]) >= 128 || Integer.parseInt(markerParts[3]) >= bestExpiry && markerParts[4].contains(new StringBuilder().insert(0, " ").append(bestExpiry).append(" ").toString()))) {
                return false;
            }
            // Without a key, the device is asked for three values (0x48, 0x70, 0x71), and they are
            // handed to an UpdateRequest thread.
            if (publicKey == null) {
                byte[] c4Response = exchange(buildCommand((byte) 0x48, null), (byte) 0x48);
                if (c4Response == null) {
                    return false;
                }
                byte[] firmwareResponse = exchange(buildCommand((byte) 0x70, null), (byte) 0x70);
                if (firmwareResponse == null) {
                    return false;
                }
                byte[] deviceNameResponse = exchange(buildCommand((byte) 0x71, null), (byte) 0x71);
                if (deviceNameResponse == null) {
                    return false;
                }
                // The first four bytes of the 0x48 reply are read as a little-endian integer.
                int memoryValue = c4Response[0] + c4Response[1] * 256 + c4Response[2] * 65536 + c4Response[3] * 0x1000000;
                String firmwareVersion = new String(firmwareResponse).replace(StringCodec.decode(""), "").trim();
                String b64Public = Base64.encodeToString(deviceNameResponse, Base64.NO_WRAP);
                String[] taskParams = new String[]{StringCodec.decode(""), StringCodec.decode(""), b64Public, StringCodec.decode(""), StringCodec.decode(""), StringCodec.decode(""), memoryValue + StringCodec.decode("") + firmwareVersion, StringCodec.decode(""), StringCodec.decode(""), StringCodec.decode(""), StringCodec.decode("")};
                UpdateRequest commandTask = new UpdateRequest(taskParams);
                // taskDone must be cleared before start, or the wait loop below would pass at
                // once; the loop ends only when something sets it back to true.
                taskDone = false;
                commandTask.start();
                Thread.sleep(100L);
                while (!taskDone) {
                    Thread.sleep(1L);
                }
            }
            // activate runs only if publicKey is set by now; otherwise the method sleeps 9.5 s and
            // fails.
            if (publicKey != null) {
                return activate();
            }
            Thread.sleep(9500L);
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            // Release the device on every exit
            try {
                // The device is closed only when both an active device and a public key exist, so
                // a run that ends without a key leaves the device open.
                if (Scanner_Device_Service.activeDevice != null && publicKey != null) {
                    Scanner_Device_Service.closeDevice();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends one 0x13 header, then the image in frames, then 0x3D. Each exchange must be
     * acknowledged, and the first failure stops the rest.
     */
    private boolean transmitPayload() throws InterruptedException {
        FrameHeader payloadHeader = new FrameHeader();
        FrameHeader payloadLengthHeader = new FrameHeader();
        payloadHeader.value = 0x40000;
        // 0x40000 is a multiple of 128, so the padding worked out from totalLength below also
        // brings the combined image to a 128-byte boundary.
        int totalLength = 0x40000 + payload.length + trailer.length + 8;
        byte[] lengthBytes = ByteBuffer.allocate(4).putInt(payloadHeader.value).array();
        payloadHeader.lowByte = lengthBytes[3];
        payloadHeader.lowerMidByte = lengthBytes[2];
        payloadHeader.upperMidByte = lengthBytes[1];
        payloadHeader.highByte = lengthBytes[0];
        byte[] totalBytes = ByteBuffer.allocate(4).putInt(totalLength).array();
        payloadLengthHeader.lowByte = totalBytes[3];
        payloadLengthHeader.lowerMidByte = totalBytes[2];
        payloadLengthHeader.upperMidByte = totalBytes[1];
        payloadLengthHeader.highByte = totalBytes[0];
        int totalPayloadLength = payload.length + trailer.length + 8;
        // Layout: 4-byte big-endian payload length, payload, 4-byte big-endian trailer length,
        // trailer.
        byte[] combined = new byte[totalPayloadLength];
        FrameHeader payloadSizeHeader = new FrameHeader();
        FrameHeader trailerSizeHeader = new FrameHeader();
        payloadSizeHeader.value = payload.length;
        trailerSizeHeader.value = trailer.length;
        byte[] payloadBytes = ByteBuffer.allocate(4).putInt(payloadSizeHeader.value).array();
        payloadSizeHeader.lowByte = payloadBytes[3];
        payloadSizeHeader.lowerMidByte = payloadBytes[2];
        payloadSizeHeader.upperMidByte = payloadBytes[1];
        payloadSizeHeader.highByte = payloadBytes[0];
        byte[] trailerBytes = ByteBuffer.allocate(4).putInt(trailerSizeHeader.value).array();
        trailerSizeHeader.lowByte = trailerBytes[3];
        trailerSizeHeader.lowerMidByte = trailerBytes[2];
        trailerSizeHeader.upperMidByte = trailerBytes[1];
        trailerSizeHeader.highByte = trailerBytes[0];
        combined[0] = payloadSizeHeader.highByte;
        combined[1] = payloadSizeHeader.upperMidByte;
        combined[2] = payloadSizeHeader.lowerMidByte;
        combined[3] = payloadSizeHeader.lowByte;
        System.arraycopy(payload, 0, combined, 4, payload.length);
        combined[4 + payload.length] = trailerSizeHeader.highByte;
        combined[5 + payload.length] = trailerSizeHeader.upperMidByte;
        combined[6 + payload.length] = trailerSizeHeader.lowerMidByte;
        combined[7 + payload.length] = trailerSizeHeader.lowByte;
        System.arraycopy(trailer, 0, combined, 8 + payload.length, trailer.length);
        // The last chunk is padded up to a multiple of 128 bytes
        int remainder = totalLength % 128;
        // For example, payload 1000 and trailer 2000 bytes give a combined size of 3008;
        // totalLength is 262144 + 3008, whose remainder mod 128 is 64, so the padding is 64.
        int paddingLength = remainder > 0 ? (128 - remainder) : 0;
        payloadLengthHeader.value = totalLength + paddingLength - 1;
        // The 8-byte header is 0x40000 followed by the unpadded totalLength, both big-endian,
        // taken from the bytes set above.
        byte[] commandPayload = new byte[]{payloadHeader.highByte, payloadHeader.upperMidByte, payloadHeader.lowerMidByte, payloadHeader.lowByte, payloadLengthHeader.highByte, payloadLengthHeader.upperMidByte, payloadLengthHeader.lowerMidByte, payloadLengthHeader.lowByte};
        byte[] command = buildCommand((byte) 0x13, commandPayload);
        boolean success = exchangeVerified(command, (byte) 0x13, 10000);
        if (success) {
            int offset = 0;
            while (success) {
                if (offset >= totalPayloadLength) {
                    break;
                }
                int remaining = totalPayloadLength - offset;
                byte[] frameData;
                // With 3008 bytes, the frames cover offsets 0 to 1023 and 1024 to 2047, then the
                // last 960 bytes plus 64 bytes of 0xFF, so every frame is 1024 bytes long.
                if (remaining > 1024) {
                    int chunkLength = 1024;
                    byte[] chunk = new byte[chunkLength];
                    System.arraycopy(combined, offset, chunk, 0, chunkLength);
                    offset += chunkLength;
                    frameData = buildFrame(chunk);
                } else {
                    int chunkLength = remaining + paddingLength;
                    byte[] chunk = new byte[chunkLength];
                    Arrays.fill(chunk, (byte) 0xFF);
                    if (remaining >= 0) {
                        System.arraycopy(combined, offset, chunk, 0, remaining);
                    }
                    frameData = buildFrame(chunk);
                    // Only the real bytes are added, so offset reaches exactly totalPayloadLength
                    // and the loop ends.
                    offset += chunkLength - paddingLength;
                }
                success = exchangeVerified(frameData, (byte) 0x13, 10000);
            }
            if (success) {
                // The closing command gets a longer 20 s timeout and is followed by a 500 ms
                // pause.
                byte[] finalFrame = buildCommand((byte) 0x3D, new byte[]{});
                success = exchangeVerified(finalFrame, (byte) 0x3D, 20000);
                Thread.sleep(500L);
            }
        }
        return success;
    }

    /**
     * Same layout as buildCommand, but the start byte is 0x81 and the command byte is always 0x13.
     * For a 1024-byte chunk, the length field is 1025 (bytes 0x04 0x01), the checksum sits at
     * index 1028, 0x03 at index 1029, and the frame is 1030 bytes long.
     */
    private byte[] buildFrame(byte[] data) {
        try {
            int payloadLength = 1;
            int totalLength = 6;
            if (data != null) {
                payloadLength = 1 + data.length;
                totalLength = 6 + data.length;
            }
            byte[] frame = new byte[totalLength];
            frame[0] = (byte) 0x81;
            // Equal to payloadLength / 256, the high byte of the big-endian length, which counts
            // the command byte plus the data.
            frame[1] = (byte) ((payloadLength - (payloadLength % 256)) / 256);
            frame[2] = (byte) (payloadLength % 256);
            frame[3] = 0x13;
            if (data != null) {
                System.arraycopy(data, 0, frame, 4, data.length);
            }
            frame[payloadLength + 3] = checksum(frame, payloadLength + 2);
            frame[payloadLength + 4] = 0x03;
            return frame;
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean sendHandshake() {
        // Sent with empty data, so the frame is 6 bytes long; the 30 s timeout is the longest used
        // here.
        return exchangeVerified(buildCommand((byte) 0x12, new byte[]{}), (byte) 0x12, 30000);
    }

    /**
     * Frame: 0x01, 16-bit big-endian length of command plus data, command, data, checksum, 0x03.
     * Null data and empty data both give a 6-byte frame.
     */
    private byte[] buildCommand(byte command, byte[] data) {
        try {
            int payloadLength = 1;
            int totalLength = 6;
            if (data != null) {
                payloadLength = 1 + data.length;
                totalLength = 6 + data.length;
            }
            byte[] frame = new byte[totalLength];
            frame[0] = 0x01;
            frame[1] = (byte) ((payloadLength - (payloadLength % 256)) / 256);
            frame[2] = (byte) (payloadLength % 256);
            frame[3] = command;
            if (data != null) {
                System.arraycopy(data, 0, frame, 4, data.length);
            }
            // The checksum covers indexes 1 up to the last data byte, so it skips the start byte.
            frame[payloadLength + 3] = checksum(frame, payloadLength + 2);
            frame[payloadLength + 4] = 0x03;
            return frame;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * prependKeys replaces payload, so activate must run only once per loaded payload, or the keys
     * are added again in front.
     */
    private boolean activate() {
        if (!prependKeys()) {
            return false;
        }
        // The limit counts the 288 key bytes that were just added, plus the two 4-byte length
        // fields.
        if (payload.length + 8 + trailer.length > 0xA7000) {
            return false;
        }
        try {
            boolean activated = sendHandshake();
            if (!activated) {
                // The handshake is retried once before giving up.
                activated = sendHandshake();
            }
            if (activated) {
                activated = transmitPayload();
            }
            if (activated) {
                Message msg = new Message();
                // Message 9 is posted only after the closing command is acknowledged.
                msg.what = 9;
                msg.obj = "";
                regsdk.sendMessage(msg);
            }
            return activated;
        } catch (Exception ignored) {
            return false;
        }
    }

    private boolean prependKeys() {
        boolean success = false;
        try {
            // Layout: 256 bytes of publicKey, 32 bytes of keyPrefix, then the old payload. A key
            // that is too short throws, and the method returns false with payload unchanged.
            byte[] combined = new byte[payload.length + 32 + 256];
            System.arraycopy(publicKey, 0, combined, 0, 256);
            System.arraycopy(keyPrefix, 0, combined, 256, 32);
            System.arraycopy(payload, 0, combined, 256 + 32, payload.length);
            payload = combined;
            success = true;
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * Two's-complement negation of the byte sum over indexes 1 to length, so those bytes plus the
     * checksum sum to 0 mod 256. For command 0x3E with no data, 0x00 + 0x01 + 0x3E = 0x3F, and the
     * checksum is 0xC1.
     */
    private byte checksum(byte[] data, int length) {
        try {
            byte sum = 0;
            for (int i = 1; i <= length; ++i) {
                sum += data[i];
            }
            return (byte) (((sum ^ 0xFF) + 1));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private byte[] exchange(byte[] data, byte command) {
        try {
            // Every exchange uses a 20 s timeout; exceptions become null, which the callers treat
            // as no reply.
            return Scanner_Device_Service.transceive(data, command, 20000);
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean exchangeVerified(byte[] data, byte command, int timeout) {
        try {
            // Exceptions are reported as a failed acknowledgement.
            return Scanner_Device_Service.transceiveAck(data, command, timeout);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Parses the address-record file in two passes: the first finds the address range, the second
     * copies the data into an image of that size filled with 0xFF. Any malformed or unknown record
     * returns false, and hexData is left as it was.
     */
    private boolean loadHexFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            int payloadLength;
            int minAddr = Integer.MAX_VALUE;
            int maxAddr = 0;
            // First pass: find the address range covered by the data records
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines under ten characters and lines that begin with the decoded prefix are
                // skipped in both passes.
                if (line.length() < 10 || line.startsWith(StringCodec.decode(""))) {
                    continue;
                }
                if (!line.startsWith("")) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
                // Char 1 is the record type as a decimal digit, chars 2 and 3 the hex byte count.
                // The line must be exactly 4 + 2 × count characters long; a type 1 record with
                // count 0x13 must be 42 characters.
                int recordType = Integer.parseInt(line.substring(1, 2));
                payloadLength = Integer.parseInt(line.substring(2, 4), 16);
                int totalHexChars = 4 + payloadLength * 2;
                if (totalHexChars != line.length()) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
                int baseAddr = 0;
                int dataOffset = 4;
                // The count covers the address, the data and one trailing byte, so the data length
                // is count − 1 − address bytes; types 0 and 1 use 2 address bytes, type 2 uses 3
                // and type 3 uses 4. Count 0x13 for type 1 leaves 16 data bytes.
                int dataLength = payloadLength - 1;
                if (recordType == 0) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 4), 16);
                    dataOffset += 4;
                    dataLength -= 2;
                } else if (recordType == 1) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 4), 16);
                    dataOffset += 4;
                    dataLength -= 2;
                } else if (recordType == 2) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 6), 16);
                    dataOffset += 6;
                    dataLength -= 3;
                } else if (recordType == 3) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 8), 16);
                    dataOffset += 8;
                    dataLength -= 4;
                }
                // All of types 0 to 3, including type 0, widen the range; types 7, 8 and 9 are
                // accepted but ignored.
                if (recordType == 0 || recordType == 1 || recordType == 2 || recordType == 3) {
                    if (baseAddr < 0) {
                        reader.close();
                        inputStream.close();
                        return false;
                    }
                    if (baseAddr < minAddr) {
                        minAddr = baseAddr;
                    }
                    // For example, 16 bytes at 0x010000 and 16 at 0x010010 give minAddr 0x010000
                    // and maxAddr 0x01001F, so the image is 32 bytes.
                    int end = baseAddr + dataLength - 1;
                    if (end > maxAddr) {
                        maxAddr = end;
                    }
                } else if (recordType != 7 && recordType != 8 && recordType != 9 && recordType != 255) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
            }
            reader.close();
            inputStream.close();
            // A file with no address records leaves minAddr at Integer.MAX_VALUE and maxAddr at 0,
            // so this size is negative; the allocation then throws and the method returns false.
            int totalSize = maxAddr - minAddr + 1;
            byte[] image = new byte[totalSize];
            Arrays.fill(image, (byte) 0xFF);
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            int lowOffset = Integer.MAX_VALUE;
            int highOffset = 0;
            // Second pass: copy the data records into the image
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() < 10 || line.startsWith(StringCodec.decode(""))) {
                    continue;
                }
                if (!line.startsWith("")) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
                int recordType = Integer.parseInt(line.substring(1, 2));
                payloadLength = Integer.parseInt(line.substring(2, 4), 16);
                int totalHexChars = 4 + payloadLength * 2;
                if (totalHexChars != line.length()) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
                int baseAddr = 0;
                int dataOffset = 4;
                int dataLength = payloadLength - 1;
                if (recordType == 0) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 4), 16);
                    dataOffset += 4;
                    dataLength -= 2;
                } else if (recordType == 1) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 4), 16);
                    dataOffset += 4;
                    dataLength -= 2;
                } else if (recordType == 2) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 6), 16);
                    dataOffset += 6;
                    dataLength -= 3;
                } else if (recordType == 3) {
                    baseAddr = Integer.parseInt(line.substring(dataOffset, dataOffset + 8), 16);
                    dataOffset += 8;
                    dataLength -= 4;
                }
                byte[] data = new byte[dataLength];
                if (recordType == 0 || recordType == 1 || recordType == 2 || recordType == 3) {
                    for (int i = 0; i < dataLength; ++i) {
                        data[i] = (byte) Integer.parseInt(line.substring(dataOffset, dataOffset + 2), 16);
                        dataOffset += 2;
                    }
                }
                // Type 0 data is parsed but never copied into the image.
                if (recordType == 0) {
                    if (dataLength > 0) {
                        dataLength -= 1;
                        data[dataLength] = 0;
                    }
                } else if (recordType == 1 || recordType == 2 || recordType == 3) {
                    // Types 1 to 3 are copied at baseAddr − minAddr, with a bounds check against
                    // the image size made in the first pass.
                    if (baseAddr < minAddr) {
                        reader.close();
                        inputStream.close();
                        return false;
                    }
                    int offset = baseAddr - minAddr;
                    if (offset + dataLength > image.length) {
                        reader.close();
                        inputStream.close();
                        return false;
                    }
                    System.arraycopy(data, 0, image, offset, dataLength);
                    if (offset < lowOffset) {
                        lowOffset = offset;
                    }
                    int endOffset = offset + dataLength - 1;
                    if (endOffset > highOffset) {
                        highOffset = endOffset;
                    }
                } else if (recordType != 7 && recordType != 8 && recordType != 9 && recordType != 255) {
                    reader.close();
                    inputStream.close();
                    return false;
                }
            }
            reader.close();
            inputStream.close();
            // hexData changes only after both passes succeed.
            hexData = image;
            return true;
        } catch (Exception e) {
            if (Debug.isDebuggerConnected()) {
                e.printStackTrace();
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }
}
