/*
 * Builds one shared OkHttpClient that accepts a server chain when either the platform trust store
 * or a store holding only the bundled root accepts it. install makes that client's socket factory
 * the default for HttpsURLConnection. client creates the client lazily under a lock on the
 * volatile cachedClient, so concurrent callers share one instance. The bundled certificate must
 * match the stored SHA-256 fingerprint, or client throws.
 */
package com.zalroria.filesync

import android.content.Context

import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

// Supplements the system CA set with ISRG Root X1, the Let's Encrypt trust
// anchor bundled as a raw resource.
object LegacyTls {
    private const val ISRG_ROOT_X1_SHA256 =
        "96bcec06264976f37460779acf28c5a7cfe8a3c0aae11a8ffcee05c0bddf08c6"

    @Volatile
    private var cachedClient: OkHttpClient? = null

    fun install(context: Context) {
        HttpsURLConnection.setDefaultSSLSocketFactory(client(context).sslSocketFactory)
    }

    /**
     * The unlocked read is the fast path once a client exists. The second read inside synchronized
     * keeps two threads that both saw null from building two clients.
     */
    fun client(context: Context): OkHttpClient = cachedClient ?: synchronized(this) {
        cachedClient ?: run {
            val systemTrustManager = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            ).apply { init(null as KeyStore?) }.trustManagers
                .filterIsInstance<X509TrustManager>()
                .firstOrNull()
                ?: error("System X.509 trust manager is unavailable")

            val certificate = context.applicationContext.resources
                .openRawResource(R.raw.isrg_root_x1).use { stream ->
                    CertificateFactory.getInstance("X.509")
                        .generateCertificate(stream) as X509Certificate
                }
            // Lowercase hex, two digits per byte; masking with 0xff stops negative bytes from
            // formatting as sign-extended ints.
            val fingerprint = MessageDigest.getInstance("SHA-256")
                .digest(certificate.encoded)
                .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
            // check throws IllegalStateException before cachedClient is set, so a later call tries
            // again.
            check(fingerprint.equals(ISRG_ROOT_X1_SHA256, ignoreCase = true)) {
                "Bundled ISRG Root X1 certificate fingerprint does not match"
            }

            val knownCas = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                // load(null, null) creates the empty keystore that must exist before
                // setCertificateEntry can run.
                load(null, null)
                setCertificateEntry("lets-encrypt-isrg-root-x1", certificate)
            }
            val letsEncryptTrustManager = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            ).apply { init(knownCas) }.trustManagers
                .filterIsInstance<X509TrustManager>()
                .firstOrNull()
                ?: error("Let's Encrypt X.509 trust manager is unavailable")

            val trustManager = CombinedTrustManager(
                system = systemTrustManager,
                letsEncrypt = letsEncryptTrustManager
            )
            val sslContext = SSLContext.getInstance("TLS").apply {
                init(null, arrayOf(trustManager), SecureRandom())
            }
            OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .connectionSpecs(
                    listOf(
                        ConnectionSpec.MODERN_TLS,
                        ConnectionSpec.COMPATIBLE_TLS
                    )
                )
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
                .also { cachedClient = it }
        }
    }

    private class CombinedTrustManager(
        private val system: X509TrustManager,
        private val letsEncrypt: X509TrustManager
    ) : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            system.checkClientTrusted(chain, authType)
        }

        /**
         * The system check runs first and returns on success. If the bundled-root check also
         * fails, the system's exception is rethrown, so callers see the platform's reason.
         */
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            val systemFailure = try {
                system.checkServerTrusted(chain, authType)
                return
            } catch (error: CertificateException) {
                error
            }

            try {
                letsEncrypt.checkServerTrusted(chain, authType)
            } catch (_: CertificateException) {
                throw systemFailure
            }
        }

        /**
         * Issuers from both managers are merged, and a later entry whose subject name repeats an
         * earlier one is dropped.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> =
            (system.acceptedIssuers + letsEncrypt.acceptedIssuers)
                .distinctBy { it.subjectX500Principal.name }
                .toTypedArray()
    }
}
