/*
 * An image for OnFetchImageListener, held as a Drawable that may be null.
 */
package com.payu.base.models

import android.graphics.drawable.Drawable

class ImageDetails(val image: Drawable?)
