package com.payu.threedsui

import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener

/**
 * The merchant's side of the 3DS screen: it hashes with its salt and hears how the payment ended.
 */
interface PayU3DS2UiCallback {
    /**
     * Same contract as PayU3DS2Callback.generateHash: answer the listener with the hash under its
     * name.
     */
    fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGeneratedListener)
    fun onPaymentSuccess(response: Any)
    fun onPaymentFailure(response: Any)
    fun onPaymentCancel(isTxnInitiated: Boolean)
    fun onError(errorCode: Int, errorMessage: String)
}
