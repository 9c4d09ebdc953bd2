/*
 * Values for CardBinInfo.cardScheme, with UNKNOWN as a value of its own.
 */
package com.payu.base.models

enum class CardScheme {
    VISA, MAST, MAES, AMEX, DINR, JCB, RUPAY, UNKNOWN
}
