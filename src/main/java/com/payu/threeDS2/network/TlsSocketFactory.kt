/*
 * Wraps the platform's default SSL socket factory. Every socket returned by any createSocket
 * overload has its protocols set before it is handed back, and the cipher suites come from the
 * default factory unchanged.
 */
package com.payu.threeDS2.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * The default factory's sockets with TLS 1.2 turned on, which Android before 5.0 leaves off.
 */
class TlsSocketFactory : SSLSocketFactory() {
    /**
     * The reference is taken once at construction, so a default factory set later does not reach
     * this one.
     */
    private val delegate: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean) = tls(delegate.createSocket(s, host, port, autoClose))
    override fun createSocket(host: String, port: Int) = tls(delegate.createSocket(host, port))
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) = tls(delegate.createSocket(host, port, localHost, localPort))
    override fun createSocket(host: InetAddress, port: Int) = tls(delegate.createSocket(host, port))
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) = tls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket is returned untouched; an SSLSocket gets TLSv1.2 alone,
     * which turns off any other version it had enabled.
     */
    private fun tls(socket: Socket): Socket = socket.also { (it as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2") }
}
