package com.payu.checkoutpro.utils

import com.payu.base.BaseApiLayer
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.india.Model.PayuResponse
import com.payu.ui.SdkUiInitializer

/**
 * What the checkout knows about the current payment: the gateway's answer on the merchant's
 * payment options, the api layer with the payment params, and the user's Sodexo card.
 */
object CheckoutState {
    var payuResponse: PayuResponse? = null
    /**
     * Read through on every access, so it always follows SdkUiInitializer.apiLayer.
     */
    val baseApiLayer: BaseApiLayer? get() = SdkUiInitializer.apiLayer
    /**
     * Set it before sodexoMode is called, or that mode's option carries a null sodexoId.
     */
    var sodexoId: String? = null

    /**
     * The merchant's closed-loop wallet; its one option carries the walletIdentifier and holds the
     * balance once fetched.
     */
    fun closedLoopWalletMode(payuResponse: PayuResponse?) = cardMode(
        PaymentType.CLOSED_LOOP_WALLET,
        CheckoutUtils.buildOtherParams(key = "walletIdentifier", value = payuResponse?.merchantInfo?.walletIdentifier)
    )

    /**
     * The Sodexo card mode; its one option carries the sodexoId.
     */
    fun sodexoMode(payuResponse: PayuResponse?) =
        cardMode(PaymentType.SODEXO, CheckoutUtils.buildOtherParams(key = "sodexoId", value = sodexoId))

    /**
     * Both modes share this; the params map is stored by reference, so entries put in it later
     * show in the option.
     */
    private fun cardMode(paymentType: PaymentType, params: HashMap<String, Any?>) = PaymentMode().apply {
        type = paymentType
        optionDetail = arrayListOf<PaymentOption>(SodexoCardOption().also {
            it.paymentType = paymentType
            it.otherParams = params
        })
    }
}
