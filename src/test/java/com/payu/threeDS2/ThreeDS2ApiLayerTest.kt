/*
 * Robolectric tests of the 3DS2 network code. They cover ThreeDS2ApiLayer's hash exchange with the
 * merchant callback, NetworkClient's mapping of failures and HTTP statuses to codes and messages,
 * and getBankJS saving a gzipped script fetched over HTTPS into a private file. Every callback
 * writes its outcome into heard as text, and await idles the main looper until a condition holds
 * or time runs out. The local GatewayServer knows one merchant key and its salt and is closed
 * after each test.
 */
package com.payu.threeDS2

import android.app.Activity
import android.os.Looper
import com.payu.gateway.GatewayServer
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.config.PayU3DS2Config
import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import com.payu.threeDS2.network.NetworkClient
import com.payu.threeDS2.network.NetworkRequestData
import com.payu.threeDS2.network.ThreeDS2ApiLayer
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.x509.X509V3CertificateGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Date
import java.util.zip.GZIPOutputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.security.auth.x500.X500Principal

@RunWith(RobolectricTestRunner::class)
class ThreeDS2ApiLayerTest {
    private val heard = ArrayList<String>()
    private val screen: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Hash listeners the merchant has not answered, kept so a test can answer them late.
     */
    private val kept = ArrayList<PayUHashGeneratedListener>()
    private val gateway = GatewayServer(mapOf("merchantKey" to "merchantSalt"))

    @After
    fun stop() = gateway.close()

    /**
     * Returns quietly when time runs out rather than failing, so each test's final assertEquals is
     * what catches a missing or extra callback.
     */
    private fun await(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The merchant answers each hash request with answer(hashName, hashString), or keeps it. */
    private fun merchant(answer: ((String, String) -> String)?) = object : PayU3DS2Callback {
        override fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGeneratedListener) {
            if (answer == null) kept += hashGenerationListener
            else hashGenerationListener.onHashGenerated(hashMapOf(map["hashName"]!! to answer(map["hashName"]!!, map["hashString"]!!)))
        }
        override fun onSuccess(response: Any) { heard += "success" }
        override fun onError(errorCode: Int, errorMessage: String) { heard += "$errorCode $errorMessage" }
    }

    @Test
    fun paymentHashErrorsAndTimeOut() {
        // A static setting that points the SDK at the local gateway.
        ConfigConstants.gatewayUrl = gateway.url
        val layer = ThreeDS2ApiLayer(PayU3DS2Config()).apply {
            setContext(screen)
            paymentParams = PaymentParams().apply {
                key = "merchantKey"; txnId = "txn1"; amount = "10"; productInfo = "Shoes"; firstName = "Asha"; email = "a@mail.test"
                cardNumber = "4111111111111111"; nameOnCard = "ASHA"; cvv = "123"; expiryMonth = "12"; expiryYear = "2030"
            }
        }
        // An empty hash is reported as 105, Hash cannot be null.
        layer.initiatePayment(merchant { _, _ -> "" })
        // A SHA-512 made with a salt other than the gateway's is reported as 108, Please check
        // hash.
        layer.initiatePayment(merchant { _, text -> GatewayServer.sha("SHA-512", text + "otherSalt") })
        await(5_000) { heard.size == 2 }
        // When the hash request goes unanswered, authorizePayment reports 107 once its wait ends;
        // the await allows 11 seconds for that.
        layer.authorizePayment(merchant(null))
        await(11_000) { heard.size == 3 }
        // A reply after the time-out adds nothing: heard still holds exactly three entries half a
        // second later.
        kept.single().onHashGenerated(hashMapOf("authorize_payment" to "late"))
        await(500) { false }
        assertEquals(listOf("105 Hash cannot be null", "108 Please check hash", "107 Hash was not generated in time"), heard)
    }

