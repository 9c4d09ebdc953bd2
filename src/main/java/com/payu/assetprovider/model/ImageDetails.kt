package com.payu.assetprovider.model

import com.payu.assetprovider.enums.DrawableType

/**
 * A fetched image: an android.graphics.Bitmap or a PictureDrawable as [type] says; both null when
 * the fetch failed.
 */
data class ImageDetails(val type: DrawableType?, val drawable: Any?)
