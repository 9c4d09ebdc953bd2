/*
 * Binds a list of offer records to rows showing the SKU name, description, total amount and an
 * optional discount badge. onCreateViewHolder inflates each row, ViewHolder looks up its four text
 * views once, and onBindViewHolder fills them from offersList at the given position.
 * getDiscountText builds the badge label. No-cost-EMI offers take their discount from the shared
 * InternalConfig instead of from the offer itself.
 */
package com.payu.ui.model.adapters

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import java.util.ArrayList

class SkuDetailsAdapter(val context: Activity, var offersList: ArrayList<OfferInfo>) :
    RecyclerView.Adapter<SkuDetailsAdapter.ViewHolder>() {

    /**
     * Builds "<formatted amount> <label>", and if that has more characters than the width
     * threshold, returns the payu_sku_discount_string resource filled with the same amount and
     * label instead.
     */
    private fun getDiscountText(amount: Double, stringRes: Int): String {
        val discountText =
            "${Utils.getFormattedAmount(
                amount,
                context,
                R.string.payu_amount_text
            )} ${context.getString(stringRes)}"

        // The threshold is 1.2% of the system display width in pixels. A 1080-pixel screen gives
        // 12.96, so a 13-character text takes the resource form.
        val width = Resources.getSystem().displayMetrics.widthPixels * 0.012

        // Text too long for the screen width uses the formatted discount string instead
        return if (discountText.length > width) {
            context.getString(
                R.string.payu_sku_discount_string,
                Utils.getFormattedAmount(amount, context, R.string.payu_amount_text),
                context.getString(stringRes)
            )
        } else discountText
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvOfferName.text = offersList[position].sku?.skuName?.trim()
        holder.tvOfferDetails.visibility = View.VISIBLE
        holder.tvOfferDetails.text = offersList[position].description?.trim()
        holder.tvSKUAmount.visibility = View.VISIBLE

        // Shows unit amount times quantity, with a missing value counting as 0.0. For example, 250
        // × 2 shows 500.0.
        holder.tvSKUAmount.text =
            Utils.getFormattedAmount(
                (offersList[position].sku?.skuAmount?.toDouble()
                    ?: 0.0) * (offersList[position].sku?.quantity ?: 0.0),
                context

            )


        // No-cost-EMI rows all read the same total from InternalConfig.emiOfferInfo. Other rows
        // use the discount of their own offer.
        val discount =
            if (offersList[position].isNoCostEmi) InternalConfig.emiOfferInfo?.nceDiscount?.total else offersList[position].discountDetailsOfOffers?.discount

        // The discount view is only made visible and filled when a discount value exists; a reused
        // holder hides it otherwise.
        holder.tvSkuDiscount.visibility = View.GONE
        discount?.let {
            holder.tvSkuDiscount.visibility = View.VISIBLE
            // Only the exact string "CASHBACK" gets the cashback label. Any other offer type gets
            // the "off" label.
            if (offersList[position].offerType.equals("CASHBACK")) {
                holder.tvSkuDiscount.text = getDiscountText(it, R.string.payu_cashback)
            } else {
                holder.tvSkuDiscount.text =
                    getDiscountText(it, R.string.payu_off_text)
            }
        }
        // Runs on every bind, even when the badge is hidden. It passes the resolved color int as a
        // string along with its resource id.
        ViewUtils.updateBackgroundColor(
            context,
            holder.tvSkuDiscount,
            ContextCompat.getColor(
                context,
                R.color.payu_color_34A853
            ).toString(),
            R.color.payu_color_34A853
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sku_details_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = offersList.size

    /**
     * Holds the views found once per inflated row, so rebinding a recycled row does no lookups.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvOfferName = v.findViewById<TextView>(R.id.tvOfferName)
        val tvOfferDetails: TextView = v.findViewById(R.id.tvOfferDetails)
        val tvSKUAmount: TextView = v.findViewById(R.id.tvSKUAmount)
        val tvSkuDiscount: TextView = v.findViewById(R.id.tvSkuDiscount)
    }
}
