/*
 * The payment categories that options and modes are filed under.
 */
package com.payu.base.models

enum class PaymentType {
    CARD, NB, UPI, UPI_INTENT, BNPL, WALLET, CLOSED_LOOP_WALLET, SODEXO, EMI
}
