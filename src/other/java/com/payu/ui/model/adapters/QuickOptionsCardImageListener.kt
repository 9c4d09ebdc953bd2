/*
 * Callback that takes the image details produced by an image fetch and shows them in the payment
 * option icon of one quick options row.
 */
package com.payu.ui.model.adapters

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class QuickOptionsCardImageListener(
    val holder: QuickOptionsAdapter.ViewHolder
) : OnFetchImageListener {
    override fun onImageGenerated(details: ImageDetails) {
        ImageViewUtils.setImage(holder.ivPaymentOptionIcon, details)
    }
}
