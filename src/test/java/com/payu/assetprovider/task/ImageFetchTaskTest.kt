/*
 * Robolectric test of ImageFetchTask.doInBackground against a local HttpServer. The server serves
 * a 4x3 PNG and a 20x10 SVG and answers every other path with 404. A PNG URL must give a Bitmap of
 * the same size, an SVG URL a PictureDrawable, and a malformed URL or a 404 an ImageDetails with
 * both fields null. The server is stopped after each test.
 */
package com.payu.assetprovider.task

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.model.ImageDetails
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImageFetchTaskTest {
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        .toByteArray()
    private val svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\"><rect width=\"20\" height=\"10\"/></svg>"
    /**
     * Port 0 makes the system pick a free port, which base reads back from the server's address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = mapOf("/logo.png" to png, "/logo.svg" to svg.toByteArray())[exchange.requestURI.path]
            // The -1 length tells HttpServer that the 404 has no body, so nothing is written for
            // it.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun bitmapAndSvgUrlsGiveTheirDrawablesAndFailuresTheEmptyResult() {
        val bitmap = ImageFetchTask().doInBackground("$base/logo.png")
        assertEquals(DrawableType.Bitmap, bitmap.type)
        assertEquals(listOf(4, 3), (bitmap.drawable as Bitmap).run { listOf(width, height) })

        // Because of the query, the URL text does not end in .svg, yet it is still handled as an
        // SVG.
        val picture = ImageFetchTask().doInBackground("$base/logo.svg?v=2")
        assertEquals(DrawableType.PictureDrawable, picture.type)
        assertTrue(picture.drawable is PictureDrawable)

        for (url in listOf("not a url", "$base/missing.png"))
            // Both the unparsable URL and the 404 must give the same empty result rather than
            // throw.
            assertEquals(ImageDetails(null, null), ImageFetchTask().doInBackground(url))
    }
}
