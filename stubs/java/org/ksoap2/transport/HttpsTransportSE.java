// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Posts a SOAP 1.2 envelope over HTTPS and reads the answer into it. */
public class HttpsTransportSE {
    protected final String host;
    protected final int port;
    protected final String file;
    protected final int timeout;
    /**
     * Nothing here reads this flag; in ksoap2 it makes the transport keep request and response
     * dumps.
     */
    public boolean debug;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public ServiceConnection getServiceConnection() throws IOException {
        return new HttpsServiceConnectionSE(host, port, file, timeout);
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        ServiceConnection connection = getServiceConnection();
        try {
            // Every request here is labelled SOAP 1.2, whatever the envelope's version, whereas
            // ksoap2 sends text/xml with a SOAPAction header for SOAP 1.1 envelopes.
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            connection.setRequestProperty("Connection", "close");
            try (OutputStream out = connection.openOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.openInputStream();
            if (in == null) throw new IOException("HTTP request failed, HTTP status: " + status);
            try (InputStream answer = in) {
                envelope.parseResponse(answer);
            }
            if (status >= 400) throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }
}
