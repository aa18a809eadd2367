// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.transport;

import java.io.IOException;

/** A connection that keeps the connection open: it drops the request's "Connection: close" header. */
public class HttpsServiceConnectionSEIgnoringConnectionClose extends HttpsServiceConnectionSE {
    public HttpsServiceConnectionSEIgnoringConnectionClose(String host, int port, String file, int timeout) throws IOException {
        super(host, port, file, timeout);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if (!"Connection".equalsIgnoreCase(key)) super.setRequestProperty(key, value);
    }
}
