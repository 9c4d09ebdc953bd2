/*
 * Binds the mobile-number input of an EMI form to an EmiViewModel. initViews finds the views,
 * prefills the phone from the SDK payment params and reports it. Focus changes and selections flow
 * back into the view model, and observeLiveData feeds its loading and label state into the
 * progress bar and label. initViews must run before the observers fire; until then the view fields
 * are null and every update is skipped by the safe calls.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.InputTextWatcher
import com.payu.ui.view.fragments.SelectionListener
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.EmiViewModel

class MobileNumberHandler(
    val viewModel: EmiViewModel
) : SelectionListener, View.OnFocusChangeListener {

    var mobileNumberEditText: EditText? = null
    var mobileNumberLabel: TextView? = null
    var mobileNumberProgress: ProgressBar? = null
    var textWatcher: InputTextWatcher? = null

    fun initViews(view: View) {
        mobileNumberLabel = view.findViewById(R.id.tvMobileNumberLabel)
        mobileNumberProgress = view.findViewById(R.id.pbMobileNumber)
        mobileNumberEditText = view.findViewById(R.id.etMobileNumber)
        val mobileErrorTextView = view.findViewById<TextView>(R.id.tvMobileNumberError)

        // The text is set before the watcher is attached, so the prefilled phone never passes
        // through InputTextWatcher. A null phone leaves the field empty.
        mobileNumberEditText?.setText(SdkUiInitializer.apiLayer?.getPayUPaymentParams()?.phone)
        // The non-null assertion throws if the inflated layout has no etMobileNumber.
        textWatcher = InputTextWatcher(
            mobileNumberEditText!!,
            6,
            '\u0000',
            this
        )
        mobileNumberEditText?.addTextChangedListener(textWatcher)

        mobileNumberEditText?.requestFocus()
        // The prefilled value is pushed once as focused so the view model sees it without a focus
        // event.
        mobileNumberEditText?.text?.toString()?.let { value ->
            viewModel.onMobileNumberChanged(true, value)
        }
        mobileNumberEditText?.let { ViewUtils.showSoftKeyboard(it) }
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        viewModel.onMobileNumberChanged(hasFocus, mobileNumberEditText?.text.toString())
    }

    fun observeLiveData(context: Context) {
        // The cast throws ClassCastException when the context is not a LifecycleOwner, so callers
        // must pass an activity or another lifecycle owner.
        val lifecycleOwner = context as LifecycleOwner
        viewModel.getMobileNumberLoading().observe(lifecycleOwner) {
            updateProgressVisibility(it)
        }
        viewModel.getMobileNumberLabelText().observe(lifecycleOwner) {
            updateLabel(it)
        }
    }

    private fun updateProgressVisibility(isLoading: Boolean) {
        // GONE rather than INVISIBLE, so the bar gives up its space while nothing is loading.
        mobileNumberProgress?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun updateLabel(labelText: String?) {
        mobileNumberLabel?.text = labelText
    }

    override fun onItemSelected(input: String, listenerFor: Int) {
        // Only a CardViewModel stores the mobile number; with any other EmiViewModel the selection
        // is dropped.
        val cardViewModel = viewModel as? CardViewModel
        cardViewModel?.apply {
            mobileNumber = input
            updateMobileNumber(mobileNumber)
        }
    }
}
