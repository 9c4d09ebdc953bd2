package com.payu.threeDS2.config

/**
 * fallback3DS1 lets a card that cannot go through 3DS2 be paid through the 3DS1 post instead.
 */
class PayU3DS2Config(var fallback3DS1: Boolean = false, private val production: Boolean = false) {
    /**
     * Fixed at construction; it picks which gateway base URL requests use.
     */
    fun isProduction() = production
}
