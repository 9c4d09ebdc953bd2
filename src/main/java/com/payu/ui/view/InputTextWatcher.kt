package com.payu.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.view.fragments.SelectionListener

/**
 * Passes the text of a field, its separator characters taken out ('\u0000' for none), to the
 * listener, tagged with listenerFor so one listener can tell its fields apart.
 */
class InputTextWatcher(
    val editText: EditText,
    private val listenerFor: Int,
    private val separator: Char,
    private val listener: SelectionListener
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Called after every edit, including text set from code. With separator ' ', "4111 1111"
     * reaches the listener as "41111111".
     */
    override fun afterTextChanged(s: Editable?) {
        listener.onItemSelected(s.toString().filter { it != separator }, listenerFor)
    }
}
