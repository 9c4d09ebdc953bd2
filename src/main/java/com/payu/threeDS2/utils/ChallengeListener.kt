/*
 * Maps each way the 3DS SDK can end a challenge onto the base callback, logging each one first.
 * The logged time is measured from the shared startTime.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import com.elvevio.threeds2.sdk.ChallengeStatusReceiver
import com.elvevio.threeds2.sdk.event.CompletionEvent
import com.elvevio.threeds2.sdk.event.ProtocolErrorEvent
import com.elvevio.threeds2.sdk.event.RuntimeErrorEvent
import com.payu.threedsbase.interfaces.listeners.PayU3DS2BaseCallback
import kotlin.jvm.internal.Ref

/**
 * The end of a challenge: completed gives onSuccess with the transaction status ("Y" when
 * authenticated), a cancel error 5, anything else error 1. Each is logged with the time taken.
 */
class ChallengeListener(private val activity: Activity, private val startTime: Ref.LongRef, private val callback: PayU3DS2BaseCallback) : ChallengeStatusReceiver {

    override fun completed(completionEvent: CompletionEvent) {
        // The event is logged before the callback runs, so the log still records it if the
        // callback throws.
        log("Completed " + completionEvent.transactionStatus)
        callback.onSuccess(completionEvent.transactionStatus)
    }

    /**
     * A cancel carries a completion event, but it still reports error 5 rather than success.
     */
    override fun cancelled(completionEvent: CompletionEvent) = error(5, "Challenge cancelled")

    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) = error(1, protocolErrorEvent.errorMessage)

    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) = error(1, runtimeErrorEvent.errorMessage)

    override fun timedout() = error(1, "Challenge timed out")

    private fun error(code: Int, message: String) {
        log("Error $message")
        callback.onError(code, message)
    }

    /**
     * startTime.element is read when the event arrives, so a caller may reset it after building
     * this listener.
     */
    private fun log(message: String) =
        Logger.logEventWithTime(activity, "Challenge Flow", message, System.currentTimeMillis() - startTime.element)
}
