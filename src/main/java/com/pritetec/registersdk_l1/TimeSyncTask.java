/*
 * Checks the phone clock against a time read from an HTTPS response header and records the outcome
 * in Scanner_Device_Service.timeValid and lastTimeCheck. A difference of three minutes or more, or
 * any failure, marks time invalid and sends a what = 12 message through regsdk. A large difference
 * also tries to start an activity through the service.
 */
package com.pritetec.registersdk_l1;

import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Message;

import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import unnamed.StringDecryptor;

class TimeSyncTask extends ThreadedTask {
    final Scanner_Device_Service service;

    TimeSyncTask(Scanner_Device_Service service) {
        this.service = service;
    }

    @Override
    protected void work() {
        try {
            // timeValid stays optimistic while the check runs; each exit below sets it again.
            Scanner_Device_Service.timeValid = true;
            URL url = new URL("".replace(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            try {
                SSLContext sslcontext;
                // The TLS protocol name differs by API level, split at Android 10 (Q).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    sslcontext = SSLContext.getInstance(StringDecryptor.decrypt(""));
                } else {
                    sslcontext = SSLContext.getInstance(StringDecryptor.decrypt(""));
                }
                // Null key and trust managers make the context use the platform defaults.
                // Installing it as the default factory affects every later HttpsURLConnection in
                // the process.
                sslcontext.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
            } catch (Exception e) {
                // On Android 10 and later a fallback context is installed as the default. The
                // original exception is still rethrown, so the outer catch marks time invalid.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SSLContext sslcontext = SSLContext.getInstance(StringDecryptor.decrypt(""));
                    sslcontext.init(null, null, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                }
                throw e;
            }
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            String dateTimeString = String.valueOf(connection.getHeaderFields().get(StringDecryptor.decrypt("")));
            // The header value list prints as "[value]", and stripping the first and last
            // character leaves the value. A missing header prints "null", becomes "ul" and fails
            // to parse.
            dateTimeString = dateTimeString.substring(1, dateTimeString.length() - 1);
            SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecryptor.decrypt(""), Locale.US);
            connection.getResponseMessage();
            InputStream inputStream = connection.getInputStream();
            inputStream.close();
            connection.disconnect();
            Date date = new Date(Objects.requireNonNull(dateFormat.parse(dateTimeString)).getTime());

            // 180000 ms is three minutes. A clock 4 minutes off gives 240000 ≥ 180000 and is
            // marked invalid, while 2 minutes passes.
            if (Math.abs(date.getTime() - new Date().getTime()) >= 180000) {
                Scanner_Device_Service.timeValid = false;

                Message message = new Message();
                message.what = 12;
                message.obj = StringDecryptor.decrypt("") + date + StringDecryptor.decrypt("");
                regsdk.sendMessage(message);
                try {
                    Intent dialogIntent = new Intent(StringDecryptor.decrypt(""));
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(dialogIntent);
                } catch (Exception ignored) {
                }
            } else {
                Scanner_Device_Service.timeValid = true;
            }
            // Updated for both outcomes of the comparison, but not when an exception occurs.
            Scanner_Device_Service.lastTimeCheck = new Date();
        } catch (Exception ex) {
            if (Debug.isDebuggerConnected()) {
                ex.printStackTrace();
            }
            Scanner_Device_Service.timeValid = false;
            Message message = new Message();
            message.what = 12;
            message.obj = "";
            regsdk.sendMessage(message);
            return;
        }
    }
}
