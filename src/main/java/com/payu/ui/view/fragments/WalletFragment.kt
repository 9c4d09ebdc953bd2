/*
 * Drives a wallet payment screen where the user enters and verifies a phone number, picks from
 * suggested handles, sees offer details and pays. onCreate reads the parcelable `paymentModel`
 * argument. onCreateView then binds the views, pushes charges into the activity-scoped
 * CheckoutViewModel, builds a WalletViewModel from that model and calls observeViewModel. From
 * then on, LiveData emissions from both view models drive the setters and toggles below. Clicks,
 * focus changes and the hint-picker result flow back into WalletViewModel methods. Offer state
 * lives in the static InternalConfig (`selectedOfferInfo`, `isPaymentOptionSelected`), which this
 * fragment both reads and writes.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.ViewModelFactory
import com.payu.ui.viewmodel.WalletViewModel

/**
 * The fragment is its own click and focus listener, so onClick and onFocusChange tell the
 * registered views apart by view id.
 */
class WalletFragment() : Fragment(), View.OnClickListener, View.OnFocusChangeListener {

    private var walletNameText: TextView? = null
    private var phoneLabel: TextView? = null
    private var verifyNumberButton: TextView? = null
    private var verifiedText: TextView? = null
    private var offerAppliedView: TextView? = null
    private var footerWalletName: TextView? = null
    var payButton: Button? = null
    private var walletFooterLayout: LinearLayout? = null
    private var walletImage: ImageView? = null
    private var phoneNumberLayout: View? = null
    private var phoneEditText: EditText? = null
    private var verifyProgressBar: ProgressBar? = null
    private var verifiedIcon: ImageView? = null
    private var siSummaryTitle: TextView? = null
    var siSummaryTitleLayout: ConstraintLayout? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var removeOfferButton: TextView? = null
    private var changeOfferLayout: ConstraintLayout? = null
    private var handleList: RecyclerView? = null
    private var offerDiscountText: TextView? = null
    private var gpayMessageLayout: RelativeLayout? = null
    private var consentText: TextView? = null
    /**
     * This is assigned in onCreateView; observeViewModel and getSwitchSaveCard throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var rlSwitchSaveCard: RelativeLayout
    private lateinit var switchSaveCard: CheckBox

    /**
     * This stays null when the arguments hold no "paymentModel". The amount update then receives
     * null charges, and the view model factory gets no "paymentModel" entry.
     */
    private var paymentModel: PaymentModel? = null
    private var viewModel: WalletViewModel? = null
    private var activityViewModel: CheckoutViewModel? = null
    /**
     * It starts empty and is replaced by the view model's own list reference in onCreateView.
     */
    private var handles: ArrayList<String> = ArrayList()

