package com.payu.base.listeners

import com.payu.base.models.SelectedOfferInfo

/** Gets the offer back validated for the payment option, or null when there was none to check. */
interface OnValidateOfferListener {
    /**
     * Nullable, so implementations must handle a missing offer.
     */
    fun onValidateOfferResponse(selectedOfferInfo: SelectedOfferInfo?)
}
