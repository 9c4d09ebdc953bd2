/*
 * Groups options under one payment type, as CheckoutState's card modes do.
 */
package com.payu.base.models

class PaymentMode {
    var type: PaymentType? = null
    var optionDetail: ArrayList<PaymentOption>? = null
    var isGlobalVaultPaymentMode: Boolean = false
}
