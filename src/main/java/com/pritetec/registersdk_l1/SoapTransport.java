package com.pritetec.registersdk_l1;

import java.io.IOException;

import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsServiceConnectionSEIgnoringConnectionClose;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

import unnamed.StringDecryptor;

/**
 * HTTPS transport that uses a custom socket factory and a connection ignoring connection close
 */
class SoapTransport extends HttpsTransportSE {
    /**
     * Obtains the service connection.
     *
     * @return The service connection.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        try {
            HttpsServiceConnectionSE connection = new HttpsServiceConnectionSEIgnoringConnectionClose(host, port, file, timeout);
            connection.setRequestProperty(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            connection.setSSLSocketFactory(new SslSocketFactory());
            return connection;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Constructor to create a new SoapTransport instance.
     *
     * @param host The hostname.
     * @param file The file.
     */
    SoapTransport(String host, String file) {
        super(host, 443, file, 30000);
    }
}
