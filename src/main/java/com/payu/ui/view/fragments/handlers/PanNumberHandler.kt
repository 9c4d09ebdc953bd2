/*
 * Drives the PAN field of a card EMI form. Focus changes and selections write the PAN, its
 * validity and the focus, error and stroke-colour state into the view model. observeState renders
 * that state back onto the edit text, label, error text and background. Writes go through a cast
 * to CardViewModel, so with any other EmiViewModel, or a null one, the handler changes nothing.
 * The view fields are public and must be assigned by the owner before state arrives.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.InputTextWatcher
import com.payu.ui.view.fragments.SelectionListener
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.EmiViewModel

class PanNumberHandler(
    val viewModel: EmiViewModel?,
) : SelectionListener, View.OnFocusChangeListener {

    var panEditText: EditText? = null
    var panBackgroundView: EditText? = null
    var panLabel: TextView? = null
    var panErrorText: TextView? = null
    var textWatcher: InputTextWatcher? = null

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val cardViewModel = viewModel as? CardViewModel
        cardViewModel?.let {
            it.mPanFocused.value = hasFocus
            // Validity is recomputed on every focus change; an empty PAN counts as invalid without
            // calling the validator.
            it.isPanValid = if (it.panNumber.isNotEmpty()) {
                Utils.isValidPanNumber(it.panNumber)
            } else {
                false
            }
            when {
                hasFocus -> {
                    it.mPanErrorMessage.value = null
                    it.mPanStrokeColor.value = R.color.one_payu_colorPrimary
                }

                it.isPanValid -> it.mPanStrokeColor.value = R.color.payu_color_338f9dbd
                else -> {
                    it.mPanErrorMessage.value = it.appContext.getString(R.string.payu_invalid_pan_number)
                    it.mPanStrokeColor.value = R.color.payu_color_de350b
                }
            }
        }
    }

    fun observeState(context: Context) {
        // The cast throws if the context is not a LifecycleOwner; with a null view model nothing
        // is observed.
        viewModel?.getPanDisabled()?.observe(context as LifecycleOwner) {
            updateEnabledState(it)
        }
        viewModel?.getPanErrorMessage()?.observe(context as LifecycleOwner) {
            updateErrorText(it)
        }
        viewModel?.getPanStrokeColor()?.observe(context as LifecycleOwner) {
            updateStrokeColor(context, it)
        }
    }

    private fun updateEnabledState(isDisabled: Boolean) {
        // The flag is inverted: true from getPanDisabled disables the field and dims both field
        // and label to half opacity.
        panEditText?.isEnabled = isDisabled.not()
        if (isDisabled) {
            panBackgroundView?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            panEditText?.alpha = 0.5f
            panLabel?.alpha = 0.5f
        } else {
            panEditText?.alpha = 1f
            panLabel?.alpha = 1f
        }
    }

    private fun updateErrorText(error: String?) {
        if (error == null) {
            panErrorText?.visibility = View.GONE
        } else {
            panErrorText?.visibility = View.VISIBLE
            panErrorText?.text = error
        }
    }

    private fun updateStrokeColor(context: Context, colorResId: Int) {
        // The incoming colour is used only while the field is unfocused. A focused field takes the
        // configured primary colour instead, with one_payu_colorPrimary passed alongside it.
        if (panEditText?.hasFocus() != true) {
            ViewUtils.updateStrokeColor(context, panBackgroundView, colorResId)
        } else {
            val themeColor = SdkUiInitializer.apiLayer?.getConfig()?.primaryColor
            ViewUtils.updateStrokeColor(context, panBackgroundView, themeColor, R.color.one_payu_colorPrimary)
        }
    }

    override fun onItemSelected(input: String, listenerFor: Int) {
        val cardViewModel = viewModel as? CardViewModel
        cardViewModel?.apply {
            panNumber = input
            isPanValid = if (panNumber.isNotEmpty()) {
                Utils.isValidPanNumber(panNumber)
            } else false
            // Submit state is refreshed after each selection, so it reflects the newly chosen PAN
            // and its validity.
            updateSubmitState(panValidationState)
        }
    }
}
