package com.payu.threeDS2.network

import com.payu.threeDS2.config.ConfigConstants

class NetworkRequestData {
    /** Scheme and host become ConfigConstants.gatewayUrl when that is set. */
    var url: String? = null
        set(value) {
            field = ConfigConstants.gatewayUrl?.let { value?.replace(Regex("^https://[^/]+"), it) } ?: value
        }
    var body: String? = null
    var params: Map<String, String>? = null
    var headers: Map<String, String>? = null
}
