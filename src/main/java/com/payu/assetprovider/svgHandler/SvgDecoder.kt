package com.payu.assetprovider.svgHandler

import android.graphics.Picture
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Parses SVG documents with AndroidSVG.
 */
object SvgDecoder {

    /**
     * Throws SVGParseException when the stream is not a valid SVG document.
     */
    fun parse(input: InputStream) = SvgImage(SVG.getFromInputStream(input))

    class SvgImage(private val svg: SVG) {
        // Renders anew on each call, so keep the Picture if it is drawn often.
        fun picture(): Picture = svg.renderToPicture()
    }
}
