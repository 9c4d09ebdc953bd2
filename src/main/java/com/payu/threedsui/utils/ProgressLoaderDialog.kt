package com.payu.threedsui.utils

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.payu.threedsui.R

/**
 * Uses a full AppCompat NoActionBar theme rather than a dialog theme.
 */
class ProgressLoaderDialog(context: Context): android.app.Dialog(context, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) {

    init {
        // Inflate the custom progress layout
        val layoutInflater = LayoutInflater.from(context)
        val dialogLayout = layoutInflater.inflate(R.layout.custom_progress_dialog, null)

        // Set the custom layout for the dialog
        setContentView(dialogLayout)

        // Set up the loading animation
        val loadingImage = dialogLayout.findViewById<AppCompatImageView>(R.id.payu_progress_loader)
        startLogoAnimation(loadingImage, R.drawable.threeds_payu_logo)

        // Cancelable with back, but not by touching outside
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }
    fun startLogoAnimation(view: AppCompatImageView,drawable:Int){
        // create returns null if the drawable cannot be loaded; the ?. calls then skip the
        // callback and start, and the view gets no drawable.
        val avd = AnimatedVectorDrawableCompat.create(view.context,drawable)
        // Registered before start so no animation event is missed.
        avd?.registerAnimationCallback(LogoAnimationCallback(view, avd))
        view.setImageDrawable(avd)
        avd?.start()
    }
}
