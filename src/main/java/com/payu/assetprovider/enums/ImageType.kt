package com.payu.assetprovider.enums

/**
 * Image formats that need their own decoder, named as their file extension.
 */
enum class ImageType {
    /**
     * The constant's name is the extension, e.g. SVG for .svg files.
     */
    SVG
}
