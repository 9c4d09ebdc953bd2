package com.payu.threedsbase.data.apiResponse

/**
 * messageVersion is the highest 3DS version the card's issuer supports, e.g. "2.2.0" or "1.0.2".
 */
class BinInfoResponse(val messageVersion: String?)
