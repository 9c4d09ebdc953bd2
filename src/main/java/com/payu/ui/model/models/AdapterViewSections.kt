package com.payu.ui.model.models

import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener

/** The rows the bank list shows above its banks. */
sealed class AdapterViewSections {
    /**
     * Shown only while the adapter's hideSearchView is off, and bound to the EditText row.
     */
    class SearchSection : AdapterViewSections()

    /** The applied offer. */
    class Offer : AdapterViewSections()

    /**
     * A row of plain text.
     */
    class Summary(val text: String) : AdapterViewSections()

    /** A row leading to another way to pay (UPI collect) or to the currency choice. */
    class AddNewCard(
        val title: String?,
        val subText: String?,
        val isEnabled: Boolean,
        val isUpiCollect: Boolean,
        val icon: Int?,
        val showSubText: Boolean,
        val isCurrencySelection: Boolean,
        val isSelected: Boolean
    ) : AdapterViewSections()

    /**
     * Never a row itself: the adapter shows topBankList in its place, and only while
     * displayTopBanks is on. At most one is kept.
     */
    class TopBanks(
        val paymentType: PaymentType,
        val topBankList: ArrayList<PaymentOption>,
        val paymentState: PaymentState?,
        val fragmentManager: FragmentManager,
        val bankAdapterListener: OnBankAdapterListener,
        val offerDetailsListener: OnOfferDetailsListener
    ) : AdapterViewSections()
}
