/*
 * Shows a dialog that sets the offer in InternalConfig.selectedOfferInfo against the payment
 * amount from the API layer. The summary takes one of three forms: instant discount plus cashback,
 * instant discount only, or cashback only. It then checks whether the offer in
 * InternalConfig.userSelectedOfferInfo is still in the offer map. If it is not, the code clears
 * that shared selection and shows a better-offer notice. The dialog closes from its close icon or
 * after 15 seconds.
 */
package com.payu.ui.view.customViews

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.payu.base.models.InternalConfig
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

internal class OfferAppliedDialog(private val context: Context) {

    fun show(){

        var selectedOfferInfo = InternalConfig.selectedOfferInfo

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.offer_applied_layout)
        // Width is 95% of the screen, so 1080 px gives 1026 px. Height is kept from the window's
        // current attributes, and the layout is left unchanged if there is no window.
        val width = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        val height = dialog.window?.attributes?.height
        if (height != null) dialog.window?.setLayout(width, height)
        dialog.window?.setBackgroundDrawable(
            ViewUtils.getDrawable(
                context, R.drawable.payu_rounded_corner_white_inset
            )
        )

        val bestOffer: TextView = dialog.findViewById(R.id.tvBestOffer)
        val payableNow: TextView = dialog.findViewById(R.id.tvPayableNow)
        val discountedAmt: TextView = dialog.findViewById(R.id.tvDiscountedAmt)
        val payableAmount: TextView = dialog.findViewById(R.id.tvPayableAmount)
        val bestOfferDiscount: TextView = dialog.findViewById(R.id.tvBestOfferDiscount)
        val bestOfferDiscountWithCashBack: TextView = dialog.findViewById(R.id.tvBestOfferDiscountWithCashBack)
        val closeIcon = dialog.findViewById<ImageView>(R.id.ivCloseIcon)
        val offerNotApplied: TextView = dialog.findViewById(R.id.tvtOfferNotApplied)

        val offerMap = selectedOfferInfo?.offerMap

        // Because && binds tighter than ||, the title switches to the apply text for a SKU offer
        // whose map holds exactly one entry, or for any offer that is not auto-applied.
        if(selectedOfferInfo?.isSkuOffer == true && offerMap != null && offerMap.size == 1 || selectedOfferInfo?.isAutoApply == false){
            bestOffer.text = context.getString(R.string.payu_offer_apply)
        }

        // A missing discount counts as 0.0. For example, amount 1000 with instant 100 and cashback
        // 50 shows 1000 struck through, 900 payable, and both discounts on one line.
        if((selectedOfferInfo?.totalCashbackDiscount ?: 0.0) != 0.0 && (selectedOfferInfo?.totalInstantDiscount ?: 0.0) != 0.0){
            // Both cashback and instant discount
            bestOfferDiscountWithCashBack.text = context.getString(R.string.payu_cashback_with_instant_text, Utils.getFormattedAmountValue(selectedOfferInfo?.totalInstantDiscount),Utils.getFormattedAmountValue(selectedOfferInfo?.totalCashbackDiscount))
            payableAmount.text = context.getString(R.string.payu_amount_text,Utils.getFormattedAmountValue(SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()))
            discountedAmt.text = context.getString(R.string.payu_amount_text,Utils.getFormattedAmountValue(SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)))
            payableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            bestOfferDiscountWithCashBack.visibility = View.VISIBLE
            discountedAmt.visibility = View.VISIBLE
            payableAmount.visibility = View.VISIBLE
        }else if((selectedOfferInfo?.totalCashbackDiscount ?: 0.0) == 0.0){
            bestOfferDiscount.visibility = View.VISIBLE
            discountedAmt.visibility = View.VISIBLE
            payableAmount.visibility = View.VISIBLE
            bestOfferDiscount.text = context.getString(R.string.payu_offer_discount_text,Utils.getFormattedAmountValue(selectedOfferInfo?.totalInstantDiscount))
            payableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            payableAmount.text = context.getString(R.string.payu_amount_text,Utils.getFormattedAmountValue(SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()))
            discountedAmt.text = context.getString(R.string.payu_amount_text,Utils.getFormattedAmountValue(SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)))
        }else{
            // Cashback only
            payableNow.text = context.getString(R.string.payu_cashback_received)
            // A font load failure is only logged, so the cashback amount still shows in the
            // default typeface.
            try {
                payableAmount.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            }catch (e: Exception) {
                Log.d("OfferAppliedDialog", "Exception ${e.message}")
            }
            // Cashback is nonzero and the instant discount is zero here, so the amount field shows
            // the cashback without strike-through instead of a reduced price.
            payableAmount.visibility = View.VISIBLE
            payableAmount.text = context.getString(R.string.payu_amount_text,Utils.getFormattedAmountValue(selectedOfferInfo?.totalCashbackDiscount))
            bestOfferDiscount.visibility = View.VISIBLE
            bestOfferDiscount.text = context.getString(R.string.payu_offer_discount_text, Utils.getFormattedAmountValue(selectedOfferInfo?.totalCashbackDiscount))
        }

        // For a SKU offer the map key is the offer key joined with the SKU id, so key K and SKU 7
        // give K7. Concatenation turns a null part into the text null.
        val offerKey = if(InternalConfig.userSelectedOfferInfo?.isSkuOffer == true){
            InternalConfig.userSelectedOfferInfo?.offerKey + InternalConfig.userSelectedOfferInfo?.sku?.skuId
        }else{
            InternalConfig.userSelectedOfferInfo?.offerKey
        }

        // When the user's chosen offer is missing from the current offer map, the choice is
        // cleared from shared config before the notice shows, so later reads find no user
        // selection.
        if(InternalConfig.userSelectedOfferInfo != null && selectedOfferInfo?.offerMap?.get(offerKey) == null){
            InternalConfig.userSelectedOfferInfo = null
            offerNotApplied.visibility = View.VISIBLE
            bestOffer.text = context.getText(R.string.payu_better_offer_found)
        }

        dialog.show()

        // Both the close icon and the 15-second timer, posted on the title view, only call dismiss
        // on the same dialog.
        closeIcon.setOnClickListener(View.OnClickListener { dismissOnClick(dialog,it) })
        // Dismiss automatically after 15 seconds
        bestOffer.postDelayed(Runnable { dismissDialog(dialog) }, 15000)

    }

    private fun dismissOnClick(dialog :Dialog ,view: View) {
        dialog.dismiss()
    }

    private fun dismissDialog(dialog :Dialog){
        dialog.dismiss()
    }
}