    /**
     * onActivityResult matches on this code to pick out results from the phone-number hint picker.
     */
    private val hintRequestCode = 1000
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // This is read here, before onCreateView, because the amount update and the view model
            // factory both need it.
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_wallet, container, false)
        walletNameText = view.findViewById(R.id.tvWalletName)
        phoneLabel = view.findViewById(R.id.tvPhoneNumberLabel)
        verifyNumberButton = view.findViewById(R.id.tvVerifyNumber)
        verifiedText = view.findViewById(R.id.tvVerifiedText)
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView)
        footerWalletName = view.findViewById(R.id.tvFooterWalletName)
        payButton = view.findViewById(R.id.btnPay)
        walletFooterLayout = view.findViewById(R.id.llWalletFooter)
        walletImage = view.findViewById(R.id.ivWallet)
        val switchCompat = view.findViewById<SwitchCompat>(R.id.switchSaveWallet)
        verifyProgressBar = view.findViewById(R.id.pbVerify)
        verifiedIcon = view.findViewById(R.id.ivVerified)
        phoneNumberLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneEditText = view.findViewById(R.id.etPhone)
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        offerDiscountText = view.findViewById(R.id.tvOfferDisc)
        rlSwitchSaveCard = view.findViewById(R.id.rlSwitchSaveCard)
        switchSaveCard = view.findViewById(R.id.switchSaveCard)

        removeOfferButton?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)
        phoneEditText?.onFocusChangeListener = this
        verifyNumberButton?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessageLayout = view.findViewById(R.id.rlGpayMessage)

        var context = requireContext()
        ViewUtils.updateBackgroundColor(
            context,
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )

        phoneEditText?.addTextChangedListener(PhoneTextWatcher(this))
        consentText = view.findViewById(R.id.tv_consent_text)
        // The CheckoutViewModel is scoped to the activity, so its state is shared with other
        // screens of the same activity. With no activity attached, view creation fails with an
        // exception.
        activityViewModel = activity?.let { ViewModelProvider(it).get(CheckoutViewModel::class.java) }
            ?: throw Exception("Invalid Activity")
        // When an offer carries a discounted total, that total is passed with isOfferApplied =
        // true, together with this option's additional charge and gst. Otherwise only the charge
        // and gst are passed, and the other parameters keep their defaults.
        if (InternalConfig.selectedOfferInfo?.totalDiscountedAmount != null) {
            activityViewModel?.updatePaymentAmount(
                InternalConfig.selectedOfferInfo?.totalDiscountedAmount,
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gst, isOfferApplied = true
            )
        } else {
            activityViewModel?.updatePaymentAmount(
                additionalCharge = paymentModel?.paymentOption?.additionalCharge,
                gst = paymentModel?.paymentOption?.gst
            )
        }
        // The factory receives this map; the "paymentModel" key is added only when the model is
        // non-null.
        val args = HashMap<String, Any?>()
        if (paymentModel != null) {
            args["paymentModel"] = paymentModel
        }
        // WalletViewModel is created only while the activity is alive. Otherwise viewModel stays
        // null, every viewModel?. call in this class does nothing, and none of its observers are
        // registered.
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            val walletViewModelFactory =
                ViewModelFactory(requireActivity().application, args)
            viewModel =
                ViewModelProvider(this, walletViewModelFactory).get(WalletViewModel::class.java)
        }
        // The string template prints the payment type as is; a null type gives "L3 null".
        activityViewModel?.updateScreenName("L3 ${paymentModel?.paymentOption?.paymentType}")
        phoneEditText?.requestFocus()
        // The view model is told about the initial focus directly instead of waiting for the focus
        // listener to fire.
        viewModel?.onPhoneFocusChanged(true)
        // The views and both view models must already be set, because the observers write to the
        // views and the save switch is configured at the end of this call.
        observeViewModel()
        viewModel?.let {
            // The adapter holds the view model's handle list; updateHandleList later swaps in a
            // new adapter over the filtered handles.
            handles = it.handles
            handleList = view.findViewById(R.id.list)
            handleList?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            handleList?.adapter = HorizontalAdapter(handles, UpiHandleListener(it))
            handleList?.visibility = View.GONE
        }
        return view
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed.
     * Each call wraps new Observer instances, so calling it twice on the same view would deliver
     * every update twice.
     */
    fun observeViewModel() {
        viewModel?.phoneNumberText?.observe(viewLifecycleOwner, androidx.lifecycle.Observer(this::setPhoneText))
        viewModel?.walletName?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setWalletName)
        )
        viewModel?.footerWalletName?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setFooterWalletName)
        )
        viewModel?.phoneNumberLabel?.observe(viewLifecycleOwner, androidx.lifecycle.Observer(this::setPhoneLabel))
        viewModel?.showWalletFooter?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleWalletFooter)
        )
        viewModel?.walletImage?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { imageDetails ->
                ImageViewUtils.setImage(walletImage, imageDetails)
            })
        viewModel?.phoneInputType?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setPhoneInputType)
        )
        viewModel?.paymentOptionSelected?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::selectPaymentOption)
        )
        viewModel?.enablePayButton?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updatePayButton)
        )
        viewModel?.enableVerifyButton?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updateVerifyButton)
        )
        viewModel?.showVerifyProgress?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleProgressBar)
        )
        viewModel?.showVerifiedIcon?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleVerifiedIcon)
        )
        viewModel?.showVerifyButton?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleVerifyButton)
        )
        viewModel?.phoneStrokeColor?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updateStrokeColor)
        )
        viewModel?.showPhoneHint?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::onPhoneHintRequested)
        )
        viewModel?.verifiedMessage?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setVerifiedText)
        )
        viewModel?.verifiedTextColor?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setVerifiedTextColor)
        )
        viewModel?.hideSoftKeyboard?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleSoftKeyboard)
        )
        viewModel?.showVerifiedText?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleVerifiedText)
        )
        viewModel?.showGpayMessage?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleGpayMessage)
        )
        viewModel?.prefilledPhoneNumber?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setPhoneTextAndSelect)
        )
        viewModel?.phoneMaxLength?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setPhoneMaxLength)
        )
        viewModel?.showConsentText?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::toggleConsentText)
        )
        viewModel?.consentMessage?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setConsentText)
        )
        viewModel?.consentTextColor?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setConsentTextColor)
        )
        viewModel?.siSummaryTitle?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setSiSummaryTitle)
        )
        viewModel?.shakeVerifiedText?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::shakeVerifiedText)
        )
        viewModel?.showHandleSuggestions?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updateHandleList)
        )
        viewModel?.phoneCursorPosition?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::setPhoneCursor)
        )
        // These two observers listen to the activity-scoped model rather than WalletViewModel, so
        // offer changes made elsewhere in the activity reach this screen.
        activityViewModel?.showChangeOfferOption?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updateOfferSection)
        )
        activityViewModel?.showOfferAppliedText?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::updateOfferAppliedView)
        )
        viewModel?.showPaymentOptionError?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::showPaymentOptionError)
        )
        // Both events are unwrapped with getContentIfNotHandled in showChangeOffer and
        // showInfoDialog.
        viewModel?.showChangeOfferEvent?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::showChangeOffer)
        )

        viewModel?.offerAutoAppliedEvent?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::showInfoDialog)
        )

        viewModel?.offerValidationFailed?.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer(this::showOfferFailure)
        )

        // The save switch is shown and pre-checked only when quick pay and its bottom sheet are
        // both enabled and this is not an SI transaction. For example, with both flags true but
        // isSiTxn() true, the switch is hidden and unchecked, so makePayment receives false.
        if (InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn()) {
            rlSwitchSaveCard.visibility = View.VISIBLE
            getSwitchSaveCard().isChecked = true
        } else {
            rlSwitchSaveCard.visibility = View.GONE
            getSwitchSaveCard().isChecked = false
        }
    }

    /**
     * Only a true value shakes the text; false does nothing. The !! relies on tvVerifiedText being
     * present in the layout.
     */
    private fun shakeVerifiedText(shake: Boolean) {
        if (shake) {
            ViewUtils.shakeAnimationInView(verifiedText!!)
        }
    }

    /**
     * A non-empty message shows the layout. A null or empty message leaves the layout's visibility
     * as it was rather than hiding it.
     */
    private fun setSiSummaryTitle(siPaymentInfoMessage: String?) {
        if (!siPaymentInfoMessage.isNullOrEmpty()) {
            siSummaryTitleLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = siPaymentInfoMessage
        }
    }

    /**
     * resId is a color resource, resolved against the current context.
     */
    private fun setConsentTextColor(resId: Int) {
        consentText?.setTextColor(
            ContextCompat.getColor(
                requireContext(), resId
            )
        )
    }

    /**
     * The emitted value is ignored, so any emission, including false or null, shows the snackbar.
     * The snackbar is skipped when the activity is gone, destroyed or finishing.
     */
    private fun showPaymentOptionError(shown: Boolean?) {
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            ViewUtils.showSnackBar(
                getString(R.string.payu_payment_option_error_message),
                R.drawable.payu_emi, requireActivity()
            )
        }
    }

    private fun updateOfferAppliedView(showOfferAppliedText: Boolean) {
        if (showOfferAppliedText) Utils.getValueFromPaymentOption(
            "bankCode",
            paymentModel?.paymentOption?.otherParams as? HashMap<String, Any?>
        ).toString()
        // The label is shown only when all four hold: the flag is true, an offer is selected, that
        // offer is valid or auto-applied, and a payment option has been selected. For example,
        // isValid = false with isAutoApply = true still shows it.
        if (showOfferAppliedText && Utils.isOfferSelected() && (InternalConfig.selectedOfferInfo?.isValid == true || InternalConfig.selectedOfferInfo?.isAutoApply == true) && InternalConfig.isPaymentOptionSelected) {
            offerAppliedView?.visibility = View.VISIBLE
        } else {
            offerAppliedView?.visibility = View.GONE
        }
    }

    /**
     * The section counts distinct non-null offerKey values across the offer map. Map values with
     * keys "a", "a" and "b" give 2, so the title is formatted with "2" and the discount line is
     * hidden. A count of one shows that offer's title and description, and a count of zero hides
     * the section.
     */
    private fun updateOfferSection(showOfferChangeText: Boolean?) {
        if (showOfferChangeText == true) {
            changeOfferLayout?.visibility = View.VISIBLE
            val offerKeys = HashSet<String?>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach {
                it?.offerKey?.let { offerKey ->
                    offerKeys.add(offerKey)
                }
            }
            if (offerKeys.size > 1) {
                offerTitle?.text = requireContext().getString(
                    R.string.payu_offer_applied_text,
                    offerKeys.size.toString()
                )

                offerDiscountText?.visibility = View.GONE
            } else if (offerKeys.size == 1) {
                // The lookup uses the map's first key in iteration order, not the offerKey value
                // collected above.
                val offerKey =
                    if (InternalConfig.selectedOfferInfo?.offerMap?.keys != null) InternalConfig.selectedOfferInfo?.offerMap?.keys?.first() else null
                val title = InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.title
                offerTitle?.text = title
                offerDiscountText?.visibility = View.VISIBLE
                val description =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.description
                offerDiscountText?.text = description
            } else {
                changeOfferLayout?.visibility = View.GONE
            }
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }
            // A manual offer that is not yet validated is checked against the current phone text
            // only once a payment option is selected. Before that, selectPaymentOption runs the
            // same validation when the selection happens.
            if (InternalConfig.selectedOfferInfo != null && !InternalConfig.selectedOfferInfo!!.isAutoApply &&
                InternalConfig.selectedOfferInfo != null && !InternalConfig.selectedOfferInfo!!.isValidated
            ) {
                if (InternalConfig.isPaymentOptionSelected) {
                    viewModel?.validateOffer(phoneEditText?.text.toString())
                }
            }
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Each true emission builds a fresh adapter over the view model's filtered handles, and a tap
     * forwards the chosen handle to onHandleSelected. The !! holds because this observer is
     * registered only through a non-null viewModel.
     */
    private fun updateHandleList(show: Boolean) {
        if (show) {
            handleList?.let {
                val horizontalAdapter = HorizontalAdapter(viewModel!!.filteredHandles) { handle ->
                    viewModel?.onHandleSelected(handle)
                }
                it.adapter = horizontalAdapter
            }
            handleList?.visibility = View.VISIBLE
        } else {
            handleList?.visibility = View.GONE
        }
    }

    private fun setPhoneCursor(cursorPosition: Int) {
        // Negative positions are ignored; for example, -1 leaves the cursor where it is.
        if (cursorPosition >= 0) phoneEditText?.setSelection(cursorPosition)
    }

    private fun setVerifiedTextColor(color: Int) {
        verifiedText?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                color
            )
        )
    }

    private fun setVerifiedText(text: String?) {
        verifiedText?.text = text
    }

    private fun toggleConsentText(show: Boolean) {
        consentText?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A String value of any content means "use the configured primary color", with the default
     * color as fallback. Any other value is cast to Int, so only String or Int is expected;
     * anything else, null included, fails the cast.
     */
    private fun updateStrokeColor(color: Any?) {
        when (color) {
            is String -> {
                ViewUtils.updateStrokeColor(
                    requireActivity(), phoneNumberLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            }

            else -> {
                ViewUtils.updateStrokeColor(
                    requireContext(), phoneNumberLayout, color as Int
                )
            }
        }
    }

    /**
     * A null or already-handled event counts as false. The second argument is always false here.
     */
    private fun showChangeOffer(showChange: Event<*>) {
        activityViewModel?.showChangeOfferView(showChange.getContentIfNotHandled() as Boolean? ?: false, false)
    }

    /**
     * The dialog appears only when the unwrapped content is exactly true; a null or false content
     * does nothing.
     */
    private fun showInfoDialog(autoApply: Event<*>) {
        val isOfferAutoApplied = autoApply.getContentIfNotHandled()
        if (isOfferAutoApplied == true) {
            val offerAppliedDialog = OfferAppliedDialog(requireContext())
            offerAppliedDialog.show()
        }
    }

    /**
     * The second element of the pair is not read. Clearing selectedOfferInfo is a global change
     * that every other reader of InternalConfig sees.
     */
    private fun showOfferFailure(error: Pair<Event<*>, *>) {
        if (error.first.getContentIfNotHandled() != null) {
            // The reason has to be read before the selected offer is cleared.
            val errorMessage =
                InternalConfig.selectedOfferInfo?.failureReason ?: requireContext().getString(
                    R.string.payu_offer_not_applicable_on_this
                )
            InternalConfig.selectedOfferInfo = null
            ViewUtils.showSnackBar(
                errorMessage,
                R.drawable.verification,
                requireActivity(), R.color.payu_color_FCE9E9
            )
        }
    }


    /**
     * Only the phone field reports focus to the view model, matching the single view that uses
     * this listener.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.id == R.id.etPhone) {
            viewModel?.onPhoneFocusChanged(hasFocus)
        }
    }

    private fun setPhoneMaxLength(length: Int) {
        // All existing input filters are replaced by a single length filter. With a length of 10,
        // typed or pasted text is cut at 10 characters.
        phoneEditText?.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    /**
     * This and toggleConsentText both set the consent visibility, so whichever emission arrives
     * last wins.
     */
    private fun setConsentText(consentMsg: String?) {
        if (consentMsg.isNullOrEmpty()) {
            consentText?.visibility = View.GONE
        } else {
            consentText?.visibility = View.VISIBLE
            consentText?.text = consentMsg
        }

    }

    private fun setPhoneTextAndSelect(phone: String) {
        phoneEditText?.setText(phone)
        // The cursor moves to the end of the text; for "12345" the selection is 5.
        phoneEditText?.setSelection(phone.length)
    }

    private fun toggleVerifiedText(show: Boolean) {
        verifiedText?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleGpayMessage(showGpayMessage: Boolean) {
        gpayMessageLayout?.visibility = if (showGpayMessage) View.VISIBLE else View.GONE
    }

    /**
     * true hides the keyboard using the phone field's window token; false asks for it to be shown.
     */
    private fun toggleSoftKeyboard(hideSoftKeyBoard: Boolean) {
        val activity = requireActivity()
        if (hideSoftKeyBoard) {
            ViewUtils.hideSoftKeyboardFromToken(activity, phoneEditText)
        } else {
            ViewUtils.showSoftKeyboard(activity)
        }
    }

    /**
     * true marks a payment option as selected in the global config, then validates the offer
     * against the current phone text. false does not clear the flag.
     */
    private fun selectPaymentOption(shouldSelect: Boolean) {
        if (shouldSelect) {
            InternalConfig.isPaymentOptionSelected = true
            viewModel?.validateOffer(phoneEditText?.text.toString())
        }
    }

    private fun setPhoneInputType(inputType: Int) {
        phoneEditText?.inputType = inputType
    }

    private fun toggleVerifyButton(show: Boolean) {
        verifyNumberButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleVerifiedIcon(show: Boolean) {
        verifiedIcon?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleProgressBar(show: Boolean) {
        if (show) {
            verifyProgressBar?.visibility = View.VISIBLE
            // The bar is tinted only when a non-empty primary color is configured; otherwise it
            // keeps its default tint.
            if (!SdkUiInitializer.apiLayer?.config?.primaryColor
                    .isNullOrEmpty()
            ) ViewUtils.changeProgressBarColor(
                verifyProgressBar,
                SdkUiInitializer.apiLayer?.config?.primaryColor
            )
        } else {
            verifyProgressBar?.visibility = View.GONE
        }
    }

    /**
     * An enabled button takes the configured primary color or the default; a disabled one uses a
     * fixed color resource.
     */
    private fun updateVerifyButton(isValid: Boolean) {
        if (isValid) {
            verifyNumberButton?.isEnabled = true
            ViewUtils.updateTextColor(
                requireContext(),
                verifyNumberButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            verifyNumberButton?.isEnabled = false
            verifyNumberButton?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.payu_color_8f9dbd
                )
            )
        }
    }

    /**
     * Disabling the button also hides the offer-applied label. Enabling it does not show the label
     * again, since only updateOfferAppliedView does that.
     */
    private fun updatePayButton(enablePayButton: Boolean) {
        if (enablePayButton) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
            offerAppliedView?.visibility = View.GONE
        }
    }

    private fun setPhoneText(text: String?) {
        // Unlike setPhoneTextAndSelect, this leaves the cursor position to EditText, and setText
        // also passes the change through the registered text watcher.
        phoneEditText?.setText(text)
    }

    private fun setWalletName(text: String?) {
        walletNameText?.text = text
    }

    private fun setFooterWalletName(text: String?) {
        footerWalletName?.text = text
    }

    private fun setPhoneLabel(text: String?) {
        phoneLabel?.text = text
    }

    private fun toggleWalletFooter(show: Boolean) {
        walletFooterLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onPhoneHintRequested(show: Boolean) {
        if (show) {
            requestPhoneHint()
        }
    }

    /**
     * Verify and pay both check connectivity first, and without a network they only show the
     * no-internet snackbar. Verify moves focus off the field to the phone layout before asking the
     * view model to verify the typed number.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tvVerifyNumber) {
            phoneNumberLayout?.requestFocus()
            if (ViewUtils.isInternetAvailable(requireContext())) {
                ViewUtils.dismissSnackBar()
                viewModel?.verifyPhoneNumber(phoneEditText?.text.toString())
            } else {
                showNoInternetSnackBar()
            }
        } else if (v?.id == R.id.btnPay) {
            if (ViewUtils.isInternetAvailable(requireContext())) {
                ViewUtils.dismissSnackBar()
                val paymentOption = viewModel?.paymentOption
                // The analytics event is logged only when the view model has a payment option and
                // the activity is still running; the payment is requested either way.
                if (paymentOption != null && activity != null && !requireActivity().isFinishing) {
                    AnalyticsUtils.logMakePaymentEvent(
                        requireActivity().applicationContext,
                        paymentOption,
                        "L3 ${paymentOption.paymentType}",
                        "New VPA"
                    )
                }
                viewModel?.makePayment(
                    phoneEditText?.text.toString(),
                    getSwitchSaveCard().isChecked
                )
                // The tapped view is disabled after the request, so further taps do not start
                // another payment. When there is no network, the button stays enabled.
                v?.isEnabled = false
            } else {
                showNoInternetSnackBar()
            }
        } else if (v?.id == R.id.tvRemoveOfferButton) {
            // The offer is removed only when MultipleClickHandler.isSafeOnClickListener() returns
            // true.
            if (MultipleClickHandler.isSafeOnClickListener()) {
                activityViewModel?.showChangeOfferView(false)
            }
        } else if (v?.id == R.id.tvOfferDetails) {
            activityViewModel?.showOfferDetails(true)
        }
    }


    /**
     * No picker opens while the view model flags one as shown, and the method returns quietly when
     * the fragment has no context. The flag is set only after a successful launch, so a
     * SendIntentException leaves it false and a later emission can try again.
     */
    private fun requestPhoneHint() {
        if (viewModel != null && !viewModel!!.hintPickerShown) {
            val context = context ?: return
            val hintRequest =
                HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
            val options =
                CredentialsOptions.Builder().forceEnableSaveDialog().build()
            val intent =
                Credentials.getClient(context, options).getHintPickerIntent(hintRequest)
            try {
                startIntentSenderForResult(
                    intent.intentSender,
                    hintRequestCode, null, 0, 0, 0, null
                )
                viewModel?.hintPickerShown = true
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The shown flag is reset for every result of this request code. A RESULT_OK with data but no
     * credential, or with an empty id, changes nothing else.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == hintRequestCode) {
            viewModel?.hintPickerShown = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential: Credential? =
                    data.getParcelableExtra(Credential.EXTRA_KEY)
                if (credential != null)
                    if (credential.getId().isNotEmpty()) {
                        viewModel?.setPhoneNumberFromHint(credential.getId())
                    }
            } else {
                // On cancel or missing data, the hint request is reset and hideSoftKeyboard is set
                // to false; toggleSoftKeyboard then shows the keyboard so the user can type the
                // number.
                viewModel?.let {
                    it.phoneHintRequested = false
                    it.hideSoftKeyboard.value = false
                }
            }
        }
    }

    fun showNoInternetSnackBar() {
        // The network receiver is registered with the application context, so it is not tied to
        // this fragment's activity.
        NetworkManager.registerReceiver(requireContext().applicationContext)
        ViewUtils.showSnackBar(
            requireContext().resources.getString(R.string.payu_no_internet_connection),
            R.drawable.payu_no_internet, requireActivity()
        )
    }

    /**
     * This returns the checkbox from the layout, and it throws if called before onCreateView has
     * assigned it.
     */
    fun getSwitchSaveCard(): CheckBox {
        return switchSaveCard
    }

    companion object
}
