package com.payu.threeDS2.network

/**
 * What the "_payment" call needs of the layer; authFlow "2" asks the gateway to authenticate only.
 */
class PaymentDataProvider(val handler: ThreeDS2ApiLayer) {
    /**
     * Defaults to "0", not the authentication-only "2".
     */
    var authFlow: String? = "0"
}
