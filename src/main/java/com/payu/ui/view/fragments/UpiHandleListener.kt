package com.payu.ui.view.fragments

import com.payu.ui.viewmodel.WalletViewModel

/** Hands the UPI handle tapped in the suggestions to the view model. */
class UpiHandleListener(private val viewModel: WalletViewModel) : (String) -> Unit {
    /**
     * The view model completes the VPA with this handle and moves the cursor.
     */
    override fun invoke(handle: String) = viewModel.onHandleSelected(handle)
}
