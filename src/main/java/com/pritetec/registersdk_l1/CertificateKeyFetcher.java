/*
 * Fetches key material for the scanner from a SOAP certificate service and installs it on the
 * device. work() claims the device through the static deviceBusy flag and deviceLock, then sends
 * the certificate and device details. It stores the raw reply in
 * Scanner_Device_Service.certResponse and calls applyCertResponse(). That method checks the
 * reply's RSA signature, pushes the three keys to the scanner as an encrypted key-change request,
 * then caches and saves them. Progress and errors go out as messages through regsdk, and the
 * lockHeld flag lets either method release deviceLock.
 */
package com.pritetec.registersdk_l1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Message;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.pritetec.helperlib.RDNativeHelper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import unnamed.StringDecryptor;

public class CertificateKeyFetcher extends ThreadedTask {
    /**
     * args[0] is the certificate text and args[1] the core version string sent to the server. With
     * fewer than two entries, work() throws inside its try and only logs the error.
     */
    final String[] args;
    final Context context;
    /**
     * True while this task still owns deviceLock. applyCertResponse clears it when it unlocks, so
     * the finally block in work() does not unlock a second time.
     */
    boolean lockHeld;
    /**
     * When true, applyCertResponse skips the ScannerUpdateTask branch even when parts[0] matches
     * its fixed value.
     */
    boolean forced;

    CertificateKeyFetcher(Context context, String[] args, boolean forced) {
        // Set before the lock is taken. work() returns before its try block when tryLock fails, so
        // the finally that reads this flag only runs with the lock held.
        lockHeld = true;
        this.context = context;
        this.args = args;
        this.forced = forced;
    }

