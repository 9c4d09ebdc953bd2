/*
 * Shows a scrolling list of bank-style payment options (net banking banks, UPI intent apps, EMI
 * plans) through a NetBankingAdapter built from sections. onCreate reads the fragment arguments.
 * onViewCreated builds the adapter, gets an activity-scoped PaymentViewModel and a fragment-scoped
 * OfferViewModel, and then subscribes to their LiveData. Each observer either forwards a flag to
 * the adapter or swaps an AdapterViewSections entry in both adapterSections and the adapter. The
 * fragment is also the adapter's listener: item selection, offer validation and removal, and EMI
 * choices become view-model calls, with offer state kept in InternalConfig.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.NetBankingAdapter
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.OfferViewModelFactory
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * One instance serves every listener role the adapter needs. onViewCreated passes it three times
 * to the NetBankingAdapter constructor, and TopBanks sections receive it too.
 */
class NetBankingFragment : Fragment(), OnBankAdapterListener, OnOfferDetailsListener,
    OfferApplyListener, OnNetBankingAdapterListener {

    /**
     * Holds the full option list from "allBanksList". addNewCard searches it for the UPI collect
     * option, and it goes to OfferViewModel only when there is no offers list.
     */
    private var paymentOptions: ArrayList<PaymentOption>? = null
    /**
     * When this is non-empty, OfferViewModel runs on offers alone, and onOfferSectionChanged never
     * adds an Offer section.
     */
    private var offersList: ArrayList<OfferInfo>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    private var paymentViewModel : PaymentViewModel? =null
    private var offerViewModel: OfferViewModel? = null
    /**
     * This value is added to the payment amount shown in the currency section. Bundle.getDouble
     * gives 0.0 when the key is absent.
     */
    private var additionalCharge: Double = 0.0
    private var skuOfferFlag: Boolean = false
    /**
     * validateOffer stores this listener. onOfferValidated calls it only when a later validation
     * event carries true.
     */
    private var validateOfferListener: ValidateOfferResultListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * It is assigned in onViewCreated before observeViewModels runs. That order matters because
     * every observer touches it, and reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var netBankingAdapter: NetBankingAdapter
    /**
     * Mirrors the sections handed to the adapter. Handlers can then find and remove the earlier
     * Search, Offer, AddNewCard or Summary section before adding a new one, which keeps one of
     * each type.
     */
    private var adapterSections: ArrayList<AdapterViewSections> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default, such as null lists and 0.0 charge.
        arguments?.let {
            it.getParcelableArrayList<PaymentOption>("savedBanksList")
            paymentOptions = it.getParcelableArrayList("allBanksList")
            offersList = it.getParcelableArrayList("offersList")
            // The safe cast gives null instead of throwing when the key is missing or holds
            // another type.
            paymentType = it.get("paymentType") as? PaymentType
            paymentState = it.get("paymentState") as? PaymentState
            additionalCharge = it.getDouble("additionalCharge")
            skuOfferFlag = it.getBoolean("isSkuOffer")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_net_banking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.nbRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())

        // Initialize the adapter and set it to the recyclerView
        netBankingAdapter = NetBankingAdapter(paymentState, this,this,this)
        // The adapter receives paymentState once at construction, so later changes to the field do
        // not reach it.
        recyclerView?.adapter = netBankingAdapter

        // The activity scope shares this instance with the host activity and sibling fragments.
        // Screen, offer and bottom-sheet state therefore outlives this fragment.
        paymentViewModel = ViewModelProvider(requireActivity()).get(PaymentViewModel::class.java)

        val viewModelProperties = HashMap<String, Any>()
        // Two modes exist. For example, with two offers the map holds only "offersList" and
        // "isSkuOffer". With none, it holds whichever of paymentState, paymentType and
        // allBanksList are non-null.
        if (offersList.isNullOrEmpty().not()){
            viewModelProperties.apply {
                put("offersList", offersList!!)
                put("isSkuOffer", skuOfferFlag)
            }
        }else {
            paymentState?.let { viewModelProperties.put("paymentState", it) }
            paymentType?.let { viewModelProperties.put("paymentType", it) }
            paymentOptions?.let { viewModelProperties.put("allBanksList", it) }
        }
        // The owner is this fragment, and ViewModelProvider returns an existing instance for the
        // same owner. The factory and its properties therefore only shape the first creation.
        offerViewModel = ViewModelProvider(this, OfferViewModelFactory(requireActivity().application, viewModelProperties))
            .get(OfferViewModel::class.java)

        // This builds the screen label. For example, NB outside L3 gives "L2 NB", and a null
        // paymentType gives "L2 null" through string templating.
        if(offerViewModel?.isL3 == true){
            paymentViewModel?.setCurrentScreen("L3 ${paymentType?.name}")
        }else{
            paymentViewModel?.setCurrentScreen("L2 ${paymentType?.name}")
        }

        observeViewModels()
    }

    /**
     * Every subscription is bound to viewLifecycleOwner. Updates stop when the view is destroyed,
     * and a recreated view subscribes again through onViewCreated.
     */
    private fun observeViewModels() {
        offerViewModel?.resetBankSelection?.observe(viewLifecycleOwner, ::onResetBankSelectionChanged)
        offerViewModel?.allBanksText?.observe(viewLifecycleOwner, ::onAllBanksTextChanged)
        offerViewModel?.showUpiCollect?.observe(viewLifecycleOwner, ::onUpiAddCardChanged)
        offerViewModel?.showTezOmniView?.observe(viewLifecycleOwner, ::onShowTezOmniChanged)
        offerViewModel?.showOfferViewInUpiCollect?.observe(viewLifecycleOwner, ::onShowOfferViewInUpiChanged)
        offerViewModel?.showCurrencySelection?.observe(viewLifecycleOwner, ::onCurrencySectionChanged)
        offerViewModel?.bankList?.observe(viewLifecycleOwner, ::onBankListChanged)
        offerViewModel?.offerList?.observe(viewLifecycleOwner, ::onOfferListChanged)
        offerViewModel?.skuOfferList?.observe(viewLifecycleOwner, ::onSkuOfferListChanged)
        offerViewModel?.hideSearchView?.observe(viewLifecycleOwner, ::onHideSearchChanged)
        offerViewModel?.hideSearchSection?.observe(viewLifecycleOwner, ::onSearchSectionChanged)
        offerViewModel?.summaryText?.observe(viewLifecycleOwner, ::onSummaryChanged)
        paymentViewModel?.showOfferSection?.observe(viewLifecycleOwner, ::onOfferSectionChanged)
        paymentViewModel?.offerUpdated?.observe(viewLifecycleOwner, ::onOfferApplicableChanged)
        offerViewModel?.displayTopBanks?.observe(viewLifecycleOwner, ::onDisplayTopBanksChanged)
        offerViewModel?.offerChangeEvent?.observe(viewLifecycleOwner, ::onOfferEventChanged)
        offerViewModel?.offerValidatedEvent?.observe(viewLifecycleOwner, ::onOfferValidated)
        offerViewModel?.removeOffersRequested?.observe(viewLifecycleOwner, ::onRemoveOffersRequested)
        offerViewModel?.offerErrorEvent?.observe(viewLifecycleOwner, ::onOfferSnackBarChanged)
        offerViewModel?.progressDialogVisible?.observe(viewLifecycleOwner, ::onProgressDialogChanged)
        offerViewModel?.progressEvent?.observe(viewLifecycleOwner, ::onProgressEventChanged)
        paymentViewModel?.refreshEmiOptions?.observe(viewLifecycleOwner, ::onEmiRefreshChanged)
    }



    private fun onAllBanksTextChanged(value: String?) {
        value?.let {
            netBankingAdapter.setAllBanksText(it)
        }
    }

    private fun onSkuOfferListChanged(value: ArrayList<OfferInfo>?) {
        value?.let {
            netBankingAdapter.setSkuOfferListData(it)
        }
    }

    /**
     * Any existing search section is dropped first. When the flag is false, a fresh one is added,
     * so the list never holds two.
     */
    private fun onSearchSectionChanged(isRemoved: Boolean) {
        adapterSections.find { it is AdapterViewSections.SearchSection }?.let {
            adapterSections.remove(it)
            netBankingAdapter.removeSections(it)
        }

        if (!isRemoved) {
            AdapterViewSections.SearchSection().also {
                adapterSections.add(it)
                netBankingAdapter.addSection(it)
            }
        }
    }

    /**
     * A true value adds the Offer section only when no offers list came in the arguments. A false
     * or null value only removes it.
     */
    private fun onOfferSectionChanged(show: Boolean?) {
        adapterSections.find { it is AdapterViewSections.Offer }?.let {
            adapterSections.remove(it)
            netBankingAdapter.removeSections(it)
        }

        if (show == true) {
            if (offersList.isNullOrEmpty()) {
                AdapterViewSections.Offer().also {
                    adapterSections.add(it)
                    netBankingAdapter.addSection(it)
                }
            }
        }
    }

    /**
     * EMI refreshes its options on every emission, whatever the flag. Other types refresh only
     * when updated is true. If the selected offer is explicitly not auto-applied, the adapter's
     * bank selection is first cleared and marked as offer-updated; a null isAutoApply skips that
     * step.
     */
    private fun onOfferApplicableChanged(updated:Boolean?) {
        if (paymentType != null && paymentType == PaymentType.EMI) {
            paymentType?.let {
                offerViewModel?.updatePaymentOptions(it)
            }
        } else if (updated == true) {
            paymentType?.let {
                if (InternalConfig.selectedOfferInfo?.isAutoApply != null
                    && InternalConfig.selectedOfferInfo?.isAutoApply == false) {
                    netBankingAdapter.setClearBankAdapter()
                    netBankingAdapter.setOfferUpdated(true)
                }
                offerViewModel?.updatePaymentOptions(it)
            }
        }
    }

    private fun onDisplayTopBanksChanged(display: Boolean) {
        netBankingAdapter.setDisplayTopBanks(display)
    }

    /**
     * Only true triggers removal. False is ignored rather than restoring anything.
     */
    private fun onRemoveOffersRequested(remove: Boolean) {
        if (remove) {
            removeOffers()
        }
    }


    /**
     * This handler and onProgressEventChanged drive the same dialog through ViewUtils, so
     * whichever fires last decides whether it is visible.
     */
    private fun onProgressDialogChanged(show: Boolean) {
        if (show) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }


    /**
     * The equality check makes paymentType non-null here. The adapter is told to redraw everything
     * after the EMI data is refreshed.
     */
    private fun onEmiRefreshChanged(refresh: Boolean) {
        if (refresh && paymentType == PaymentType.EMI) {
            offerViewModel?.refreshEMIData(paymentType!!)
            netBankingAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Any earlier AddNewCard section, including the currency one, is replaced. A false value
     * leaves the current section in place.
     */
    private fun onUpiAddCardChanged(show: Boolean) {
        if (show) {
            adapterSections.find { it is AdapterViewSections.AddNewCard }?.let {
                adapterSections.remove(it)
                netBankingAdapter.removeSections(it)
            }
            adapterSections.add(
                AdapterViewSections.AddNewCard(
                    context?.getString(R.string.payu_pay_by_upi_id),
                    context?.getString(R.string.payu_or_phone_number),
                    true, true, null, true, false, false
                )
            )
            netBankingAdapter.addSection(adapterSections.last())
        }
    }

    private fun onShowTezOmniChanged(show: Boolean) {
        netBankingAdapter.setShowTezOmniView(show)
    }

    private fun onShowOfferViewInUpiChanged(show: Boolean) {
        netBankingAdapter.setShowOfferViewInUPICollect(show)
    }


    /**
     * The currency prompt uses the same AddNewCard section type as the UPI collect prompt, so
     * showing one replaces the other.
     */
    private fun onCurrencySectionChanged(show: Boolean?) {
        if (show != null && show == true) {
            // The amount string is parsed and the extra charge added; for example, "100.00" with
            // 2.5 gives 102.5. A missing or non-numeric amount leaves null, which is passed on to
            // Utils.formatAmount.
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.plus(additionalCharge)
            adapterSections.find { it is AdapterViewSections.AddNewCard }?.let { adapterSections.remove(it); netBankingAdapter.removeSections(it) }
            adapterSections.add(
                AdapterViewSections.AddNewCard(
                    context?.getString(R.string.payu_choose_currency_to_pay),
                    context?.getString(R.string.payu_equivalent_to_amount, Utils.formatAmount(amount?.toString())),
                    true,
                    false,
                    R.drawable.payu_all_currencies,
                    true,
                    true,
                    false
                )
            )
            netBankingAdapter.addSection(adapterSections.last())
        } else {
            adapterSections.find { it is AdapterViewSections.AddNewCard }
                ?.let { adapterSections.remove(it); netBankingAdapter.removeSections(it) }
        }
    }

    private fun onHideSearchChanged(hide: Boolean) {
        netBankingAdapter.setHideSearchView(hide)
    }

    /**
     * An event whose content was already handled reads as null, so replaying it hides the dialog
     * instead of showing it again.
     */
    private fun onProgressEventChanged(event:Event<*>) {
        val show = event.contentIfNotHandled
        if (show == true) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    private fun onResetBankSelectionChanged(reset: Boolean) {
        if (reset) {
            netBankingAdapter.setResetBankSelection()
        }
    }

    /**
     * For NB and UPI, the incoming list only decides whether to continue. The rows themselves come
     * from the Utils top, other-bank or UPI-intent lists, and every other type uses banks as
     * given.
     */
    private fun onBankListChanged(banks: ArrayList<PaymentOption>?) {
        if (!banks.isNullOrEmpty()) {
            var bankList = banks
            val topBankList: ArrayList<PaymentOption> = if (paymentType == PaymentType.NB){
                Utils.getTopBankList()
            }else {
                arrayListOf()
            }
            var topBanks : AdapterViewSections.TopBanks?=null
            if (paymentType == PaymentType.NB) {
                bankList  = Utils.getOtherBanksList()
                val cType = paymentType
                if (topBankList.isNotEmpty() && cType != null) {
                    topBanks = AdapterViewSections.TopBanks(cType, topBankList,paymentState,childFragmentManager,this, this)
                }
            }
            if (paymentType == PaymentType.UPI){
               bankList = Utils.getUpiIntentList()
            }

            // For example, a UPI screen with no intent apps while collect or Tez omni is on goes
            // straight to the wallet screen. The method returns before the adapter is touched.
            if ((offerViewModel?.showUpiCollect?.value == true
                        || offerViewModel?.showTezOmniView?.value == true)
                && paymentType == PaymentType.UPI && bankList.isEmpty()
            ) {
                addNewCard()
                return
            }

            // With nothing to show, the view model is told the list is empty and the offer is
            // removed as auto-applied.
            if (topBankList.isEmpty() && bankList.isEmpty()) {
                offerViewModel?.onEmptyList()
                offerViewModel?.removeOffer(true)
                return
            }

            netBankingAdapter.setBankListData(bankList)

            // This adds a new TopBanks entry after the bank list is set. The entry is not matched
            // against an earlier one.
            if (topBanks != null){
                adapterSections.add(topBanks)
                netBankingAdapter.updateTopBanks(topBanks)
            }
        }else{
            offerViewModel?.onEmptyList()
            offerViewModel?.removeOffer(true)
        }
    }

    private fun onOfferListChanged(offers: ArrayList<OfferInfo>?) {
        offers?.let {
            netBankingAdapter.setOfferListData(it)
        }
    }

    /**
     * The event is consumed once. The applied dialog appears only for a true result after a
     * payment option was chosen, and a false result does not notify the stored listener.
     */
    private fun onOfferValidated(event: Event<*>) {
        val isValidOffer:Boolean? = event.contentIfNotHandled as? Boolean
        if (isValidOffer == true && InternalConfig.isPaymentOptionSelected){
            validateOfferListener?.onValidateOfferResponse(true)
            OfferAppliedDialog(requireContext()).show()
        }
    }

    /**
     * An empty string is ignored and keeps the existing summary. Non-empty text replaces the
     * previous Summary section.
     */
    private fun onSummaryChanged(summary: String?) {
        summary?.let { text ->
            if (text.isNotEmpty()) {
                adapterSections.find { it is AdapterViewSections.Summary }?.let {
                    adapterSections.remove(it)
                    netBankingAdapter.removeSections(it)
                }
                adapterSections.add(AdapterViewSections.Summary(text))
                netBankingAdapter.addSection(adapterSections.last())
            }
        }
    }

    /**
     * Null content, meaning an already-handled event, does nothing. When hiding is requested while
     * the user picked an offer, that offer is restored and the change-offer view is shown instead.
     */
    private fun onOfferEventChanged(event: Event<*>) {
        (event.contentIfNotHandled as Boolean?)?.let { show->
            if (!show && InternalConfig.userSelectedOfferInfo != null) {
                paymentViewModel?.updateSelectedOfferForUserSelected()
                paymentViewModel?.showChangeOfferView(true)
            }else{
                paymentViewModel?.showChangeOfferView(show)
            }
        }
    }

    private fun onOfferSnackBarChanged(error:Pair<Event<*>,String?>) {
        // Only unhandled true content leads to a snackbar. With a selected offer, its
        // failureReason or a default string is used; without one, the pair's own message is used
        // if present.
        val isEvent = error.first.contentIfNotHandled == true
        if (isEvent){
            InternalConfig.selectedOfferInfo?.let {
                val message = InternalConfig.selectedOfferInfo?.failureReason ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                ViewUtils.showSnackBar(message, R.drawable.verification,requireActivity(),
                    R.color.payu_color_FCE9E9
                )
            }?: error.second?.let {
                ViewUtils.showSnackBar(it, R.drawable.verification, requireActivity(),
                    R.color.payu_color_FCE9E9
                )}
        }
    }

    /**
     * The callback runs only when the activity's search text field currently has focus. Otherwise
     * nothing happens.
     */
    override fun clearFocus(endAction: () -> Unit) {
        val searchView: EditText? = requireActivity().findViewById(R.id.search_src_text)
        if (searchView != null && searchView.hasFocus()) {
            searchView.clearFocus()
            endAction()
            return
        }
    }

    /**
     * Clears the user-chosen offer, marks the adapter's offers as updated and hides the
     * change-offer view with auto-apply false.
     */
    override fun removeOffers() {
        netBankingAdapter.setOfferUpdated(true)
        InternalConfig.userSelectedOfferInfo = null
        paymentViewModel?.showChangeOfferView(false,false)
    }

    /**
     * Acts only when an auto-applied offer is selected and no payment option has been chosen. A
     * user-chosen offer is then reinstated; otherwise the change view is hidden and the options
     * are reloaded.
     */
    override fun removeOffer() {
        val selectedOfferInfo = InternalConfig.selectedOfferInfo
        if (selectedOfferInfo != null && selectedOfferInfo.isAutoApply
            && !InternalConfig.isPaymentOptionSelected) {
            if (InternalConfig.userSelectedOfferInfo != null) {
                paymentViewModel?.updateSelectedOfferForUserSelected()
                paymentViewModel?.showChangeOfferView(true)
            } else {
                paymentViewModel?.showChangeOfferView(false)
                paymentType?.let {
                    offerViewModel?.updatePaymentOptions(it)
                }
            }
        }
    }


    override fun getCurrentFocus(): android.view.View? {
        return requireActivity().currentFocus
    }

    /**
     * Both checks let the adapter skip UI work on an activity that is finishing or already
     * destroyed.
     */
    override fun isActivityAlive(): Boolean {
        return !requireActivity().isFinishing && !requireActivity().isDestroyed
    }

    override fun hideBottomSheet() {
        paymentViewModel?.hideBottomSheet?.setValue(true)
    }

    override fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean) {
        // The net amount is the params amount minus the selected offer's instant discount, which
        // counts as 0.0 when absent. For example, "500" with a discount of 50 gives 450.0, while a
        // missing gst or charge counts as 0.0.
        paymentViewModel?.updateAmountDetails(
            SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0), paymentOption.additionalCharge ?: 0.0, paymentOption.gst ?: 0.0,
            Utils.isEnachPayment(paymentOption.paymentType), true
        )

        // A missing value turns into the text "null" through toString, so it matches neither code
        // checked below.
        val bankCode = Utils.getValueFromPaymentOption("bankCode",paymentOption.otherParams as? HashMap<*, *>).toString()
        if(bankCode=="TWID" || bankCode == "OLAM"){
            paymentViewModel?.showSkuBottomSheet(isOfferValid)
        }

    }

    override fun itemUnSelected() {
        offerViewModel?.selectedPaymentOption = null
        // The second argument is true only when a selected offer reports an instant discount.
        paymentViewModel?.resetAmountDetails(Utils.isEnachPayment(paymentType), InternalConfig.selectedOfferInfo?.totalInstantDiscount != null)
    }

    override fun validateOffer(
        paymentOption: PaymentOption,
        validateOfferResultListener: ValidateOfferResultListener
    ) {
        // The listener must be stored before validation starts, because the result arrives later
        // through onOfferValidated.
        validateOfferListener = validateOfferResultListener
        offerViewModel?.selectedPaymentOption = paymentOption
        offerViewModel?.validateOffer()
    }

    override fun removeOffer(isAutoApply: Boolean) {
        offerViewModel?.removeOffer(isAutoApply)
    }


    override fun emiSelected(paymentOption: PaymentOption, isForcedPayment: Boolean) {
        // Only EMI options that have a sub-option list are handled; anything else is ignored.
        paymentOption.optionList?.let {
            (paymentOption as? EMIOption)?.let {
                // A bank-level option starts the payment flow directly. It carries this fragment's
                // paymentState and a toolbar built from the option's additional charge, and the
                // view model's forced-payment flag is set first when requested.
                if (it.isBankOption) {
                    val activity = requireActivity()
                    if (isForcedPayment) {
                        paymentViewModel?.forcedPayment?.setValue(true)
                    }
                    SdkUiInitializer.apiLayer?.let { apiLayer ->

                        val paymentFlowModel = PaymentFlowState()
                        paymentFlowModel.paymentState = paymentState
                        val paymentModel: PaymentModel =
                            Utils.getPaymentModel(paymentOption, paymentFlowModel)
                        apiLayer.updatePaymentState(
                            paymentModel,
                            ViewUtils.getToolbar(
                                activity.applicationContext,
                                paymentOption.additionalCharge
                            )
                        )
                    }
                } else {
                    // A non-bank option opens its sub-options as a new EMI list.
                    paymentViewModel?.showPaymentOptions(it.optionList!!, PaymentType.EMI)
                }
            }


        }
    }

    override fun showSkuBottomSheet(show: Boolean) {
        paymentViewModel?.showSkuBottomSheet(show)
    }

    override fun updateOffer() {
        paymentViewModel?.updateOffer()
    }

    override fun updateSelectedOfferForUserSelected() {
        paymentViewModel?.updateSelectedOfferForUserSelected()
    }

    override fun showChangeOfferView(shouldShowChangeOffer: Boolean,isAutoApply: Boolean) {
        paymentViewModel?.showChangeOfferView(shouldShowChangeOffer,isAutoApply)
    }

    override fun showSnackBar(message: String?, icon: Int?, bgColor: Int?) {
        ViewUtils.showSnackBar(message, icon, requireActivity())
    }

    override fun addNewCard() {
        // Only a UPIOption can go on. Any other result, or none, shows a try-another-payment
        // snackbar.
        val paymentOption = Utils.getUpiCollectPaymentOption(paymentOptions!!)
        if(paymentOption!=null && paymentOption is UPIOption){
            val paymentFlowModel = PaymentFlowState()
            paymentOptions?.let {
                val isVpaItemAvailable: Boolean = Utils.isPaymentOptionAvailable(it, "UPI")
                val isAlreadyExistTezOmni: Boolean = Utils.isPaymentOptionAvailable(it,"TEZOMNI")
                // Picks the eligibility step from the options present. "UPI" and "TEZOMNI"
                // together give VpaAndMobileEligibility, "UPI" alone gives VPAEligibility, and
                // anything else gives MobileEligibility.
                if (isVpaItemAvailable && isAlreadyExistTezOmni) {
                    paymentFlowModel.paymentState = PaymentState.VpaAndMobileEligibility
                } else if (isVpaItemAvailable) {
                    paymentFlowModel.paymentState = PaymentState.VPAEligibility
                } else {
                    paymentFlowModel.paymentState = PaymentState.MobileEligibility
                }
                val paymentModel: PaymentModel =
                    Utils.getPaymentModel(paymentOption, paymentFlowModel)
                // WalletFragment receives the model under the "paymentModel" key and is pushed
                // through the activity-scoped view model under the UPI type.
                val fragment = WalletFragment()
                val bundle = Bundle()
                bundle.putParcelable("paymentModel", paymentModel)
                fragment.arguments = bundle
                paymentViewModel?.addFragment(fragment, "WalletFragment", PaymentType.UPI)
            }
            AnalyticsUtils.logL2ClickEvents(
                requireContext(),
                PaymentType.UPI, "Other"
            )
        }else{
            ViewUtils.showSnackBar(context?.getString(R.string.payu_please_try_another_payment), R.drawable.payu_upi, requireActivity())
        }
    }

    companion object
}
