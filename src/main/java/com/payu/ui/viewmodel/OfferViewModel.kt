/*
 * Builds the bank list screen's LiveData once, in the constructor, from an argument map, then
 * changes it through the screen's actions. The applied offer and the option list live in the
 * shared InternalConfig, so removing or validating an offer writes there and tells the screen
 * through one-shot Event values. validateOffer is answered later, through a listener that first
 * hides the progress indicator and then posts either success events or an error paired with the
 * failure reason.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * The bank list screen's state, from its arguments: a list of offers (or SKU offers), or the
 * options of one payment type with the payment state they go into.
 */
@Suppress("UNCHECKED_CAST")
class OfferViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application) {
    /**
     * Every argument is read with as?, so a missing key or a value of another type becomes null
     * instead of throwing; the list casts are unchecked, hence the suppression.
     */
    private val offers = params["offersList"] as? ArrayList<OfferInfo>
    /**
     * Only a Boolean true counts; a missing key or any other value gives false.
     */
    private val isSkuOffer = params["isSkuOffer"] == true
    private val paymentState = params["paymentState"] as? PaymentState
    private val paymentType = params["paymentType"] as? PaymentType
    private val allBanks = params["allBanksList"] as? ArrayList<PaymentOption>

    /** An EMI list is opened from another option list. */
    val isL3: Boolean = paymentType == PaymentType.EMI
    /**
     * Set by the screen before validateOffer, which does nothing while this is null.
     */
    var selectedPaymentOption: PaymentOption? = null

    val resetBankSelection = MutableLiveData<Boolean>()
    val allBanksText = MutableLiveData<String?>()
    val showUpiCollect = MutableLiveData<Boolean>()
    val showTezOmniView = MutableLiveData<Boolean>()
    val showOfferViewInUpiCollect = MutableLiveData<Boolean>()
    val showCurrencySelection = MutableLiveData<Boolean?>()
    val bankList = MutableLiveData<ArrayList<PaymentOption>?>()
    val offerList = MutableLiveData<ArrayList<OfferInfo>?>()
    val skuOfferList = MutableLiveData<ArrayList<OfferInfo>?>()
    val hideSearchView = MutableLiveData<Boolean>()
    val hideSearchSection = MutableLiveData<Boolean>()
    val summaryText = MutableLiveData<String?>()
    val displayTopBanks = MutableLiveData<Boolean>()
    val offerChangeEvent = MutableLiveData<Event<Boolean>>()
    val offerValidatedEvent = MutableLiveData<Event<Boolean>>()
    val removeOffersRequested = MutableLiveData<Boolean>()
    val offerErrorEvent = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val progressDialogVisible = MutableLiveData<Boolean>()
    val progressEvent = MutableLiveData<Event<Boolean>>()

    init {
        // An offer list wins over a payment type: when offersList is present, paymentType is not
        // looked at. For example, 3 offers give the plural string for 3, and the list goes to
        // skuOfferList when isSkuOffer is true, else to offerList.
        if (offers != null) {
            summaryText.value = application.resources.getQuantityString(R.plurals.payu_offers_count, offers.size, offers.size)
            (if (isSkuOffer) skuOfferList else offerList).value = offers
            hideSearchSection.value = true
        } else if (paymentType != null) {
            // UPI collect shows only for the UPI type when Utils.isPaymentOptionAvailable finds a
            // "UPI" entry; a missing list is checked as an empty one.
            val upiCollect = paymentType == PaymentType.UPI && Utils.isPaymentOptionAvailable(allBanks ?: ArrayList(), "UPI")
            showUpiCollect.value = upiCollect
            showTezOmniView.value = paymentType == PaymentType.UPI && Utils.isPaymentOptionAvailable(allBanks ?: ArrayList(), "TEZOMNI")
            // The offer view inside UPI collect needs both the collect view and an applied offer.
            showOfferViewInUpiCollect.value = upiCollect && InternalConfig.selectedOfferInfo != null
            if (paymentState == PaymentState.MCP) showCurrencySelection.value = true
            if (paymentType == PaymentType.NB) allBanksText.value = application.getString(R.string.payu_all_banks)
            updatePaymentOptions(paymentType)
        }
    }

    /** Shows the options again, e.g. after the offer changed; only a bank list can be searched. */
    fun updatePaymentOptions(paymentType: PaymentType) {
        // Each call replaces the shared InternalConfig.paymentOptions with this screen's list, or
        // with an empty list when none was passed.
        InternalConfig.paymentOptions = allBanks ?: ArrayList()
        hideSearchSection.value = paymentType != PaymentType.NB
        hideSearchView.value = paymentType != PaymentType.NB
        // Top banks show only for net banking and only when Utils.getTopBankList() is not empty.
        displayTopBanks.value = paymentType == PaymentType.NB && Utils.getTopBankList().isNotEmpty()
        bankList.value = allBanks
    }

    fun refreshEMIData(paymentType: PaymentType) = updatePaymentOptions(paymentType)

    fun onEmptyList() {
        hideSearchSection.value = true
        // Replaces any offer count or other summary with the no-options message.
        summaryText.value = getApplication<Application>().getString(R.string.payu_no_payment_options)
    }

    /**
     * Drops the applied offer: with isAutoApply only an auto-applied one, and the screen restores
     * the user's own choice if there is one; otherwise the user's choice goes too.
     */
    fun removeOffer(isAutoApply: Boolean) {
        // Without an applied offer there is nothing to drop.
        val offer = InternalConfig.selectedOfferInfo ?: return
        // Example: removeOffer(true) while the applied offer was picked by the user (isAutoApply
        // false) returns here and keeps it.
        if (isAutoApply && !offer.isAutoApply) return
        InternalConfig.selectedOfferInfo = null
        resetBankSelection.value = true
        // The auto-apply path sends a one-shot offerChangeEvent(false); the user path sets
        // removeOffersRequested.
        if (isAutoApply) offerChangeEvent.value = Event(false) else removeOffersRequested.value = true
    }

    /** Checks the applied offer against the selected option through the api layer. */
    fun validateOffer() {
        val offer = InternalConfig.selectedOfferInfo ?: return
        val option = selectedPaymentOption ?: return
        // Progress is posted as a one-shot event before the call; the listener posts Event(false)
        // before anything else.
        progressEvent.value = Event(true)
        SdkUiInitializer.apiLayer?.validateOfferDetails(offer, option, object : OnValidateOfferListener {
            override fun onValidateOfferResponse(selectedOfferInfo: SelectedOfferInfo?) {
                progressEvent.value = Event(false)
                // The answer replaces the shared offer even when it is invalid or null, so after a
                // failed check InternalConfig holds that result rather than the earlier offer.
                InternalConfig.selectedOfferInfo = selectedOfferInfo
                if (selectedOfferInfo?.isValid == true) {
                    offerValidatedEvent.value = Event(true)
                    offerChangeEvent.value = Event(true)
                } else {
                    // A null answer gives a null reason together with the error event.
                    offerErrorEvent.value = Pair(Event(true), selectedOfferInfo?.failureReason)
                }
            }
        })
    }
}
