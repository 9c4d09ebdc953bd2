package com.payu.base.models

/**
 * What the checkout is about to pay with: the option, the flow state it goes into and whether the
 * user chose to save the entered VPA or number. Parcelled through Java serialization.
 */
class PaymentModel(
    var paymentOption: PaymentOption? = null,
    var paymentFlowState: PaymentFlowState? = null
) : SerializedParcelable() {
    var isSaveOption: Boolean = false

    companion object {
        @JvmField
        val CREATOR = serializedCreator<PaymentModel>()
    }
}
