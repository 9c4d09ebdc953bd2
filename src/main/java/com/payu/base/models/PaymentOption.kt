package com.payu.base.models

/**
 * One payment option (a bank, card, wallet, UPI app…). It is parcelled through Java serialization,
 * so a subclass comes back as itself.
 */
open class PaymentOption : SerializedParcelable() {
    var bankName: String = ""
    /**
     * Whatever is stored here must be Serializable, or writing this option to a parcel throws.
     */
    var otherParams: Any? = null
    var isBankDown: Boolean = false
    var paymentType: PaymentType? = null
    var subText: String? = null
    var phoneNumber: String? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var optionList: ArrayList<PaymentOption>? = null

    companion object {
        @JvmField
        val CREATOR = serializedCreator<PaymentOption>()
    }
}
