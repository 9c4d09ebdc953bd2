/*
 * Ends a hide animation on an EmiFragment by clearing its animating flag and setting its container
 * to GONE. Start and repeat events are ignored.
 */
package com.payu.ui.view.fragments

import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener

class HideLayoutListener(fragment: EmiFragment?) :
    AnimationListener {
    val fragment: EmiFragment? = fragment
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        fragment!!.isAnimating = false
        fragment.containerLayout?.setVisibility(View.GONE)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
