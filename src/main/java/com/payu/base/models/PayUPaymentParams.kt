/*
 * The payment's parameters, each nullable and null until set. BaseApiLayer hands them out, and
 * additionalParams holds extra entries of any type.
 */
package com.payu.base.models

class PayUPaymentParams {
    var key: String? = null
    var transactionId: String? = null
    var amount: String? = null
    var productInfo: String? = null
    var firstName: String? = null
    var email: String? = null
    var phone: String? = null
    var userCredential: String? = null
    var splitPaymentDetails: String? = null
    var payUSIParams: PayUSIParams? = null
    var additionalParams: HashMap<String, Any?>? = null
}
