package com.payu.ui.model.utils

import android.os.SystemClock

/** Lets one tap through in any second, so that repeated taps act once. */
object MultipleClickHandler {
    private var lastClickTime = 0L

    fun isSafeOnClickListener(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Zero means no tap yet. One clock serves every button, and refused taps do not restart
        // the second.
        if (lastClickTime != 0L && now - lastClickTime < 1000) return false
        lastClickTime = now
        return true
    }
}
