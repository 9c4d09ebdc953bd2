/*
 * Shows a fetched image in the fragment's imageView through ImageViewUtils, reading the view when
 * the image arrives rather than at construction.
 */
package com.payu.ui.view.fragments

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class SetImageListener(fragment: EmiFragment?) :
    OnFetchImageListener {
    val fragment: EmiFragment? = fragment
    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(
            fragment!!.imageView, result
        )
    }
}
