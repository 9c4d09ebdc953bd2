/*
 * Builds a rounded-corner bottom sheet from the bank_down_bottom_sheet layout and bundles it with
 * a fragment manager and tag for the caller to use. The builder registers itself as the sheet's
 * listener. When the sheet passes its view to getInflatedView, the builder wires the close icon to
 * dismiss the sheet. The attach, detach and close callbacks do nothing.
 */
package com.payu.ui.view.customViews

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.payu.ui.R
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

internal class BottomSheetHolder(
    val fragmentManager: FragmentManager,
    val tag: String,
    val sheet: RoundedCornerBottomSheet
) {
    internal class BottomSheetBuilder(
        val fragmentManager: FragmentManager,
        val tag: String
    ) : RoundedCornerBottomSheet.OnBottomSheetListener {

        private lateinit var closeIcon: ImageView

        fun build(): BottomSheetHolder {
            val sheet = RoundedCornerBottomSheet.newInstance(R.layout.bank_down_bottom_sheet)
            sheet.setListener(this)
            return BottomSheetHolder(fragmentManager, tag, sheet)
        }

        override fun getInflatedView(
            view: View,
            roundedCornerBottomSheet: RoundedCornerBottomSheet
        ) {
            // closeIcon is set only here, so reading it before this callback runs throws an
            // uninitialized-property error.
            closeIcon = view.findViewById(R.id.ivBankDownClose)
            closeIcon.setOnClickListener(View.OnClickListener {
                dismissSheet(roundedCornerBottomSheet, it)
            }
            )
        }

        private fun dismissSheet(
            roundedCornerBottomSheet: RoundedCornerBottomSheet,
            view: View
        ) {
            roundedCornerBottomSheet.dismiss()
        }

        override fun bottomSheetAttach() {
        }

        override fun bottomSheetDetach() {
        }

        override fun handleBottomSheetClose() {
        }
    }
}
