package com.payu.threeDS2.network

import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback

/**
 * Posts to a gateway API and hands its JSON answer, as toResult makes it, or its error to the
 * callback.
 */
open class ApiResponseListener(private val callback: PayU3DS2Callback, private val toResult: (String) -> Any = { it }) : NetworkResponseListener {

    fun post(handler: ThreeDS2ApiLayer, path: String, body: String) {
        val data = NetworkRequestData()
        // gatewayUrl is applied when url is assigned, so changing it later does not affect this
        // request.
        data.url = ConfigConstants.gatewayApi(handler.config.isProduction(), path)
        data.body = body
        NetworkClient().execute("POST", data, this)
    }

    override fun onResponse(response: Any, startTime: Long) {
        // The default toResult passes the answer text on unchanged.
        callback.onSuccess(toResult(response.toString()))
    }

    override fun onError(errorCode: Int, errorMessage: String, startTime: Long) {
        callback.onError(errorCode, errorMessage)
    }
}
