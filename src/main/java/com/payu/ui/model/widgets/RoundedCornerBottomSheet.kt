/*
 * Inflates the layout id that newInstance stored in the arguments and passes the view to the
 * listener, which also hears attach, detach and cancel. The listener lives only in a field, so
 * setListener must be called before show, and a sheet the system recreates has no listener.
 */
package com.payu.ui.model.widgets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet showing the given layout; its listener wires the inflated views. */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet)
        fun bottomSheetAttach()
        fun bottomSheetDetach()
        fun handleBottomSheetClose()
    }

    private var listener: OnBottomSheetListener? = null

    fun setListener(listener: OnBottomSheetListener) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener?.bottomSheetAttach()
    }

    /**
     * requireArguments throws unless the sheet was built with newInstance. The listener gets the
     * view before it is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(LAYOUT), container, false)
            .also { listener?.getInflatedView(it, this) }

    /**
     * Only a cancel, such as back or a tap outside, reaches handleBottomSheetClose; dismissing in
     * code does not.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.handleBottomSheetClose()
    }

    override fun onDetach() {
        super.onDetach()
        listener?.bottomSheetDetach()
    }

    companion object {
        private const val LAYOUT = "layout"

        /**
         * Keeps the layout id in the arguments, which survive recreation.
         */
        fun newInstance(layout: Int) = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt(LAYOUT, layout) }
        }
    }
}
