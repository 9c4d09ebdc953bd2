/*
 * Exercises three small UI pieces on their own: SkuDetailsAdapter rows, BackPressHandler and
 * ImageViewSetListener. The adapter rows are bound one after another through a single view holder,
 * so the test also sees what a rebind leaves behind from the previous row.
 */
package com.payu.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.payu.base.models.DiscountDetails
import com.payu.base.models.EmiOfferInfo
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.NceDiscount
import com.payu.base.models.Sku
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.offer
import com.payu.ui.model.adapters.SkuDetailsAdapter
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.view.customViews.BackPressHandler
import com.payu.ui.view.fragments.ImageViewSetListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiPiecesTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun skuRowsShowAmountTimesQuantityAndTheDiscount() {
        apiLayer()
        // The no-cost EMI row below is expected to show this NCE discount, ₹75, as its discount,
        // not anything taken from its own Sku.
        InternalConfig.emiOfferInfo = EmiOfferInfo(NceDiscount(75.0))
        val cashback = offer("K1", "Shoes", " Flat cashback ").also {
            // Worked: price "250" with quantity 2.0 gives the ₹500.00 asserted below, and the
            // padded name and details are expected to come out trimmed.
            it.sku = Sku("S1", " Running shoes ", "250", 2.0)
            it.offerType = "CASHBACK"
            it.discountDetailsOfOffers = DiscountDetails(20.0)
        }
        val noCostEmi = offer("K2", "EMI").also {
            it.sku = Sku("S2", "Watch", "1000")
            it.isNoCostEmi = true
        }
        val adapter = SkuDetailsAdapter(activity, arrayListOf(cashback, noCostEmi, offer("K3", "Bag").also { it.sku = Sku("S3", "Bag", "90") }))
        // The one holder is bound at each position in turn, the way a recycled row would be.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        val texts = (0..1).map { position ->
            adapter.onBindViewHolder(holder, position)
            listOf(holder.tvOfferName, holder.tvOfferDetails, holder.tvSKUAmount, holder.tvSkuDiscount).map { it.text.toString() }
        }
        assertEquals(listOf("Running shoes", "Flat cashback", "₹500.00", "₹20.00\ncashback"), texts[0])
        // The no-cost EMI row is expected to show ₹0.00 as its amount and empty details, even
        // though its Sku price is "1000".
        assertEquals(listOf("Watch", "", "₹0.00", "₹75.00\noff"), texts[1])
        // The holder reused for a row without a discount hides the last one's.
        adapter.onBindViewHolder(holder, 2)
        assertEquals(View.GONE, holder.tvSkuDiscount.visibility)
    }

    @Test
    fun backPressHandsTheFragmentToTheApiLayer() {
        apiLayer()
        // A FragmentModel without a fragment must do nothing, so the activity keeps running.
        BackPressHandler(FragmentModel()).onBackPressed()
        assertFalse(activity.isFinishing)
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "screen").commitNow()
        // The fragment is added without a back stack entry, so the back press is expected to
        // finish the activity. This matches CheckoutApiLayer.onBackPressed when its manager's back
        // stack is empty.
        BackPressHandler(FragmentModel().also { it.fragment = fragment }).onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fetchedImageGoesOnItsView() {
        val image = ImageView(activity)
        val drawable = ColorDrawable()
        // The same drawable instance from ImageDetails must end up on the view, not a copy.
        ImageViewSetListener(image).onImageGenerated(ImageDetails(drawable))
        assertSame(drawable, image.drawable)
    }
}
