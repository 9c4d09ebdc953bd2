package com.payu.base.models

import java.io.Serializable

/** One offer; an SKU offer also names the SKU it applies to. Parcelled through serialization. */
class OfferInfo : SerializedParcelable() {
    var offerKey: String? = null
    var title: String? = null
    var description: String? = null
    var offerType: String? = null
    var isSkuOffer: Boolean = false
    var isNoCostEmi: Boolean = false
    var sku: Sku? = null
    var discountDetailsOfOffers: DiscountDetails? = null

    companion object {
        @JvmField
        val CREATOR = serializedCreator<OfferInfo>()
    }
}

/** skuAmount is the unit amount, as a string. */
class Sku(
    var skuId: String? = null,
    var skuName: String? = null,
    var skuAmount: String? = null,
    var quantity: Double? = null
) : Serializable

/**
 * The discount an offer gives, nullable; a no-cost EMI total replaces it.
 */
class DiscountDetails(var discount: Double? = null) : Serializable

/** The no-cost EMI discount, whose total replaces an offer's own discount. */
class EmiOfferInfo(var nceDiscount: NceDiscount? = null)

class NceDiscount(var total: Double? = null)
