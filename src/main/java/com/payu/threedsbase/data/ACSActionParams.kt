/*
 * Mutable holder for ACS transaction details; challengeData defaults to null when omitted.
 */
package com.payu.threedsbase.data

data class ACSActionParams(

    var acsTransactionID: String?,
    var acsRenderingType: String?,
    var challengeData: String? = null,
)
