/*
 * Shows the applied-offer banner and relays its two clicks. initViews binds the views and routes
 * taps to an OfferActionListener. observeOffers watches the view model's offer-visible flag and
 * rebuilds the banner from the shared InternalConfig.selectedOfferInfo on each change. Removal
 * clears InternalConfig.userSelectedOfferInfo before the listener is told, so the listener already
 * sees no user-selected offer.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.InternalConfig
import com.payu.ui.R
import com.payu.ui.viewmodel.PaymentOptionViewModel

class OfferHandler(
    val offerUIInterface: OfferActionListener
) {

    var offerToolbar: ConstraintLayout? = null
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var offerDiscount: TextView? = null
    var removeOfferButton: TextView? = null

    interface OfferActionListener {
        fun onRemoveOffer()
        fun onOfferDetailsClick()
    }

    fun onRemoveOfferClick(view: View?) {
        InternalConfig.userSelectedOfferInfo = null
        offerUIInterface.onRemoveOffer()
    }

    fun onOfferDetailsClick(view: View?) {
        offerUIInterface.onOfferDetailsClick()
    }

    fun initViews(view: View) {
        offerToolbar = view.findViewById(R.id.removeOfferToolbar)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        offerDiscount = view.findViewById(R.id.tvOfferDisc)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        removeOfferButton?.setOnClickListener {
            onRemoveOfferClick(it)
        }
        offerDetails?.setOnClickListener {
            onOfferDetailsClick(it)
        }
    }

    private fun updateOfferVisibility(context: Context, isVisible: Boolean) {
        if (isVisible) {
            offerToolbar?.visibility = View.VISIBLE
            // Offers are counted by distinct offerKey, not by map entry, because several SKU
            // entries can share one offer; entries with a null key are skipped. Example: entries
            // with keys A, A and B give a count of 2.
            val uniqueOfferKeys = mutableSetOf<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.forEach { (_, skuInfo) ->
                skuInfo.offerKey?.let { uniqueOfferKeys.add(it) }
            }
            val offerCount = uniqueOfferKeys.size
            when {
                // With two or more offers, the title shows only the count and the per-offer
                // discount line is hidden.
                offerCount > 1 -> {
                    offerTitle?.text = context.getString(
                        R.string.payu_offer_applied_text,
                        offerCount.toString()
                    )
                    offerDiscount?.visibility = View.GONE
                }

                offerCount == 1 -> {
                    // Title and description both come from the entry under the map's first key.
                    val firstKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                    offerTitle?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(firstKey)?.title
                    offerDiscount?.visibility = View.VISIBLE
                    offerDiscount?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(firstKey)?.description
                }

                else -> {
                    // A count of 0 hides the banner even though the flag asked for it to be
                    // visible. This includes a null selectedOfferInfo or an empty map.
                    offerToolbar?.visibility = View.GONE
                }
            }
            // The details link is shown only for SKU offers, whatever the count.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }
        } else {
            offerToolbar?.visibility = View.GONE
        }
    }

    // Observes offer changes
    fun observeOffers(context: Context, paymentOptionViewModel: PaymentOptionViewModel) {
        // The cast throws if the context is not a LifecycleOwner.
        paymentOptionViewModel.getOfferVisible().observe(context as LifecycleOwner) {
            updateOfferVisibility(context, it)
        }
    }
}
