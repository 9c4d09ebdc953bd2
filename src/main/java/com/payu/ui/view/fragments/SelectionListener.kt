package com.payu.ui.view.fragments

/**
 * Reports a selection by type and position within that type.
 */
interface SelectionListener {
    fun onItemSelected(type: String, position: Int)
}
