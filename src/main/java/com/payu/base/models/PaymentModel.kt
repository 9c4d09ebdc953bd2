package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * What the checkout is about to pay with: the option, the flow state it goes into and whether the
 * user chose to save the entered VPA or number. Parcelled through Java serialization.
 */
class PaymentModel(
    var paymentOption: PaymentOption? = null,
    var paymentFlowState: PaymentFlowState? = null
) : Parcelable, Serializable {
    var isSaveOption: Boolean = false

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentModel> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as PaymentModel
            override fun newArray(size: Int) = arrayOfNulls<PaymentModel>(size)
        }
    }
}
