package com.payu.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.InternalConfig

/** A payment option screen's offer bar: shown while an offer is applied. */
class PaymentOptionViewModel : ViewModel() {
    private val offerVisible = MutableLiveData<Boolean>()

    fun getOfferVisible(): LiveData<Boolean> = offerVisible

    fun updateOfferVisibility() {
        // Read from the shared offer only when called, so callers must call it after the offer
        // changes.
        offerVisible.value = InternalConfig.selectedOfferInfo != null
    }
}
