package com.payu.threedsbase.data

/**
 * Holds one image's URLs at three quality levels; any may be null.
 */
data class ImageDetails (
    val mediumQualityURL : String?,
    val highQualityURL : String?,
    val extraHighQualityURL : String?
)
