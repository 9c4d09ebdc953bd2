package com.payu.threeDS2.network

import com.payu.paymentparamhelper.PaymentParams

class ValidationResult(val errorCode: Int? = null, val errorMessage: String? = null)

/**
 * Checks that a payment can be authorized: key, txnId and a positive amount; error 104 otherwise.
 */
class PaymentValidator(val handler: ThreeDS2ApiLayer) {

    /**
     * Checks run in order and the first failure wins; an amount that is not a number, like "abc",
     * counts as 0 and fails.
     */
    fun validate(params: PaymentParams): ValidationResult = when {
        params.key.isNullOrEmpty() -> ValidationResult(104, "Key cannot be empty")
        params.txnId.isNullOrEmpty() -> ValidationResult(104, "Transaction id cannot be empty")
        (params.amount?.toDoubleOrNull() ?: 0.0) <= 0 -> ValidationResult(104, "Amount is not valid")
        else -> ValidationResult()
    }
}
