/*
 * Passes each fetched image to ImageViewUtils for the view given at construction; a null view is
 * handed on unchanged.
 */
package com.payu.ui.view.fragments

import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

class ImageViewSetListener(val imageView: ImageView?) : OnFetchImageListener {
    override fun onImageGenerated(result: ImageDetails) {
        ImageViewUtils.setImage(
            imageView, result
        )
    }
}
