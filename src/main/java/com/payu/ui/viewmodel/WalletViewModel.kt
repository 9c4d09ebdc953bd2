/*
 * Works out from the paymentModel argument what the field accepts (asksVpa, asksPhone) and whether
 * the input must be verified, then drives the field, button and message LiveData from typing,
 * focus, eligibility answers and offer checks. onPhoneNumberChanged runs on every edit and resets
 * verification; verifyPhoneNumber asks the api layer, and its answer sets the pay button and the
 * ineligible flag that onPhoneFocusChanged turns into an error stroke. verifyPhoneNumber,
 * validateOffer and makePayment each write the current input into the shared payment option
 * through setInput before they call the api layer.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.text.InputType
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * The wallet / UPI collect screen: a UPI option asks for a VPA (or, by its payment state, a mobile
 * number, or either) that the api layer verifies before paying; a wallet asks for a phone number.
 */
class WalletViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application) {
    /**
     * A missing or wrongly typed model leaves paymentOption null: init then flags an error, and
     * every action that needs the option returns early.
     */
    private val paymentModel = params["paymentModel"] as? PaymentModel
    val paymentOption: PaymentOption? = paymentModel?.paymentOption
    private val state = paymentModel?.paymentFlowState?.paymentState
    /**
     * Only a UPIOption is verified before paying; any other option can pay as soon as its number
     * is well formed.
     */
    private val needsVerify = paymentOption is UPIOption
    private val asksVpa = needsVerify && state != PaymentState.MobileEligibility
    /**
     * Cases: UPI in MobileEligibility asks for a number only; UPI in VpaAndMobileEligibility
     * accepts either; UPI in any other state asks for a VPA only; a non-UPI option asks for a
     * number.
     */
    private val asksPhone = !asksVpa || state == PaymentState.VpaAndMobileEligibility
    /**
     * text is the latest typed value, used for handle completion and focus colouring; ineligible
     * remembers a failed verification until the next edit.
     */
    private var text = ""
    private var ineligible = false

    var hintPickerShown = false
    var phoneHintRequested = false
    val handles = arrayListOf(*application.resources.getStringArray(R.array.payu_upi_handles))
    var filteredHandles = ArrayList<String>()

    val phoneNumberText = MutableLiveData<String?>()
    val walletName = MutableLiveData<String?>()
    val footerWalletName = MutableLiveData<String?>()
    val phoneNumberLabel = MutableLiveData<String?>()
    val showWalletFooter = MutableLiveData<Boolean>()
    val walletImage = MutableLiveData<ImageDetails>()
    val phoneInputType = MutableLiveData<Int>()
    val paymentOptionSelected = MutableLiveData<Boolean>()
    val enablePayButton = MutableLiveData<Boolean>()
    val enableVerifyButton = MutableLiveData<Boolean>()
    val showVerifyProgress = MutableLiveData<Boolean>()
    val showVerifiedIcon = MutableLiveData<Boolean>()
    val showVerifyButton = MutableLiveData<Boolean>()

    /** The theme's primary colour (a String) while the field has focus, else a colour resource. */
    val phoneStrokeColor = MutableLiveData<Any?>()
    val showPhoneHint = MutableLiveData<Boolean>()
    val verifiedMessage = MutableLiveData<String?>()
    val verifiedTextColor = MutableLiveData<Int>()
    val hideSoftKeyboard = MutableLiveData<Boolean>()
    val showVerifiedText = MutableLiveData<Boolean>()
    val showGpayMessage = MutableLiveData<Boolean>()
    val prefilledPhoneNumber = MutableLiveData<String>()
    val phoneMaxLength = MutableLiveData<Int>()
    val showConsentText = MutableLiveData<Boolean>()
    val consentMessage = MutableLiveData<String?>()
    val consentTextColor = MutableLiveData<Int>()
    val siSummaryTitle = MutableLiveData<String?>()
    val shakeVerifiedText = MutableLiveData<Boolean>()
    val showHandleSuggestions = MutableLiveData<Boolean>()
    val phoneCursorPosition = MutableLiveData<Int>()
    val showPaymentOptionError = MutableLiveData<Boolean?>()
    val showChangeOfferEvent = MutableLiveData<Event<Boolean>>()
    val offerAutoAppliedEvent = MutableLiveData<Event<Boolean>>()
    val offerValidationFailed = MutableLiveData<Pair<Event<Boolean>, String?>>()

