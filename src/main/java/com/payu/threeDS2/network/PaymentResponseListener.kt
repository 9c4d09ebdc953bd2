/*
 * Interprets the payment API reply. When the JSON has result.postToBank, it stores referenceId
 * globally and copies the 3DS fields into a PArsResponse for onSuccess. Otherwise it picks an
 * error from the top-level "error" and "message" fields, then metaData.message, then a generic
 * text. Every error path logs through Logger with flow.handler.activity, which throws if that
 * activity is null.
 */
package com.payu.threeDS2.network

import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.interfaces.listeners.NetworkResponseListener
import com.payu.threeDS2.utils.Logger
import com.payu.threedsbase.data.apiResponse.PArsResponse
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import org.json.JSONObject

class PaymentResponseListener (val flow: PaymentDataProvider, val callback : PayU3DS2Callback):NetworkResponseListener {

    /**
     * On this path CallbackDispatcher has already checked that the body parses as a JSON object,
     * so this constructor does not throw here.
     */
    override fun onResponse(response: Any, startTime:Long) {
        val jsonResponse = JSONObject(response.toString())
        val result = jsonResponse.optJSONObject("result")
        val responseData = result?.optJSONObject("postToBank")

        if (responseData == null) {
            val responseErrorData = JSONObject(response.toString())
            val error = responseErrorData.optString("error")
            // optString returns "" for an absent key, so an empty value means the reply has no
            // error field.
            if (!error.isNullOrEmpty()) {
                Logger.logEventWithTime(flow.handler.activity!!, "_Payment API", "Error Please check hash", startTime)

                // Only this exact, case-sensitive code maps to 108. The log on the line above runs
                // first for every error, so other errors are logged twice.
                if(error.equals("EX087")){
                    callback.onError(108, "Please check hash")
                }else{
                    Logger.logEventWithTime(flow.handler.activity!!, "_Payment API", "Error " + JSONObject(response.toString()).optString("message"), startTime)

                    callback.onError(1, JSONObject(response.toString()).optString("message"))
                }
            } else {
                // When there is no error field, metaData.message is used even if it is empty.
                val metaData = JSONObject(response.toString()).optJSONObject("metaData")
                if (metaData != null) {
                    Logger.logEventWithTime(flow.handler.activity!!, "_Payment API", "Error " + metaData.optString("message"), startTime)

                    callback.onError(1, metaData.optString("message"))
                } else {
                    Logger.logEventWithTime(flow.handler.activity!!, "_Payment API", "Error Something went wrong, please try again", startTime)

                    callback.onError(1, "Something went wrong, please try again")
                }
            }
        } else {
            // This is shared static state, overwritten on each success and set to "" if the key is
            // absent.
            ConfigConstants.referenceId = responseData.optString("referenceId")
            // optString gives "" for missing keys, so none of these fields is null when set here.
            val paResponse = PArsResponse()
            paResponse.cavv = responseData.optString("cavv")
            paResponse.eci = responseData.optString("eci")
            paResponse.threeDSTransID = responseData.optString("threeDSTransID")
            paResponse.threeDSTransStatus = responseData.optString("threeDSTransStatus")
            paResponse.threeDSVersion = responseData.optString("threeDSVersion")
            paResponse.threeDSTransStatusReason = responseData.optString("threeDSTransStatusReason")
            paResponse.threeDSServerTransID = responseData.optString("threeDSServerTransID")
            paResponse.acsSignedContent = responseData.optString("acsSignedContent")
            paResponse.acsReferenceNumber = responseData.optString("acsReferenceNumber")
            paResponse.acsTransID = responseData.optString("acsTransID")
            callback.onSuccess(paResponse)
        }
    }

    /**
     * Codes pass through unchanged: 1 for validation or transport failure, 500 for server or
     * non-JSON replies, and 504 for gateway timeout.
     */
    override fun onError(errorCode: Int, errorMessage: String, startTime:Long) {
        Logger.logEventWithTime(flow.handler.activity!!, "_Payment API", "Error " + errorMessage, startTime)

        callback.onError(errorCode,errorMessage)
    }
}
