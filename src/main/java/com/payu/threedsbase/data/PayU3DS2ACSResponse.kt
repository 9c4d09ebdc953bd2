/*
 * Bundles a required ACSActionType with an optional message and HeadlessData.
 */
package com.payu.threedsbase.data

import com.payu.threedsbase.enums.ACSActionType

data class PayU3DS2ACSResponse(
    val message: String?,
    val acsActionType: ACSActionType,
    val headlessData: com.payu.threedsbase.data.HeadlessData?,
)
