/*
 * Callback that shows fetched image details in the payment option icon of the quick options row
 * whose holder it was given.
 */
package com.payu.ui.model.adapters

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class QuickOptionsSodexoImageListener(
    val holder: QuickOptionsAdapter.ViewHolder
) : OnFetchImageListener {
    override fun onImageGenerated(details: ImageDetails) {
        ImageViewUtils.setImage(holder.ivPaymentOptionIcon, details)
    }
}
