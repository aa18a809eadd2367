// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE implements ServiceConnection {
    private final HttpsURLConnection connection;

    public HttpsServiceConnectionSE(String host, int port, String file, int timeout) throws IOException {
        if (host == null || host.isEmpty()) throw new MalformedURLException("no host in https URL");
        connection = (HttpsURLConnection) new URL("https", host, port, file).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        // This stub fixes POST when the connection is built, unlike ksoap2, where the transport
        // sets the request method through a separate setRequestMethod call.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) { connection.setSSLSocketFactory(factory); }
    public void setRequestProperty(String key, String value) { connection.setRequestProperty(key, value); }
    public OutputStream openOutputStream() throws IOException { return connection.getOutputStream(); }
    public int getResponseCode() throws IOException { return connection.getResponseCode(); }
    public InputStream openInputStream() throws IOException { return connection.getInputStream(); }
    public InputStream getErrorStream() { return connection.getErrorStream(); }
    public void disconnect() { connection.disconnect(); }
}
