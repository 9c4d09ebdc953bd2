// Stand-in for the PhonePe SDK's settings class (com.payu.phonepe.PhonePe), which the UPI SDK
// writes by name before a payment.
package com.payu.phonepe

object PhonePe {
    @JvmField
    var cb_version_name: String? = null

    @JvmField
    var upi_sdk_version: String? = null
}
