// Stand-in for the checkout integration behind SdkUiInitializer.apiLayer, which the library's
// caller hands in: it answers from its input (payment params and config as given, eligibility from
// the form of the VPA or number, an offer's validity from the amount and the option) and records
// each payment it is asked to go on with, and its amount.
package com.payu.checkout

import android.util.Log
import androidx.fragment.app.Fragment
import com.payu.base.BaseApiLayer
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.ToolbarType
import com.payu.base.models.UPIOption

class CheckoutApiLayer(params: PayUPaymentParams, config: CheckoutConfig) : BaseApiLayer(params, config) {
    val payments = ArrayList<PaymentModel>()
    val amountTexts = ArrayList<String?>()

    override fun updatePaymentState(paymentModel: PaymentModel, toolbarType: ToolbarType) {
        payments.add(paymentModel)
        amountTexts.add(toolbarType.amountText)
        Log.i("CheckoutApiLayer", "pay ${paymentModel.paymentOption?.bankName} ${toolbarType.amountText}")
    }

    /** Closes the screen: back to the one before it, or out of the checkout. */
    override fun onBackPressed(fragment: Fragment) {
        val manager = fragment.parentFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack() else fragment.requireActivity().finish()
    }

    /** A VPA needs a name of three or more characters and a handle of letters; a number 10 digits from 6. */
    override fun verifyEligibilityAPI(paymentOption: PaymentOption, listener: VerifyServiceListener) {
        val vpa = (paymentOption as? UPIOption)?.vpa
        val eligible = if (vpa != null) Regex("[a-z0-9._-]{3,}@[a-z]+").matches(vpa.lowercase())
        else Regex("[6-9][0-9]{9}").matches(paymentOption.phoneNumber ?: "")
        listener.eligibilityDetails(ApiResponse(eligible))
    }

    /** An offer holds when its instant discount is within the amount and the option's bank is up. */
    override fun validateOfferDetails(offer: SelectedOfferInfo, paymentOption: PaymentOption, listener: OnValidateOfferListener) {
        val amount = payUPaymentParams.amount?.toDoubleOrNull() ?: 0.0
        val discounted = amount - (offer.totalInstantDiscount ?: 0.0)
        offer.isValidated = true
        offer.failureReason = when {
            discounted < 0 -> "The discount is more than the amount"
            paymentOption.isBankDown -> "${paymentOption.bankName} is down"
            else -> null
        }
        offer.isValid = offer.failureReason == null
        offer.totalDiscountedAmount = discounted.takeIf { offer.isValid }
        listener.onValidateOfferResponse(offer)
    }
}
