/*
 * A card payment option: the number, empty by default, plus optional CardBinInfo.
 */
package com.payu.base.models

open class CardOption : PaymentOption() {
    var cardNumber: String = ""
    var cardBinInfo: CardBinInfo? = null
}
