/*
 * Handles the hash returned for a fallback request. It stores the hash on the layer's payment
 * params, clears their SDK info and appends a platform entry to their SDK platform JSON array. It
 * then builds post data from those params and passes the result to the fallback listener.
 * ThreeDS2ApiLayer.generateFallbackPostData creates it and wraps it in a HashResultCallback.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.threedsbase.interfaces.listeners.FallbackPostDataListener
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FallbackHashListener(hashCommand: HashCommand, private val layer: ThreeDS2ApiLayer, private val listener: FallbackPostDataListener) : PayUHashGeneratedListener {

    private val command: HashCommand = hashCommand

    override fun onHashGenerated(map: HashMap<String, String>) {
        // If the returned map has no entry under the command's hash name, the hash is null and is
        // stored as null.
        val hash = map[command.hashName]
        layer.paymentParams.hash = hash

        layer.paymentParams.sdkInfo = null

        val paymentParams = layer.paymentParams
        // This is read before anything changes, so existing platform entries are kept and the new
        // entry is appended after them.
        val oldSDKPlatformData = layer.paymentParams.sdkPlatformData

        var sdkPlatformData = JSONArray()
        val platformInfoObject = JSONObject()
        // If the stored text is not a valid JSON array, the exception is swallowed and
        // sdkPlatformData stays the empty array created above. In that case the stored value
        // becomes "[]" with no platform entry.
        try {
            if (oldSDKPlatformData == null) {
                sdkPlatformData = JSONArray()
            } else {
                sdkPlatformData = JSONArray(oldSDKPlatformData)
            }
            platformInfoObject.put("platform", "android")
            platformInfoObject.put("name", "ThreeDS")
            platformInfoObject.put("version", "1.0.26")
            sdkPlatformData.put(platformInfoObject)
        } catch (ignored: JSONException) {
        }

        val newSDKPlatformData = sdkPlatformData.toString()
        paymentParams.sdkPlatformData = newSDKPlatformData

        // The post data is built from the params changed above, so the hash and platform data must
        // be set before this line.
        val paymentPostParams = PaymentPostParams(layer.paymentParams, "CC").paymentPostParams
        listener.onFallbackPostDataGenerated(paymentPostParams.result)
    }
}
