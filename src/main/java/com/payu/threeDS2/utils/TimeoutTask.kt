package com.payu.threeDS2.utils

import android.os.Handler
import android.os.Looper
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * Reports error 107 on the main thread when no hash came in time; a later hash is then ignored.
 */
class TimeoutTask(private val resultCalled: Ref.BooleanRef, private val timeoutCalled: Ref.BooleanRef, private val callback: PayU3DS2Callback) : TimerTask() {

    override fun run() {
        // Quick check on the timer thread; the decision is taken again on the main thread.
        if (resultCalled.element) return
        // Posted to the main looper, so the merchant's onError always runs on the main thread.
        Handler(Looper.getMainLooper()).post {
            if (!resultCalled.element && !timeoutCalled.element) {
                timeoutCalled.element = true
                callback.onError(107, "Hash was not generated in time")
            }
        }
    }
}
