package com.payu.ui.view.fragments

/**
 * Receives a field's text, tagged with the field's listenerFor.
 */
interface SelectionListener {
    fun onItemSelected(input: String, listenerFor: Int)
}
