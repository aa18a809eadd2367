/*
 * Runs one periodic maintenance pass for the scanner service. All work is posted to the given
 * handler, so it runs on that handler's thread rather than the timer thread. A pass may read the
 * device certificate serial and start a CertificateKeyFetcher, and may start a ScannerUpdateTask.
 * During hour 2 it sends one command and forwards the reply to the SDK with message code 9. It
 * shares static state with Scanner_Device_Service, including the device fields, requestRunning and
 * dailyRequestDone.
 */
package com.pritetec.registersdk_l1;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import unnamed.StringDecryptor;

class PeriodicCheckTask extends TimerTask {

    final Scanner_Device_Service service;
    final Handler handler;
    PeriodicCheckTask(Scanner_Device_Service service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(() -> {
            String certSerial = "";
            // 0 when no timestamp has been stored, which makes the block below run.
            long cset = PreferenceManager.getDefaultSharedPreferences(service.appContext).getLong(StringDecryptor.decrypt(""), 0);
            // Runs when any device field is empty, when no time is stored, or when more than
            // 432000000 ms (five days) have passed and the device id is longer than one character.
            // For example, a stamp six days old with id "AB" enters.
            if (Scanner_Device_Service.deviceModel.isEmpty() || Scanner_Device_Service.deviceSerial.isEmpty() || Scanner_Device_Service.deviceVendor.isEmpty() || cset == 0 || ((new Date().getTime() - cset) > 432000000 && Scanner_Device_Service.deviceInfo.getDeviceId().length() > 1)) {
                // Errors while checking the device data are logged; errors while reading the certificate are not
                boolean certAvailable = false;
                try {
                    if (!Scanner_Device_Service.deviceModel.isEmpty() && !Scanner_Device_Service.deviceVendor.isEmpty() && !Scanner_Device_Service.deviceSerial.isEmpty() && !Scanner_Device_Service.deviceInfo.getDeviceId().isEmpty()) {
                        if (Scanner_Device_Service.deviceInfo.isCertificateReady()) {
                            // A ready certificate counts as available only if the certificate
                            // bytes are also non-null.
                            certAvailable = Scanner_Device_Service.deviceCertificate != null;
                        }
                    }
                } catch (Exception e) {
                    Scanner_Device_Service.writeLog(StringDecryptor.decrypt("") + e.getMessage() + StringDecryptor.decrypt(""));
                }
                if (certAvailable) {
                    try {
                        ByteArrayInputStream certStream = new ByteArrayInputStream(Scanner_Device_Service.deviceCertificate);
                        CertificateFactory certfactory;
                        X509Certificate deviceCert;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            certfactory = CertificateFactory.getInstance("");
                        } else {
                            certfactory = CertificateFactory.getInstance("", "");
                        }
                        deviceCert = (X509Certificate) certfactory.generateCertificate(certStream);
                        // The serial bytes pass through convertSerial, then are read as a signed
                        // BigInteger and written in decimal. Any failure leaves certSerial empty,
                        // and the fetch below still runs with it.
                        certSerial = new BigInteger(Scanner_Device_Service.convertSerial(deviceCert.getSerialNumber().toByteArray())).toString();
                    } catch (Exception ignored) {}
                }
                if (!Scanner_Device_Service.skipCertificateFetch) {
                    cset = PreferenceManager.getDefaultSharedPreferences(service.appContext).getLong(StringDecryptor.decrypt(""), 0);
                    // A fetch needs more than 172800000 ms (two days) since the stored time, a
                    // device id longer than one character and an available network.
                    if ((new Date().getTime() - cset) > 172800000 && Scanner_Device_Service.deviceInfo.getDeviceId().length() > 1 && service.isNetworkAvailable()) {
                        String[] fetchArgs = new String[2];
                        // The first argument joins model, serial and vendor with separator
                        // strings. The second is the certificate serial, which may be empty.
                        fetchArgs[0] = Scanner_Device_Service.deviceModel + StringDecryptor.decrypt("") + Scanner_Device_Service.deviceSerial + StringDecryptor.decrypt("") + Scanner_Device_Service.deviceVendor;
                        fetchArgs[1] = certSerial;
                        // Started on its own with false as the last argument, so this pass does
                        // not wait for the fetch.
                        CertificateKeyFetcher runner = new CertificateKeyFetcher(service.appContext, fetchArgs, false);
                        runner.start();
                    }
                }
                // Stamps the current time every time this block runs, whether or not a fetch was
                // started.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service.appContext).edit();
                editor.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                editor.apply();
            }
            // An update run needs the feature flag, no update in progress, an enrolled device and
            // a device id longer than two characters.
            if (Scanner_Device_Service.updateCheckEnabled && !regsdk.isUpdateInProgress() && Scanner_Device_Service.deviceInfo.isEnrolled() && Scanner_Device_Service.deviceInfo.getDeviceId().length() > 2) {
                SharedPreferences updatePrefs = PreferenceManager.getDefaultSharedPreferences(service.appContext);
                // Starts when a stored time plus 604800000 ms (seven days) is in the past, or when
                // a stored int flag is positive. A time never stored reads as 0, so the first
                // eligible pass always starts an update.
                if (updatePrefs.getLong(StringDecryptor.decrypt(""), 0) + 604800000 < new Date().getTime() || updatePrefs.getInt(StringDecryptor.decrypt(""), 0) > 0) {
                    regsdk.setUpdatePending(false);
                    ScannerUpdateTask updatetask = new ScannerUpdateTask(service.appContext);
                    updatetask.start();
                    try {
                        // The 10 ms pause blocks the handler's thread briefly after the update
                        // thread starts.
                        Thread.sleep(10);
                    } catch (Exception ignored) {}
                }
            }
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeZone(TimeZone.getTimeZone(StringDecryptor.decrypt("")));
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs from 0 to 23. The daily request can only fire during hour 2, and
            // any other hour clears dailyRequestDone so the next hour-2 window may send again.
            if (hour == 2) {
                // Skipped while a capture, another operation or an earlier request is active, or
                // while the device is not enrolled.
                if (!regsdk.isCaptureActive() && !regsdk.isOperationActive() && !Scanner_Device_Service.requestRunning && Scanner_Device_Service.deviceInfo.isEnrolled() && Scanner_Device_Service.deviceInfo.getDeviceId().length() > 2) {
                    String protocol = regsdk.getProtocol();
                    if (protocol.contains("") && !Scanner_Device_Service.dailyRequestDone) {
                        // Runs on its own thread because sendCommand may wait up to 90000 ms (90
                        // seconds), which would otherwise block the handler's thread.
                        Thread thread_1 = new Thread(() -> {
                            try {
                                Scanner_Device_Service.requestRunning = true;
                                Scanner_Device_Service.dailyRequestDone = true;
                                String message_pass = Scanner_Device_Service.sendCommand(StringDecryptor.decrypt(""), false, 90000);
                                Message msg = new Message();
                                msg.what = 9;
                                msg.obj = message_pass;
                                regsdk.sendMessage(msg);
                            } catch (Exception ignored) {
                            } finally {
                                // Cleared in finally so a thrown command does not block later
                                // requests. dailyRequestDone stays true until the hour changes.
                                Scanner_Device_Service.requestRunning = false;
                            }
                        });
                        thread_1.start();
                    }
                }
            } else {
                Scanner_Device_Service.dailyRequestDone = false;
            }
        });
    }
}
