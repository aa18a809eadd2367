/*
 * Opens the HTTPS connection used for SOAP calls. The ksoap2 transport is fixed to port 443 with a
 * 20000 ms timeout. Each call gets a new connection that carries one extra request header and uses
 * the package's SslSocketFactory.
 */
package com.pritetec.registersdk_l1;

import java.io.IOException;

import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsServiceConnectionSEIgnoringConnectionClose;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

import unnamed.StringDecryptor;

class CertTransport extends HttpsTransportSE {
    CertTransport(String host, String file) {
        super(host, 443, file, 20000);
    }

    @Override
    public ServiceConnection getServiceConnection() throws IOException {
        try {
            HttpsServiceConnectionSE httpsServiceConnectionSE = new HttpsServiceConnectionSEIgnoringConnectionClose(host, port, file, timeout);
            httpsServiceConnectionSE.setRequestProperty(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            httpsServiceConnectionSE.setSSLSocketFactory(new SslSocketFactory());
            return httpsServiceConnectionSE;
        } catch (Exception ex) {
            // Any failure, including building the socket factory, is rethrown as the IOException
            // ksoap2 expects, carrying only the message.
            throw new IOException(ex.getMessage());
        }
    }
}