    /**
     * Reads certResponse as at least six delimited fields. Fields [0] and [1] are compared against
     * fixed values at the end, and [2]..[4] are the Base64 signature and two keys. Field [5] is a
     * Base64 signature over fields [0]..[4].
     */
    protected void applyCertResponse() {
        // Without a context the preferences and follow-up tasks cannot be used, so nothing is done
        // and work()'s finally releases the lock.
        if (context == null) {
            return;
        }
        try {
            Message message;
            message = new Message();
            // Each failure text sent from the key-handling steps below uses what = 13. The closing
            // status messages build new Message objects with what = 9.
            message.what = 13;
            if (Scanner_Device_Service.certResponse != null) {
                String[] parts = Scanner_Device_Service.certResponse.split(StringDecryptor.decrypt(""));
                String syncArg = "";
                // A reply with fewer than six fields is reported as an invalid length. The
                // timestamp, unlock and status steps after this if/else still run.
                if (parts.length > 5) {
                    String signatureB64 = parts[2];
                    String keyB64 = parts[3];
                    String key2B64 = parts[4];
                    String responseSignature = parts[5];
                    // The signed text is fields 0 to 4 joined with no separator:
                    // "A","B","c","d","e" gives "ABcde". requestId is later reused for the encoded
                    // key-change request.
                    String requestId = parts[0] + parts[1] + parts[2] + parts[3] + parts[4];
                    // Verify the response signature with the embedded RSA public key
                    String modulusB64 = StringDecryptor.decrypt("");
                    String exponentB64 = StringDecryptor.decrypt("");
                    byte[] modulusBytes = Base64.decode(modulusB64, Base64.DEFAULT);
                    byte[] exponentBytes = Base64.decode(exponentB64, Base64.DEFAULT);
                    // Leading zero byte keeps the modulus positive
                    byte[] unsignedModulus = new byte[257];
                    unsignedModulus[0] = 0;
                    // For example, a modulus whose first byte is 0x80 would otherwise be read by
                    // BigInteger as negative. The copy needs at least 256 decoded bytes and
                    // ignores any beyond that.
                    System.arraycopy(modulusBytes, 0, unsignedModulus, 1, 256);
                    BigInteger modulus = new BigInteger(unsignedModulus);
                    // The exponent has no padding byte, so its first decoded byte must be below
                    // 0x80 to read as positive.
                    BigInteger exponent = new BigInteger(exponentBytes);
                    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                    PublicKey publicKey = KeyFactory.getInstance(StringDecryptor.decrypt("")).generatePublic(keySpec);
                    Signature verifier = Signature.getInstance(StringDecryptor.decrypt(""));
                    verifier.initVerify(publicKey);
                    verifier.update(requestId.getBytes());
                    // If the check fails, "verify failed" is sent and no key state is touched.
                    if (verifier.verify(Base64.decode(responseSignature, Base64.DEFAULT))) {
                        if ((!signatureB64.isEmpty()) && (!keyB64.isEmpty()) && (!key2B64.isEmpty())) {
                            byte[] signature = Base64.decode(signatureB64, Base64.NO_WRAP);
                            byte[] key = Base64.decode(keyB64, Base64.NO_WRAP);
                            byte[] key2 = Base64.decode(key2B64, Base64.NO_WRAP);
                            String signatureText = Scanner_Device_Service.keyToText(signature);
                            String keyText = Scanner_Device_Service.keyToText(key);
                            String key2Text = Scanner_Device_Service.keyToText(key2);
                            // Each keyToText result must be longer than five characters; anything
                            // shorter reports a length error.
                            if ((signatureText.length() > 5) && (keyText.length() > 5) && (key2Text.length() > 5)) {
                                // The converted keys are packed back to back as key, key2,
                                // signature, each offset by the length of the current array, so
                                // all three must share one length. Three pieces fit only when each
                                // is at most 263 bytes (3 × 263 = 789); a longer one throws into
                                // the outer catch.
                                byte[] datablock = new byte[789];
                                byte[] bytes = Scanner_Device_Service.convertKey(key, false);
                                // A null conversion returns at once, skipping the timestamp,
                                // unlock and status messages. deviceLock is then released by
                                // work()'s finally, because lockHeld is still true.
                                if (bytes == null) {
                                    return;
                                }
                                System.arraycopy(bytes, 0, datablock, 0, bytes.length);
                                bytes = Scanner_Device_Service.convertKey(key2, false);
                                if (bytes == null) {
                                    return;
                                }
                                System.arraycopy(bytes, 0, datablock, bytes.length, bytes.length);
                                bytes = Scanner_Device_Service.convertKey(signature, false);
                                if (bytes == null) {
                                    return;
                                }
                                System.arraycopy(bytes, 0, datablock, bytes.length + bytes.length, bytes.length);
                                String[] replyParts;
                                int attempts = 0;
                                // Sends the same query to the scanner until the first reply field
                                // is exactly 19 characters. attempts is incremented before the
                                // test, so the fourth send returns without parsing, which allows
                                // at most three parsed replies. A null reply also ends the method.
                                do {
                                    String response = Scanner_Device_Service.sendCommand(StringDecryptor.decrypt(""), false, 20000);
                                    if (response == null || ++attempts > 3) {
                                        return;
                                    }
                                    replyParts = response.split(StringDecryptor.decrypt(""));
                                } while (replyParts.length == 0 || replyParts[0].length() != 19);
                                // replyParts[2] must exist. A reply whose first field has 19
                                // characters but which has fewer than three fields throws into the
                                // outer catch.
                                regsdk.setNotifyOnConnect(replyParts[2].equalsIgnoreCase(""));
                                // The 19-character reply field and the stored deviceSecret are
                                // passed to the native helper together with datablock; a null
                                // result means the request could not be built.
                                byte[] reqBytes = RDNativeHelper.GenerateEncryptedKeyChangeReq(replyParts[0], Scanner_Device_Service.deviceSecret, datablock);
                                if (reqBytes == null) {
                                    message.obj = "Get Key : Encryption Error.";
                                    regsdk.sendMessage(message);
                                    return;
                                }
                                requestId = Base64.encodeToString(reqBytes, Base64.NO_WRAP);
                                String addKeyResponse = Scanner_Device_Service.sendCommand(StringDecryptor.decrypt("") + requestId, false, 25000);
                                // Only the exact reply "Success" counts. Anything else, including
                                // null, stops before any key is cached.
                                if (addKeyResponse == null || !addKeyResponse.equals("Success")) {
                                    message.obj = "Get Key : AddKey failed.";
                                    regsdk.sendMessage(message);
                                    return;
                                }
                                // State is committed only after the device accepted the keys. The
                                // static text forms are set first, then the preference string,
                                // then the raw bytes and the saveKeys copy of the Base64 fields.
                                Scanner_Device_Service.signatureText = signatureText;
                                Scanner_Device_Service.keyText = keyText;
                                Scanner_Device_Service.key2Text = key2Text;
                                SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                                editor1.putString(StringDecryptor.decrypt(""), Scanner_Device_Service.keyText + StringDecryptor.decrypt("") + Scanner_Device_Service.key2Text + StringDecryptor.decrypt("") + Scanner_Device_Service.signatureText);
                                editor1.apply();
                                Scanner_Device_Service.signatureBytes = signature;
                                Scanner_Device_Service.keyBytes = key;
                                Scanner_Device_Service.key2Bytes = key2;
                                Scanner_Device_Service.saveKeys(signatureB64 + StringDecryptor.decrypt("") + keyB64 + StringDecryptor.decrypt("") + key2B64, this.context);
                            } else {
                                message.obj = "Get Key : length error.";
                                regsdk.sendMessage(message);
                            }
                        } else {
                            message.obj = "Get Key : empty key.";
                            regsdk.sendMessage(message);
                        }
                    } else {
                        message.obj = "Get Key : verify failed.";
                        regsdk.sendMessage(message);
                    }
                } else {
                    message.obj = "Get Key : invalid length.";
                    regsdk.sendMessage(message);
                }
                // Records the time for every reply that gets this far, whether keys were installed
                // or a verify, length or empty-key error was reported.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                editor.putLong(StringDecryptor.decrypt(""), new Date().getTime());
                editor.apply();
                // Clearing lockHeld first stops work()'s finally from unlocking again. The lock is
                // freed before any follow-up task is started.
                lockHeld = false;
                Scanner_Device_Service.deviceLock.unlock();
                // This branch needs parts[0] to match a fixed value, regsdk to be idle and the
                // fetch to be unforced. It marks the SDK disconnected, starts a ScannerUpdateTask
                // and waits one second on this thread.
                if ((parts[0].equals(StringDecryptor.decrypt(""))) && (!regsdk.isBusy()) && (!this.forced)) {
                    regsdk.setSdkConnected(false);
                    ScannerUpdateTask task = new ScannerUpdateTask(this.context);
                    task.start();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                } else if ((parts[1].equals(StringDecryptor.decrypt(""))) || (!Scanner_Device_Service.regState.isReady() && !Scanner_Device_Service.regState.isConnected())) {
                    // Reached when the first test fails and either parts[1] matches its fixed
                    // value or the scanner is neither ready nor connected. Reading parts[1] on a
                    // one-field reply throws into the catch below.
                    message = new Message();
                    message.what = 9;
                    message.obj = "Scanner ready";
                    regsdk.sendMessage(message);
                    // Registration starts only when the trimmed device info is longer than three
                    // characters and syncEnabled is set.
                    if (Scanner_Device_Service.regState.getDeviceInfo().trim().length() > 3 && Scanner_Device_Service.syncEnabled) {
                        String arg = !regsdk.isNotifyOnConnect() ? "" : syncArg;
                        SoapRegisterTask task = new SoapRegisterTask(this.context, arg);
                        task.start();
                    }
                }
                // A blank status text is sent last on each path that reaches here, after either
                // branch or neither.
                message = new Message();
                message.what = 9;
                message.obj = " ";
                regsdk.sendMessage(message);
            }
        } catch (Exception ex) {
            // Errors here are only logged. The lock is released by work()'s finally whenever
            // lockHeld is still true.
            Scanner_Device_Service.logError(StringDecryptor.decrypt(""), ex);
        }
    }

