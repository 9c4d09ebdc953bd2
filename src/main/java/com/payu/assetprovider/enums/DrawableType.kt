package com.payu.assetprovider.enums

/**
 * What a fetched image's drawable is.
 */
enum class DrawableType {
    /**
     * Tells which class ImageDetails.drawable must be cast to.
     */
    PictureDrawable, Bitmap
}
