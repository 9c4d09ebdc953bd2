package com.payu.threedsbase.data

/**
 * What the ACS sent back with a challenge answer of the "_payment" call.
 */
data class ChallengeParameter(
    var acsRefNumber: String?,
    var acsSignedContent: String?,
    var acsTransactionID: String?,
    var threeDSServerTransactionID: String?
)
