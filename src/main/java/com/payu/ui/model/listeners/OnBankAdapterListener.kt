package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/** What a bank row reports: selection, unselection, offer validation and an EMI choice. */
interface OnBankAdapterListener {
    /**
     * isOfferValid is the selected offer's validity before it is checked against this option.
     */
    fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean)
    fun itemUnSelected()
    /**
     * The answer comes through the result listener and may come later.
     */
    fun validateOffer(paymentOption: PaymentOption, validateOfferResultListener: ValidateOfferResultListener)
    fun emiSelected(paymentOption: PaymentOption, isForcedPayment: Boolean)
}
