/*
 * Converts one saved card entry into a list holding at most one SavedCardOption. The option
 * carries bank, card number part, token, card type and scheme.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

internal object SavedCardConverter {

    fun toSavedCardOptions(quickPaySavedOption: QuickPaySavedOption) = with(quickPaySavedOption) {
        ArrayList<PaymentOption>().apply {
            val option = SavedCardOption().apply {
                // Only a title with exactly one hyphen sets bankName and cardNumber from its two
                // parts. Otherwise both keep their defaults.
                pgTitle?.split("-")
                    ?.takeIf { it.size == 2 }
                    ?.let {
                        cardNumber = it[1]
                        bankName = it[0]
                    }

                isBankDown = !isPgUP

                cardBinInfo = CardBinInfo().apply {
                    // The raw type, such as cc, is uppercased and must name a CardType constant,
                    // or valueOf throws IllegalArgumentException.
                    cardType = CardType.valueOf(this@with.paymentType.uppercase())
                    cardScheme = CheckoutUtils.cardScheme(ibiboCode)
                }
                cardToken = pgDetails

                // The this@with qualifier reads the entry's value. An unqualified name inside
                // apply would resolve to the option's own property of the same name.
                isTokenTxn = this@with.isTokenTxn

                paymentType = PaymentType.CARD

                phoneNumber = this@with.phoneNumber

                paymentMode = this@with.paymentType

                // Uses the bankName set from the title above, so that step must stay before this
                // one.
                otherParams = CheckoutUtils.buildOtherParams(
                    key = "cc",
                    value = bankName
                )

                userCredential = this@with.userCredential

            }
            // An entry that is not a token transaction yields an empty list.
            if (quickPaySavedOption.isTokenTxn)
                add(option)
        }
    }
}
