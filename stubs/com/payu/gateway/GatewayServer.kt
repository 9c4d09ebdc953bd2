// Stand-in for the payment gateway the 3DS2 layer talks to (the 3DS server side included): a local
// HTTP server on 127.0.0.1 beside the ACS stand-in (AcsServer), set up with each merchant key's salt.
// - POST /_payment: checks the payment hash (error "EX087" when wrong); amounts up to 2000 are
//   frictionless (transStatus "Y"), above that the ACS opens a challenge for the SDK key in sdk_info
//   and the answer carries its signed content (transStatus "C"). referenceId is the mihpayid.
// - POST /merchant/postservice?form=2, command getBinInfo: message version "2.2.0" for Visa and
//   Mastercard bins (4, 5, 2), "1.0.2" for others; command authenticate_payment: SUCCESS when the
//   payment var1 is authenticated.
// - POST /authorize: "E000" when the payment of that txnid and amount is authenticated.
// Signed requests (bin info, authorize) must end in "signature=" + the SHA-256 of what precedes it.
package com.payu.gateway

import com.elvevio.threeds2.acs.AcsServer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class GatewayServer(private val salts: Map<String, String>) : AutoCloseable {
    val acs: AcsServer = AcsServer.start()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val payments = ConcurrentHashMap<String, Payment>()

    class Payment(val mihpayid: String, val txnid: String, val amount: String, val acsTransID: String?)

    init {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    val url get() = "http://127.0.0.1:" + server.address.port

    override fun close() {
        server.stop(0)
        acs.close()
    }

    private fun answer(exchange: HttpExchange) {
        val body = String(exchange.requestBody.readAllBytes())
        val form = body.split("&").associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val f = { name: String -> form[name].orEmpty() }
        val salt = salts[f("key")]
        val hashOk = { text: String -> salt != null && sha("SHA-512", text + salt) == f("hash") }
        val signed = body.substringBeforeLast("signature=", "")
        val path = exchange.requestURI.path
        val answer = when {
            path == "/_payment" -> if (!hashOk(listOf("key", "txnid", "amount", "productinfo", "firstname", "email").joinToString("|", postfix = "|||||||||||") { f(it) }))
                JSONObject().put("error", "EX087").put("message", "Invalid hash")
            else payment(f, JSONObject(f("sdk_info").ifEmpty { "{}" }))
            (path == "/authorize" || f("command") == "getBinInfo") && (signed.isEmpty() || sha("SHA-256", signed) != f("signature")) ->
                JSONObject().put("metaData", JSONObject().put("statusCode", "E002").put("message", "Invalid signature"))
            path == "/authorize" -> {
                val payment = payments[f("txnid")]
                val ok = hashOk("${f("key")}|authorize_payment|${f("txnid")}|") && payment != null && payment.amount == f("amount") && status(payment) == "Y"
                JSONObject().put("metaData", JSONObject().put("statusCode", if (ok) "E000" else "E001").put("message", if (ok) "Authorized" else "Not authorized"))
                    .put("result", JSONObject().put("mihpayid", payment?.mihpayid).put("txnid", f("txnid")))
            }
            f("command") == "getBinInfo" -> if (!hashOk("${f("key")}|getBinInfo|1|")) JSONObject().put("status", 0).put("msg", "Invalid hash")
            else JSONObject().put("status", 1).put("result", JSONObject().put("cardBin", f("var2")).put("messageVersion", if (f("var2").take(1) in listOf("4", "5", "2")) "2.2.0" else "1.0.2"))
            else -> {
                val payment = payments.values.firstOrNull { it.mihpayid == f("var1") }
                val ok = hashOk("${f("key")}|authenticate_payment|${f("var1")}|${f("var2")}|") && payment != null && status(payment) == "Y"
                JSONObject().put("status", if (ok) "SUCCESS" else "FAILURE").put("errorMessage", if (ok) "" else "Payment is not authenticated").put("mihpayid", f("var1"))
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun payment(f: (String) -> String, sdkInfo: JSONObject): JSONObject {
        val key = sdkInfo.optJSONObject("sdkEphemPubKey") ?: return JSONObject().put("metaData", JSONObject().put("message", "sdk_info is missing"))
        val challenge = if (f("amount").toDouble() > 2000) acs.openChallenge(key.toString(), sdkInfo.getString("sdkTransID"), sdkInfo.getString("sdkReferenceNumber")) else null
        val payment = Payment(UUID.randomUUID().toString(), f("txnid"), f("amount"), challenge?.acsTransID)
        payments[payment.txnid] = payment
        val postToBank = JSONObject().put("referenceId", payment.mihpayid).put("threeDSVersion", f("threeDSVersion"))
            .put("threeDSServerTransID", UUID.randomUUID().toString())
        if (challenge == null) postToBank.put("threeDSTransStatus", "Y").put("eci", "05").put("cavv", sha("SHA-256", payment.mihpayid).take(28))
            .put("threeDSTransID", UUID.randomUUID().toString())
        else postToBank.put("threeDSTransStatus", "C").put("acsSignedContent", challenge.acsSignedContent)
            .put("acsReferenceNumber", challenge.acsRefNumber).put("acsTransID", challenge.acsTransID)
        return JSONObject().put("metaData", JSONObject().put("statusCode", "E000")).put("result", JSONObject().put("postToBank", postToBank))
    }

    private fun status(payment: Payment) = payment.acsTransID?.let { acs.transStatus(it) } ?: "Y"

    companion object {
        fun sha(algorithm: String, text: String) =
            MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
