/*
 * Drives CheckoutActivity's payment-details screen through the UPI collect and wallet flows. Tests
 * start the activity with one payment option, type into etPhone and click views, calling idle()
 * after each change so text watchers and posted work have run before any assertion. Eligibility
 * answers and recorded payments come from the api layer returned by apiLayer(). Offers are set
 * through selectOffer and pushed to the screen by calling CheckoutViewModel.showChangeOfferView
 * directly.
 */
package com.payu.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.R as MaterialR
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.Sku
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.idle
import com.payu.ui.CheckoutTestSupport.offer
import com.payu.ui.CheckoutTestSupport.option
import com.payu.ui.CheckoutTestSupport.selectOffer
import com.payu.ui.CheckoutTestSupport.start
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.WalletFragment
import com.payu.ui.viewmodel.CheckoutViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {

    /**
     * The lookup is typed as TextView so one helper serves the EditText, button and label views
     * alike.
     */
    private fun CheckoutActivity.text(id: Int) = findViewById<TextView>(id)

    private fun CheckoutActivity.type(value: String) {
        text(R.id.etPhone).text = value
        // Without idle(), the watchers would react later and the next assertion would read the old
        // state.
        idle()
    }

    @Test
    fun upiCollectSuggestsHandlesVerifiesAndPays() {
        val api = apiLayer()
        // Both quick-pay flags are on for this test, and the payment below is then expected to
        // carry isSaveOption = true.
        InternalConfig.isQuickPayEnabled = true
        InternalConfig.isQuickPayBottomSheetEnabled = true
        val activity = start(arrayListOf(option(UPIOption(), "UPI ID", "UPI")), PaymentType.UPI)
        assertEquals("Enter UPI ID", activity.text(R.id.tvPhoneNumberLabel).text.toString())

        // A VPA ending in "@" cannot be verified yet, and the list of handle suggestions is
        // expected to appear.
        activity.type("name@")
        assertFalse(activity.text(R.id.tvVerifyNumber).isEnabled)
        val handles = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(View.VISIBLE, handles.visibility)
        // RecyclerView creates no child views until it is measured and laid out, so without this
        // there would be no row to click.
        handles.measure(0, 0)
        handles.layout(0, 0, 2000, 100)
        (0 until handles.childCount).map { handles.getChildAt(it) as TextView }.first { it.text == "ybl" }.performClick()
        idle()
        assertEquals("name@ybl", activity.text(R.id.etPhone).text.toString())
        assertTrue(activity.text(R.id.tvVerifyNumber).isEnabled)

        // "ab" is shorter than the three name characters required by the VPA pattern in
        // CheckoutApiLayer.verifyEligibilityAPI, so this VPA is ineligible. "name@ybl" below
        // matches the pattern.
        activity.type("ab@ybl")
        activity.text(R.id.tvVerifyNumber).performClick()
        assertEquals("This UPI ID cannot pay", activity.text(R.id.tvVerifiedText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivVerified).visibility)

        activity.type("name@ybl")
        activity.text(R.id.tvVerifyNumber).performClick()
        assertEquals("Verified", activity.text(R.id.tvVerifiedText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivVerified).visibility)

        val pay = activity.findViewById<Button>(R.id.btnPay)
        pay.performClick()
        // single() also checks that exactly one payment was recorded for the click.
        val paid = api.payments.single()
        assertEquals("name@ybl", (paid.paymentOption as UPIOption).vpa)
        assertTrue(paid.isSaveOption)
        // The pay button is expected to disable itself once a payment starts.
        assertFalse(pay.isEnabled)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removing the active network and re-enabling the button checks that a second tap without
        // connectivity shows a snackbar and records no second payment.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        pay.isEnabled = true
        pay.performClick()
        idle()
        assertEquals("No internet connection", activity.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        assertEquals(1, api.payments.size)
    }

    @Test
    fun walletAsksForAPhoneNumberFromTheHintPicker() {
        apiLayer()
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        // The fragment gets its PaymentModel under the "paymentModel" argument and is hosted
        // directly in the content view, not through start().
        val fragment = WalletFragment().also {
            it.arguments = Bundle().apply { putParcelable("paymentModel", PaymentModel(option(WalletOption(), "PhonePe", "PPINTENT"))) }
        }
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        assertEquals("Mobile number", activity.text(R.id.tvPhoneNumberLabel).text.toString())
        // The phone field must carry exactly one filter, a length limit of 10.
        assertEquals(10, (activity.findViewById<EditText>(R.id.etPhone).filters.single() as InputFilter.LengthFilter).max)

        // Worked: the hint id "+919876543210" arrives in the field as "9876543210". Those ten
        // digits start with 9 and match the 6–9 rule, which enables pay.
        val hint = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build())
        // 1000 is the request code this fragment is expected to treat as a phone-number hint
        // result.
        fragment.onActivityResult(1000, Activity.RESULT_OK, hint)
        idle()
        assertEquals("9876543210", activity.text(R.id.etPhone).text.toString())
        assertTrue(activity.findViewById<Button>(R.id.btnPay).isEnabled)

        // A cancelled picker with no data must leave the soft keyboard open for typing the number
        // by hand.
        fragment.onActivityResult(1000, Activity.RESULT_CANCELED, null)
        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun offerSectionShowsOneOfferOrTheCount() {
        apiLayer()
        val activity = start(arrayListOf(option(UPIOption(), "UPI ID", "UPI")), PaymentType.UPI)
        // Scoped to the activity, so this is the same CheckoutViewModel the screen uses.
        val checkout = ViewModelProvider(activity)[CheckoutViewModel::class.java]

        // Two entries under different keys but with the same offer key K1 count as one offer, so
        // that offer's title and description are shown.
        selectOffer(100.0, null, "K1S1" to offer("K1", "10% off", "Up to ₹100"), "K1S2" to offer("K1", "10% off")).isAutoApply = true
        checkout.showChangeOfferView(true)
        assertEquals("10% off", activity.text(R.id.tvOfferTitle).text.toString())
        assertEquals("Up to ₹100", activity.text(R.id.tvOfferDisc).text.toString())

        // Two distinct offers, K1 and K2, show a count in the title instead, and the description
        // is hidden.
        selectOffer(100.0, null, "K1" to offer("K1", "10% off"), "K2" to offer("K2", "Cashback")).isAutoApply = true
        checkout.showChangeOfferView(true)
        assertEquals("2 offers applied", activity.text(R.id.tvOfferTitle).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvOfferDisc).visibility)
    }

    @Test
    fun viewDetailsShowsTheSkuOffersAndTheBarThePayableAmount() {
        apiLayer()
        selectOffer(100.0, null, "K1S1" to offer("K1", "10% off").also { it.sku = Sku("S1", "Shoes", "250", 2.0) }).apply {
            isSkuOffer = true
            // totalDiscountedAmount 900 is expected as the payable amount in the action bar
            // subtitle.
            totalDiscountedAmount = 900.0
        }
        val activity = start(arrayListOf(option(UPIOption(), "UPI ID", "UPI")), PaymentType.UPI)
        assertEquals("₹900.00", activity.supportActionBar!!.subtitle)

        activity.text(R.id.tvOfferDetails).performClick()
        idle()
        // Clicking tvOfferDetails must have added the details sheet under the "SkuDetails" tag.
        val sheet = activity.supportFragmentManager.findFragmentByTag("SkuDetails") as DialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvSkuDetails)
        // Measured and laid out so that the first row view exists.
        list.measure(0, 0)
        list.layout(0, 0, 480, 400)
        assertEquals("Shoes", list.getChildAt(0).findViewById<TextView>(R.id.tvOfferName).text.toString())
    }
}
