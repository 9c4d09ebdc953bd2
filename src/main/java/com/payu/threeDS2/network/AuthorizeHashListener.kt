/*
 * Once the merchant answers with the authorize hash, it signs the payment params into a body and
 * posts it to the authorize path through ApiResponseListener.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.utils.HashGenerator
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener

/**
 * Sends the signed authorize request of an authenticated payment; the JSON answer goes to
 * onSuccess.
 */
class AuthorizeHashListener(val callback: PayU3DS2Callback, val validator: PaymentValidator, val params: PaymentParams) : PayUHashGeneratedListener {

    override fun onHashGenerated(map: HashMap<String, String>) {
        val command = HashCommand.AuthorizePaymentHash.hashName
        val hash = map[command]
        // A missing or empty hash ends with error 105, and no request is made.
        if (hash.isNullOrEmpty()) return callback.onError(105, "Hash cannot be null")
        ApiResponseListener(callback).post(validator.handler, "authorize", HashGenerator.generateHash(command, hash, params)!!)
    }
}
