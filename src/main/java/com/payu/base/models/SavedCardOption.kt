/*
 * A card option that also carries a token, a payment mode and a user credential.
 */
package com.payu.base.models

class SavedCardOption : CardOption() {
    var cardToken: String? = null
    var isTokenTxn: Boolean? = null
    var paymentMode: String? = null
    var userCredential: String? = null
}
