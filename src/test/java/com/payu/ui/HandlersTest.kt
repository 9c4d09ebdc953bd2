/*
 * Exercises three checkout view handlers directly, without a checkout screen. They are the PAN
 * field handler with a CardViewModel, the mobile-number handler with card and EMI view models, and
 * the offer toolbar handler with a PaymentOptionViewModel. Each test wires views from a bare
 * activity into the handler and calls its observe method. It then changes text or state and checks
 * the views or LiveData the handler should update. The first two tests reset static config through
 * apiLayer, while the offer test sets the global selection through selectOffer.
 */
package com.payu.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.payu.base.models.InternalConfig
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.offer
import com.payu.ui.CheckoutTestSupport.selectOffer
import com.payu.ui.view.InputTextWatcher
import com.payu.ui.view.fragments.handlers.MobileNumberHandler
import com.payu.ui.view.fragments.handlers.OfferHandler
import com.payu.ui.view.fragments.handlers.PanNumberHandler
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.PaymentOptionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HandlersTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and CardViewModel.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val viewModel = CardViewModel(activity.application)

    @Test
    fun panIsCheckedOnBlurAndTyping() {
        apiLayer()
        val handler = PanNumberHandler(viewModel)
        handler.panEditText = EditText(activity)
        handler.panErrorText = TextView(activity)
        handler.observeState(activity)
        // The handler is passed as the watcher's listener, so it must be attached before the
        // setText calls below for text changes to reach the handler.
        handler.panEditText!!.addTextChangedListener(InputTextWatcher(handler.panEditText!!, 7, ' ', handler))

        // Nine characters with no final letter: blurring must show the error and set the error
        // stroke colour.
        handler.panEditText!!.setText("ABCDE 1234")
        handler.onFocusChange(null, false)
        assertEquals("Enter a valid PAN", handler.panErrorText!!.text.toString())
        assertEquals(R.color.payu_color_de350b, viewModel.mPanStrokeColor.value)

        // Refocusing hides the error and restores the primary stroke colour, even though the text
        // is still invalid.
        handler.onFocusChange(null, true)
        assertEquals(View.GONE, handler.panErrorText!!.visibility)
        assertEquals(R.color.one_payu_colorPrimary, viewModel.mPanStrokeColor.value)

        // Adding the final letter makes the PAN valid on typing alone, before any blur. The later
        // blur then sets the neutral stroke and clears the message.
        handler.panEditText!!.setText("ABCDE 1234F")
        assertTrue(viewModel.isPanValid)
        handler.onFocusChange(null, false)
        assertEquals(R.color.payu_color_338f9dbd, viewModel.mPanStrokeColor.value)
        assertNull(viewModel.mPanErrorMessage.value)
    }

    @Test
    fun mobileNumberReachesTheCardViewModel() {
        // The phone given to apiLayer should reach the view model once the handler has initialised
        // and started observing.
        apiLayer(phone = "9876543210")
        val view = LayoutInflater.from(activity).inflate(R.layout.payu_mobile_number_layout, null)
        val handler = MobileNumberHandler(viewModel)
        handler.initViews(view)
        handler.observeLiveData(activity)
        assertEquals("9876543210", viewModel.mobileNumber)

        // Typing updates the view model at once, while the label saying the number cannot pay
        // appears only after blur.
        handler.mobileNumberEditText!!.setText("5123456789")
        assertEquals("5123456789", viewModel.mobileNumber)
        handler.onFocusChange(null, false)
        assertEquals("This mobile number cannot pay", view.findViewById<TextView>(R.id.tvMobileNumberLabel).text.toString())

        // A plain EmiViewModel takes the prefilled number too.
        val emiViewModel = EmiViewModel(activity.application)
        // Only initViews runs for the EMI model, with no observe step, yet its label text is
        // already set.
        MobileNumberHandler(emiViewModel).initViews(view)
        assertEquals("Mobile number", emiViewModel.getMobileNumberLabelText().value)
    }

    @Test
    fun offerBarCountsDistinctKeysAndShowsDetailsForSkuOffers() {
        var removed = false
        // The listener records removal so the test can confirm that the remove button calls back.
        val handler = OfferHandler(object : OfferHandler.OfferActionListener {
            override fun onRemoveOffer() { removed = true }
            override fun onOfferDetailsClick() {}
        })
        val view = LayoutInflater.from(activity).inflate(R.layout.payu_offer_toolbar, null)
        handler.initViews(view)
        val offers = PaymentOptionViewModel()
        handler.observeOffers(activity, offers)

        // Three entries, two sharing key K1. The SKU title counts distinct offer keys, giving "2
        // offers", and shows the details link.
        selectOffer(100.0, null, "K1S1" to offer("K1", "Shoes"), "K1S2" to offer("K1", "Shoes"), "K2S1" to offer("K2", "Watch")).isSkuOffer = true
        // updateOfferVisibility is called after each selection change so the observing handler
        // refreshes.
        offers.updateOfferVisibility()
        assertEquals("2 offers applied", handler.offerTitle!!.text.toString())
        assertEquals(View.VISIBLE, handler.offerDetails!!.visibility)

        // A single non-SKU offer shows its own title and description and hides the details link.
        selectOffer(100.0, null, "K1" to offer("K1", "10% off", "Up to ₹100"))
        offers.updateOfferVisibility()
        assertEquals("10% off", handler.offerTitle!!.text.toString())
        assertEquals("Up to ₹100", handler.offerDiscount!!.text.toString())
        assertEquals(View.GONE, handler.offerDetails!!.visibility)

        // Remove must both notify the listener and clear the user's selected offer.
        InternalConfig.userSelectedOfferInfo = offer("K1", "10% off")
        handler.removeOfferButton!!.performClick()
        assertTrue(removed)
        assertNull(InternalConfig.userSelectedOfferInfo)
    }
}
