package com.payu.threeDS2.config

/**
 * The merchant's settings for the flow (key, txnId, auth-only mode) and what the gateway answered.
 */
object ConfigConstants {
    var key: String? = null
    var merchantKey: String? = null
    var txnId: String? = null
    var isAuthenticationOnly = false
    var referenceId: String? = null

    /** The payment to authenticate; unless set, the reference the "_payment" answer gave. */
    var mihPayId: String? = null
        get() = field ?: referenceId

    /**
     * When set (e.g. "http://127.0.0.1:8080"), it replaces scheme and host of every gateway URL,
     * so the layer talks to a local gateway.
     */
    var gatewayUrl: String? = null

    /**
     * path is appended with no separator, so it must not start with "/"; each base already ends in
     * one.
     */
    fun gatewayApi(production: Boolean, path: String) =
        (if (production) "https://secure.gateway.example/" else "https://test.gateway.example/") + path
}
