/*
 * A UPI option carrying the VPA, bank code and app package.
 */
package com.payu.base.models

class UPIOption : PaymentOption() {
    var vpa: String? = null
    var bankCode: String? = null
    var packageName: String? = null
}
