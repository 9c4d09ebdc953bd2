/*
 * Callbacks to remove offers and to show or hide the SKU sheet.
 */
package com.payu.ui.model.listeners

interface OnOfferDetailsListener {
    fun removeOffer()
    fun removeOffers()
    fun showSkuBottomSheet(show: Boolean)
}