    init {
        // Setup goes on with a null option, so the name fields are set to null rather than
        // skipped.
        if (paymentOption == null) showPaymentOptionError.value = true
        walletName.value = paymentOption?.bankName
        footerWalletName.value = paymentOption?.bankName
        showWalletFooter.value = !needsVerify
        val image = if (needsVerify) R.drawable.payu_upi else R.drawable.payu_wallet
        walletImage.value = ImageDetails(ContextCompat.getDrawable(application, image))
        phoneNumberLabel.value = application.getString(
            if (!asksVpa) R.string.payu_mobile_number
            else if (asksPhone) R.string.payu_vpa_or_mobile_number else R.string.payu_enter_vpa_id
        )
        // The text keyboard is used whenever a VPA may be typed, including the VPA-or-number case.
        phoneInputType.value = if (asksVpa) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        showVerifyButton.value = needsVerify
        enableVerifyButton.value = false
        enablePayButton.value = false
        showGpayMessage.value = state == PaymentState.MobileEligibility
        // Number-only fields are capped at 10 characters and are filled from the payment params'
        // phone, or the hint picker is requested when no phone was given.
        if (!asksVpa) {
            phoneMaxLength.value = 10
            val phone = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
            if (phone.isNullOrEmpty()) {
                phoneHintRequested = true
                showPhoneHint.value = true
            } else prefilledPhoneNumber.value = phone
        }
        // Only when SI params are present are the summary title and the consent text filled in and
        // shown.
        SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.let {
            siSummaryTitle.value = application.getString(R.string.payu_si_summary, it.billingAmount, it.billingCycle)
            consentMessage.value = application.getString(R.string.payu_si_consent)
            consentTextColor.value = R.color.one_payu_baseTextColor
            showConsentText.value = true
        }
    }

    /**
     * Example: a VPA-or-number field accepts either a valid VPA or a valid phone, while a VPA-only
     * field rejects a phone number.
     */
    private fun isWellFormed(value: String) =
        (asksVpa && Utils.isValidVpa(value)) || (asksPhone && Utils.isValidPhone(value))

    /** A VPA goes into the UPI option, anything else is the option's phone number. */
    private fun PaymentOption.setInput(value: String) {
        // Example: "name@bank" sets a UPI option's vpa and leaves phoneNumber as it was;
        // "9876543210" sets vpa to null and sets phoneNumber. A non-UPI option only ever receives
        // phoneNumber.
        val isVpa = '@' in value
        if (this is UPIOption) vpa = value.takeIf { isVpa }
        if (!isVpa) phoneNumber = value
    }

    /** New text: verification starts over; after "@" the handles that fit are suggested. */
    fun onPhoneNumberChanged(value: String) {
        text = value
        // Any edit clears the earlier failure, so the field is no longer coloured red because of
        // it.
        ineligible = false
        val wellFormed = isWellFormed(value)
        showVerifiedIcon.value = false
        showVerifiedText.value = false
        showVerifyButton.value = needsVerify
        enableVerifyButton.value = wellFormed
        // Pay opens straight away only for options that need no verification; a UPI option waits
        // for a successful verify.
        enablePayButton.value = wellFormed && !needsVerify
        if (wellFormed && !needsVerify) paymentOptionSelected.value = true
        val handle = if (asksVpa && '@' in value) value.substringAfter('@') else null
        // Example: with handles "abc" and "abd", typing "x@ab" suggests both, "x@abc" suggests
        // only "abd" because an exact match is left out, and text without '@' or a number-only
        // field gives an empty list.
        filteredHandles = ArrayList(handles.filter { handle != null && it.startsWith(handle) && it != handle })
        showHandleSuggestions.value = filteredHandles.isNotEmpty()
    }

