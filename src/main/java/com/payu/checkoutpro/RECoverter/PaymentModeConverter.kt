/*
 * Builds the ordered list of payment modes for the user's saved options, reading shared flags and
 * helpers from CheckoutState. Modes from CheckoutState.closedLoopWalletMode and
 * CheckoutState.sodexoMode come first when their conditions hold. Each fetched option is then
 * sorted by numeric pgId, mapped through toPaymentType, and converted by the matching converter
 * object or built inline. A fetched mode is kept only when its conversion produced at least one
 * option.
 */
package com.payu.checkoutpro.RECoverter

import android.content.Context
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.CheckoutState
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import java.util.Comparator

internal object PaymentModeConverter {


    fun buildPaymentModes(
        context: Context,
        fetchedOptions: List<QuickPaySavedOption>
    ): ArrayList<PaymentMode> {
        // The order of the adds sets the display order: closed-loop wallet, then sodexo, then
        // fetched options by ascending pgId. An empty fetchedOptions adds nothing beyond the first
        // two.
        return ArrayList<PaymentMode>().apply {
            val bankList = ArrayList<PaymentMode>()
            var closeLoopWalletPaymentMode: PaymentMode? = null
            //Here first adding the closedLoopWalletMode to my list if the qualify the requirements.
            if (CheckoutState.payuResponse?.isClosedLoopWalletPayAvailable == true && !CheckoutState.payuResponse?.merchantInfo?.walletIdentifier.isNullOrEmpty()
                && CheckoutState.payuResponse?.merchantInfo?.walletIdentifier != "null" && !CheckoutState.baseApiLayer?.payUPaymentParams?.additionalParams?.get(
                    "walletUrn"
                )?.toString().isNullOrEmpty()
            ) {
                // Reached only when all of these hold: the response flags closed-loop pay, the
                // merchant wallet identifier is neither empty nor the literal text "null", and the
                // payment params carry a non-empty walletUrn. If the mode's first option is a
                // SodexoCardOption, it gets fetchedStatus -1.
                closeLoopWalletPaymentMode = CheckoutState.closedLoopWalletMode(CheckoutState.payuResponse)
                (closeLoopWalletPaymentMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus =
                    -1
                add(closeLoopWalletPaymentMode)
            }

            //Here we are adding the sodexo option if it qualifies the requirements.
            var sodexoPaymentMode: PaymentMode? = null
            // Requires the sodexo flag on the response and a non-empty CheckoutState.sodexoId. It
            // is added after the closed-loop mode, so that mode stays first.
            if (CheckoutState.payuResponse?.isSodexoAvailable == true && !CheckoutState.sodexoId.isNullOrEmpty()) {
                sodexoPaymentMode = CheckoutState.sodexoMode(CheckoutState.payuResponse)
                (sodexoPaymentMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                add(sodexoPaymentMode)
            }


            if (bankList.isNotEmpty()) {
                bankList.forEach { bankListItem ->
                    this.add(bankListItem)
                }
            } else {
                //Now here the payment mode is been mapped from the payu response to the payment mode list of payment option.
                fetchedOptions.takeIf { it.isNotEmpty() }?.sortedWith(PgIdComparator())
                    ?.forEach { quickPaySavedOption ->
                        val paymentMode = PaymentMode()
                        // A type string that toPaymentType cannot map gives null. That falls into
                        // the empty else branch and leaves optionDetail null.
                        paymentMode.type = quickPaySavedOption.paymentType.toPaymentType()
                        when (paymentMode.type) {
                            PaymentType.CARD -> {
                                // A saved card that is not a token transaction comes back as an
                                // empty list, so the mode is dropped below.
                                paymentMode.optionDetail =
                                    SavedCardConverter.toSavedCardOptions(quickPaySavedOption)
                            }
                            PaymentType.NB -> {
                                val netBankingOption = PaymentOption()
                                ArrayList<PaymentOption>().apply {
                                    this.add(netBankingOption.apply {
                                        bankName = quickPaySavedOption.pgTitle
                                        // The bank code is stored under key nb here, while the
                                        // wallet branch stores it under cashcard.
                                        otherParams = CheckoutUtils.buildOtherParams(
                                            key = "nb",
                                            value = quickPaySavedOption.ibiboCode
                                        )
                                        isBankDown = !quickPaySavedOption.isPgUP
                                        paymentType = PaymentType.NB
                                        subText = quickPaySavedOption.pgDetails
                                        phoneNumber = quickPaySavedOption.phoneNumber
                                    })
                                }.also { paymentMode.optionDetail = it }
                            }
                            PaymentType.UPI -> {
                                // An intent entry whose app is not installed comes back as an
                                // empty list, so this mode is dropped below.
                                paymentMode.optionDetail=UpiConverter.toUpiOptions(context,quickPaySavedOption)
                            }
                            PaymentType.BNPL -> {
                                paymentMode.optionDetail=BnplConverter.toBnplOptions(quickPaySavedOption)
                            }
                            PaymentType.WALLET -> {
                                val cashCardOption = WalletOption()
                                ArrayList<PaymentOption>().apply {
                                    this.add(cashCardOption.apply {
                                        bankName = quickPaySavedOption.pgTitle
                                        otherParams = CheckoutUtils.buildOtherParams(
                                            key = "cashcard",
                                            value = quickPaySavedOption.ibiboCode
                                        )
                                        isBankDown = !quickPaySavedOption.isPgUP
                                        paymentType = PaymentType.WALLET
                                        subText = quickPaySavedOption.pgDetails
                                        phoneNumber = quickPaySavedOption.phoneNumber
                                    })
                                }.also { paymentMode.optionDetail = it }
                            }
                            else -> {}
                        }
                        // Every fetched mode that survives the check below carries this flag.
                        paymentMode.isGlobalVaultPaymentMode=true
                        paymentMode.type = quickPaySavedOption.paymentType.toPaymentType()
                        // A null optionDetail (unhandled type) or an empty list both skip the add,
                        // so no fetched mode appears without options.
                        paymentMode.optionDetail?.let {
                            if (it.isNotEmpty())
                                this@apply.add(paymentMode)
                        }
                    }
            }

        }
    }

    /**
     * Maps the raw server type: cashcard goes to WALLET, and dc and cc both go to CARD. Anything
     * else is matched to an enum name ignoring case, so upi gives UPI and an unmatched string
     * gives null.
     */
    fun String.toPaymentType(): PaymentType? {
        when (this) {
            "cashcard" -> {
                return PaymentType.WALLET
            }

            "dc" -> {
                return PaymentType.CARD
            }

            "cc" -> {
                return PaymentType.CARD
            }

            else -> return PaymentType.values().find { it.name == this.uppercase() }
        }
    }

    /**
     * Class to sort the quickPayOptions as per pgId.
     */
    class PgIdComparator : Comparator<QuickPaySavedOption> {
        override fun compare(o1: QuickPaySavedOption, o2: QuickPaySavedOption): Int {
            // pgId must parse as an Int, or toInt throws NumberFormatException. Comparing numbers
            // puts 9 before 10, where text order would not.
            return compareValues(o1.pgId.toInt(), o2.pgId.toInt())
        }

    }
}
