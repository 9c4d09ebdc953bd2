/*
 * Turns one saved pay-later entry into a one-element list holding a BnplOption, copying
 * availability, details and bank code from the entry.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.BnplOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

internal object BnplConverter {

    fun toBnplOptions(quickPaySavedOption: QuickPaySavedOption) = with(quickPaySavedOption) {
        ArrayList<PaymentOption>().apply {
            add(
                BnplOption().apply {
                    // A title with exactly one hyphen, such as X-Y, gives bankName X. A null
                    // title, or one with any other number of hyphens such as A-B-C, sets bankName
                    // to the whole title.
                    pgTitle?.split("-")
                        ?.takeIf { it.size == 2 }
                        ?.let { bankName = it[0] }
                        ?: let {
                            bankName = pgTitle
                        }

                    isBankDown = !isPgUP

                    paymentType = PaymentType.BNPL

                    phoneNumber = pgDetails

                    otherParams = CheckoutUtils.buildOtherParams(
                        key = "bankcode",
                        value = ibiboCode
                    )
                }
            )
        }
    }
}
