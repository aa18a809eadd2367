/*
 * Runs a read loop on its own thread that pulls scanner bytes from either the Bluetooth stream or
 * the USB stream and assembles them into frames. All frame state lives in static fields of
 * Scanner_Device_Service: pending text, the extracted result, the growing binaryBuffer, lastData
 * and the frameComplete flag that callers watch. When USB is ready, bytes are collected as a
 * length-prefixed binary frame; otherwise they are treated as text split on marker strings, with
 * replies written back and images or status events forwarded to regsdk as Message codes. The loop
 * ends on stopRequested or when no stream exists, an IOException tears the connection down and
 * reports state code 0, and the finally block always marks the frame complete.
 */
package com.pritetec.registersdk_l1;

import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Message;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Locale;

import unnamed.StringDecryptor;

/**
 * InputReaderThread: Handles all incoming data reading from the scanner connection.
 * Processes data streams (string and binary), detects frame completion, and sends
 * messages for further actions accordingly.
 */
public class InputReaderThread extends Thread {
    /**
     * Large ByteBuffer instance for managing input data.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(16 * 1024);

    @Override
    public void run() {
        try {
            // Cleared on entry so that a stop flag left over from an earlier reader does not end
            // this loop on its first pass.
            Scanner_Device_Service.stopRequested = false;

            // Counts consecutive empty reads in text mode; it is reset whenever bytes arrive and
            // drives the resend step below.
            int flushCount = 0;
            while (true) {
                if (Scanner_Device_Service.stopRequested) {
                    // The loop exits here and the finally block then sets frameComplete, so a
                    // waiting caller sees this status string as the final result.
                    Scanner_Device_Service.result = StringDecryptor.decrypt(""); // Stop requested
                    break;
                }

                // Validate that at least one connection stream is present before proceeding
                if (Scanner_Device_Service.btStream == null && Scanner_Device_Service.usbStream == null) {
                    // Neither stream is open, so there is nothing to poll; the loop exits with a
                    // status result instead of spinning.
                    Scanner_Device_Service.result = StringDecryptor.decrypt(""); // No stream available
                    break;
                }

                // Stays 0 when nothing is read, which routes the pass to the no-data branch
                // further down.
                int bytesRead = 0;

                // Read with timeout from the first connection
                if (Scanner_Device_Service.btStream != null) {
                    if (Scanner_Device_Service.binaryMode) {
                        // Binary mode passes 5000 instead of 1000 as the read's wait argument,
                        // giving larger binary transfers more time before the read returns.
                        bytesRead = Scanner_Device_Service.btStream.read(buffer.array(), 5000);
                    } else {
                        bytesRead = Scanner_Device_Service.btStream.read(buffer.array(), 1000);
                    }
                }

                // Poll the input stream until data settles or the wait runs out
                else {
                    // Holds the most recently polled byte count; the loop conditions below
                    // re-query available() rather than reading this value.
                    int available = 0;
                    if (regsdk.isUsbReady()) {
                        int maxwait = 150;
                        int maxCount = 50;
                        int lastAvailable = 0;

                        // Keeps polling while nothing has arrived and the 150-tick budget remains,
                        // or while data is present and the settle counter remains, so the loop
                        // ends once the byte count stops growing.
                        while ((Scanner_Device_Service.usbStream.available() == 0 && maxwait > 0)
                                || (Scanner_Device_Service.usbStream.available() > 0 && maxCount > 0)) {
                            Thread.sleep(1);
                            available = Scanner_Device_Service.usbStream.available();
                            maxwait--;
                            // maxCount only counts down while data is waiting; with no data,
                            // maxwait alone bounds the wait.
                            if (available != 0) maxCount--;

                            // A change in the available count means more bytes are still arriving,
                            // so the settle counter restarts. Fewer than 7 bytes gets 50 ticks and
                            // larger amounts get 5. Example: a burst of 20 bytes sets maxCount to
                            // 5, so the loop exits after five more unchanged 1-tick sleeps.
                            if (Scanner_Device_Service.usbStream.available() != lastAvailable) {
                                lastAvailable = Scanner_Device_Service.usbStream.available();
                                if (lastAvailable < 7) {
                                    maxCount = 50;
                                } else {
                                    maxCount = 5;
                                }
                            }
                        }
                    } else {
                        int maxwait = 150;
                        // USB is not ready in this branch, so there is a simpler wait of at most
                        // 150 sleeps of 2 with no settle logic; it also stops early if the USB
                        // stream becomes ready.
                        while (Scanner_Device_Service.usbStream.available() == 0 && maxwait > 0 && !regsdk.isUsbReady()) {
                            maxwait--;
                            Thread.sleep(2);
                        }
                    }

                    // Reads only when bytes are already waiting, so this call does not block the
                    // loop on an empty stream.
                    if (Scanner_Device_Service.usbStream.available() > 0) {
                        bytesRead = Scanner_Device_Service.usbStream.read(buffer.array());
                    } else {
                        bytesRead = 0;
                    }
                }

                if (bytesRead > 0) {
                    byte[] chunk = new byte[bytesRead];
                    Scanner_Device_Service.lastReadTime = new Date();

                    if (!Scanner_Device_Service.frameComplete) {
                        // buffer's position is 0 here because of the clear() at the end of each
                        // pass, so this copies exactly the bytes just read into the backing array.
                        buffer.get(chunk, 0, bytesRead);

                        if (regsdk.isUsbReady()) {
                            // An empty or null accumulator takes the chunk as is; otherwise a new
                            // array of the combined length is built with the old bytes first and
                            // the new chunk after.
                            if (Scanner_Device_Service.binaryBuffer == null || Scanner_Device_Service.binaryBuffer.length == 0) {
                                Scanner_Device_Service.binaryBuffer = chunk;
                            } else {
                                byte[] newBuffer = new byte[Scanner_Device_Service.binaryBuffer.length + bytesRead];
                                System.arraycopy(Scanner_Device_Service.binaryBuffer, 0, newBuffer, 0, Scanner_Device_Service.binaryBuffer.length);
                                System.arraycopy(chunk, 0, newBuffer, Scanner_Device_Service.binaryBuffer.length, bytesRead);
                                Scanner_Device_Service.binaryBuffer = newBuffer;
                            }

                            // The length is not known until three bytes have come
                            int packetSize = Scanner_Device_Service.binaryBuffer.length < 3 ? Integer.MAX_VALUE
                                    : Scanner_Device_Service.frameLength(Scanner_Device_Service.binaryBuffer);
                            // Example: after 2 bytes packetSize is Integer.MAX_VALUE and nothing
                            // completes; if frameLength later reports 10 and 12 bytes are held,
                            // the frame is marked complete and the 2 extra bytes remain in
                            // binaryBuffer.
                            if (packetSize <= Scanner_Device_Service.binaryBuffer.length) {
                                Scanner_Device_Service.frameComplete = true;
                            }
                        } else {
                            // Appends the decoded chunk after the existing pending text. new
                            // String uses the platform default charset.
                            Scanner_Device_Service.pending = new StringBuilder().insert(0, Scanner_Device_Service.pending)
                                    .append(new String(chunk)).toString();

                            // Strip marker strings and write a reply
                            if (Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))) {
                                Scanner_Device_Service.pending = Scanner_Device_Service.pending.replace(StringDecryptor.decrypt(""), "");
                                Scanner_Device_Service.pending = Scanner_Device_Service.pending.replace(StringDecryptor.decrypt(""), "");
                                Scanner_Device_Service.pending = Scanner_Device_Service.pending.replace(StringDecryptor.decrypt(""), "");
                                // Snapshots the cleaned text so the empty-read branch can restore
                                // pending from it after a resend.
                                Scanner_Device_Service.lastData = Scanner_Device_Service.pending;

                                // The reply goes to whichever output exists, preferring Bluetooth;
                                // the plain output stream is flushed so the bytes leave at once.
                                if (Scanner_Device_Service.btStream != null) {
                                    String pairedData = StringDecryptor.decrypt("");
                                    Scanner_Device_Service.btStream.write(pairedData.getBytes(), 5000);
                                } else if (Scanner_Device_Service.outStream != null) {
                                    String pairedData = StringDecryptor.decrypt("");
                                    Scanner_Device_Service.outStream.write(pairedData.getBytes());
                                    Scanner_Device_Service.outStream.flush();
                                }
                            }

                            // Detect primary message frames
                            if (Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))
                                    && Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))) {
                                // Both markers are known to be present, so index is the later of
                                // their first occurrences.
                                int index = Math.max(
                                        Scanner_Device_Service.pending.indexOf(StringDecryptor.decrypt("")),
                                        Scanner_Device_Service.pending.indexOf(StringDecryptor.decrypt(""))
                                );

                                // Example: pending of 20 chars with index 12 gives a result of
                                // chars 0 to 11, and pending keeps chars 12 to 19, so the marker
                                // leads the next pass.
                                if (index < Scanner_Device_Service.pending.length() - 1) {
                                    Scanner_Device_Service.result = Scanner_Device_Service.pending.substring(0, index);
                                    Scanner_Device_Service.pending = Scanner_Device_Service.pending.substring(index);
                                } else {
                                    // The marker sits at the final position. A reply under 4 chars
                                    // that holds the given marker counts as an empty, complete
                                    // answer when allowShort is set.
                                    if (Scanner_Device_Service.allowShort
                                            && Scanner_Device_Service.pending.length() < 4
                                            && Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))) {
                                        Scanner_Device_Service.result = "";
                                        Scanner_Device_Service.frameComplete = true;
                                    } else {
                                        Scanner_Device_Service.pending = Scanner_Device_Service.pending
                                                .replace(StringDecryptor.decrypt(""), "")
                                                .replace(StringDecryptor.decrypt(""), "")
                                                .replace(StringDecryptor.decrypt(""), "");
                                        // After stripping, an empty remainder leaves result at
                                        // whatever it held before this pass.
                                        if (!Scanner_Device_Service.pending.isEmpty()) {
                                            Scanner_Device_Service.result = Scanner_Device_Service.pending;
                                        }
                                    }
                                    // This branch used the whole of pending, so both pending and
                                    // its snapshot are cleared.
                                    Scanner_Device_Service.pending = "";
                                    Scanner_Device_Service.lastData = Scanner_Device_Service.pending;
                                }

                                // Handle result logic based on message type
                                if (Scanner_Device_Service.result.contains(StringDecryptor.decrypt(""))) {
                                    Scanner_Device_Service.frameComplete = true;

                                } else if (Scanner_Device_Service.binaryMode) {
                                    Scanner_Device_Service.pendingCount = 0;
                                    String received = Scanner_Device_Service.result;

                                    if (received.contains(StringDecryptor.decrypt(""))) {
                                        // Text of more than 1000 chars before the marker is taken
                                        // as image data: one string is stripped from it and, if
                                        // more than 1000 chars remain, it is decoded and sent as
                                        // message 8. The result keeps only the text from the
                                        // marker onward.
                                        if (received.indexOf(StringDecryptor.decrypt("")) > 1000) {
                                            String part = received.substring(0,
                                                    received.indexOf(StringDecryptor.decrypt("")));

                                            if (part.replace(StringDecryptor.decrypt(""), "").length() > 1000) {
                                                Bitmap bitmap = Scanner_Device_Service.decodeBitmap(
                                                        part.replace(StringDecryptor.decrypt(""), ""));
                                                if (bitmap != null) {
                                                    Message m = new Message();
                                                    m.what = 8;
                                                    m.obj = bitmap;
                                                    regsdk.sendMessage(m);
                                                    // Sleeps 150 after sending the bitmap, giving the
                                                    // receiver time before the frame is marked complete
                                                    // just below.
                                                    Thread.sleep(150);
                                                }
                                            }

                                            Scanner_Device_Service.result = received.substring(
                                                    received.indexOf(StringDecryptor.decrypt("")));

                                        } else {
                                            // compareTo gives a lexicographic string comparison of
                                            // the serial against a threshold. When it is at or
                                            // above that threshold and requests are outstanding,
                                            // message 80 is sent.
                                            if (regsdk.getShortSerial().compareTo(StringDecryptor.decrypt("")) >= 0
                                                    && Scanner_Device_Service.requestCount > 0) {
                                                Message message = new Message();
                                                message.what = 80;
                                                message.obj = null;
                                                regsdk.sendMessage(message);
                                                Thread.sleep(10);
                                            }
                                        }
                                        Scanner_Device_Service.frameComplete = true;

                                    } else if (received.contains(StringDecryptor.decrypt(""))) {
                                        // This marker also raises flagReceived in addition to
                                        // ending the frame.
                                        Scanner_Device_Service.flagReceived = true;
                                        Scanner_Device_Service.frameComplete = true;

                                    } else {
                                        // Uppercasing with Locale.ROOT makes these matches ignore
                                        // case without depending on the device locale.
                                        if (received.toUpperCase(Locale.ROOT).contains(StringDecryptor.decrypt(""))) {
                                            Scanner_Device_Service.frameComplete = true;

                                        } else if (received.toUpperCase(Locale.ROOT).contains(StringDecryptor.decrypt(""))) {
                                            Scanner_Device_Service.frameComplete = true;

                                        } else if (!received.toUpperCase(Locale.ROOT).contains(StringDecryptor.decrypt(""))) {
                                            if (received.toUpperCase(Locale.ROOT).contains(StringDecryptor.decrypt(""))) {
                                                // Messages 13 and 9 carry an empty string as obj.
                                                // The short sleeps after them, as after message 80,
                                                // put a pause between the send and further reading.
                                                Message message = new Message();
                                                message.what = 13;
                                                message.obj = "";
                                                regsdk.sendMessage(message);
                                                Thread.sleep(10);

                                            } else if (received.toUpperCase(Locale.ROOT).contains(StringDecryptor.decrypt(""))) {
                                                Message message = new Message();
                                                message.what = 9;
                                                message.obj = "";
                                                regsdk.sendMessage(message);
                                                Thread.sleep(10);

                                            } else if (received.replace(StringDecryptor.decrypt(""), "").length() > 1000) {
                                                // Unlike the branch at 224, no pause follows this
                                                // bitmap message, and the frame is not marked
                                                // complete, so reading continues.
                                                Bitmap bitmap = Scanner_Device_Service.decodeBitmap(
                                                        received.replace(StringDecryptor.decrypt(""), ""));
                                                if (bitmap != null) {
                                                    Message m = new Message();
                                                    m.what = 8;
                                                    m.obj = bitmap;
                                                    regsdk.sendMessage(m);
                                                }
                                            } else {
                                                if (Scanner_Device_Service.binaryMode && Scanner_Device_Service.requestCount > 0) {
                                                    Message message = new Message();
                                                    message.what = 80;
                                                    message.obj = null;
                                                    regsdk.sendMessage(message);
                                                    Thread.sleep(10);
                                                }

                                                // An unrecognised reply goes back into pending and
                                                // result is emptied, so the next bytes are appended
                                                // to it and the whole text is classified again.
                                                Scanner_Device_Service.pending = received;
                                                Scanner_Device_Service.lastData = Scanner_Device_Service.pending;
                                                Scanner_Device_Service.result = "";
                                            }
                                        }
                                    }

                                } else if (!Scanner_Device_Service.result.isEmpty()) {
                                    // For USB text under 1024 chars, the loop first waits 50 so
                                    // that trailing bytes can reach the stream.
                                    if (Scanner_Device_Service.usbStream != null && Scanner_Device_Service.result.length() < 1024) {
                                        Thread.sleep(50);
                                    }
                                    // The frame completes unless more USB bytes are still waiting
                                    // and the result is 1024 chars or fewer. Example: a 300-char
                                    // USB result with 12 bytes still available stays open for
                                    // another pass.
                                    if (Scanner_Device_Service.btStream != null
                                            || Scanner_Device_Service.usbStream == null
                                            || Scanner_Device_Service.usbStream.available() <= 0
                                            || Scanner_Device_Service.result.length() > 1024) {
                                        Scanner_Device_Service.frameComplete = true;
                                    }
                                }
                            }
                        }

                    } else {
                        // Frame already complete: consume and discard the bytes
                        buffer.get(chunk, 0, bytesRead);
                    }

                    // Any data breaks the run of empty reads, so the resend counter starts over.
                    flushCount = 0;

                } else {
                    // If no data, handle pending data and control response
                    if (Scanner_Device_Service.binaryMode) {
                        // With no new bytes, a pending reply that holds the marker is treated as
                        // finished. It gets the same image and message-80 handling as the data
                        // branch, but without the pause after the bitmap.
                        if (Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.result = Scanner_Device_Service.pending;
                            Scanner_Device_Service.pending = "";
                            Scanner_Device_Service.lastData = Scanner_Device_Service.pending;
                            String received = Scanner_Device_Service.result;

                            if (received.indexOf(StringDecryptor.decrypt("")) > 1000) {
                                String part = received.substring(0,
                                        received.indexOf(StringDecryptor.decrypt("")));
                                if (part.replace(StringDecryptor.decrypt(""), "").length() > 1000) {
                                    Bitmap bitmap = Scanner_Device_Service.decodeBitmap(
                                            part.replace(StringDecryptor.decrypt(""), ""));
                                    if (bitmap != null) {
                                        Message m = new Message();
                                        m.what = 8;
                                        m.obj = bitmap;
                                        regsdk.sendMessage(m);
                                    }
                                }
                                Scanner_Device_Service.result = received.substring(
                                        received.indexOf(StringDecryptor.decrypt("")));

                            } else {
                                if (regsdk.getShortSerial().compareTo(StringDecryptor.decrypt("")) >= 0
                                        && Scanner_Device_Service.requestCount > 0) {
                                    Message message = new Message();
                                    message.what = 80;
                                    message.obj = null;
                                    regsdk.sendMessage(message);
                                    Thread.sleep(10);
                                }
                            }
                            Scanner_Device_Service.frameComplete = true;

                        } else if (Scanner_Device_Service.pending.contains(StringDecryptor.decrypt(""))) {
                            // Pending text with this marker completes the frame and raises
                            // flagReceived, as in the data branch.
                            Scanner_Device_Service.result = Scanner_Device_Service.pending;
                            Scanner_Device_Service.pending = "";
                            Scanner_Device_Service.lastData = Scanner_Device_Service.pending;
                            Scanner_Device_Service.flagReceived = true;
                            Scanner_Device_Service.frameComplete = true;
                        }

                    } else {
                        // After repeated empty reads with pending data, write a request and restore the last data
                        if (Scanner_Device_Service.outStream != null && Scanner_Device_Service.pending.length() > 100) {
                            // Only pending text longer than 100 chars counts. The counter must
                            // pass 2, so the request goes out on the third consecutive empty read.
                            // pending is then rolled back to the last snapshot and the counter
                            // restarts.
                            flushCount++;
                            if (flushCount > 2) {
                                Scanner_Device_Service.outStream.write(StringDecryptor.decrypt("").getBytes());
                                Scanner_Device_Service.pending = Scanner_Device_Service.lastData;
                                flushCount = 0;
                            }
                        }
                    }
                }

                // Reset buffer for next loop iteration
                ((Buffer) buffer).clear();
            }

        } catch (Exception e) {
            // Handle exceptions and cleanup, error message propagation
            if (Debug.isDebuggerConnected()) {
                // Stack traces are printed only while a debugger is attached.
                e.printStackTrace();
            }

            // Any failure replaces the result with a status string, so a caller waiting on
            // frameComplete reads this instead of partial data.
            Scanner_Device_Service.result = StringDecryptor.decrypt("");

            if (e instanceof IOException) {
                // Only with an open output stream does an I/O failure close the streams, ignoring
                // errors from closing, and reset the connection. It then records error code 98 and
                // a device id in regState and reports that state as message 0. With no output
                // stream, only the status result above is set.
                if (Scanner_Device_Service.outStream != null) {
                    try {
                        Scanner_Device_Service.closeStreams();
                    } catch (Exception ignored) {
                    }

                    Scanner_Device_Service.resetConnection();
                    Scanner_Device_Service.activeConnection = null;
                    Scanner_Device_Service.regState.setErrorCode(98);
                    Scanner_Device_Service.regState.setDeviceId(StringDecryptor.decrypt(""));

                    Message message = new Message();
                    message.what = 0;
                    message.obj = Scanner_Device_Service.regState;
                    regsdk.sendMessage(message);
                }
            } else {
                // Exceptions other than I/O errors are logged and do not close the connection.
                Scanner_Device_Service.logError(StringDecryptor.decrypt(""), e);
            }

        } finally {
            // Runs on every exit path, including stop and failures, so waiters are always released
            // and no partial text survives into the next reader.
            Scanner_Device_Service.frameComplete = true;
            Scanner_Device_Service.pending = "";
            Scanner_Device_Service.lastData = Scanner_Device_Service.pending;
        }
    }
}
