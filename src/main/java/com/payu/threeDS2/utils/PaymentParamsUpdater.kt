/*
 * Copies the 3DS2 SDK data from a PArqResponse into PaymentParams by replacing sdkInfo with a new
 * SDKInfo. That object holds the response's encrypted data, identifiers and ephemeral key, plus
 * fixed timeout and render options. It then appends a platform/name/version entry to the JSON
 * array string in sdkPlatformData.
 */
package com.payu.threeDS2.utils

import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.threeDS2Params.SDKDeviceRenderOptions
import com.payu.paymentparamhelper.threeDS2Params.SDKEphemParams
import com.payu.paymentparamhelper.threeDS2Params.SDKInfo
import com.payu.threedsbase.data.PArqResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PaymentParamsUpdater {

    fun populateSdkInfo(
        pArqResponse: PArqResponse,
        paymentParams: PaymentParams
    ) {
        paymentParams.apply {
            sdkInfo = SDKInfo().apply {
                sdkEncData = pArqResponse.sdkEncData
                sdkAppID = pArqResponse.sdkAppID
                sdkReferenceNumber = pArqResponse.sdkReferenceNumber
                sdkTransID = pArqResponse.sdkTransID
                // The timeout and render options are fixed here and never taken from the response.
                sdkMaxTimeout = "05"
                sdkEphemPubKey = SDKEphemParams().apply {
                    crv = pArqResponse.crv
                    kty = pArqResponse.kty
                    x = pArqResponse.x
                    y = pArqResponse.y
                }
                sdkDeviceRenderOptions = SDKDeviceRenderOptions().apply {
                    sdkInterface = "03"
                    sdkUiType = mutableListOf("05", "01", "02", "03", "04")
                }
            }

            var jsonArray = JSONArray()
            val sdkObj = JSONObject()
            try {
                // An existing value is parsed and extended, so each call adds one more entry. A
                // null value starts a new array.
                if (sdkPlatformData == null) {
                    jsonArray = JSONArray()
                } else {
                    jsonArray = JSONArray(sdkPlatformData)
                }
                sdkObj.put("platform", "android")
                sdkObj.put("name", "ThreeDS")
                sdkObj.put("version", "1.0.26")
                jsonArray.put(sdkObj)
            } catch (e: JSONException) {
            }
            sdkPlatformData = jsonArray.toString()
        }
    }
}
