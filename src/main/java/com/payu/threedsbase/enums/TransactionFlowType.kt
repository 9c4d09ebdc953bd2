package com.payu.threedsbase.enums

/**
 * value is the EMV 3DS transStatus of the "_payment" answer.
 */
enum class TransactionFlowType(val value: String) {
    /**
     * value is the raw transStatus letter, not the constant's name; match on value.
     */
    Frictionless("Y"), Challenge("C")
}
