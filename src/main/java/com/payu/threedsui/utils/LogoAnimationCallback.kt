package com.payu.threedsui.utils

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/**
 * Starts the logo animation again each time it ends, so it runs as long as the view shows it.
 */
class LogoAnimationCallback(private val view: AppCompatImageView, private val avd: AnimatedVectorDrawableCompat) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        // The restart goes through the view's queue, so it runs after this end callback returns,
        // not inside it.
        view.post { avd.start() }
    }
}
