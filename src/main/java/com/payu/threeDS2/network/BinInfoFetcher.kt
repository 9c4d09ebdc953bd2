/*
 * Asks the merchant for a hash through callback.generateHash and starts a ten-second timer at the
 * same time. When the hash arrives in time, it posts the signed params and maps the answer. Two
 * shared flags record whether the hash or the timer acted first.
 */
package com.payu.threeDS2.network

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.HashStringHelper
import com.payu.threeDS2.utils.HashGenerator
import com.payu.threeDS2.utils.HashResultCallback
import com.payu.threeDS2.utils.TimeoutTask
import com.payu.threedsbase.data.apiRequest.CardBinInfoRequest
import com.payu.threedsbase.data.apiResponse.BinInfoResponse
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import org.json.JSONObject
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Gets the bin info of the card in the payment params; onSuccess receives a BinInfoResponse, and a
 * failed answer (status 0, the gateway refused the hash) reaches onError(108, "Please check hash").
 */
class BinInfoFetcher(val handler: ThreeDS2ApiLayer) {

    fun fetch(cardBinInfoRequest: CardBinInfoRequest, callback: PayU3DS2Callback) {
        val params = handler.paymentParams
        val command = HashCommand.BinInfoHash
        val listener = object : PayUHashGeneratedListener {
            override fun onHashGenerated(map: HashMap<String, String>) {
                val hash = map[command.hashName]
                if (hash.isNullOrEmpty()) return callback.onError(105, "Hash cannot be null")
                // toResult keeps only result.messageVersion from the JSON; a missing result object
                // gives a null version.
                object : ApiResponseListener(callback, { BinInfoResponse(JSONObject(it).optJSONObject("result")?.optString("messageVersion")) }) {
                    // optInt gives 0 when status is absent, so an answer without a status also
                    // ends as error 108.
                    override fun onResponse(response: Any, startTime: Long) =
                        if (JSONObject(response.toString()).optInt("status") == 0) callback.onError(108, "Please check hash") else super.onResponse(response, startTime)
                }.post(handler, "merchant/postservice?form=2", HashGenerator.generateHash(command.hashName, hash, params)!!)
            }
        }
        // These flags are shared by HashResultCallback and TimeoutTask: resultCalled marks that
        // the hash arrived, and timeoutCalled marks that error 107 was sent.
        val resultCalled = Ref.BooleanRef()
        val timeoutCalled = Ref.BooleanRef()
        // The timer is scheduled before the hash is asked for, so a merchant that never answers
        // still ends with error 107 after 10 000 ms.
        Timer().schedule(TimeoutTask(resultCalled, timeoutCalled, callback), (10 * 1000).toLong())
        callback.generateHash(HashStringHelper().getHashString(command, params), HashResultCallback(resultCalled, listener, timeoutCalled))
    }
}
