/*
 * Forwards a chosen EMI option, with its tenure and total amount texts, to the fragment's view
 * model if one exists.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

class EmiSelectionCallback(
    val fragment: EmiFragment
) : Function3<EMIOption?, String, String, Unit> {
    override fun invoke(emiOption: EMIOption?, tenureText: String, totalAmountText: String) {
        fragment.emiViewModel?.selectEmiOption(emiOption, tenureText, totalAmountText)
    }
}
