/*
 * Lets a screen handle the back press itself.
 */
package com.payu.ui.model.listeners

interface HandleBackPress {
    fun onBackPressed()
}
