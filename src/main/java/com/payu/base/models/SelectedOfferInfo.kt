package com.payu.base.models

/**
 * The offer applied to the payment: its offers keyed by offer key (with the SKU id appended for an
 * SKU offer), its discounts and, once validated, whether it holds for the chosen option.
 */
class SelectedOfferInfo(var offerMap: HashMap<String, OfferInfo>? = null) {
    var isSkuOffer: Boolean = false
    var isAutoApply: Boolean = false
    var isValidated: Boolean = false
    /**
     * Both start false, so an offer not yet validated reads as invalid.
     */
    var isValid: Boolean = false
    /**
     * Discount totals stay null, not zero, until set.
     */
    var totalCashbackDiscount: Double? = null
    var totalInstantDiscount: Double? = null
    var totalDiscountedAmount: Double? = null
    var failureReason: String? = null
}
