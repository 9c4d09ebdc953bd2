/*
 * Downloads one image on an AsyncTask background thread and wraps it in an ImageDetails tagged
 * with its DrawableType. The URL path decides the decoder: SvgDecoder for a PictureDrawable, or
 * BitmapFactory otherwise. An invalid URL or any thrown exception returns an ImageDetails whose
 * type and drawable are both null.
 */
package com.payu.assetprovider.task

import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.AsyncTask
import android.util.Log
import android.webkit.URLUtil
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDecoder
import java.net.HttpURLConnection
import java.net.URL

internal class ImageFetchTask : AsyncTask<String, Void, ImageDetails>() {

    public override fun doInBackground(vararg sUrl: String?): ImageDetails {
        // Only the first argument is used. A null argument becomes the text "null", which fails
        // the URL check and reaches the empty result below.
        if (sUrl.isNotEmpty() && URLUtil.isValidUrl(sUrl[0].toString())) {
            val url: URL = URL(sUrl[0])
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()
                // The test looks only at the path and is case-sensitive. A path ending in logo.svg
                // matches even with a query string after it, while LOGO.SVG, or a .png path with
                // svg in its query, goes to BitmapFactory.
                return if (url.path.endsWith(ImageType.SVG.name.lowercase())) {
                    ImageDetails(
                        type = DrawableType.PictureDrawable,
                        drawable = SvgDecoder.parse(urlConnection.inputStream).run {
                            PictureDrawable(this.picture())
                        }
                    )
                } else {
                    ImageDetails(
                        type = DrawableType.Bitmap,
                        drawable = BitmapFactory.decodeStream(urlConnection.inputStream)
                    )
                }
            } catch (e: Exception) {
                Log.d(
                    ImageFetchTask::class.simpleName,
                    "Exception while Fetching Image : ${e.message}"
                )
                return ImageDetails(type = null, drawable = null)
            } finally {
                // Runs after the stream has been read on success and after the catch on failure,
                // so the connection is released either way.
                urlConnection?.disconnect()
            }
        }
        Log.d(ImageFetchTask::class.simpleName, "Exception invalid url  ")
        return ImageDetails(type = null, drawable = null)
    }
}
