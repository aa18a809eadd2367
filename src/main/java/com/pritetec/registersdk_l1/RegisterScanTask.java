/*
 * Runs one capture step against a connected scanner and, once enough captures are collected, one
 * final encrypted request whose processed reply is delivered to the caller. It builds a capture
 * request from the arguments and firmware, model and mode settings. The request is encrypted
 * through RDNativeHelper and written to a USB port or an output stream, and the method polls
 * shared flags until a reply arrives or the wait times out. The reply is then checked for errors,
 * quality and score, and persistent failure counters are updated in default SharedPreferences. All
 * progress lives in static fields of Scanner_Device_Service and regsdk, so each run depends on the
 * counters left by the previous one, and every outcome is reported through regsdk or service
 * handler messages.
 */
package com.pritetec.registersdk_l1;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.pritetec.helperlib.RDNativeHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Objects;

import unnamed.StringDecryptor;

/**
 * Task whose work method performs the whole capture-and-report sequence described above; the
 * constructor only stores its inputs.
 */
class RegisterScanTask extends ThreadedTask {

    /**
     * Used only to open the default SharedPreferences where the failure count and failure time are
     * saved.
     */
    final Context    context;
    /**
     * Must hold at least seven entries; with fewer, indexing throws and the outer catch resets
     * captureCount and sets a status. An empty first entry disables qualityCheck and is the only
     * case that allows resends.
     */
    final String[]   args;

    public RegisterScanTask(Context context, String[] args) {
        this.context  = context;
        this.args     = args;
    }

