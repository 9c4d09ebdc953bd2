package com.payu.ui.model.listeners

import android.view.View

/** What the bank list needs from the screen that holds it. */
interface OnNetBankingAdapterListener {
    fun clearFocus(endAction: () -> Unit)
    fun getCurrentFocus(): View?
    fun isActivityAlive(): Boolean
    fun hideBottomSheet()
    /**
     * Called when the UPI collect row is tapped.
     */
    fun addNewCard()
    fun showSnackBar(message: String?, icon: Int?, bgColor: Int?)
}
