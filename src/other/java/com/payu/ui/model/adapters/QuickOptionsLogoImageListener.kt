/*
 * Callback that puts fetched image details into a row's payment option icon; unlike the other
 * quick options image listeners, it is bound to a ClosedLoopWalletViewHolder.
 */
package com.payu.ui.model.adapters

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.model.utils.ImageViewUtils

class QuickOptionsLogoImageListener(val holder: ClosedLoopWalletViewHolder) : OnFetchImageListener {
    override fun onImageGenerated(details: ImageDetails) {
        ImageViewUtils.setImage(holder.ivPaymentOptionIcon, details)
    }
}
