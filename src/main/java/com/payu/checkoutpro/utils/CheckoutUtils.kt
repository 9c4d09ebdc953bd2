package com.payu.checkoutpro.utils

import com.payu.base.models.CardScheme

/**
 * A null ibiboCode in cardScheme matches no name and gives UNKNOWN; buildOtherParams keeps a null
 * value under its key.
 */
internal object CheckoutUtils {

    /**
     * The option's extra parameters: [value] is kept under [key], for example "nb" to the bank's
     * ibiboCode. The map stays mutable so converters can add their own entries.
     */
    fun buildOtherParams(key: String, value: String?): HashMap<String, Any?> = hashMapOf(key to value)

    /**
     * The scheme named by a card's ibiboCode, ignoring case ("visa" gives VISA); any other code
     * gives UNKNOWN.
     */
    fun cardScheme(ibiboCode: String?): CardScheme =
        CardScheme.values().find { it.name.equals(ibiboCode, ignoreCase = true) } ?: CardScheme.UNKNOWN
}