    /**
     * Every return path still passes through the finally block, so regsdk busy is cleared however
     * the method ends.
     */
    @Override
    protected void work() {
        try {
            // Sends message 9 with an empty object to regsdk before any device work starts.
            Message message = new Message();
            message.what=9;
            message.obj="";
            regsdk.sendMessage(message);
            // Unpack captured arguments
            String h=args[0];
            String h2=args[1];
            String h3=args[2];
            String h4=args[3];
            String h5=args[4];
            // The sixth argument is left out of the joined request text; it is passed as the first
            // parameter to every native request builder instead.
            String h6=args[5];
            String h7=args[6];
            // Key material passed to the native request builders
            byte[] keyBytes=Scanner_Device_Service.decodeKey(new String(Scanner_Device_Service.keyData, StandardCharsets.UTF_8).replace("",""));
            // resetFlag is cleared at the start of each run; later it is read together with
            // requiredCaptures to decide whether the sequence should end early.
            Scanner_Device_Service.resetFlag =false;
            // qualityCheck is only ever switched off here, never on. It turns off when the mode is
            // empty and regsdk is not configured, or when the first argument is empty.
            if (Scanner_Device_Service.deviceMode.equals("") && !regsdk.isConfigured()) {
                Scanner_Device_Service.qualityCheck =false;
            }
            if (h.equals("")) {
                Scanner_Device_Service.qualityCheck =false;
            }
            String captureRequest;
            // A captureCount of zero marks the first capture of a sequence, which gets the full
            // request; later captures reuse one fixed request string.
            if (Scanner_Device_Service.captureCount==0) {
                // ── Build the capture request ─────────────────────────────────────
                String joinedArgs = new StringBuilder().insert(0, h).append(StringDecryptor.decrypt("")).append(h2).append(StringDecryptor.decrypt("")).append(h3).append(StringDecryptor.decrypt("")).append(h4).append(StringDecryptor.decrypt("")).append(h5).append(StringDecryptor.decrypt("")).append(h7).toString();
                // String.compareTo compares firmware strings character by character, not
                // numerically. Below the minimum, the run stops before anything is sent and
                // captureCount stays zero.
                if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))<0) {
                    Scanner_Device_Service.captureCount=0;
                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                    return;
                }
                // Only the suffix differs between the quality-checked and unchecked request.
                if (!Scanner_Device_Service.qualityCheck) {
                    captureRequest=new StringBuilder().insert(0, joinedArgs).append(StringDecryptor.decrypt("")).toString();
                } else {
                    captureRequest=new StringBuilder().insert(0, joinedArgs).append(StringDecryptor.decrypt("")).toString();
                }
                // The base score threshold is set only for these two modes; otherwise the value
                // left by earlier runs is kept.
                if (Scanner_Device_Service.deviceMode.equals(StringDecryptor.decrypt("")) || Scanner_Device_Service.deviceMode.equals("")) {
                    if (regsdk.getSelectedModel().contains("")) {
                        Scanner_Device_Service.scoreThreshold =38000;
                    } else {
                        Scanner_Device_Service.scoreThreshold =39000;
                    }
                }
                if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))>=0) {
                    // Appends the threshold minus the offset minus 100. For example, with
                    // threshold 39000 and offset 500, the appended number is 38400.
                    captureRequest = new StringBuilder().insert(0, captureRequest).append(StringDecryptor.decrypt("")).append(Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset -100).toString();
                }
                // The quality log restarts at each new sequence and collects per-capture quality
                // values until the final request consumes it.
                Scanner_Device_Service.qualityLog = new StringBuilder();
            } else {
                captureRequest = StringDecryptor.decrypt("");
            }

            // At most two resends, so the request goes out no more than three times.
            int retryCount = 0;
            boolean retry;
            String response;
            do {
                // Newer firmware gets message 80 before each attempt.
                if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))>=0) {
                    Message msg = new Message();
                    msg.what=80;
                    msg.obj=null;
                    regsdk.sendMessage(msg);
                }
                // The start tone plays on its own thread so its 800 ms sleep does not delay the
                // send; the generator is released afterwards.
                new Thread(() -> {
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 800);
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    toneGenerator.release(); // Release the ToneGenerator when done
                }).start();
                // The encrypted request is Base64 encoded with NO_WRAP, so the command contains no
                // line breaks before its terminator is appended.
                String encodedRequest = new StringBuilder().insert(0, StringDecryptor.decrypt("")).append(Base64.encodeToString(RDNativeHelper.GenerateEncryptedCapReq(h6, keyBytes, captureRequest, Scanner_Device_Service.sessionData ), Base64.NO_WRAP)).toString();
                // The shared reply state is cleared before writing. The wait below ends early only
                // when responseReceived turns true, and this method never sets it to true.
                Scanner_Device_Service.deviceResponse ="";
                Scanner_Device_Service.awaitingResponse=true;
                Scanner_Device_Service.responseReceived =false;
                Scanner_Device_Service.waitTicks=0;
                String command = new StringBuilder().insert(0, encodedRequest).append(StringDecryptor.decrypt("")).toString();
                // The USB port is preferred, with a 5000 ms write timeout. If neither the port nor
                // the stream exists, captureCount is reset and the run stops.
                if (Scanner_Device_Service.usbPort !=null) {
                    Scanner_Device_Service.usbPort.write(command.getBytes(),5000);
                } else {
                    if (Scanner_Device_Service.deviceOutput ==null) {
                        Scanner_Device_Service.captureCount=0;
                        Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                        return;
                    }
                    Scanner_Device_Service.deviceOutput.write(command.getBytes());
                    Scanner_Device_Service.deviceOutput.flush();
                }
                // Wait for the device to answer
                while (!Scanner_Device_Service.responseReceived &&Scanner_Device_Service.waitTicks<10000) {
                    // 10000 ticks of at least 2 ms each gives a wait of at least about 20 seconds
                    // before giving up.
                    Scanner_Device_Service.waitTicks=Scanner_Device_Service.waitTicks+1;
                    try {
                        Thread.sleep(2L);
                    } catch (Exception unused) {
                    }
                }
                // The tick count and awaiting flag are cleared on both outcomes. A timeout sets a
                // status and returns without touching captureCount.
                Scanner_Device_Service.waitTicks=0;
                Scanner_Device_Service.awaitingResponse=false;
                if (!Scanner_Device_Service.responseReceived) {
                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                    return;
                }
                // Four markers are removed from the trimmed reply, and the result is trimmed
                // again.
                response = Scanner_Device_Service.deviceResponse.trim().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").trim();
                // A reply containing the marker triggers a resend only when the first argument is
                // empty. sessionData is then emptied so the next request is built without it.
                if (!response.isEmpty() && response.contains(StringDecryptor.decrypt("")) && Objects.equals(h, "") && retryCount<2) {
                    retryCount++;
                    Scanner_Device_Service.sessionData =new byte[]{};
                    retry=true;
                } else {
                    retry=false;
                }
            } while (retry);
            // The end tone plays once after the final attempt, whatever the reply contains.
            new Thread(() -> {
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 800);
                try {
                    Thread.sleep(800);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                toneGenerator.release(); // Release the ToneGenerator when done
            }).start();
            try {
                Scanner_Device_Service.scanPending=false;
                // An empty reply skips to the handling at the end, which resets captureCount and
                // reports message 13.
                if (!response.isEmpty()) {
                    // On a first capture, a reply without the success marker is matched against
                    // known error texts in upper case. Each branch resets captureCount and stops.
                    if (!response.contains(StringDecryptor.decrypt("")) && Scanner_Device_Service.captureCount<=0) {
                        if (response.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            return;
                        }
                        if (response.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        if (response.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            // The verbose flag chooses between an empty status and a descriptive
                            // one.
                            if (!regsdk.verbose) {
                                Scanner_Device_Service.setStatus("");
                                return;
                            }
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            return;
                        }
                        Scanner_Device_Service.captureCount=0;
                        if (response.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        // An unrecognised error reply is forwarded unchanged as message 13.
                        Message msg = new Message();
                        msg.what=13;
                        msg.obj=response;
                        regsdk.sendMessage(msg);
                        if (!regsdk.verbose) {
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                        return;
                    }
                    // Drops any text before the marker when the marker is not already at the
                    // start.
                    if (response.indexOf(StringDecryptor.decrypt(""))>0) {
                        response=response.substring(response.indexOf(StringDecryptor.decrypt("")));
                    }
                    if (Scanner_Device_Service.captureMode !=1 && response.contains(StringDecryptor.decrypt("")) ) {
                        // The quality value is the third field. A reply with fewer fields throws
                        // here and ends in the enclosing catch, which resets captureCount.
                        String quality = response.split(StringDecryptor.decrypt(""))[2];
                        try {
                            // Quality 80 or below 15 rejects the capture and clears
                            // requiredCaptures, but only while lowQualityCount is under 2. Parse
                            // errors are ignored and the capture continues.
                            if (Scanner_Device_Service.qualityCheck &&Scanner_Device_Service.lowQualityCount<2 && Scanner_Device_Service.deviceMode.equals(StringDecryptor.decrypt("")) && (Integer.parseInt(quality)==80||Integer.parseInt(quality)<15)) {
                                Scanner_Device_Service.setStatus("");
                                Scanner_Device_Service.requiredCaptures=0;
                                return;
                            }
                        } catch (Exception unused) {
                        }
                        // The quality value is logged only after it passes the check above.
                        Scanner_Device_Service.qualityLog.append(quality).append(StringDecryptor.decrypt(""));
                    }
                    boolean accepted;
                    // The score gate applies only with new enough firmware, qualityCheck on and
                    // the marker present; otherwise the capture is accepted as is.
                    if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))>=0 && Scanner_Device_Service.qualityCheck && response.contains(StringDecryptor.decrypt(""))) {
                        String[] fields = response.split(StringDecryptor.decrypt(""));
                        if (fields.length<6) {
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            Scanner_Device_Service.requiredCaptures=0;
                            return;
                        }
                        // A non-numeric metric throws outside the inner try, so it ends in the
                        // enclosing catch.
                        int metric = Integer.parseInt(fields[4]);
                        String scoreText = fields[5];
                        String countText = fields[3];
                        int count;
                        try {
                            // The count becomes 0 when it contains the marker or fails to parse.
                            if (!countText.contains(StringDecryptor.decrypt(""))) {
                                count = Integer.parseInt(countText);
                            } else {
                                count = 0;
                            }
                        } catch (Exception unused) {
                            count = 0;
                        }
                        Scanner_Device_Service.lowQualityCount = 0;
                        // The limit is threshold minus offset. For example, 39000 minus 500 gives
                        // 38500, so a score of 38000 is rejected.
                        if (Integer.parseInt(scoreText) < Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset) {
                            String hint;
                            // Only a metric above 150 produces a non-empty hint. Metrics below 60
                            // and from 60 to 150 give empty hints, so no message is sent.
                            if (metric < 60) {
                                hint = "";
                            } else if (metric>150) {
                                hint = StringDecryptor.decrypt("");
                            } else {
                                hint = "";
                            }
                            if (!hint.isEmpty()) {
                                Message msg = new Message();
                                msg.what = 13;
                                msg.obj = hint;
                                regsdk.sendMessage(msg);
                            }
                            accepted = false;
                        } else {
                            accepted = true;
                        }
                        // With a positive count, an accepted capture is still rejected if the
                        // count is 8 or more and the score is under 41000, or if the score is
                        // under 38000. For example, count 8 and score 40000 is rejected, while
                        // count 3 and score 39500 stays accepted.
                        if (count > 0 && accepted && (count >= 8 && Integer.parseInt(scoreText) < 41000 || Integer.parseInt(scoreText) < 38000)) {
                            accepted = false;
                        }
                        // A failure is counted only when the score falls 2000 below the limit and
                        // qualityLevel is under 99. With a limit of 38500, that means scores below
                        // 36500.
                        if (!accepted && Integer.parseInt(scoreText) < Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset - 2000 && Scanner_Device_Service.qualityLevel < 99) {
                            int failures = Scanner_Device_Service.failureCount;
                            // Failures older than an hour no longer count
                            if (Scanner_Device_Service.lastFailureTime < System.currentTimeMillis() - 3600000L) {
                                failures = 0;
                            }
                            // The counter restarts at 1 when the last failure is more than an hour
                            // old.
                            failures++;
                            Scanner_Device_Service.failureCount = failures;
                        }
                        if (accepted) {
                            Scanner_Device_Service.failureCount = 0;
                        }
                        // The count and time are saved on every pass through this branch. The time
                        // is now whenever the count is positive, even when this capture added no
                        // failure, and 0 once the count is cleared.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                        editor.putInt(StringDecryptor.decrypt(""),Scanner_Device_Service.failureCount);
                        long timeInMillis;
                        if (Scanner_Device_Service.failureCount>0) {
                            timeInMillis = System.currentTimeMillis();
                        } else {
                            timeInMillis = 0L;
                        }
                        editor.putLong(StringDecryptor.decrypt(""),timeInMillis);
                        Scanner_Device_Service.lastFailureTime =timeInMillis;
                        // apply writes asynchronously, while the in-memory lastFailureTime is
                        // already updated.
                        editor.apply();
                    } else {
                        accepted = true;
                    }
                    // A rejected capture sets an empty status and falls through to the final
                    // message 9.
                    if (!accepted) {
                        Scanner_Device_Service.setStatus("");
                    } else {
                        if (response.contains(StringDecryptor.decrypt(""))) {
                            // captureCount grows by one per accepted marked reply and is capped at
                            // requiredCaptures.
                            Scanner_Device_Service.captureCount++;
                            if (Scanner_Device_Service.captureCount > Scanner_Device_Service.requiredCaptures) {
                                Scanner_Device_Service.captureCount = Scanner_Device_Service.requiredCaptures;
                            }
                        } else if (Scanner_Device_Service.requiredCaptures >0) {
                            // A reply without the marker shrinks requiredCaptures to the current
                            // count, which ends the sequence at the check below.
                            Scanner_Device_Service.requiredCaptures=Scanner_Device_Service.captureCount;
                        }
                        if ((response.contains(StringDecryptor.decrypt("")) ||Scanner_Device_Service.resetFlag) && Scanner_Device_Service.requiredCaptures > 0) {
                            Scanner_Device_Service.requiredCaptures=Scanner_Device_Service.captureCount;
                        }
                        // The final request is built only when the collected count equals the
                        // required count.
                        if (Scanner_Device_Service.requiredCaptures==Scanner_Device_Service.captureCount) {
                            // Four random bytes come from a SecureRandom int, written by
                            // ByteBuffer in big-endian order.
                            ByteBuffer randomBytes = ByteBuffer.allocate(4);
                            randomBytes.putInt(new SecureRandom().nextInt());
                            // A null extraData is treated as an empty string. It is decoded unless
                            // flagged as plain text.
                            if (Scanner_Device_Service.extraData ==null) {
                                Scanner_Device_Service.extraData="";
                            }
                            byte[] bytes;
                            if (Scanner_Device_Service.extraDataIsPlain) {
                                bytes = Scanner_Device_Service.extraData.getBytes();
                            } else {
                                bytes = Scanner_Device_Service.decodeExtraData(Scanner_Device_Service.extraData);
                            }
                            byte[] keyData;
                            int keyType;
                            // The key slot follows the mode: type 3 for the empty mode, 2 for the
                            // matched mode and 1 otherwise. A missing key id sets a status and
                            // leaves type 0, so no request data is built.
                            if (Scanner_Device_Service.deviceMode.equals("")) {
                                if (!regsdk.isConfigured()) {
                                    Scanner_Device_Service.loadDefaultConfig();
                                }
                                if (!Scanner_Device_Service.defaultKeyId.isEmpty()) {
                                    keyData =Scanner_Device_Service.defaultKeyData;
                                    keyType = 3;
                                } else {
                                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                                    keyData = null;
                                    keyType = 0;
                                }
                            } else if (Scanner_Device_Service.deviceMode.equals(StringDecryptor.decrypt(""))) {
                                if (!Scanner_Device_Service.alternateKeyId.isEmpty()) {
                                    keyData =Scanner_Device_Service.alternateKeyData;
                                    keyType = 2;
                                } else {
                                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                                    keyData = null;
                                    keyType = 0;
                                }
                            } else if (!Scanner_Device_Service.customKeyId.isEmpty()) {
                                keyData =Scanner_Device_Service.customKeyData;
                                keyType = 1;
                            } else {
                                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                                keyData = null;
                                keyType = 0;
                            }
                            byte[] requestData = null;
                            if (keyType>0) {
                                // Firmware containing the marker uses the builder that takes the
                                // key type. Otherwise the extended builder receives type 0 plus
                                // the chosen key bytes.
                                if (regsdk.getSelectedFirmware().contains(StringDecryptor.decrypt("")) ) {
                                    requestData = RDNativeHelper.GenerateEncryptedRequestData(h6, keyBytes, randomBytes.array(), (short) keyType, Scanner_Device_Service.deviceInfo.getDeviceInfo(), bytes, Scanner_Device_Service.deviceData);
                                } else {
                                    requestData = RDNativeHelper.GenerateEncryptedRequestDataEx(h6, keyBytes, randomBytes.array(), (short) 0, Scanner_Device_Service.deviceInfo.getDeviceInfo(), bytes, Scanner_Device_Service.deviceData, keyData);
                                }
                            }
                            // With no request data, message 31 goes to the service handler, and
                            // message 9 is sent only when requiredCaptures is 0.
                            if (requestData == null) {
                                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                                Message serviceMsg = new Message();
                                serviceMsg.what=31;
                                serviceMsg.obj="";
                                Scanner_Device_Service.mMyServiceHandler.sendMessage(serviceMsg);
                                if (Scanner_Device_Service.requiredCaptures == 0) {
                                    Message statusMsg = new Message();
                                    statusMsg.what=9;
                                    statusMsg.obj="";
                                    regsdk.sendMessage(statusMsg);
                                }
                                return;
                            }
                            // Busy is set before the long call; the finally block clears it again.
                            regsdk.setBusy(true);
                            Message busyMsg = new Message();
                            busyMsg.what=9;
                            busyMsg.obj="";
                            regsdk.sendMessage(busyMsg);
                            String gmReqData = new StringBuilder().insert(0, StringDecryptor.decrypt("")).append(Base64.encodeToString(requestData, Base64.NO_WRAP)).toString();
                            // The final request waits up to 75000 ms for its reply.
                            String gmAuth = Scanner_Device_Service.sendCommand(gmReqData,false,75000);
                            // A null reply, or one containing either error marker, goes to the
                            // failure handling below.
                            if (gmAuth != null && !gmAuth.contains(StringDecryptor.decrypt("")) && !gmAuth.contains(StringDecryptor.decrypt(""))) {
                                // The quality log is consumed and reset before processing, so the
                                // next sequence starts empty.
                                String qualityInfo = Scanner_Device_Service.qualityLog.toString();
                                Scanner_Device_Service.qualityLog = new StringBuilder();
                                String result = Scanner_Device_Service.processResponse(gmAuth.trim(), qualityInfo);
                                if (result != null) {
                                    // A cleared requiredCaptures means the sequence was cancelled
                                    // meanwhile, so only message 9 is sent.
                                    if (Scanner_Device_Service.requiredCaptures == 0) {
                                        Message statusMsg = new Message();
                                        statusMsg.what = 9;
                                        statusMsg.obj = "";
                                        regsdk.sendMessage(statusMsg);
                                        return;
                                    }
                                    // In the foreground with a UI handler, the result goes
                                    // directly as message 29. Otherwise it is stored in
                                    // ScanResult, with ready set after the bundle, and announced
                                    // as message 30.
                                    if (!regsdk.isBackgroundMode() && regsdk.getUiHandler() != null) {
                                        Message resultMsg = new Message();
                                        resultMsg.what = 29;
                                        resultMsg.obj = result;
                                        regsdk.setBusy(false);
                                        regsdk.setCapturing(false);
                                        regsdk.sendMessage(resultMsg);
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString(StringDecryptor.decrypt(""), result);
                                    ScanResult.bundle = bundle;
                                    ScanResult.ready = true;
                                    Message readyMsg = new Message();
                                    readyMsg.what = 30;
                                    readyMsg.obj = "";
                                    regsdk.setBusy(false);
                                    regsdk.setCapturing(false);
                                    regsdk.sendMessage(readyMsg);
                                    return;
                                }
                            }
                            // Failure path for a rejected or unprocessable final reply. When
                            // requiredCaptures is not 0, it continues to the final message 9.
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            Message serviceMsg = new Message();
                            serviceMsg.what=31;
                            serviceMsg.obj="";
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(serviceMsg);
                            if (Scanner_Device_Service.requiredCaptures == 0) {
                                Message statusMsg = new Message();
                                statusMsg.what = 9;
                                statusMsg.obj = "";
                                regsdk.sendMessage(statusMsg);
                                return;
                            }
                        }
                    }
                    // The closing message 9 carries an empty status for a marked reply, or a
                    // status string otherwise.
                    String status = response.contains(StringDecryptor.decrypt(""))?"":StringDecryptor.decrypt("");
                    Message msg = new Message();
                    msg.what=9;
                    msg.obj=status;
                    regsdk.sendMessage(msg);
                    return;
                }
                // An empty reply ends the sequence and reports message 13 with an empty object.
                Scanner_Device_Service.captureCount=0;
                Message msg = new Message();
                msg.what=13;
                msg.obj="";
                regsdk.sendMessage(msg);
                if (!regsdk.verbose) {
                    Scanner_Device_Service.setStatus("");
                    return;
                }
                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
            } catch (Exception e) {
                Scanner_Device_Service.captureCount=0;
                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                Scanner_Device_Service.logError(StringDecryptor.decrypt(""), e);
            }
        } catch (Exception e) {
            // Errors before reply handling, such as missing arguments or a failed write, reset
            // captureCount and set a status without logging.
            Scanner_Device_Service.captureCount=0;
            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
        } finally {
            // Runs on every exit, including early returns, so busy is always cleared at the end.
            System.gc();
            regsdk.setBusy(false);
        }
    }

}
