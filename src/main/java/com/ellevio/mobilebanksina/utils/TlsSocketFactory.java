/*
 * Decorates another SSLSocketFactory: every createSocket overload forwards its arguments to the
 * delegate and passes the new socket through enableTlsProtocols before returning it. That step
 * sets the socket's enabled protocols to exactly those of TLSv1, TLSv1.1, TLSv1.2 and TLSv1.3 that
 * it supports. This can turn on versions the delegate left off and turns off any other protocol,
 * such as SSLv3. Cipher-suite queries go straight to the delegate.
 */
package com.ellevio.mobilebanksina.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory and enables the
 * TLSv1 to TLSv1.3 protocols on every socket it creates.
 * */

public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Does all socket creation and cipher-suite reporting; this class only changes protocol
     * settings on the sockets it returns.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket gets its protocols set here, before it is connected and before any
        // handshake.
        return enableTlsProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                               int localPort) throws IOException {
        return enableTlsProtocols(
                delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over the existing socket s; with autoClose true, closing the returned socket
        // also closes s.
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    private Socket enableTlsProtocols(Socket socket) {
            // Sockets that aren't SSLSockets are returned unchanged. setEnabledProtocols throws
            // IllegalArgumentException if the socket doesn't support every listed name, so only
            // the listed names that the socket supports are enabled.
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // Example: if the socket supports SSLv3, TLSv1, TLSv1.1 and TLSv1.2, the list
                // built below is TLSv1, TLSv1.1, TLSv1.2, and SSLv3 ends up disabled.
                List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
                List<String> protocols = new ArrayList<>();
                for (String protocol : new String[]
                        {"TLSv1", "TLSv1.1",
                        "TLSv1.2", "TLSv1.3"}) {
                    if (supported.contains(protocol)) {
                        protocols.add(protocol);
                    }
                }
                // Replaces the whole enabled set, so protocols outside the four names are switched
                // off.
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }

            // The same socket object comes back, changed in place rather than wrapped.
            return socket;
    }
}
