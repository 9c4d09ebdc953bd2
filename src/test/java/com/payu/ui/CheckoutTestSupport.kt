/*
 * Shared setup for the checkout UI tests. apiLayer resets static InternalConfig flags and installs
 * a fresh CheckoutApiLayer on SdkUiInitializer. The builders create payment options and offers,
 * and selectOffer also stores the selection globally. start launches CheckoutActivity with the
 * options in its intent extras. rows and row lay the screen's RecyclerView out at a fixed size and
 * read each child's title, so tests can assert on what is shown.
 */
package com.payu.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.checkout.CheckoutApiLayer
import com.payu.ui.view.CheckoutActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays the library's caller: sets the stand-in api layer up and starts the checkout. */
object CheckoutTestSupport {

    /**
     * Offer-selection and quick-pay state in InternalConfig is static, so it is cleared here
     * rather than carried over from an earlier test.
     */
    fun apiLayer(amount: String = "1000.00", phone: String? = null): CheckoutApiLayer {
        InternalConfig.selectedOfferInfo = null
        InternalConfig.userSelectedOfferInfo = null
        InternalConfig.emiOfferInfo = null
        InternalConfig.isPaymentOptionSelected = false
        InternalConfig.isQuickPayEnabled = false
        InternalConfig.isQuickPayBottomSheetEnabled = false
        val params = PayUPaymentParams().also {
            it.amount = amount
            it.phone = phone
        }
        return CheckoutApiLayer(params, CheckoutConfig("#1E6FD9", "#FFFFFF")).also { SdkUiInitializer.apiLayer = it }
    }

    /**
     * Generic so that EMIOption or UPIOption keep their own type. The bank code and top-bank flag
     * go into otherParams under bankCode and isTopBank.
     */
    fun <T : PaymentOption> option(option: T, name: String, code: String, topBank: Boolean = false) = option.also {
        it.bankName = name
        it.otherParams = hashMapOf<String, Any?>("bankCode" to code, "isTopBank" to topBank)
    }

    fun bank(name: String, code: String, topBank: Boolean = false) = option(PaymentOption(), name, code, topBank)

    fun offer(key: String, title: String, description: String? = null) = OfferInfo().also {
        it.offerKey = key
        it.title = title
        it.description = description
    }

    /**
     * Side effect: this replaces InternalConfig.selectedOfferInfo. Map keys need not equal the
     * offers' own keys, for example K1S1 holding offer K1.
     */
    fun selectOffer(instant: Double?, cashback: Double? = null, vararg offers: Pair<String, OfferInfo>) =
        SelectedOfferInfo(hashMapOf(*offers)).also {
            it.totalInstantDiscount = instant
            it.totalCashbackDiscount = cashback
            InternalConfig.selectedOfferInfo = it
        }

    /**
     * A null state is still written to the bundle under paymentState.
     */
    fun start(options: ArrayList<PaymentOption>, type: PaymentType, state: PaymentState? = null): CheckoutActivity {
        val args = Bundle().apply {
            putParcelableArrayList("allBanksList", options)
            putSerializable("paymentType", type)
            putSerializable("paymentState", state)
        }
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java, Intent().putExtras(args)).setup().get()
        // Idling runs posted main-thread work, so the first screen has settled before the test
        // inspects it.
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The rows the screen's list shows: each row's title, "[search]" for the search field. */
    fun rows(activity: CheckoutActivity): List<String> {
        val list = listView(activity)
        // Measuring at exactly 480 by 4000 pixels and laying out makes the RecyclerView bind its
        // rows as children, so a short list is fully readable.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Any EditText child stands for the search row; every other row must have a tvTitle,
            // or this throws.
            if (it is EditText) "[search]" else it.findViewById<TextView>(R.id.tvTitle).text.toString()
        }
    }

    fun row(activity: CheckoutActivity, title: String): View {
        // Called only for its layout side effect, so the children are bound before the search.
        rows(activity)
        val list = listView(activity)
        // first throws NoSuchElementException when no row has the title; rows without a tvTitle
        // are skipped by the nullable lookup.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.tvTitle)?.text == title }
    }

    /**
     * currentScreen must be non-null with its view created, or this throws.
     */
    private fun listView(activity: CheckoutActivity): RecyclerView =
        activity.currentScreen()!!.requireView().findViewById(R.id.nbRecyclerView)
}
