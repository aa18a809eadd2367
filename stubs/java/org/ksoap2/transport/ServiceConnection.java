// Stand-in for the ksoap2 SOAP client (no registry serves it): only the members this app calls, written from its callers.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;
    OutputStream openOutputStream() throws IOException;
    int getResponseCode() throws IOException;
    InputStream openInputStream() throws IOException;
    InputStream getErrorStream();
    void disconnect();
}
