package com.payu.threedsbase.data

/**
 * The SDK's part of the authentication request: encrypted device data and its ephemeral key.
 */
class PArqResponse(
    val sdkEncData: String?,
    val sdkAppID: String?,
    val sdkReferenceNumber: String?,
    val sdkTransID: String?,
    val crv: String?,
    val kty: String?,
    val x: String?,
    val y: String?
)
