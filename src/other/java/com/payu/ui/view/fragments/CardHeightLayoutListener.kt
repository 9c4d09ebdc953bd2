/*
 * On each global layout pass, this picks a card height, pushes it to the cards view's height view
 * model and then refreshes the layout. A positive height stored in ViewUtils takes priority, and
 * hasSavedCard decides which of the two stored values is read. Otherwise the measured height of
 * cardsLayout is used, and it is cached in cardHeight only when hasSavedCard is false.
 */
package com.payu.ui.view.fragments

import android.view.ViewTreeObserver
import com.payu.ui.model.utils.ViewUtils

class CardHeightLayoutListener(cardsLayoutView: CardsLayoutView?) :
    ViewTreeObserver.OnGlobalLayoutListener {
    val cardsView: CardsLayoutView? = cardsLayoutView
    override fun onGlobalLayout() {
        if (cardsView!!.context != null) {
            // Stores this listener on the view on every pass.
            cardsView.layoutListener = this
            if (cardsView.hasSavedCard) {
                if (ViewUtils.getSavedCardHeight() > 0) {
                    if (cardsView.cardHeightViewModel != null) {
                        cardsView.cardHeightViewModel!!.setCardHeight(
                            ViewUtils.getSavedCardHeight()
                        )
                    }
                } else {
                    // Nothing is cached on this path, so the height is measured again on every
                    // layout pass.
                    if (cardsView.cardHeightViewModel != null) cardsView.cardHeightViewModel!!.setCardHeight(
                        cardsView.cardsLayout!!.measuredHeight
                    )
                }
            } else {
                if (ViewUtils.getSavedCardHeightWithAddCard() > 0) {
                    if (cardsView.cardHeightViewModel != null) {
                        cardsView.cardHeightViewModel!!.setCardHeight(
                            ViewUtils.getSavedCardHeightWithAddCard()
                        )
                    }
                } else {
                    // Measure the layout only once and reuse the cached height afterwards
                    if (cardsView.cardHeight == 0) {
                        cardsView.cardHeight = cardsView.cardsLayout!!.measuredHeight
                    }
                    if (cardsView.cardHeightViewModel != null) {
                        cardsView.cardHeightViewModel!!.setCardHeight(
                            cardsView.cardHeight
                        )
                    }
                }
            }
            // This runs even when no height view model is set.
            cardsView.refreshLayout()
        }
    }
}
