package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One payment option (a bank, card, wallet, UPI app…). It is parcelled through Java serialization,
 * so a subclass comes back as itself.
 */
open class PaymentOption : Parcelable, Serializable {
    var bankName: String = ""
    var otherParams: Any? = null
    var isBankDown: Boolean = false
    var paymentType: PaymentType? = null
    var subText: String? = null
    var phoneNumber: String? = null
    var additionalCharge: Double? = null
    var gst: Double? = null
    var optionList: ArrayList<PaymentOption>? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentOption> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as PaymentOption
            override fun newArray(size: Int) = arrayOfNulls<PaymentOption>(size)
        }
    }
}
