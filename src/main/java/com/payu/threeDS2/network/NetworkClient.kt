/*
 * Builds and enqueues one OkHttp request for each call to execute. POST sends the body as
 * form-urlencoded data, and any other method string sends the params as a query string. Validation
 * failures are reported synchronously on the caller's thread with code 1. After enqueueing,
 * results come back through CallbackDispatcher, which calls back into isJsonResponse.
 */
package com.payu.threeDS2.network

import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class NetworkClient {

    /**
     * Holds only the most recently enqueued call; each execute overwrites it.
     */
    var call: Call? = null

    fun execute(
        httpMethod: String, payUNetworkData: NetworkRequestData, payUAsyncTaskResponse: NetworkResponseListener
    ) {
        val currentTime = System.currentTimeMillis()
        // The comparison is exact and case-sensitive, so "post" takes the query-string branch
        // below.
        if (httpMethod == "POST") {
            if (payUNetworkData.body.isNullOrEmpty()) {
                payUAsyncTaskResponse.onError(1, "Request body missing",System.currentTimeMillis() - currentTime)
                return
            }
        }

        // This check runs after the body check, so a POST missing both reports "Request body
        // missing".
        if (payUNetworkData.url.isNullOrEmpty()) {
            payUAsyncTaskResponse.onError(1, "API endpoint path missing",System.currentTimeMillis() - currentTime)
            return
        }

        // A new client is built for every request, with 10-second connect, write and read
        // timeouts.
        val client: OkHttpClient =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS) .writeTimeout(10, TimeUnit.SECONDS) .readTimeout(10, TimeUnit.SECONDS).build()

        val formMediaType: MediaType = "application/x-www-form-urlencoded".toMediaType()
        val request: Request?

        if (httpMethod == "POST") {
            // The non-null assertions depend on the body and URL checks above having returned
            // early.
            request = Request.Builder().addHeader("accept", "application/json").post(payUNetworkData.body!!.toRequestBody(formMediaType)).url(payUNetworkData.url!!).build()
        } else {
            // Example: params {a=1, b=2} give "?a=1&b=2", and dropLast removes the trailing '&'.
            // With no params the URL ends in a bare "?". Keys and values are form-encoded.
            var queryParams = ""
            payUNetworkData.params?.forEach {
                queryParams += "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}&"
            }
            request = Request.Builder().addHeader("accept", "application/json").url(payUNetworkData.url!! + "?" + queryParams.dropLast(1)).build()
        }

        // Custom headers are added on top of the accept header; with addHeader, a duplicate
        // "accept" key sends both values.
        payUNetworkData.headers?.let {
            val requestBuilder = request.newBuilder()
            it.forEach {
                requestBuilder.addHeader(it.key, it.value)
            }
            call = client.newCall(requestBuilder.build())
        } ?: run {
            call = client.newCall(request)
        }

        call?.enqueue(CallbackDispatcher(payUAsyncTaskResponse,currentTime, this))
    }

    /**
     * Returns true only when the text parses as a JSON object. Null is replaced by text that is
     * not an object, so null gives false, and so does a JSON array.
     */
    fun isJsonResponse(response: String?): Boolean {
        return try {
            JSONObject(response ?: "Invalid Response")
            true
        } catch (e: Exception) {
            false
        }
    }

}
