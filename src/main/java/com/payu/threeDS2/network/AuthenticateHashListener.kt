/*
 * Builds a form body from the key, the command, the payment id, the provider's fixed UTC date and
 * the hash, then posts it through ApiResponseListener.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.utils.Utils.formatField
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener

/**
 * Asks the gateway for the authentication result of payment mihpayid; its JSON answer goes to
 * onSuccess.
 */
class AuthenticateHashListener(val callback: PayU3DS2Callback, val provider: UtcDateProvider, val mihpayid: String) : PayUHashGeneratedListener {

    override fun onHashGenerated(map: HashMap<String, String>) {
        val command = HashCommand.AuthenticatePaymentHash.hashName
        val hash = map[command]
        // A missing or empty hash stops here with error 105, and nothing is posted.
        if (hash.isNullOrEmpty()) return callback.onError(105, "Hash cannot be null")
        val body = formatField("key", ConfigConstants.key) + formatField("command", command) +
                formatField("var1", mihpayid) + formatField("var2", provider.utcDate) + formatField("hash", hash)
        // dropLast(1) removes the trailing & that the last formatField adds, so "hash=ab&" becomes
        // "hash=ab".
        ApiResponseListener(callback).post(provider.handler, "merchant/postservice?form=2", body.dropLast(1))
    }
}
