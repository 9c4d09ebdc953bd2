/*
 * Sets the drawable from the image details on the view; a null view is ignored.
 */
package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails) {
        imageView?.setImageDrawable(imageDetails.image)
    }
}
