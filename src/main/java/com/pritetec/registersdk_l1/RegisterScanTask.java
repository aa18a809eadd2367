package com.pritetec.registersdk_l1;

import android.content.Context;
import android.content.SharedPreferences;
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

class RegisterScanTask extends ThreadedTask {

    final Context    context;
    final String[]   args;

    public RegisterScanTask(Context context, String[] args) {
        this.context  = context;
        this.args     = args;
    }

    @Override
    protected void work() {
        try {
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
            String h6=args[5];
            String h7=args[6];
            // Key material passed to the native request builders
            byte[] keyBytes=Scanner_Device_Service.decodeKey(new String(Scanner_Device_Service.keyData, StandardCharsets.UTF_8).replace("",""));
            Scanner_Device_Service.resetFlag =false;
            if (Scanner_Device_Service.deviceMode.equals("") && !regsdk.isConfigured()) {
                Scanner_Device_Service.qualityCheck =false;
            }
            if (h.equals("")) {
                Scanner_Device_Service.qualityCheck =false;
            }
            String str5;
            if (Scanner_Device_Service.captureCount==0) {
                // ── Build the capture request ─────────────────────────────────────
                String strFormat = new StringBuilder().insert(0, h).append(StringDecryptor.decrypt("")).append(h2).append(StringDecryptor.decrypt("")).append(h3).append(StringDecryptor.decrypt("")).append(h4).append(StringDecryptor.decrypt("")).append(h5).append(StringDecryptor.decrypt("")).append(h7).toString();
                if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))<0) {
                    Scanner_Device_Service.captureCount=0;
                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                    return;
                }
                if (!Scanner_Device_Service.qualityCheck) {
                    str5=new StringBuilder().insert(0, strFormat).append(StringDecryptor.decrypt("")).toString();
                } else {
                    str5=new StringBuilder().insert(0, strFormat).append(StringDecryptor.decrypt("")).toString();
                }
                if (Scanner_Device_Service.deviceMode.equals(StringDecryptor.decrypt("")) || Scanner_Device_Service.deviceMode.equals("")) {
                    if (regsdk.getSelectedModel().contains("")) {
                        Scanner_Device_Service.scoreThreshold =38000;
                    } else {
                        Scanner_Device_Service.scoreThreshold =39000;
                    }
                }
                if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))>=0) {
                    str5 = new StringBuilder().insert(0, str5).append(StringDecryptor.decrypt("")).append(Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset -100).toString();
                }
                Scanner_Device_Service.qualityLog = new StringBuilder();
            } else {
                str5 = StringDecryptor.decrypt("");
            }

            int retryCount = 0;
            boolean retry;
            String strReplace;
            do {
                int compareTo = regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""));
                if (compareTo>=0) {
                    Message d15 = new Message();
                    d15.what=80;
                    d15.obj=null;
                    regsdk.sendMessage(d15);
                }
                new Thread(() -> {
                    ToneGenerator toneGenerator = new ToneGenerator(3, 100);
                    toneGenerator.startTone(0, 800);
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    toneGenerator.release(); // Release the ToneGenerator when done
                }).start();
                String str9 = new StringBuilder().insert(0, StringDecryptor.decrypt("")).append(Base64.encodeToString(RDNativeHelper.GenerateEncryptedCapReq(h6, keyBytes, str5, Scanner_Device_Service.sessionData ), 2)).toString();
                Scanner_Device_Service.deviceResponse ="";
                Scanner_Device_Service.awaitingResponse=true;
                Scanner_Device_Service.responseReceived =false;
                Scanner_Device_Service.waitTicks=0;
                String str2 = new StringBuilder().insert(0, str9).append(StringDecryptor.decrypt("")).toString();
                if (Scanner_Device_Service.usbPort !=null) {
                    Scanner_Device_Service.usbPort.write(str2.getBytes(),5000);
                } else {
                    if (Scanner_Device_Service.deviceOutput ==null) {
                        Scanner_Device_Service.captureCount=0;
                        Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                        return;
                    }
                    Scanner_Device_Service.deviceOutput.write(str2.getBytes());
                    Scanner_Device_Service.deviceOutput.flush();
                }
                // Wait for the device to answer
                while (!Scanner_Device_Service.responseReceived &&Scanner_Device_Service.waitTicks<10000) {
                    Scanner_Device_Service.waitTicks=Scanner_Device_Service.waitTicks+1;
                    try {
                        Thread.sleep(2L);
                    } catch (Exception unused) {
                    }
                }
                Scanner_Device_Service.waitTicks=0;
                Scanner_Device_Service.awaitingResponse=false;
                if (!Scanner_Device_Service.responseReceived) {
                    Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                    return;
                }
                strReplace = Scanner_Device_Service.deviceResponse.trim().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "").trim();
                if (!strReplace.isEmpty() && strReplace.contains(StringDecryptor.decrypt("")) && Objects.equals(h, "") && retryCount<2) {
                    retryCount++;
                    Scanner_Device_Service.sessionData =new byte[]{};
                    retry=true;
                } else {
                    retry=false;
                }
            } while (retry);
            new Thread(() -> {
                ToneGenerator toneGenerator = new ToneGenerator(3, 100);
                toneGenerator.startTone(10, 800);
                try {
                    Thread.sleep(800);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                toneGenerator.release(); // Release the ToneGenerator when done
            }).start();
            try {
                Scanner_Device_Service.scanPending=false;
                if (!strReplace.isEmpty()) {
                    if (!strReplace.contains(StringDecryptor.decrypt("")) && Scanner_Device_Service.captureCount<=0) {
                        if (strReplace.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            return;
                        }
                        if (strReplace.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        if (strReplace.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount=0;
                            if (!regsdk.verbose) {
                                Scanner_Device_Service.setStatus("");
                                return;
                            }
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            return;
                        }
                        Scanner_Device_Service.captureCount=0;
                        if (strReplace.toUpperCase().contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        Message message6 = new Message();
                        message6.what=13;
                        message6.obj=strReplace;
                        regsdk.sendMessage(message6);
                        if (!regsdk.verbose) {
                            Scanner_Device_Service.setStatus("");
                            return;
                        }
                        Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                        return;
                    }
                    if (strReplace.indexOf(StringDecryptor.decrypt(""))>0) {
                        strReplace=strReplace.substring(strReplace.indexOf(StringDecryptor.decrypt("")));
                    }
                    if (Scanner_Device_Service.captureMode !=1 && strReplace.contains(StringDecryptor.decrypt("")) ) {
                        String str10 = strReplace.split(StringDecryptor.decrypt(""))[2];
                        try {
                            if (Scanner_Device_Service.qualityCheck &&Scanner_Device_Service.lowQualityCount<2 && Scanner_Device_Service.deviceMode.equals(StringDecryptor.decrypt("")) && (Integer.parseInt(str10)==80||Integer.parseInt(str10)<15)) {
                                Scanner_Device_Service.setStatus("");
                                Scanner_Device_Service.requiredCaptures=0;
                                return;
                            }
                        } catch (Exception unused2) {
                        }
                        Scanner_Device_Service.qualityLog.append(str10).append(StringDecryptor.decrypt(""));
                    }
                    boolean accepted;
                    if (regsdk.getSelectedFirmware().compareTo(StringDecryptor.decrypt(""))>=0 && Scanner_Device_Service.qualityCheck && strReplace.contains(StringDecryptor.decrypt(""))) {
                        String[] strArrSplit = strReplace.split(StringDecryptor.decrypt(""));
                        if (strArrSplit.length<6) {
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            Scanner_Device_Service.requiredCaptures=0;
                            return;
                        }
                        int metric = Integer.parseInt(strArrSplit[4]);
                        String scoreText = strArrSplit[5];
                        String countText = strArrSplit[3];
                        int count;
                        try {
                            if (!countText.contains(StringDecryptor.decrypt(""))) {
                                count = Integer.parseInt(countText);
                            } else {
                                count = 0;
                            }
                        } catch (Exception unused3) {
                            count = 0;
                        }
                        Scanner_Device_Service.lowQualityCount = 0;
                        if (Integer.parseInt(scoreText) < Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset) {
                            String str11;
                            if (metric < 60) {
                                str11 = "";
                            } else if (metric>150) {
                                str11 = StringDecryptor.decrypt("");
                            } else {
                                str11 = "";
                            }
                            if (!str11.isEmpty()) {
                                Message message9 = new Message();
                                message9.what = 13;
                                message9.obj = str11;
                                regsdk.sendMessage(message9);
                            }
                            accepted = false;
                        } else {
                            accepted = true;
                        }
                        if (count > 0 && accepted && (count >= 8 && Integer.parseInt(scoreText) < 41000 || Integer.parseInt(scoreText) < 38000)) {
                            accepted = false;
                        }
                        if (!accepted && Integer.parseInt(scoreText) < Scanner_Device_Service.scoreThreshold -Scanner_Device_Service.scoreOffset - 2000 && Scanner_Device_Service.qualityLevel < 99) {
                            int failures = Scanner_Device_Service.failureCount;
                            // Failures older than an hour no longer count
                            if (Scanner_Device_Service.lastFailureTime < System.currentTimeMillis() - 3600000L) {
                                failures = 0;
                            }
                            failures++;
                            Scanner_Device_Service.failureCount = failures;
                        }
                        if (accepted) {
                            Scanner_Device_Service.failureCount = 0;
                        }
                        SharedPreferences.Editor editorEdit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                        editorEdit.putInt(StringDecryptor.decrypt(""),Scanner_Device_Service.failureCount);
                        long timeInMillis;
                        if (Scanner_Device_Service.failureCount>0) {
                            timeInMillis = System.currentTimeMillis();
                        } else {
                            timeInMillis = 0L;
                        }
                        editorEdit.putLong(StringDecryptor.decrypt(""),timeInMillis);
                        Scanner_Device_Service.lastFailureTime =timeInMillis;
                        editorEdit.apply();
                    } else {
                        accepted = true;
                    }
                    if (!accepted) {
                        Scanner_Device_Service.setStatus("");
                    } else {
                        if (strReplace.contains(StringDecryptor.decrypt(""))) {
                            Scanner_Device_Service.captureCount++;
                            if (Scanner_Device_Service.captureCount > Scanner_Device_Service.requiredCaptures) {
                                Scanner_Device_Service.captureCount = Scanner_Device_Service.requiredCaptures;
                            }
                        } else if (Scanner_Device_Service.requiredCaptures >0) {
                            Scanner_Device_Service.requiredCaptures=Scanner_Device_Service.captureCount;
                        }
                        if ((strReplace.contains(StringDecryptor.decrypt("")) ||Scanner_Device_Service.resetFlag) && Scanner_Device_Service.requiredCaptures > 0) {
                            Scanner_Device_Service.requiredCaptures=Scanner_Device_Service.captureCount;
                        }
                        if (Scanner_Device_Service.requiredCaptures==Scanner_Device_Service.captureCount) {
                            ByteBuffer allocate = ByteBuffer.allocate(4);
                            allocate.putInt(new SecureRandom().nextInt());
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
                                if (regsdk.getSelectedFirmware().contains(StringDecryptor.decrypt("")) ) {
                                    requestData = RDNativeHelper.GenerateEncryptedRequestData(h6, keyBytes, allocate.array(), (short) keyType, Scanner_Device_Service.deviceInfo.getDeviceInfo(), bytes, Scanner_Device_Service.deviceData);
                                } else {
                                    requestData = RDNativeHelper.GenerateEncryptedRequestDataEx(h6, keyBytes, allocate.array(), (short) 0, Scanner_Device_Service.deviceInfo.getDeviceInfo(), bytes, Scanner_Device_Service.deviceData, keyData);
                                }
                            }
                            if (requestData == null) {
                                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                                Message d20 = new Message();
                                d20.what=31;
                                d20.obj="";
                                Scanner_Device_Service.mMyServiceHandler.sendMessage(d20);
                                if (Scanner_Device_Service.requiredCaptures == 0) {
                                    Message message10 = new Message();
                                    message10.what=9;
                                    message10.obj="";
                                    regsdk.sendMessage(message10);
                                }
                                return;
                            }
                            regsdk.setBusy(true);
                            Message d16 = new Message();
                            d16.what=9;
                            d16.obj="";
                            regsdk.sendMessage(d16);
                            String gmReqData = new StringBuilder().insert(0, StringDecryptor.decrypt("")).append(Base64.encodeToString(requestData, 2)).toString();
                            String gmAuth = Scanner_Device_Service.sendCommand(gmReqData,false,75000);
                            if (gmAuth != null && !gmAuth.contains(StringDecryptor.decrypt("")) && !gmAuth.contains(StringDecryptor.decrypt(""))) {
                                String str6 = Scanner_Device_Service.qualityLog.toString();
                                Scanner_Device_Service.qualityLog = new StringBuilder();
                                String result = Scanner_Device_Service.processResponse(gmAuth.trim(), str6);
                                if (result != null) {
                                    if (Scanner_Device_Service.requiredCaptures == 0) {
                                        Message d30 = new Message();
                                        d30.what = 9;
                                        d30.obj = "";
                                        regsdk.sendMessage(d30);
                                        return;
                                    }
                                    if (!regsdk.isBackgroundMode() && regsdk.getmUiHandler() != null) {
                                        Message d31 = new Message();
                                        d31.what = 29;
                                        d31.obj = result;
                                        regsdk.setBusy(false);
                                        regsdk.setCapturing(false);
                                        regsdk.sendMessage(d31);
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString(StringDecryptor.decrypt(""), result);
                                    ScanResult.bundle = bundle;
                                    ScanResult.ready = true;
                                    Message d32 = new Message();
                                    d32.what = 30;
                                    d32.obj = "";
                                    regsdk.setBusy(false);
                                    regsdk.setCapturing(false);
                                    regsdk.sendMessage(d32);
                                    return;
                                }
                            }
                            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                            Message d6 = new Message();
                            d6.what=31;
                            d6.obj="";
                            Scanner_Device_Service.mMyServiceHandler.sendMessage(d6);
                            if (Scanner_Device_Service.requiredCaptures == 0) {
                                Message d7 = new Message();
                                d7.what = 9;
                                d7.obj = "";
                                regsdk.sendMessage(d7);
                                return;
                            }
                        }
                    }
                    String str7 = strReplace.contains(StringDecryptor.decrypt(""))?"":StringDecryptor.decrypt("");
                    Message d13 = new Message();
                    d13.what=9;
                    d13.obj=str7;
                    regsdk.sendMessage(d13);
                    return;
                }
                Scanner_Device_Service.captureCount=0;
                Message message4 = new Message();
                message4.what=13;
                message4.obj="";
                regsdk.sendMessage(message4);
                if (!regsdk.verbose) {
                    Scanner_Device_Service.setStatus("");
                    return;
                }
                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
            } catch (Exception ex4) {
                Scanner_Device_Service.captureCount=0;
                Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
                Scanner_Device_Service.logError(StringDecryptor.decrypt(""), ex4);
            }
        } catch (Exception ex8) {
            Scanner_Device_Service.captureCount=0;
            Scanner_Device_Service.setStatus(StringDecryptor.decrypt(""));
        } finally {
            System.gc();
            regsdk.setBusy(false);
        }
    }

}
