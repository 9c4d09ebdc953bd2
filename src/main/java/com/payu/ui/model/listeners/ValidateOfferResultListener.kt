package com.payu.ui.model.listeners

/** Told whether the offer holds for the option it was validated with. */
fun interface ValidateOfferResultListener {
    /**
     * A fun interface, so Kotlin callers can pass a lambda, as the bank list does.
     */
    fun onValidateOfferResponse(isValid: Boolean)
}
