/*
 * Checks how OfferAppliedDialog renders the applied-offer state that selectOffer and
 * InternalConfig set up. Each case sets an offer, shows a new dialog and reads its text views
 * through show(), where a hidden view reads as an empty string. The second test covers a
 * user-picked offer that is not among the applied ones.
 */
package com.payu.ui

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.payu.base.models.InternalConfig
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.offer
import com.payu.ui.CheckoutTestSupport.selectOffer
import com.payu.ui.view.customViews.OfferAppliedDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OfferAppliedDialogTest {
    /**
     * setup() moves the activity to the resumed state, so it can host the dialogs shown below.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Shows the dialog and gives the text of each view, "" for a hidden one. */
    private fun show(): Map<Int, String> {
        OfferAppliedDialog(activity).show()
        // Takes the latest dialog, so each call reads the dialog it just showed and not an earlier
        // one that is still open.
        val dialog = ShadowDialog.getLatestDialog()
        return listOf(R.id.tvBestOffer, R.id.tvPayableNow, R.id.tvDiscountedAmt, R.id.tvPayableAmount,
            R.id.tvBestOfferDiscount, R.id.tvBestOfferDiscountWithCashBack, R.id.tvtOfferNotApplied).associateWith {
            val view = dialog.findViewById<TextView>(it)
            if (view.visibility == View.VISIBLE) view.text.toString() else ""
        }
    }

    @Test
    fun showsEachDiscountCase() {
        apiLayer("1000")
        selectOffer(100.0, 50.0, "K1" to offer("K1", "Bank offer"))
        var texts = show()
        // Worked: the amount is 1000, with a ₹100 instant discount and ₹50 cashback. The payable
        // amount stays at ₹1000.00, the discounted amount is 1000 − 100 = ₹900.00, and the plain
        // discount line is hidden while there is cashback.
        assertEquals("₹100.00 off and ₹50.00 cashback", texts[R.id.tvBestOfferDiscountWithCashBack])
        assertEquals("₹1000.00", texts[R.id.tvPayableAmount])
        assertEquals("₹900.00", texts[R.id.tvDiscountedAmt])
        assertEquals("", texts[R.id.tvBestOfferDiscount])
        val payable = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvPayableAmount)
        // Compares the whole flags value, so any paint flag other than strike-through on this view
        // fails the test.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, payable.paintFlags)

        selectOffer(100.0, null, "K1" to offer("K1", "Bank offer"))
        texts = show()
        assertEquals("You save ₹100.00", texts[R.id.tvBestOfferDiscount])
        assertEquals("₹900.00", texts[R.id.tvDiscountedAmt])
        assertEquals("Offer applied", texts[R.id.tvBestOffer])

        // This case has no instant discount, only ₹50 cashback. The payable label switches to the
        // cashback wording, the amount view carries the ₹50, and the discounted amount is hidden.
        selectOffer(null, 50.0, "K1" to offer("K1", "Bank offer")).isAutoApply = true
        texts = show()
        assertEquals("Best offer applied", texts[R.id.tvBestOffer])
        assertEquals("Cashback you will receive", texts[R.id.tvPayableNow])
        assertEquals("₹50.00", texts[R.id.tvPayableAmount])
        assertEquals("You save ₹50.00", texts[R.id.tvBestOfferDiscount])
        assertEquals("", texts[R.id.tvDiscountedAmt])
    }

    @Test
    fun userChosenOfferMissingFromTheAppliedOnesShowsABetterOffer() {
        apiLayer("1000")
        selectOffer(100.0, null, "K1" to offer("K1", "Bank offer")).isAutoApply = true
        // K2 is not the applied K1, so the dialog must report a better offer and clear
        // userSelectedOfferInfo after showing.
        InternalConfig.userSelectedOfferInfo = offer("K2", "Wallet offer")
        val texts = show()
        assertEquals("We found a better offer for you", texts[R.id.tvBestOffer])
        assertEquals("Your chosen offer could not be applied", texts[R.id.tvtOfferNotApplied])
        assertNull(InternalConfig.userSelectedOfferInfo)
    }
}
