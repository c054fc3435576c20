/*
 * A TLS socket factory that enables exactly TLSv1.1 and TLSv1.2 on every SSL socket it creates.
 * Socket creation and cipher-suite queries go to a delegate factory from a default-initialised TLS
 * context. Each createSocket overload passes the delegate's socket through enableTlsProtocols. The
 * constructor also reads the delegate's internal trust manager by reflection.
 */
package app.permission.camera

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class TlsSocketFactory : SSLSocketFactory() {

    val delegate: SSLSocketFactory
    val trustManager: X509TrustManager

    /**
     * Non-SSL sockets and null pass through unchanged; the set of enabled protocols is replaced,
     * not added to.
     */
    fun enableTlsProtocols(socket: Socket?): Socket? {
        if (null != socket && socket is SSLSocket) {
            socket.enabledProtocols = arrayOf(
                "TLSv1.1",
                "TLSv1.2"
            )
        }
        return socket
    }

    init {
        val sc = SSLContext.getInstance("TLS")
        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source.
        sc.init(null, null, null)
        delegate = sc.socketFactory
        // Reads the delegate's private sslParameters field and then its trustManager field; if the
        // runtime class lacks either field, getDeclaredField throws NoSuchFieldException and
        // construction fails.
        val sslParameters = delegate.javaClass.getDeclaredField("sslParameters")
        sslParameters.isAccessible = true
        val sslParametersField = sslParameters.get(delegate)
        val trustManagerField = sslParametersField.javaClass.getDeclaredField("trustManager")
        trustManagerField.isAccessible = true
        trustManager = trustManagerField.get(sslParametersField) as X509TrustManager
    }

    /**
     * The unconnected socket also gets the protocol restriction, so a later connect uses only
     * these versions.
     */
    override fun createSocket(): Socket? {
        return enableTlsProtocols(delegate.createSocket())
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        return enableTlsProtocols(
            delegate.createSocket(
                socket,
                host,
                port,
                autoClose
            )
        )
    }

    override fun createSocket(host: String, port: Int): Socket? {
        return enableTlsProtocols(delegate.createSocket(host, port))
    }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket? {
        return enableTlsProtocols(
            delegate.createSocket(
                host,
                port,
                localHost,
                localPort
            )
        )
    }

    override fun createSocket(host: InetAddress, port: Int): Socket? {
        return enableTlsProtocols(delegate.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket? {
        return enableTlsProtocols(
            delegate.createSocket(
                address,
                port,
                localAddress,
                localPort
            )
        )
    }
}
