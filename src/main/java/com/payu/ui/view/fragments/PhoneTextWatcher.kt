package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.viewmodel.WalletViewModel

/** Tells the fragment's WalletViewModel (made when its view was) each change of the typed text. */
class PhoneTextWatcher(private val fragment: WalletFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // No factory is given, and the default one could not build a WalletViewModel. This only
        // returns the one the fragment already made.
        ViewModelProvider(fragment)[WalletViewModel::class.java].onPhoneNumberChanged(s.toString())
    }
}
