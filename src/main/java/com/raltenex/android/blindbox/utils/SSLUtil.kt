/*
 * Supplies two pieces for a client's TLS setup: a socket factory built on a trust manager whose
 * client and server checks return without checking anything, and a hostname verifier that returns
 * true for any host. Each getSSLSocketFactory call builds a new SSLContext.
 */
package com.raltenex.android.blindbox.utils

import android.annotation.SuppressLint
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS that accepts the server's certificate as is (the backend may use a self-signed one).
 */
object SSLUtil {
    @SuppressLint("TrustAllX509TrustManager")
    private val trustAll = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    fun getSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        // A null key manager array means no client certificate is offered.
        context.init(null, arrayOf(trustAll), SecureRandom())
        return context.socketFactory
    }

    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
