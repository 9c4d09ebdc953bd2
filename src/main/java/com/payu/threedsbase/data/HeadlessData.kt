/*
 * Immutable ACS transaction details plus optional issuer and network images.
 */
package com.payu.threedsbase.data

data class HeadlessData (
    val acsTransactionID : String?,
    val acsRenderingType : String?,
    val issuerImage : com.payu.threedsbase.data.ImageDetails?,
    val networkImage : com.payu.threedsbase.data.ImageDetails?)
