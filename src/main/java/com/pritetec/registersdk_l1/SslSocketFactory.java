/*
 * Wraps each socket made by the platform's default HTTPS socket factory in a TlsEnabledSocket.
 * Cipher-suite queries go straight to that factory. Each of the five createSocket overloads passes
 * its arguments through unchanged and only wraps the result, so host, port and connection handling
 * stay with the platform.
 */
package com.pritetec.registersdk_l1;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Hands out the platform's TLS sockets wrapped in TlsEnabledSocket, which fixes the protocols they use. */
public class SslSocketFactory extends SSLSocketFactory {
    /**
     * Read once when the instance is built, so a default factory installed later does not reach
     * instances that already exist.
     */
    private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public SslSocketFactory() {}

    /**
     * The cast requires the platform factory to return SSLSocket instances; any other socket type
     * throws ClassCastException here.
     */
    private Socket wrap(Socket socket) { return new TlsEnabledSocket((SSLSocket) socket); }

    @Override public String[] getDefaultCipherSuites() { return factory.getDefaultCipherSuites(); }
    @Override public String[] getSupportedCipherSuites() { return factory.getSupportedCipherSuites(); }
    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return wrap(factory.createSocket(s, host, port, autoClose)); }
    @Override public Socket createSocket(String host, int port) throws IOException { return wrap(factory.createSocket(host, port)); }
    @Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException { return wrap(factory.createSocket(host, port, localHost, localPort)); }
    @Override public Socket createSocket(InetAddress host, int port) throws IOException { return wrap(factory.createSocket(host, port)); }
    @Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException { return wrap(factory.createSocket(address, port, localAddress, localPort)); }
}
