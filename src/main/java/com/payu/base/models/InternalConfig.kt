package com.payu.base.models

/** The checkout's state shared by its screens. */
object InternalConfig {
    /**
     * A process-wide object: these values stay from one checkout to the next until they are set
     * again.
     */
    var selectedOfferInfo: SelectedOfferInfo? = null
    var userSelectedOfferInfo: OfferInfo? = null
    var emiOfferInfo: EmiOfferInfo? = null
    var isPaymentOptionSelected: Boolean = false
    var isQuickPayEnabled: Boolean = false
    var isQuickPayBottomSheetEnabled: Boolean = false

    /** The options of the list on screen, which the top-bank and UPI-app lists are taken from. */
    var paymentOptions: ArrayList<PaymentOption> = ArrayList()
}
