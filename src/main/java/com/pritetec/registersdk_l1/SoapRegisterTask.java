/*
 * On a worker thread, builds a SOAP 1.2 request carrying the XML payload and a device identifier,
 * sends it through SoapTransport, and records the outcome in the static
 * Scanner_Device_Service.soapCallSucceeded. The identifier comes from the secure settings, or from
 * Scanner_Device_Service.deviceId if that lookup throws, or from a fixed fallback if it is still
 * null or empty. Other failures go to Scanner_Device_Service.logError, and transport errors are
 * printed only while a debugger is attached.
 */
package com.pritetec.registersdk_l1;

import android.content.Context;
import android.os.Debug;
import android.provider.Settings;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

class SoapRegisterTask extends ThreadedTask {

    final Context context;
    String payload;

    @Override
    protected void work() {

        String android_id = "";
        try{
            android_id = Settings.Secure.getString(context.getContentResolver(), unnamed.StringDecoder.decode(""));
        }
        catch (Exception e)
        {
            try{
                android_id = Scanner_Device_Service.deviceId;
            }
            catch (Exception ee)
            {
                Scanner_Device_Service.logError(unnamed.StringDecoder.decode(""), ee);
                return;
            }
        }
        try {
            // Covers both a null from the settings lookup and a null or empty stored deviceId.
            if (android_id == null || android_id.isEmpty()) {
                android_id = unnamed.StringDecoder.decode("");
            }

            SoapObject request = new SoapObject(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(unnamed.StringDecoder.decode(""));
            propertyInfo.setValue(this.payload);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName(unnamed.StringDecoder.decode(""));
            propertyInfo.setValue(android_id);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            // With dotNet set to true, ksoap2 writes the request in the form that .NET web
            // services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                // The endpoint string is lowercased and two substrings are removed from it. It is
                // then split at the first occurrence of a marker: the part before it is the
                // address, and the marker onward is the method. If the marker is absent, indexOf
                // returns -1 and substring throws, and the catch below records that as a failed
                // call.
                String route = unnamed.StringDecoder.decode("").toLowerCase().replace(unnamed.StringDecoder.decode(""), "").replace(unnamed.StringDecoder.decode(""), "");
                String method = route.substring(route.indexOf(unnamed.StringDecoder.decode("")));
                String address = route.substring(0, route.indexOf(unnamed.StringDecoder.decode("")));
                SoapTransport soapTransport = new SoapTransport(address, method);
                soapTransport.debug = false;
                soapTransport.call(unnamed.StringDecoder.decode(""), envelope);
                Scanner_Device_Service.soapCallSucceeded = true;
            }
            catch (Exception exE) {
                if (Debug.isDebuggerConnected()) exE.printStackTrace();
                Scanner_Device_Service.soapCallSucceeded = false;
            }
            if (Scanner_Device_Service.soapCallSucceeded) {
                // The response is read only after a successful call. A reply that is not a
                // SoapPrimitive fails the cast and is logged by the outer catch, and the reply
                // text is not stored.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                if (response != null) {
                    response.toString();
                }
            }
        }
        catch (Exception e2) {
            Scanner_Device_Service.logError(unnamed.StringDecoder.decode(""), e2);
        }
    }

    SoapRegisterTask(Context c, String xmlContents) {
        this.context = c;
        this.payload = xmlContents;
    }
}
