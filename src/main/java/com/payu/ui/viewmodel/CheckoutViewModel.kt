package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.InternalConfig
import com.payu.ui.SdkUiInitializer

/** The checkout's state shared by the screens of one activity: amount, screen name and offer bar. */
open class CheckoutViewModel : ViewModel() {
    val screenName = MutableLiveData<String>()

    /** The amount to pay now: the (discounted) amount plus the option's charge and GST. */
    val payableAmount = MutableLiveData<Double?>()
    val showChangeOfferOption = MutableLiveData<Boolean>()
    val showOfferAppliedText = MutableLiveData<Boolean>()
    val showOfferDetails = MutableLiveData<Boolean>()

    fun updatePaymentAmount(
        amount: Double? = null,
        additionalCharge: Double?,
        gst: Double?,
        isOfferApplied: Boolean = false
    ) {
        // Without an amount, the payment params' amount is used. If that is missing or not a
        // number, the payable amount becomes null.
        val base = amount ?: SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
        // E.g. 1000.0 with charge 20.0 and GST 3.6 gives 1023.6. A null charge or GST counts as 0.
        payableAmount.value = base?.plus(additionalCharge ?: 0.0)?.plus(gst ?: 0.0)
        showOfferAppliedText.value = isOfferApplied
    }

    fun updateScreenName(name: String) {
        screenName.value = name
    }

    /** Shows the applied-offer bar, or hides it and drops the offer. */
    open fun showChangeOfferView(show: Boolean, isAutoApply: Boolean = false) {
        // Hiding the bar also clears the shared offer, so every screen reading InternalConfig sees
        // none.
        if (!show) InternalConfig.selectedOfferInfo = null
        showChangeOfferOption.value = show
    }

    fun showOfferDetails(show: Boolean) {
        showOfferDetails.value = show
    }
}
