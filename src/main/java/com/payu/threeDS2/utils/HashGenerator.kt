/*
 * Builds a request string for one of two hash commands from PaymentParams and returns it signed by
 * Utils.sign. Fields are joined with formatField in a fixed order, and any other command yields
 * null without signing.
 */
package com.payu.threeDS2.utils

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.utils.Utils.formatField
import com.payu.threeDS2.utils.Utils.sign

internal object HashGenerator {

    fun generateHash(command: String, hash: String, param: PaymentParams): String? {
        // The bin-info request sends var1 as "1", the card bin or token as var2, and var7 as a
        // fixed value.
        val hashNameText: String = if (command == HashCommand.BinInfoHash.hashName) {
            val binHash = StringBuilder()
            binHash.append(formatField("key", param.key))
            binHash.append(formatField("hash", hash))
            binHash.append(formatField("command", command))
            binHash.append(formatField("var1", "1"))
            // Falls back to the card token only when the bin is null or empty.
            if (param.cardBin == null || param.cardBin.isEmpty()) {
                binHash.append(formatField("var2", param.cardToken))
            } else {
                binHash.append(formatField("var2", param.cardBin))
            }
            binHash.append(formatField("var7", "2.2.0"))
            // var5 comes after var7, so the field order and the signed text change with whether
            // siParams is set.
            if (param.siParams != null) {
                binHash.append(formatField("var5", "1"))
            }
            binHash.toString()
        } else if (command == HashCommand.AuthorizePaymentHash.hashName) {
            StringBuilder().apply {
                append(formatField("key", param.key))
                append(formatField("txnid", param.txnId))
                append(formatField("amount", param.amount))
                append(formatField("hash", hash))
                // Authorisation always sends an empty JSON array as authentication_info.
                append(formatField("authentication_info", "[]"))
            }.toString()
        } else {
            return null
        }

        return sign(hashNameText)
    }
}
