/*
 * Currencies paired with display symbols; INR is the only one.
 */
package com.payu.threedsbase.enums

enum class PayUCurrency(private val symbol: String) {
    INR("₹")
    /**
     * Both getters return the same symbol.
     */
    ;val value : String
        get() {
            return symbol
        }
    val currency : String
        get() {
            return symbol
        }
}
