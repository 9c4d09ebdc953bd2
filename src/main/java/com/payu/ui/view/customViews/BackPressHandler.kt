/*
 * Forwards a back press to the API layer with the model's fragment, and does nothing if either is
 * null.
 */
package com.payu.ui.view.customViews

import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.HandleBackPress
import com.payu.ui.model.models.FragmentModel

internal class BackPressHandler(private val model: FragmentModel) : HandleBackPress {

    override fun onBackPressed() {
        model.fragment?.let { SdkUiInitializer.getApiLayer()?.onBackPressed(it)  }
    }
}
