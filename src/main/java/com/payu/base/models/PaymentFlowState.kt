/*
 * It is Serializable because PaymentModel, which holds it, is parcelled through Java
 * serialization.
 */
package com.payu.base.models

import java.io.Serializable

class PaymentFlowState : Serializable {
    var paymentState: PaymentState? = null
}
