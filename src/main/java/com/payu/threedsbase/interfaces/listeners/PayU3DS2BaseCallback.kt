/*
 * A flow step's outcome: either a result, or an error code and message.
 */
package com.payu.threedsbase.interfaces.listeners

interface PayU3DS2BaseCallback {
    fun onSuccess(response: Any)
    fun onError(errorCode: Int, errorMessage: String)
}
