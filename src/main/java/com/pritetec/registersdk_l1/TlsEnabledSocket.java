/*
 * Wraps an SSLSocket and sets its enabled protocols once, at construction: two protocols on
 * Android 10 (Q) and newer, one on older versions. Any later setEnabledProtocols call on the
 * wrapper is ignored.
 */
package com.pritetec.registersdk_l1;

import android.os.Build;

import javax.net.ssl.SSLSocket;

class TlsEnabledSocket extends SSLSocketWrapper {
    TlsEnabledSocket(SSLSocket socket) {
        super(socket);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            socket.setEnabledProtocols(new String[]{unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")});
        else socket.setEnabledProtocols(new String[]{unnamed.StringDecoder.decode("")});
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
    }
}