    @Test
    fun networkClientMapsStatuses() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The response status is the number in the request path, and the body is always "not
        // json".
        server.createContext("/") { exchange ->
            val code = exchange.requestURI.path.drop(1).toInt()
            // A query stands for a body cut off midway: 100 bytes announced, 8 sent.
            exchange.sendResponseHeaders(code, if (exchange.requestURI.query.isNullOrEmpty()) 8 else 100)
            exchange.responseBody.use { it.write("not json".toByteArray()) }
        }
        server.start()
        val listener = object : NetworkResponseListener {
            override fun onResponse(response: Any, startTime: Long) { heard += "response" }
            override fun onError(errorCode: Int, errorMessage: String, startTime: Long) { heard += "$errorCode $errorMessage" }
        }
        // These two fail before any request is sent. A POST without params reports 1 Request body
        // missing, and a GET without a url reports API endpoint path missing.
        NetworkClient().execute("POST", NetworkRequestData().apply { url = "http://127.0.0.1/x" }, listener)
        NetworkClient().execute("GET", NetworkRequestData(), listener)
        // Each request waits for its own answer so that heard keeps the request order. 504 maps to
        // Gateway timeout., while both 503 and an unparsable 200 map to 500.
        for (code in listOf(504, 503, 200)) {
            NetworkClient().execute("GET", NetworkRequestData().apply { url = "http://127.0.0.1:${server.address.port}/$code" }, listener)
            await(5_000) { heard.size == 3 + listOf(504, 503, 200).indexOf(code) }
        }
        // Because the body is cut off, this 200 gives code 1 rather than the 500 an unparsable
        // full body gives.
        NetworkClient().execute("GET", NetworkRequestData().apply { url = "http://127.0.0.1:${server.address.port}/200"; params = mapOf("cut" to "1") }, listener)
        await(5_000) { heard.size == 6 }
        server.stop(0)
        assertEquals(listOf("1 Request body missing", "1 API endpoint path missing", "504 Gateway timeout.",
            "500 Something went wrong, please try again", "500 Something went wrong, please try again",
            "1 Something went wrong, please try again"), heard)
    }

    @Test
    fun getBankJsStoresTheUnzippedScriptOfA200() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        @Suppress("DEPRECATION")
        val certificate = X509V3CertificateGenerator().apply {
            setSerialNumber(BigInteger.ONE); setIssuerDN(X500Principal("CN=bank")); setSubjectDN(X500Principal("CN=bank"))
            setNotBefore(Date()); setNotAfter(Date(System.currentTimeMillis() + 3_600_000)); setPublicKey(keys.public)
            setSignatureAlgorithm("SHA256WithRSA")
            addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.iPAddress, "127.0.0.1")))
        }.generate(keys.private)
        // One PKCS12 store with an empty password serves as both the key store and the trust
        // store.
        val store = KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry("bank", keys.private, CharArray(0), arrayOf(certificate)) }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance("PKIX").apply { init(store, CharArray(0)) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(store) }.trustManagers, null)
        }
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
        server.createContext("/") { exchange ->
            val script = "var bank = '${exchange.requestURI.path}';".toByteArray()
            val gzip = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(script) } }.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/bank.js") 200 else 404, gzip.size.toLong())
            exchange.responseBody.use { it.write(gzip) }
        }
        server.start()
        val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        // Replaces the process-wide default HTTPS socket factory so connections trust the test
        // certificate; the original is restored before the assert.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        val layer = ThreeDS2ApiLayer(PayU3DS2Config()).apply { setContext(screen) }
        // No await follows these calls, so the file must already be written when the first
        // returns. The 404 for the missing script must leave that file unchanged.
        layer.getBankJS("https://127.0.0.1:${server.address.port}/bank.js")
        layer.getBankJS("https://127.0.0.1:${server.address.port}/missing.js")
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        server.stop(0)
        // The file named initialize holds the unzipped script from the 200 answer only.
        assertEquals("var bank = '/bank.js';", screen.openFileInput("initialize").reader().readText())
    }
}
