package com.payu.threedsbase.data.apiResponse

/**
 * The "_payment" answer: frictionless result or the ACS data of a challenge.
 */
class PArsResponse {
    var cavv: String? = null
    var eci: String? = null
    var threeDSTransID: String? = null
    /**
     * Holds the transStatus that TransactionFlowType's values stand for, such as "Y" or "C".
     */
    var threeDSTransStatus: String? = null
    var threeDSVersion: String? = null
    var threeDSTransStatusReason: String? = null
    var threeDSServerTransID: String? = null
    var acsSignedContent: String? = null
    var acsReferenceNumber: String? = null
    var acsTransID: String? = null
}
