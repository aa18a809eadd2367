/*
 * Forwards each overridden SSLSocket method to one wrapped socket and keeps no state beyond that
 * reference. A subclass can override a single method and still inherit forwarding for all the
 * others. Socket methods that are not overridden here, such as setKeepAlive or getLocalAddress,
 * act on the wrapper's own socket rather than the wrapped one, so any further method a caller
 * relies on needs its own forwarding line.
 */
package com.pritetec.registersdk_l1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** An SSLSocket that hands every call on to the socket it wraps, so that a subclass can change one of them. */
class SSLSocketWrapper extends SSLSocket {
    /**
     * Final and assigned once in the constructor, so every forwarded call reaches the same socket.
     */
    final SSLSocket socket;

    /**
     * There is no null check: a null socket only shows up as a NullPointerException on the first
     * forwarded call.
     */
    SSLSocketWrapper(SSLSocket socket) { this.socket = socket; }

    @Override public String[] getSupportedCipherSuites() { return socket.getSupportedCipherSuites(); }
    @Override public String[] getEnabledCipherSuites() { return socket.getEnabledCipherSuites(); }
    @Override public void setEnabledCipherSuites(String[] suites) { socket.setEnabledCipherSuites(suites); }
    @Override public String[] getSupportedProtocols() { return socket.getSupportedProtocols(); }
    @Override public String[] getEnabledProtocols() { return socket.getEnabledProtocols(); }
    @Override public void setEnabledProtocols(String[] protocols) { socket.setEnabledProtocols(protocols); }
    @Override public SSLSession getSession() { return socket.getSession(); }
    @Override public void addHandshakeCompletedListener(HandshakeCompletedListener l) { socket.addHandshakeCompletedListener(l); }
    @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { socket.removeHandshakeCompletedListener(l); }
    /**
     * The handshake runs on the wrapped socket, so listeners have to be registered through the
     * forwarding methods above to be told when it completes.
     */
    @Override public void startHandshake() throws IOException { socket.startHandshake(); }
    @Override public void setUseClientMode(boolean mode) { socket.setUseClientMode(mode); }
    @Override public boolean getUseClientMode() { return socket.getUseClientMode(); }
    @Override public void setNeedClientAuth(boolean need) { socket.setNeedClientAuth(need); }
    @Override public boolean getNeedClientAuth() { return socket.getNeedClientAuth(); }
    @Override public void setWantClientAuth(boolean want) { socket.setWantClientAuth(want); }
    @Override public boolean getWantClientAuth() { return socket.getWantClientAuth(); }
    @Override public void setEnableSessionCreation(boolean flag) { socket.setEnableSessionCreation(flag); }
    @Override public boolean getEnableSessionCreation() { return socket.getEnableSessionCreation(); }
    /**
     * The inherited connect without a timeout calls this method with a timeout of zero, so it also
     * reaches the wrapped socket.
     */
    @Override public void connect(SocketAddress address, int timeout) throws IOException { socket.connect(address, timeout); }
    @Override public void bind(SocketAddress address) throws IOException { socket.bind(address); }
    @Override public InetAddress getInetAddress() { return socket.getInetAddress(); }
    @Override public int getPort() { return socket.getPort(); }
    @Override public int getLocalPort() { return socket.getLocalPort(); }
    /**
     * Both streams come straight from the wrapped socket, so reads and writes never pass through
     * this class; a subclass that wants to see the data must override these two methods.
     */
    @Override public InputStream getInputStream() throws IOException { return socket.getInputStream(); }
    @Override public OutputStream getOutputStream() throws IOException { return socket.getOutputStream(); }
    @Override public void setSoTimeout(int timeout) throws SocketException { socket.setSoTimeout(timeout); }
    @Override public void setTcpNoDelay(boolean on) throws SocketException { socket.setTcpNoDelay(on); }
    /**
     * These report the wrapped socket's state; the wrapper's own socket is never connected.
     */
    @Override public boolean isConnected() { return socket.isConnected(); }
    @Override public boolean isClosed() { return socket.isClosed(); }
    /**
     * Closing closes the wrapped socket, which also ends the streams handed out above.
     */
    @Override public void close() throws IOException { socket.close(); }
}
