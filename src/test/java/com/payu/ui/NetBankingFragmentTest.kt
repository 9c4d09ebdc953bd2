/*
 * Screen tests for the checkout activity's list screens. Net banking, EMI and UPI lists are
 * started through CheckoutTestSupport with options, an optional payment state and a preset offer
 * selection. The test then clicks rows and reads back rows, dialogs, view-model amounts and the
 * single entries recorded in api.payments or api.amountTexts. Offer state is static in
 * InternalConfig, so each test calls apiLayer first and then sets its own offer.
 */
package com.payu.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.R as MaterialR
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.bank
import com.payu.ui.CheckoutTestSupport.idle
import com.payu.ui.CheckoutTestSupport.offer
import com.payu.ui.CheckoutTestSupport.option
import com.payu.ui.CheckoutTestSupport.row
import com.payu.ui.CheckoutTestSupport.rows
import com.payu.ui.CheckoutTestSupport.selectOffer
import com.payu.ui.CheckoutTestSupport.start
import com.payu.ui.view.CheckoutActivity
import com.payu.ui.view.fragments.WalletFragment
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NetBankingFragmentTest {

    @Test
    fun showsTopBanksAndPaysWithTheSelectedBank() {
        val api = apiLayer()
        val canara = bank("Canara Bank", "CABB").also {
            // Selecting this bank adds its charge and GST to the amount: 1000.00 + 10.0 + 1.8 =
            // 1011.8, which the action bar shows as ₹1011.80.
            it.additionalCharge = 10.0
            it.gst = 1.8
        }
        val activity = start(arrayListOf(bank("HDFC Bank", "HDFB", true), bank("ICICI Bank", "ICIB", true), canara), PaymentType.NB, PaymentState.MCP)

        // MCP state puts the currency row first. Top banks come before the search field, and the
        // other banks follow under All Banks.
        assertEquals(listOf("Choose currency to pay", "HDFC Bank", "ICICI Bank", "[search]", "All Banks", "Canara Bank"), rows(activity))
        val currency = row(activity, "Choose currency to pay").findViewById<TextView>(R.id.tvSubText)
        assertEquals("Equivalent to ₹1000.00", currency.text.toString())
        // A search with no match drops the rows below the search field but keeps the currency row
        // and top banks above it.
        activity.findViewById<EditText>(R.id.search_src_text).setText("zz")
        assertEquals(listOf("Choose currency to pay", "HDFC Bank", "ICICI Bank", "[search]"), rows(activity))
        // Filtering on can keeps the Canara row present for the clicks below.
        activity.findViewById<EditText>(R.id.search_src_text).setText("can")

        row(activity, "Canara Bank").performClick()
        // Compared with a tiny tolerance because the total is a Double.
        assertEquals(1011.8, ViewModelProvider(activity)[PaymentViewModel::class.java].payableAmount.value!!, 1e-9)
        assertEquals("Checkout ₹1011.80", "${activity.supportActionBar!!.title} ${activity.supportActionBar!!.subtitle}")
        row(activity, "Canara Bank").findViewById<Button>(R.id.btnPay).performClick()
        // Pay must pass the very option that was selected and keep MCP as the flow's payment
        // state.
        assertEquals(canara, api.payments.single().paymentOption)
        assertEquals(PaymentState.MCP, api.payments.single().paymentFlowState?.paymentState)
    }

    @Test
    fun eachSectionChangeReplacesTheSectionShown() {
        apiLayer()
        val activity = start(arrayListOf(bank("Canara Bank", "CABB")), PaymentType.NB, PaymentState.MCP)
        // Scoped to the current fragment rather than the activity.
        val offers = ViewModelProvider(activity.currentScreen()!!)[OfferViewModel::class.java]
        // Three summary changes in a row must leave one section showing the last text, not three
        // stacked sections.
        for (text in listOf("1 offer", "2 offers", "3 offers")) {
            offers.hideSearchSection.value = false
            offers.summaryText.value = text
        }
        // After idling, neither the UPI collect flag nor the currency toggle leaves an extra row
        // on this net-banking list.
        offers.showUpiCollect.value = true
        offers.showCurrencySelection.value = true
        offers.showCurrencySelection.value = false
        idle()
        assertEquals(listOf("[search]", "3 offers", "All Banks", "Canara Bank"), rows(activity))
    }

    @Test
    fun skuBankShowsTheSkuOffers() {
        apiLayer()
        // A valid SKU offer is preset, so clicking a bank opens the SkuDetails dialog fragment.
        selectOffer(100.0, null, "K1S1" to offer("K1", "Shoes")).also { it.isSkuOffer = true; it.isValid = true }
        val activity = start(arrayListOf(bank("Twid", "TWID")), PaymentType.NB)

        row(activity, "Twid").performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SkuDetails") is DialogFragment)
    }

    @Test
    fun offerListAppliesTheChosenOffer() {
        apiLayer()
        val offers = arrayListOf(offer("K1", "10% off", "On HDFC Bank"), offer("K2", "Cashback"))
        val args = Bundle().apply { putParcelableArrayList("offersList", offers) }
        // Started with only offersList and no bank list, the activity shows the offers as its
        // rows.
        val activity = Robolectric.buildActivity(CheckoutActivity::class.java, Intent().putExtras(args)).setup().get()

        assertEquals(listOf("2 offers", "10% off", "Cashback"), rows(activity))
        row(activity, "Cashback").performClick()
        // Choosing an offer stores it in the global selection under its own key and turns on the
        // change-offer option.
        assertEquals(offers[1], InternalConfig.selectedOfferInfo?.offerMap?.get("K2"))
        assertEquals(true, ViewModelProvider(activity)[PaymentViewModel::class.java].showChangeOfferOption.value)
    }

    @Test
    fun emptyListDropsTheAutoAppliedOffer() {
        apiLayer()
        // An auto-applied offer is dropped when no payment option is available.
        selectOffer(100.0, null, "K1" to offer("K1", "10% off")).isAutoApply = true
        val activity = start(ArrayList(), PaymentType.NB)

        assertNull(InternalConfig.selectedOfferInfo)
        assertEquals(listOf("No payment option is available"), rows(activity))
        assertEquals(false, ViewModelProvider(activity)[PaymentViewModel::class.java].showChangeOfferOption.value)
    }

    @Test
    fun upiCollectWithoutUpiAppsOpensWalletFragmentInItsPlace() {
        apiLayer()
        // With only the UPI ID option and no apps, the screen opens WalletFragment directly, and
        // back finishes the activity instead of showing a list.
        val activity = start(arrayListOf(option(UPIOption(), "UPI ID", "UPI")), PaymentType.UPI)

        assertTrue(activity.currentScreen() is WalletFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upiCollectRowStandsAboveTheUpiAppsAndOpensWalletFragment() {
        apiLayer()
        // An option with a packageName is listed as a UPI app, and the UPI ID option is shown
        // first as Pay by UPI ID.
        val phonePe = option(UPIOption(), "PhonePe", "PPINTENT").also { it.packageName = "com.phonepe.app" }
        val activity = start(arrayListOf(option(UPIOption(), "UPI ID", "UPI"), phonePe), PaymentType.UPI)

        assertEquals(listOf("Pay by UPI ID", "PhonePe"), rows(activity))
        row(activity, "Pay by UPI ID").performClick()
        idle()
        assertTrue(activity.currentScreen() is WalletFragment)
    }

    @Test
    fun bankThatIsDownShowsTheSheetInsteadOfBeingSelected() {
        apiLayer()
        // isBankDown makes the click open the BankDown sheet in the fragment's child manager and
        // leaves the option unselected.
        val activity = start(arrayListOf(bank("Canara Bank", "CABB").also { it.isBankDown = true }), PaymentType.NB)

        row(activity, "Canara Bank").performClick()
        idle()
        val sheet = activity.currentScreen()!!.childFragmentManager.findFragmentByTag("BankDown") as DialogFragment
        assertTrue(sheet.dialog!!.isShowing)
        assertFalse(InternalConfig.isPaymentOptionSelected)
        // The sheet's close icon removes it once the main looper idles.
        sheet.requireView().findViewById<ImageView>(R.id.ivBankDownClose).performClick()
        idle()
        assertFalse(sheet.isAdded)
    }

    @Test
    fun validatedOfferShowsTheDialogAndAnInvalidOneTheReason() {
        val api = apiLayer()
        // An offer worth 100 on amount 1000: selecting a bank shows ₹900.00 in the dialog and sets
        // the payable amount to 900.
        selectOffer(100.0, null, "K1" to offer("K1", "10% off"))
        val activity = start(arrayListOf(bank("Canara Bank", "CABB"), bank("Axis Bank", "AXIB")), PaymentType.NB)

        row(activity, "Canara Bank").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("₹900.00", dialog.findViewById<TextView>(R.id.tvDiscountedAmt).text.toString())
        assertEquals(900.0, ViewModelProvider(activity)[PaymentViewModel::class.java].payableAmount.value!!, 1e-9)
        assertEquals("Offer applied", row(activity, "Canara Bank").findViewById<TextView>(R.id.tvSubText).text.toString())
        assertTrue("10% off" in rows(activity))
        row(activity, "Canara Bank").findViewById<Button>(R.id.btnPay).performClick()
        // Paying sends the discounted amount text.
        assertEquals("₹900.00", api.amountTexts.single())

        // A 2000 discount exceeds the 1000 amount, so selecting the next bank shows a snackbar
        // with the reason instead.
        selectOffer(2000.0, null, "K1" to offer("K1", "Big discount"))
        row(activity, "Axis Bank").performClick()
        idle()
        val snackText = activity.findViewById<TextView>(MaterialR.id.snackbar_text)
        assertEquals("The discount is more than the amount", snackText.text.toString())
    }

    @Test
    fun emiBankOpensItsTenuresAndATenurePaysOrBackReturns() {
        val api = apiLayer()
        // A tenure is a bank option with an empty option list, held in the EMI bank's optionList.
        val tenure = option(EMIOption(), "3 months", "HDFC3").also {
            it.isBankOption = true
            it.optionList = ArrayList()
        }
        val emiBank = option(EMIOption(), "HDFC Bank EMI", "HDFCEMI").also { it.optionList = arrayListOf<PaymentOption>(tenure) }
        val activity = start(arrayListOf(emiBank), PaymentType.EMI)

        // Clicking the bank replaces the list with its tenures. Clicking a tenure pays directly,
        // and back restores the bank list.
        row(activity, "HDFC Bank EMI").performClick()
        idle()
        assertEquals(listOf("3 months"), rows(activity))
        row(activity, "3 months").performClick()
        assertEquals(tenure, api.payments.single().paymentOption)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(listOf("HDFC Bank EMI"), rows(activity))
    }
}