    /**
     * Runs on the task thread. Three guards can reject the call with a status message; otherwise
     * the request is built, sent and its reply applied while deviceLock is held.
     */
    @Override
    protected void work() {

        Message message;
        // isActive() stays true until regState.stop() is called, so this task continues only after
        // that call.
        if (Scanner_Device_Service.regState.isActive()) {
            message = new Message();
            message.what = 9;
            message.obj = "Connect Scanner / Check OTG settings";
            regsdk.sendMessage(message);
            return;
        }
        // Both the flag and tryLock guard the device. These early returns sit outside the try, so
        // they touch neither the lock nor the flag.
        if (Scanner_Device_Service.deviceBusy) {
            message = new Message();
            message.what = 9;
            message.obj = "Device working!!";
            regsdk.sendMessage(message);
            return;
        }
        if (!Scanner_Device_Service.deviceLock.tryLock()) {
            message = new Message();
            message.what = 9;
            message.obj = "Device working!!";
            regsdk.sendMessage(message);
            return;
        }
        try {
            // Set only after the lock is won; the finally clears it on each exit from the try.
            Scanner_Device_Service.deviceBusy = true;
            String strCert = args[0];
            String srCoreVersion = args[1];
            strCert = strCert.replace("", StringDecryptor.decrypt(""));
            // Five string properties are added in a fixed order: two constant values, the
            // certificate, the device info from regState and the core version.
            SoapObject request = new SoapObject("http://scanner-vendor.example/UIDAICERT/", StringDecryptor.decrypt(""));
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(StringDecryptor.decrypt(""));
            propertyInfo.setValue(StringDecryptor.decrypt(""));
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);


            propertyInfo = new PropertyInfo();
            propertyInfo.setName(StringDecryptor.decrypt(""));
            propertyInfo.setValue(StringDecryptor.decrypt(""));
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(StringDecryptor.decrypt(""));
            propertyInfo.setValue(strCert);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(StringDecryptor.decrypt(""));
            propertyInfo.setValue(Scanner_Device_Service.regState.getDeviceInfo());
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(StringDecryptor.decrypt(""));
            propertyInfo.setValue(srCoreVersion);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // The dotNet flag makes ksoap2 serialize the body in the namespace-qualified form that
            // .NET ASMX services expect.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            try {
                // The URL is lowercased, two fixed substrings are removed, and it is split at a
                // marker into host and path. If the marker is absent, indexOf returns -1 and
                // substring throws, which this catch reports as a connection failure.
                String serverURL = "https://www.scanner-vendor.example/FM220_REGISTRATION_SERVICE/CertFetcher.asmx".toLowerCase().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "");
                String soapPath = serverURL.substring(serverURL.indexOf(StringDecryptor.decrypt("")));
                serverURL = serverURL.substring(0, serverURL.indexOf(StringDecryptor.decrypt("")));

