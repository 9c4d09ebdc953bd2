/*
 * Keeps the 3DS SDK service and the current transaction as process-wide state. initialize must run
 * before generateDeviceData, which needs the service, and a successful generateDeviceData replaces
 * the stored transaction. Both report their outcome as a PayU3DS2Response with a status code.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import com.elvevio.threeds2.sdk.ThreeDS2Service
import com.elvevio.threeds2.sdk.Transaction
import com.elvevio.threeds2.sdk.cfg.ConfigParameters
import com.elvevio.threeds2.sdk.cfg.UiCustomization
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.config.PayU3DS2Config
import com.payu.threedsbase.data.CardData
import com.payu.threedsbase.data.PArqResponse
import com.payu.threedsbase.data.PayU3DS2Response
import org.json.JSONObject
import java.util.Locale

/**
 * Holds the 3DS SDK's service and the transaction of the payment under way.
 */
object ThreeDS2Helper {
    var threeDS2Service: ThreeDS2Service? = null
    var transaction: Transaction? = null

    /** Whether the merchant renders the challenge itself; null while it has not said. */
    var uiModeSupported: Boolean? = null

    /**
     * If SDK initialization throws, the assignment never happens, so threeDS2Service keeps its
     * previous value and status 1 is returned.
     */
    fun initialize(activity: Activity, config: PayU3DS2Config): PayU3DS2Response = try {
        threeDS2Service = ThreeDS2Service().apply {
            // The SDK is configured with ConfigConstants.txnId, so that value must be set first,
            // along with the device's language tag, for example en-US.
            initialize(activity, ConfigParameters(ConfigConstants.txnId), Locale.getDefault().toLanguageTag(), UiCustomization())
        }
        PayU3DS2Response(0)
    } catch (e: Exception) {
        PayU3DS2Response(1, errorMessage = "3DS SDK could not be initialised")
    }

    /**
     * Makes the transaction for the card: Visa cards go to DS A000000003, Mastercard to A000000004;
     * the result is the PArqResponse.
     */
    fun generateDeviceData(cardData: CardData): PayU3DS2Response {
        // Without a prior initialize, status 2 is returned before the card is looked at.
        val service = threeDS2Service ?: return PayU3DS2Response(2, errorMessage = "3DS SDK is not initialised")
        // An empty card number gives null here and so falls into the unsupported case.
        val directoryServerID = when (cardData.cardNumber.firstOrNull()) {
            '4' -> "A000000003"
            '2', '5' -> "A000000004"
            else -> return PayU3DS2Response(1, errorMessage = "Card scheme is not supported on 3DS2")
        }
        return try {
            val newTransaction = service.createTransaction(directoryServerID, cardData.messageVersion)
            val parameters = newTransaction.authenticationRequestParameters
            // The SDK returns the ephemeral public key as a JSON string whose crv, kty, x and y
            // fields are copied into the response.
            val key = JSONObject(parameters.sdkEphemeralPublicKey)
            // The transaction is stored only after the key has been read, so an earlier failure
            // leaves the previous transaction in place.
            transaction = newTransaction
            PayU3DS2Response(0, PArqResponse(parameters.deviceData, parameters.sdkAppID, parameters.sdkReferenceNumber,
                parameters.sdkTransactionID, key.getString("crv"), key.getString("kty"), key.getString("x"), key.getString("y")))
        } catch (e: RuntimeException) {
            PayU3DS2Response(1, errorMessage = e.message)
        }
    }
}
