package com.payu.ui.viewmodel

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.view.fragments.NetBankingFragment

/** The activity's view model for the option lists: the screens to show and the amount details. */
class PaymentViewModel : CheckoutViewModel() {
    val fragmentModel = MutableLiveData<Event<FragmentModel>>()
    val showOfferSection = MutableLiveData<Boolean>()
    val offerUpdated = MutableLiveData<Boolean>()
    val refreshEmiOptions = MutableLiveData<Boolean>()
    val hideBottomSheet = MutableLiveData<Boolean>()
    val forcedPayment = MutableLiveData<Boolean>()

    init {
        // Set once from the offer present at creation. Later changes come through
        // showChangeOfferView.
        showOfferSection.value = InternalConfig.selectedOfferInfo != null
    }

    fun setCurrentScreen(name: String) = updateScreenName(name)

    fun updateAmountDetails(amount: Double?, additionalCharge: Double, gst: Double, isEnach: Boolean, isOptionSelected: Boolean) =
        updatePaymentAmount(amount, additionalCharge, gst)

    /** Back to the amount without an option's charges, less the instant discount if one applies. */
    fun resetAmountDetails(isEnach: Boolean, isInstantDiscountApplied: Boolean) {
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
        val discount = if (isInstantDiscountApplied) InternalConfig.selectedOfferInfo?.totalInstantDiscount else null
        // Charges and GST are dropped. E.g. 1000 with an instant discount of 100 gives 900. A
        // missing discount takes nothing off.
        updatePaymentAmount(amount?.minus(discount ?: 0.0), null, null)
    }

    /** The list shows the applied offer as its Offer section too. */
    override fun showChangeOfferView(show: Boolean, isAutoApply: Boolean) {
        super.showChangeOfferView(show, isAutoApply)
        showOfferSection.value = show
    }

    fun showSkuBottomSheet(show: Boolean) = showOfferDetails(show)

    fun updateOffer() {
        offerUpdated.value = true
    }

    /** Applies the offer the user chose. */
    fun updateSelectedOfferForUserSelected() {
        val offer = InternalConfig.userSelectedOfferInfo ?: return
        // A SKU offer's key has the SKU id appended, e.g. key "K" and SKU "S1" give "KS1", so SKU
        // offers sharing a key stay apart.
        val key = if (offer.isSkuOffer) offer.offerKey + offer.sku?.skuId else offer.offerKey
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(hashMapOf((key ?: "") to offer)).apply {
            isSkuOffer = offer.isSkuOffer
        }
        // Raised after the offer is stored, so observers read the new one.
        updateOffer()
    }

    /** Shows a list of the given options, e.g. the tenures of an EMI bank. */
    fun showPaymentOptions(options: ArrayList<PaymentOption>, paymentType: PaymentType) {
        val fragment = NetBankingFragment()
        fragment.arguments = Bundle().apply {
            putParcelableArrayList("allBanksList", options)
            // These keys are the ones OfferViewModel reads from its params.
            putSerializable("paymentType", paymentType)
        }
        addFragment(fragment, "NetBankingFragment", paymentType)
    }

    fun addFragment(fragment: Fragment, tag: String, paymentType: PaymentType) {
        fragmentModel.value = Event(FragmentModel().also {
            it.fragment = fragment
            // The type is appended, e.g. "NetBankingFragment EMI", so lists of different types get
            // different tags.
            it.tag = "$tag ${paymentType.name}"
        })
    }
}
