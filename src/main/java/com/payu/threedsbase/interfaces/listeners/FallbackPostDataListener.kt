/*
 * Receives the finished 3DS1 fallback post from generateFallbackPostData.
 */
package com.payu.threedsbase.interfaces.listeners

interface FallbackPostDataListener {
    fun onFallbackPostDataGenerated(fallbackPostData: String)
}
