/*
 * Reacts to taps on payment tiles by logging the tap and opening the UI that matches the tile's
 * payment type. When the device is online, invoke fills a BottomSheetBuilder for UPI, wallet, net
 * banking and BNPL tiles, opens EmiFragment for cards, and hands any other type back to the
 * fragment's view model. The sheets get nested listeners: their verify action sends the typed VPA
 * or phone number to verifyEligibilityAPI and turns the ApiResponse into a VerificationResult, and
 * their proceed action calls one of the companion proceed methods. Those methods set the chosen
 * option as the payment state through SdkUiInitializer.apiLayer and log a proceed event. The
 * verify listeners and proceedWithBnpl write fields of the option objects held by the PaymentMode,
 * so those writes stay on its options.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.AnalyticsUtils.getCTANameValueForPaymentType
import com.payu.ui.model.utils.AnalyticsUtils.logTilesData
import com.payu.ui.model.utils.AnalyticsUtils.logTilesDataForKibana
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils.getToolbar
import com.payu.ui.model.utils.ViewUtils.hideSoftKeyboard
import com.payu.ui.model.utils.ViewUtils.hideSoftKeyboardFromToken
import com.payu.ui.model.utils.ViewUtils.isInternetAvailable
import com.payu.ui.model.utils.ViewUtils.showNetworkError
import com.payu.ui.view.customViews.CustomBottomSheet.BottomSheetBuilder

// Handles a click on a payment tile: opens the bottom sheet or screen that fits the tile's payment type
class PaymentTileClickListener(private val fragment: PaymentTilesFragment) :
    (View, PaymentMode, Int) -> Unit {
    override fun invoke(view: View, paymentMode: PaymentMode, position: Int) {
        // Nothing happens if the fragment is no longer attached to an activity.
        fragment.activity?.let {
            // When offline, only the network error is shown: no tap is logged and no sheet is
            // built.
            if (it.isInternetAvailable()) {
                // One builder per tap, tied to the fragment's child fragment manager and sheet
                // tag, so every branch below starts from a fresh builder.
                val builder = BottomSheetBuilder(fragment.childFragmentManager, fragment.sheetTag)
                builder.setTitle(paymentMode.name)
                // A tile with a type logs its CTA name, or nothing if
                // getCTANameValueForPaymentType gives null. The run branch handles tiles without a
                // type, and it also runs when a typed tile has no CTA name, because the let block
                // then yields null.
                paymentMode.type?.let { type ->
                    getCTANameValueForPaymentType(type)?.let {
                        fragment.requireContext().logTilesData(
                            it,
                            "Tiles View Clicked",
                            fragment.source,
                            position
                        )
                    }
                    getCTANameValueForPaymentType(type)?.let {
                        fragment.requireContext().logTilesDataForKibana(
                            value = it,
                            action = "Tiles View Clicked",
                            position = position,
                            url = fragment.source
                        )
                    }
                } ?: run {
                    fragment.requireContext()
                        .logTilesData(
                            "Unlock Saved Options",
                            "Tiles View Clicked",
                            fragment.source,
                            position
                        )
                    fragment.requireContext()
                        .logTilesDataForKibana(
                            value = "Unlock Saved Options",
                            action = "Tiles View Clicked",
                            url = fragment.source,
                            position = position
                        )
                }
                // A null type falls to the else branch, after the analytics above.
                when (paymentMode.type) {
                    PaymentType.UPI -> {
                        // Only the first option detail is used for the sheet.
                        val option = paymentMode.optionDetail?.get(0)

                        // Powered by UPI logo
                        val icon =
                            fragment.context?.resources?.let {
                                ResourcesCompat.getDrawable(
                                    it,
                                    R.drawable.powered_by_upi,
                                    null
                                )
                            }
                        // The cast is done after the icon lookup, so a first option detail that is
                        // not a UPIOption throws here, before the sheet is configured.
                        val upiOption = option as UPIOption

                        // The sheet opens unverified, with no error message and marked eligible.
                        // Verification goes through UpiVerificationListener, and proceed goes
                        // through proceedWithUpi with the tile's position.
                        builder.apply {
                            setVpa("")
                            setErrorMessage(null)
                            setVerifiedState(false)
                            setEligible(true)
                            setHint(fragment.context?.getString(R.string.payu_enter_vpa_id)!!)
                            setVerificationListener(UpiVerificationListener(fragment, upiOption))
                            setOnClickListener { proceedWithUpi(fragment, upiOption, position, it) }
                            setDrawable(icon!!)
                            setOption(option)
                        }.setValidateApiListener(fragment).build().show()
                    }
                    // Wallet and net banking share one sheet that shows the mode's subtext and the
                    // first option's image, with no verification listener. Proceed calls
                    // proceedWithOption.
                    PaymentType.WALLET, PaymentType.NB -> {
                        val option = paymentMode.optionDetail?.get(0)
                        builder.apply {
                            setSubText(paymentMode.l1OptionSubText!!)
                            setImageUrl(option?.imageURL)
                            setOnClickListener {
                                proceedWithOption(
                                    fragment,
                                    option,
                                    paymentMode,
                                    position,
                                    it
                                )
                            }
                            setOption(option)
                        }.setValidateApiListener(fragment).build().show()
                    }
                    PaymentType.BNPL -> {
                        // The first option detail must be a BnplOption, because the cast runs
                        // before any null check.
                        val option = paymentMode.optionDetail?.get(0) as BnplOption
                        // The number, verify state, image and listeners are set only when the view
                        // model has a BNPL mobile number and the option has an image URL.
                        // Otherwise the sheet still opens with just the option, title and validate
                        // and offer listeners.
                        fragment.viewModel?.bnplMobileNumber?.let { mobile ->
                            option.imageURL?.let { url ->
                                builder.apply {
                                    withNumber(mobile)
                                    showVerify(true)
                                    // Verified state and eligibility both follow isEligible, so a
                                    // null value counts as not eligible, just as it does in
                                    // BnplEligibilityCallback.
                                    setVerifiedState(option.isEligible == true)
                                    isEligible(option.isEligible == true)
                                    setImageUrl(url)
                                    setVerificationListener(
                                        BnplVerificationListener(
                                            fragment,
                                            option
                                        )
                                    )
                                    setOnClickListener { proceedWithBnpl(fragment, paymentMode, position, it) }
                                }
                            }
                        }
                        builder.setOption(option)
                            .setValidateApiListener(fragment)
                            .setOfferApplyListener(fragment)
                            .build().show()

                    }
                    PaymentType.CARD -> {
                        // Cards go to the EMI screen rather than a sheet, and the "initiated_from"
                        // argument is set to "Cards".
                        val emiFragment = EmiFragment()
                        val args = Bundle()
                        args.putSerializable(
                            "initiated_from",
                            "Cards"
                        )
                        emiFragment.arguments = args

                        fragment.viewModel?.openFragment(emiFragment, null, null)
                    }
                    else -> {
                        // handleTileClick runs before onTileFallback.
                        fragment.viewModel?.handleTileClick(fragment.requireActivity())
                        fragment.viewModel?.onTileFallback()
                    }
                }
            } else {
                it.showNetworkError()
            }
        }
    }

    /**
     * Verify action for the UPI sheet. It copies the typed VPA into the shared UPIOption and asks
     * the API layer to check eligibility.
     */
    private class UpiVerificationListener(
        private val fragment: PaymentTilesFragment,
        private val option: UPIOption
    ) :
        BottomSheetVerificationListener {
        override fun onClick(v: View?, listener: VerificationResultListener) {
            // The keyboard is hidden using the clicked view's window token.
            fragment.requireActivity().hideSoftKeyboardFromToken(v)
            val etPhoneAndUPI = v?.findViewById<EditText>(R.id.etPhoneAndUPI)
            option.apply {
                vpa = etPhoneAndUPI?.text.toString()
                // The category is cleared on the option before it is sent for the eligibility
                // check.
                category = null
            }
            // If apiLayer is null, no request is made and the listener is never given a result.
            SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                option,
                EligibilityResultCallback(listener)
            )
        }

        /**
         * Maps the eligibility ApiResponse into a VerificationResult for the sheet.
         */
        private class EligibilityResultCallback(private val listener: VerificationResultListener) :
            VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) {
                // A null status makes eligibilityDetails return through the elvis operator, so
                // onResult is skipped and the sheet gets no result for that response.
                listener.onResult(
                    apiResponse.status?.let {
                        VerificationResult(
                            it,
                            apiResponse.errorMessage,
                            apiResponse.successMessage
                        )
                    } ?: return
                )
            }
        }
    }

    /**
     * Verify action for the BNPL sheet. It copies the typed phone number into the shared
     * BnplOption and asks the API layer to check eligibility.
     */
    private class BnplVerificationListener(
        private val fragment: PaymentTilesFragment,
        private val option: BnplOption
    ) : BottomSheetVerificationListener {
        override fun onClick(v: View?, listener: VerificationResultListener) {
            fragment.requireActivity().hideSoftKeyboard()
            option.apply {
                // Reads the same etPhoneAndUPI field that the UPI sheet uses.
                phoneNumber =
                    v?.findViewById<EditText>(R.id.etPhoneAndUPI)?.text.toString()
            }
            SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                option,
                BnplEligibilityCallback(fragment, listener)
            )
        }

        /**
         * Works out BNPL eligibility from the first option in the response rather than from the
         * response status.
         */
        private class BnplEligibilityCallback(
            private val fragment: PaymentTilesFragment,
            private val listener: VerificationResultListener
        ) : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) {
                val option = apiResponse.paymentOptionList?.get(0)
                        as BnplOption
                // For a null or false isEligible, any error text from the server is replaced with
                // the local "mobile not eligible" string before it reaches the sheet.
                if (option.isEligible != true) {
                    apiResponse.errorMessage =
                        fragment.requireContext().getString(R.string.payu_mobile_not_eligible_error)
                }
                listener.onResult(
                    VerificationResult(
                        option.isEligible == true,
                        apiResponse.errorMessage,
                        apiResponse.successMessage
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Proceed actions of the tile bottom sheets: update the payment state and log the click.
         */
        fun proceedWithUpi(
            fragment: PaymentTilesFragment,
            upiOption: UPIOption,
            position: Int,
            view: View? = null
        ) {
            // Hides the keyboard, then makes the UPI option the payment state. The toolbar is
            // built from the option's additional charge.
            fragment.requireActivity().hideSoftKeyboard()
            SdkUiInitializer.apiLayer?.updatePaymentState(
                Utils.getPaymentModel(upiOption, null),
                fragment.requireContext().getToolbar(upiOption.additionalCharge)
            )
            // Analytics call
            getCTANameValueForPaymentType(PaymentType.UPI)?.let {
                // Proceed clicks are logged under the UPI CTA name with the tile position, to both
                // analytics sinks. If that name is null, nothing is logged.
                fragment.requireContext()
                    .logTilesData(
                        it,
                        "Tiles Proceed Clicked",
                        fragment.source,
                        position
                    )
                fragment.requireContext().logTilesDataForKibana(
                    value = it,
                    action = "Tiles Proceed Clicked",
                    position = position,
                    url = fragment.source
                )
            }
        }

        fun proceedWithOption(
            fragment: PaymentTilesFragment,
            option: PaymentOption?,
            paymentMode: PaymentMode,
            position: Int,
            view: View? = null
        ) {
            // A null option is not set as the payment state, but the proceed event is still
            // logged.
            fragment.requireActivity().hideSoftKeyboard()
            option?.let {
                // The payment state is updated only when Utils.getPaymentModel returns a model for
                // the option.
                Utils.getPaymentModel(it, null)?.let {
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        it,
                        fragment.requireContext().getToolbar(option.additionalCharge)
                    )
                }
            }
            // Analytics call
            paymentMode.type?.let { paymentType ->
                getCTANameValueForPaymentType(paymentType)?.let {
                    fragment.requireContext().logTilesData(
                        it,
                        "Tiles Proceed Clicked",
                        fragment.source,
                        position
                    )
                    fragment.requireContext().logTilesDataForKibana(
                        value = it,
                        action = "Tiles Proceed Clicked",
                        position= position,
                        url = fragment.source
                    )
                }
            }
        }

        fun proceedWithBnpl(
            fragment: PaymentTilesFragment,
            paymentMode: PaymentMode,
            position: Int,
            view: View? = null
        ) {
            fragment.requireActivity().hideSoftKeyboard()
            // Uses the mode's first option detail, not the option checked by
            // BnplVerificationListener. The two are the same object only if the sheet was built
            // with that detail.
            val option = paymentMode.optionDetail?.get(0)
            // The category is cleared on the shared option before the payment model is built from
            // it.
            option?.category = null
            option?.let {
                Utils.getPaymentModel(it, null)?.let { paymentModel ->
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        paymentModel,
                        fragment.requireContext().getToolbar(option.additionalCharge)
                    )
                }
            }
            // Analytics call
            getCTANameValueForPaymentType(PaymentType.BNPL)?.let {
                fragment.requireContext()
                    .logTilesData(
                        it,
                        "Tiles Proceed Clicked",
                        fragment.source,
                        position
                    )
                fragment.requireContext()
                    .logTilesDataForKibana(
                        value = it,
                        action = "Tiles Proceed Clicked",
                        url = fragment.source,
                        position = position
                    )
            }
        }
    }
}
