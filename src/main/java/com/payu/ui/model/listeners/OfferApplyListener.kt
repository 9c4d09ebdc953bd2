/*
 * Callbacks to apply, change or remove an offer, noting auto-apply.
 */
package com.payu.ui.model.listeners

interface OfferApplyListener {
    fun updateOffer()
    fun updateSelectedOfferForUserSelected()
    fun showChangeOfferView(shouldShowChangeOffer: Boolean, isAutoApply: Boolean)
    fun removeOffer(isAutoApply: Boolean)
}
