package com.payu.threeDS2.utils

import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import kotlin.jvm.internal.Ref

/**
 * Passes the merchant's first answer on, unless the time-out has already ended the call.
 */
class HashResultCallback(private val resultCalled: Ref.BooleanRef, private val listener: PayUHashGeneratedListener, private val timeoutCalled: Ref.BooleanRef) : PayUHashGeneratedListener {

    override fun onHashGenerated(map: HashMap<String, String>) {
        // A second answer is dropped too, so the listener runs at most once per call.
        if (timeoutCalled.element || resultCalled.element) return
        resultCalled.element = true
        listener.onHashGenerated(map)
    }
}
