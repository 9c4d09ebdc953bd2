/*
 * Builds one flat row list from the given sections, the banks whose name matches the search text,
 * and the two offer lists, then binds each row by its runtime type. Every setter stores its value
 * and calls refresh, which rebuilds the rows and redraws the whole list, so setters may be called
 * in any order. A bank tap goes through onBankClicked, which keeps the selected and offer-applied
 * options and reports to the bank listener. The pay button builds a payment model and hands it to
 * the api layer held by SdkUiInitializer. The search row's text watcher feeds each edit back into
 * refresh.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.BottomSheetHolder

/**
 * The bank list: the sections it is given, then the top banks, the "all banks" heading, the banks
 * matching the search text and the offers. Tapping a bank selects it (again: unselects it) and
 * shows its pay button; an EMI option is handed on as chosen instead, and a bank that is down
 * shows the bank-down sheet.
 */
class NetBankingAdapter(
    private val paymentState: PaymentState?,
    private val bankListener: OnBankAdapterListener,
    private val listener: OnNetBankingAdapterListener,
    private val offerApplyListener: OfferApplyListener
) : RecyclerView.Adapter<NetBankingAdapter.ViewHolder>() {

    private val sections = ArrayList<AdapterViewSections>()
    private var banks: List<PaymentOption> = emptyList()
    private var offers: List<OfferInfo> = emptyList()
    private var skuOffers: List<OfferInfo> = emptyList()
    private var allBanksText: String? = null
    private var displayTopBanks = false
    private var hideSearchView = false
    private var showTezOmniView = false
    private var showOfferViewInUpiCollect = false
    /**
     * The search text, matched as a case-insensitive substring of bank names, so the empty start
     * value shows every bank.
     */
    private var query = ""
    /**
     * The bank whose pay button shows; tapping it again clears it.
     */
    private var selectedOption: PaymentOption? = null
    /**
     * The bank the selected offer was validated for; its row shows the offer-applied text in place
     * of its subtext.
     */
    private var offerAppliedOption: PaymentOption? = null
    /**
     * The rows in display order. Each element is a section, a PaymentOption, an OfferInfo or the
     * heading String.
     */
    private var rows: List<Any> = emptyList()

    private fun refresh() {
        val list = ArrayList<Any>()
        sections.forEach { section ->
            when {
                // Top banks are spread into the rows as PaymentOptions, and are left out while
                // displayTopBanks is false; the TopBanks section object itself never becomes a
                // row.
                section is AdapterViewSections.TopBanks -> if (displayTopBanks) list.addAll(section.topBankList)
                // Every other section is added as a row, except the search row while
                // hideSearchView is set.
                section !is AdapterViewSections.SearchSection || !hideSearchView -> list.add(section)
            }
        }
        val shownBanks = banks.filter { it.bankName.contains(query, ignoreCase = true) }
        // The heading goes in only when at least one bank matches and a heading text was set. For
        // example, a query matching no bank drops both the heading and the banks but keeps the
        // offers.
        if (shownBanks.isNotEmpty()) allBanksText?.let { list.add(it) }
        list.addAll(shownBanks)
        list.addAll(offers)
        list.addAll(skuOffers)
        rows = list
        // This redraws the whole list, so every setter call and each keystroke in the search row
        // rebinds all rows.
        notifyDataSetChanged()
    }

    fun addSection(section: AdapterViewSections) {
        sections.add(section)
        refresh()
    }

    fun removeSections(section: AdapterViewSections) {
        // Removes by equality, which for these plain classes means the same instance that was
        // added.
        sections.remove(section)
        refresh()
    }

    fun updateTopBanks(topBanks: AdapterViewSections.TopBanks) {
        // Drops any earlier TopBanks section first, so exactly one is kept; the new one goes to
        // the end of the sections.
        sections.removeAll { it is AdapterViewSections.TopBanks }
        addSection(topBanks)
    }

    fun setBankListData(list: ArrayList<PaymentOption>) {
        banks = list
        refresh()
    }

    fun setOfferListData(list: ArrayList<OfferInfo>) {
        offers = list
        refresh()
    }

    fun setSkuOfferListData(list: ArrayList<OfferInfo>) {
        skuOffers = list
        refresh()
    }

    fun setAllBanksText(text: String) {
        allBanksText = text
        refresh()
    }

    fun setDisplayTopBanks(display: Boolean) {
        displayTopBanks = display
        refresh()
    }

    fun setHideSearchView(hide: Boolean) {
        hideSearchView = hide
        refresh()
    }

    fun setShowTezOmniView(show: Boolean) {
        showTezOmniView = show
        refresh()
    }

    fun setShowOfferViewInUPICollect(show: Boolean) {
        showOfferViewInUpiCollect = show
        refresh()
    }

    fun setClearBankAdapter() {
        banks = emptyList()
        // setResetBankSelection also does the refresh.
        setResetBankSelection()
    }

    /** The offer changed, so no row shows it as applied any more. */
    fun setOfferUpdated(updated: Boolean) {
        if (updated) offerAppliedOption = null
        // The selected bank keeps its pay button; only the offer text goes.
        refresh()
    }

    fun setResetBankSelection() {
        selectedOption = null
        offerAppliedOption = null
        // Keeps the shared flag in InternalConfig in step with selectedOption.
        InternalConfig.isPaymentOptionSelected = false
        refresh()
    }

    override fun getItemCount() = rows.size

    /**
     * Only the search row uses view type 1, the EditText layout; every other row shares the
     * list-item layout.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is AdapterViewSections.SearchSection) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 0) return ViewHolder(inflater.inflate(R.layout.nb_list_item, parent, false))
        // The root of nb_search_item is cast to EditText, so that layout must have an EditText as
        // its root.
        val search = inflater.inflate(R.layout.nb_search_item, parent, false) as EditText
        // The watcher is attached once per created holder, not at bind time, so it does not pile
        // up on recycled views.
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                query = s.toString()
                refresh()
            }
        })
        return ViewHolder(search)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The search row has no tvTitle, so it binds nothing here. List-item rows must have all
        // three views, or the !! throws.
        val title = holder.title ?: return
        val subText = holder.subText!!
        val pay = holder.pay!!
        val row = rows[position]
        // This is the title of the first entry in the selected offer's map, and null when no offer
        // is selected.
        val offerTitle = InternalConfig.selectedOfferInfo?.offerMap?.values?.firstOrNull()?.title
        var sub: String? = null
        // Icon, pay button and click listener are reset first, because the holder may come from a
        // row of another type.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        pay.visibility = View.GONE
        holder.itemView.setOnClickListener(null)
        when (row) {
            is AdapterViewSections.Summary -> title.text = row.text
            is AdapterViewSections.Offer -> {
                title.text = offerTitle
                sub = InternalConfig.selectedOfferInfo?.offerMap?.values?.firstOrNull()?.description
            }
            is AdapterViewSections.AddNewCard -> {
                title.text = row.title
                title.setCompoundDrawablesWithIntrinsicBounds(row.icon ?: 0, 0, 0, 0)
                // A UPI collect row shows its subtext only while the Tez Omni view is on; other
                // rows go by showSubText alone.
                val showSub = row.showSubText && (!row.isUpiCollect || showTezOmniView)
                // Joins the parts that are present with a newline. A UPI collect row with both
                // flags on shows the subtext, then the offer title on a second line. With neither
                // flag, the result is an empty string, which hides the subtext view.
                sub = listOfNotNull(row.subText.takeIf { showSub },
                    offerTitle.takeIf { row.isUpiCollect && showOfferViewInUpiCollect }).joinToString("\n")
                // Only UPI collect rows among these sections are tappable.
                if (row.isUpiCollect) holder.itemView.setOnClickListener { listener.addNewCard() }
            }
            is PaymentOption -> {
                title.text = row.bankName
                // Rows are compared by equality with the selected and offer-applied options.
                sub = if (row == offerAppliedOption) title.context.getString(R.string.payu_offer_apply) else row.subText
                if (row == selectedOption) pay.visibility = View.VISIBLE
                pay.setOnClickListener { pay(it.context, row) }
                holder.itemView.setOnClickListener { onBankClicked(row, it) }
            }
            is OfferInfo -> {
                // A SKU offer shows its SKU name; other offers show their title.
                title.text = row.sku?.skuName ?: row.title
                sub = row.description
                holder.itemView.setOnClickListener { applyOffer(row) }
            }
            is String -> title.text = row
        }
        subText.text = sub
        // The line is hidden for null or empty text.
        subText.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun onBankClicked(option: PaymentOption, view: View) {
        // A bank that is down only opens the bank-down sheet, through the child fragment manager
        // of the fragment holding this list, and the selection stays as it was. findFragment
        // throws if the list is not inside a fragment.
        if (option.isBankDown) {
            val fragmentManager = FragmentManager.findFragment<Fragment>(view).childFragmentManager
            BottomSheetHolder.BottomSheetBuilder(fragmentManager, "BankDown").build()
                .let { it.sheet.show(it.fragmentManager, it.tag) }
            return
        }
        // EMI options skip selection and go straight to the listener, as not forced.
        if (option is EMIOption) {
            bankListener.emiSelected(option, false)
            return
        }
        // A second tap on the selected bank unselects it and tells the listener.
        if (option == selectedOption) {
            setResetBankSelection()
            bankListener.itemUnSelected()
            return
        }
        selectedOption = option
        offerAppliedOption = null
        InternalConfig.isPaymentOptionSelected = true
        // The listener is told whether the current offer is valid before any check for this bank.
        bankListener.itemSelected(option, InternalConfig.selectedOfferInfo?.isValid == true)
        if (InternalConfig.selectedOfferInfo != null) {
            // With an offer chosen, the bank is checked against it. The callback marks this bank
            // offer-applied only when the answer is valid, and redraws again.
            bankListener.validateOffer(option) { isValid ->
                if (isValid) offerAppliedOption = option
                refresh()
            }
        }
        // Redraws at once, so the pay button shows without waiting for validation.
        refresh()
    }

    private fun pay(context: Context, option: PaymentOption) {
        // The flow state carries the payment state this adapter was built with.
        val flowState = PaymentFlowState().also { it.paymentState = paymentState }
        // Nothing is sent while apiLayer is null. The toolbar amount includes this bank's
        // additional charge.
        SdkUiInitializer.apiLayer?.updatePaymentState(
            Utils.getPaymentModel(option, flowState),
            ViewUtils.getToolbar(context, option.additionalCharge)
        )
    }

    /** The user's choice among the offers becomes the applied offer. */
    private fun applyOffer(offer: OfferInfo) {
        InternalConfig.userSelectedOfferInfo = offer
        // The listener applies the offer first, then shows the change-offer view, not as an
        // auto-apply.
        offerApplyListener.updateSelectedOfferForUserSelected()
        offerApplyListener.showChangeOfferView(true, false)
    }

    /**
     * The views are nullable because the search layout has none of them; onBindViewHolder relies
     * on title being null there.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = view.findViewById(R.id.tvTitle)
        val subText: TextView? = view.findViewById(R.id.tvSubText)
        val pay: Button? = view.findViewById(R.id.btnPay)
    }
}
