/*
 * Waits for the hash to be generated, stores it in the PaymentParams request and builds card post
 * data with PaymentPostParams. It then either reports the builder's error or POSTs the data to the
 * payment endpoint. Server-to-server, auth and termUrl fields are appended to that POST, and the
 * reply goes to PaymentResponseListener. It may overwrite flow.authFlow, which is shared state.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.paymentparamhelper.PostData
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener

/**
 * request is cast to PaymentParams when the hash arrives, so any other type throws
 * ClassCastException.
 */
class PaymentHashListener (val callback : PayU3DS2Callback, val flow: PaymentDataProvider, val request: Any): PayUHashGeneratedListener {

    override fun onHashGenerated(map: HashMap<String, String>) {
        val hash = map[HashCommand.PaymentHash.hashName]

        // A missing or empty hash entry reports code 105 and sends nothing.
        if (!hash.isNullOrEmpty()) {
            val paymentParams = request as PaymentParams
            var paymentPostParams: PostData? = null
            paymentParams.hash = hash
            paymentPostParams = PaymentPostParams(paymentParams, "CC").paymentPostParams
            // The status is matched case-insensitively, and the builder's code and result go
            // straight to the callback.
            if (paymentPostParams.status.equals("ERROR", ignoreCase = true)) {
                callback.onError(paymentPostParams.code,paymentPostParams.result)
            } else {

                 val networkData = NetworkRequestData()

                networkData.url =
                    if (flow.handler.config.isProduction()) "https://secure.gateway.example/_payment" else "https://test.gateway.example/_payment"

                // auth-only mode forces the flow's auth value to "2"
                if (ConfigConstants.isAuthenticationOnly)
                    // Example: with auth-only set, the body carries auth_only=2; otherwise it
                    // carries whatever flow.authFlow already holds.
                    flow.authFlow = "2"
                val authOnly = flow.authFlow

                val termUrl =
                    if (flow.handler.config.isProduction()) "https://acs-sim.gateway.example/termUrl/DecoupledResponse"
                    else "https://acs-sim.gateway.example/termUrl/DecoupledResponse"

                // The extra fields are joined to the builder's result with '&' and appended
                // verbatim, without further encoding.
                networkData.body =
                    "${paymentPostParams.result}&txn_s2s_flow=4&auth_only=$authOnly&termUrl=$termUrl"
                val networkClient = NetworkClient()
                networkClient.execute(
                    "POST",
                    networkData,
                    PaymentResponseListener(flow,callback)
                )
            }
        } else {
            callback.onError(105, "Hash cannot be null")
        }
    }
}
