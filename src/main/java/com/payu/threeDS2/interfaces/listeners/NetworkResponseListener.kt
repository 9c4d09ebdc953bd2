package com.payu.threeDS2.interfaces.listeners

/**
 * startTime carries the milliseconds the call took.
 */
interface NetworkResponseListener {
    /**
     * response is Any; ApiResponseListener reads it only through toString.
     */
    fun onResponse(response: Any, startTime: Long)
    fun onError(errorCode: Int, errorMessage: String, startTime: Long)
}
