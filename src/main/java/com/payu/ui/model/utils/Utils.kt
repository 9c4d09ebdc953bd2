package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import java.util.Locale

object Utils {

    /** Two decimals, e.g. 900.0 gives "900.00". */
    fun getFormattedAmountValue(amount: Double?): String? =
        amount?.let { String.format(Locale.US, "%.2f", it) }

    /**
     * e.g. 900.0 fills the string resource with "900.00".
     */
    fun getFormattedAmount(amount: Double, context: Context, stringRes: Int = R.string.payu_amount_text): String =
        context.getString(stringRes, getFormattedAmountValue(amount))

    /**
     * Null for null or non-numeric text, e.g. "12.5" gives "12.50" and "abc" gives null.
     */
    fun formatAmount(amount: String?): String? = getFormattedAmountValue(amount?.toDoubleOrNull())

    fun getValueFromPaymentOption(key: String, otherParams: Map<*, *>?): Any? = otherParams?.get(key)

    private fun bankCode(option: PaymentOption) =
        getValueFromPaymentOption("bankCode", option.otherParams as? Map<*, *>)

    /** Banks of the list on screen marked "isTopBank" in their other params. */
    fun getTopBankList(): ArrayList<PaymentOption> =
        ArrayList(InternalConfig.paymentOptions.filter { isTopBank(it) })

    /**
     * The complement of getTopBankList, so the two together hold every option exactly once.
     */
    fun getOtherBanksList(): ArrayList<PaymentOption> =
        ArrayList(InternalConfig.paymentOptions.filterNot { isTopBank(it) })

    /**
     * Only a Boolean true counts; the string "true" does not.
     */
    private fun isTopBank(option: PaymentOption) =
        getValueFromPaymentOption("isTopBank", option.otherParams as? Map<*, *>) == true

    /** The UPI apps of the list on screen: the options that name an installed app's package. */
    fun getUpiIntentList(): ArrayList<PaymentOption> =
        ArrayList(InternalConfig.paymentOptions.filter { (it as? UPIOption)?.packageName != null })

    /** The option paying by UPI collect: bank code "UPI" (VPA) or "TEZOMNI" (mobile number). */
    fun getUpiCollectPaymentOption(options: ArrayList<PaymentOption>): PaymentOption? =
        options.firstOrNull { bankCode(it) == "UPI" || bankCode(it) == "TEZOMNI" }

    /**
     * Matches on the "bankCode" other param, not on the option's name.
     */
    fun isPaymentOptionAvailable(options: ArrayList<PaymentOption>, bankCode: String): Boolean =
        options.any { bankCode(it) == bankCode }

    fun getPaymentModel(paymentOption: PaymentOption, paymentFlowState: PaymentFlowState?): PaymentModel =
        PaymentModel(paymentOption, paymentFlowState)

    /** A standing-instruction (recurring) payment carries SI params. */
    fun isSiTxn(): Boolean = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams != null

    /** Net banking that registers a recurring mandate. */
    fun isEnachPayment(paymentType: PaymentType?): Boolean = paymentType == PaymentType.NB && isSiTxn()

    fun isOfferSelected(): Boolean = InternalConfig.selectedOfferInfo != null

    /**
     * The whole string must match: five capitals, four digits, one capital, e.g. "ABCDE1234F".
     * Lowercase fails.
     */
    fun isValidPanNumber(pan: String): Boolean = Regex("[A-Z]{5}[0-9]{4}[A-Z]").matches(pan)

    /**
     * Exactly ten digits, with no country code, spaces or signs.
     */
    fun isValidPhone(phone: String): Boolean = Regex("[0-9]{10}").matches(phone)

    /**
     * The part after @ is letters and digits only, so a dot there fails.
     */
    fun isValidVpa(vpa: String): Boolean = Regex("[A-Za-z0-9._-]+@[A-Za-z0-9]+").matches(vpa)
}
