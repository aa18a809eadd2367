/*
 * Sends one SOAP call to an update service and stores the returned key bytes in
 * CertState.publicKey. The caller supplies the method name and five property name/value pairs in
 * args. The reply is either text containing a fixed marker, which is forwarded as a message, or
 * Base64 key data. CertState.taskDone is set on every exit, so it marks completion whether or not
 * a key was obtained.
 */
package com.pritetec.registersdk_l1;

import android.os.Debug;
import android.os.Message;
import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import unnamed.StringDecryptor;

class UpdateRequest extends ThreadedTask {
    /**
     * args[0] is the SOAP method name, followed by name/value pairs at [1]/[2], [3]/[4] and on to
     * [9]/[10]. Fewer than 11 entries throws, and the outer catch drops the error silently.
     */
    final String[] args;
    UpdateRequest(String[] args) {
        this.args = args;
    }

    @Override
    protected void work() {
        String methodName = args[0];
        try {
            SoapObject request = new SoapObject("http://scanner-vendor.example/UPDATE_SRVC/", methodName);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(args[1]);
            propertyInfo.setValue(args[2]);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(args[3]);
            propertyInfo.setValue(args[4]);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(args[5]);
            propertyInfo.setValue(args[6]);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(args[7]);
            propertyInfo.setValue(args[8]);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            propertyInfo = new PropertyInfo();
            propertyInfo.setName(args[9]);
            propertyInfo.setValue(args[10]);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                // The URL is lowercased, stripped of two fixed substrings and split at a marker
                // into host and path. A missing marker throws here and is reported as a connection
                // failure.
                String serverURL = StringDecryptor.decrypt("").toLowerCase().replace(StringDecryptor.decrypt(""), "").replace(StringDecryptor.decrypt(""), "");
                String soapPath = serverURL.substring(serverURL.indexOf(StringDecryptor.decrypt("")));
                serverURL = serverURL.substring(0, serverURL.indexOf(StringDecryptor.decrypt("")));
                SoapTransport androidHttpTransport = new SoapTransport(serverURL, soapPath);
                // The SOAP action is the namespace followed by the method name, matching the
                // request element built above.
                androidHttpTransport.call("http://scanner-vendor.example/UPDATE_SRVC/" + methodName, envelope);
            } catch (Exception ex) {
                Message message = new Message();
                message.what = 9;
                message.obj = "Can not connect to server.";

                regsdk.sendMessage(message);
                // Returns before publicKey is touched, so it keeps whatever value it held; the
                // finally still sets taskDone.
                return;
            }
            try {
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                if (response != null) {
                    String responseVal = response.toString();
                    // A reply containing either of two fixed markers is not used as key data.
                    // Instead the key is cleared and the text is forwarded as a status message.
                    if ((responseVal.contains(StringDecryptor.decrypt(""))) || (responseVal.contains(StringDecryptor.decrypt("")))) {
                        CertState.publicKey = null;
                        Message message = new Message();
                        message.what = 9;
                        message.obj = responseVal;

                        regsdk.sendMessage(message);
                    } else {
                        if (regsdk.getMatchedName().equals("")) {
                            // With an empty matched name, bytes 32 to 287 of the decoded reply are
                            // copied, so at least 288 bytes are needed. A 300-byte reply keeps
                            // bytes 32..287 and drops the rest.
                            byte[] decodedBase64 = Base64.decode(responseVal, Base64.NO_WRAP);
                            CertState.publicKey = new byte[256];
                            System.arraycopy(decodedBase64, 32, CertState.publicKey, 0, 256);
                        } else {
                            // Otherwise the whole decoded reply becomes the key.
                            CertState.publicKey = Base64.decode(responseVal, Base64.NO_WRAP);
                        }
                    }
                }
            } catch (Exception ex) {
                // A decode failure or a reply that is too short clears the key, so no partly
                // filled array is left behind.
                CertState.publicKey = null;
                if (Debug.isDebuggerConnected()) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception exception) {
        } finally {
            // Set on every exit, including the early return and errors swallowed by the catch
            // blocks.
            CertState.taskDone = true;
        }
    }
}