    fun onHandleSelected(handle: String) {
        // Keeps everything before the first '@' of the typed text, adds the chosen handle, and
        // moves the cursor to the end of the result.
        val vpa = text.substringBefore('@') + "@" + handle
        phoneNumberText.value = vpa
        phoneCursorPosition.value = vpa.length
    }

    fun onPhoneFocusChanged(hasFocus: Boolean) {
        phoneStrokeColor.value = when {
            // Focus wins over any error, so the stroke only turns red after the field is left.
            hasFocus -> SdkUiInitializer.apiLayer?.config?.primaryColor ?: ""
            // Red after a failed verification, or when the text is non-empty but malformed; an
            // empty field keeps the neutral colour.
            ineligible || (text.isNotEmpty() && !isWellFormed(text)) -> R.color.payu_color_de350b
            else -> R.color.payu_color_338f9dbd
        }
    }

    fun setPhoneNumberFromHint(number: String) {
        // Example: "+91 98765-43210" keeps the digits "919876543210", and the last 10,
        // "9876543210", are prefilled.
        prefilledPhoneNumber.value = number.filter { it.isDigit() }.takeLast(10)
    }

    fun verifyPhoneNumber(value: String) {
        val option = paymentOption ?: return
        option.setInput(value)
        hideSoftKeyboard.value = true
        showVerifyButton.value = false
        showVerifyProgress.value = true
        SdkUiInitializer.apiLayer?.verifyEligibilityAPI(option, object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) {
                val eligible = apiResponse.status == true
                // Comparing with true makes a null status count as ineligible; the flag then
                // drives the error stroke.
                ineligible = !eligible
                showVerifyProgress.value = false
                // After a failure the verify button comes back so the user can try again.
                showVerifyButton.value = !eligible
                showVerifiedIcon.value = eligible
                verifiedMessage.value = getApplication<Application>().getString(
                    if (eligible) R.string.payu_verified
                    else if ('@' in value) R.string.payu_vpa_not_eligible_error else R.string.payu_mobile_not_eligible_error
                )
                verifiedTextColor.value = if (eligible) R.color.payu_color_34A853 else R.color.payu_color_de350b
                showVerifiedText.value = true
                shakeVerifiedText.value = !eligible
                // Recolours the stroke as if the field were unfocused, so a failure shows red at
                // once.
                onPhoneFocusChanged(false)
                enablePayButton.value = eligible
                if (eligible) paymentOptionSelected.value = true
            }
        })
    }

    /** Checks the applied offer with the entered VPA or number through the api layer. */
    fun validateOffer(value: String) {
        val offer = InternalConfig.selectedOfferInfo ?: return
        val option = paymentOption ?: return
        option.setInput(value)
        SdkUiInitializer.apiLayer?.validateOfferDetails(offer, option, object : OnValidateOfferListener {
            override fun onValidateOfferResponse(selectedOfferInfo: SelectedOfferInfo?) {
                // The answer is stored even when it is invalid or null, replacing the offer that
                // was checked.
                InternalConfig.selectedOfferInfo = selectedOfferInfo
                val valid = selectedOfferInfo?.isValid == true
                // The failure is told first: the offer bar hidden next drops the offer and its reason.
                if (valid) offerAutoAppliedEvent.value = Event(true)
                else offerValidationFailed.value = Pair(Event(true), selectedOfferInfo?.failureReason)
                showChangeOfferEvent.value = Event(valid)
            }
        })
    }

    /** Pays with the entered VPA or number, saved for later if the user chose so. */
    fun makePayment(value: String, saveOption: Boolean) {
        // Both the model and its option are needed; if either is missing, no payment state is
        // sent.
        val model = paymentModel ?: return
        val option = paymentOption ?: return
        option.setInput(value)
        model.isSaveOption = saveOption
        // The toolbar is built from the option's additional charge and passed with the model to
        // updatePaymentState.
        SdkUiInitializer.apiLayer?.updatePaymentState(model, ViewUtils.getToolbar(getApplication(), option.additionalCharge))
    }
}
