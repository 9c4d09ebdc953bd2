/*
 * Holds a card's CardType and CardScheme, both null until set; Serializable.
 */
package com.payu.base.models

import java.io.Serializable

class CardBinInfo : Serializable {
    var cardType: CardType? = null
    var cardScheme: CardScheme? = null
}