                SoapTransport androidHttpTransport = new SoapTransport(serverURL, soapPath);
                androidHttpTransport.debug = false;
                androidHttpTransport.call(StringDecryptor.decrypt(""), envelope);
                // serverConnected is shared static state and is true only when call() returned
                // without throwing.
                Scanner_Device_Service.serverConnected = true;

            } catch (Exception ex) {
                Scanner_Device_Service.serverConnected = false;
                if (Debug.isDebuggerConnected()) {
                    ex.printStackTrace();
                }
                message = new Message();
                message.what = 9;
                message.obj = "Can not connect to server.";

                regsdk.sendMessage(message);
            }
            if (Scanner_Device_Service.serverConnected) {
                try {
                    message = new Message();
                    message.what = 9;
                    message.obj = "Validate Certificate(s)...";
                    regsdk.sendMessage(message);
                    // A SOAP fault or a non-primitive result throws here and is reported with its
                    // message. A null response leaves certResponse unchanged and applies nothing.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    if (response != null) {
                        // certResponse is static, so applyCertResponse reads this value instead of
                        // receiving it as an argument.
                        Scanner_Device_Service.certResponse = response.toString();
                        applyCertResponse();
                    }
                } catch (Exception ex) {
                    Scanner_Device_Service.logError(StringDecryptor.decrypt(""), ex);
                    message = new Message();
                    message.what = 9;
                    message.obj = StringDecryptor.decrypt("") + ex.getMessage() + StringDecryptor.decrypt("");
                    regsdk.sendMessage(message);
                }
            }
        } catch (Exception ex1) {
            Scanner_Device_Service.logError(StringDecryptor.decrypt(""), ex1);

        } finally {
            // Runs after applyCertResponse and unlocks only if that method did not already do so.
            Scanner_Device_Service.deviceBusy = false;
            if (lockHeld) {
                Scanner_Device_Service.deviceLock.unlock();
            }
        }
    }
}
