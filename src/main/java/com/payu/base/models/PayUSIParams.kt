/*
 * A mutable holder of standing-instruction terms, filled field by field by its caller. Every field
 * except isFreeTrial starts null, and the limit and rule fields take only the enum values below.
 */
package com.payu.base.models

/** Standing-instruction (recurring payment) details. */
class PayUSIParams {
    var billingAmount: String? = null
    var billingCurrency: String? = null
    var billingCycle: String? = null
    var billingInterval: Int? = null
    var paymentStartDate: String? = null
    var paymentEndDate: String? = null
    var remarks: String? = null
    var billingLimit: PayUBillingLimit? = null
    var billingRule: PayUBillingRule? = null
    var isFreeTrial: Boolean = false
}

enum class PayUBillingLimit { ON, BEFORE, AFTER }

enum class PayUBillingRule { MAX, EXACT }
