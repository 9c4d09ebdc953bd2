// Stand-in for the maker's core SDK model (com.payu.india.Model): the gateway's answer on which
// payment options the merchant has.
package com.payu.india.Model

class PayuResponse {
    var isClosedLoopWalletPayAvailable: Boolean = false
    var isSodexoAvailable: Boolean = false
    var merchantInfo: MerchantInfo? = null
}

class MerchantInfo {
    var walletIdentifier: String? = null
}
