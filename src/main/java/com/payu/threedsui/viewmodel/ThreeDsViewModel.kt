/*
 * Runs the 3DS2 payment flow for the UI layer and publishes each stage through LiveData that
 * observers react to. startAuthentication initialises the service and extracts device details.
 * Later API results come back through the PayU3DS2Callback methods, and onSuccess and onError
 * branch on currentCommand, which must be set before each call. Failures either switch to fallback
 * when the API layer allows it, or report to the merchant callback and then clean the API layer.
 * SdkUiInitializer.apiLayer and callback are shared state that most paths assert non-null.
 */
package com.payu.threedsui.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.payu.threedsbase.data.CardData
import com.payu.threedsbase.data.PArqResponse
import com.payu.threedsbase.data.apiResponse.BinInfoResponse
import com.payu.threedsbase.data.apiResponse.PArsResponse
import com.payu.threedsbase.enums.APICommand
import com.payu.threedsbase.enums.TransactionFlowType
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import com.payu.threedsui.SdkUiInitializer

import java.util.HashMap

import org.json.JSONObject

/**
 * The view model is its own PayU3DS2Callback, so results of API calls handed this instance arrive
 * in onSuccess and onError below.
 */
internal class ThreeDsViewModel(application: Application) : AndroidViewModel(application),
    PayU3DS2Callback {

    /**
     * This value picks the onSuccess branch and decides whether onError may fall back; when it is
     * null, onSuccess does nothing.
     */
    var currentCommand: APICommand? = null
    val deviceDetails = MutableLiveData<PArqResponse>()
    val binInfo = MutableLiveData<BinInfoResponse>()
    /**
     * These are written with setValue, which LiveData allows only on the main thread, so the
     * methods here must run there; FallbackDataListener uses postValue instead.
     */
    val loading = MutableLiveData<Boolean>()
    val dataReady = MutableLiveData<Boolean>()
    val fallbackRequired = MutableLiveData<Boolean>()
    val challengeResponse = MutableLiveData<PArsResponse>()
    val authenticationOnlyCompleted = MutableLiveData<Boolean>()
    val fallbackPostData = MutableLiveData<String>()
    val authorizationSucceeded = MutableLiveData<Boolean>()

    fun startAuthentication(context: Context, cardData: CardData) {
        // The cast requires the context to be an Activity, otherwise it throws ClassCastException.
        val initialization = SdkUiInitializer.apiLayer!!.initialise3DSService(context as Activity)
        // Only status 0 goes on to device-detail extraction; any other status takes the same
        // fallback-or-error path as a failed extraction.
        if (initialization.status == 0) {

            val response = SdkUiInitializer.apiLayer!!.extractDeviceDetails(cardData)
            if (response.status == 0) {
                deviceDetails.value = response.result as PArqResponse
            } else {
                if (SdkUiInitializer.apiLayer!!.isFallbackAllowed) {
                    fallbackRequired.value = true
                } else {
                    loading.value = false
                    SdkUiInitializer.apiLayer!!.logData(
                        "Device Details",
                        "Flow Completed marked because fallback was not passed by merchant"
                    )
                    // errorMessage is forced non-null here, and clean runs only after the merchant
                    // has been notified.
                    SdkUiInitializer.callback!!.onError(response.status, response.errorMessage!!)
                    SdkUiInitializer.apiLayer!!.clean()
                }
            }
        } else {
            if (SdkUiInitializer.apiLayer!!.isFallbackAllowed) {
                fallbackRequired.value = true
            } else {
                loading.value = false
                SdkUiInitializer.apiLayer!!.logData(
                    "SDK Initialisation",
                    "Flow Completed marked because fallback was not passed by merchant"
                )
                SdkUiInitializer.callback!!.onError(initialization.status, initialization.errorMessage!!)
                SdkUiInitializer.apiLayer!!.clean()
            }
        }

    }

    /**
     * Hash generation is delegated to the merchant callback, which answers through the listener it
     * is given.
     */
    override fun generateHash(
        map: HashMap<String, String>,
        hashGenerationListener: PayUHashGeneratedListener
    ) {
        SdkUiInitializer.callback!!.generateHash(map, hashGenerationListener)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // Fallback is offered only for BinInfo failures; errors from any other command, or with
        // fallback disabled, end the flow.
        if (SdkUiInitializer.apiLayer!!.isFallbackAllowed && currentCommand == APICommand.BinInfo) {
            fallbackRequired.value = true
        } else {
            loading.value = false
            // Error code 5 is reported as a cancellation rather than as an error.
            if (errorCode == 5) {
                SdkUiInitializer.callback?.onPaymentCancel(true)
            } else {
                SdkUiInitializer.callback?.onError(errorCode, errorMessage)
            }
            SdkUiInitializer.apiLayer?.clean()
        }
    }

    override fun onSuccess(response: Any) {
        when (currentCommand) {
            APICommand.BinInfo -> {
                val binInfoResponse = response as BinInfoResponse
                // Only a version starting with "2." is accepted. For example, "2.1.0" is stored in
                // paymentParams and binInfo is published, while "1.0.2" or null falls back or
                // fails with code 106.
                if (!binInfoResponse.messageVersion.isNullOrEmpty() &&
                    binInfoResponse.messageVersion!!.startsWith("2.")
                ) {
                    SdkUiInitializer.apiLayer?.paymentParams?.threeDSVersion = binInfoResponse.messageVersion
                    binInfo.value = response
                } else if (SdkUiInitializer.apiLayer!!.isFallbackAllowed) {
                    loading.value = false
                    fallbackRequired.value = true
                } else {
                    loading.value = false
                    SdkUiInitializer.callback!!.onError(106, "Card is not supported on 3DS2.0 flow")
                    SdkUiInitializer.apiLayer!!.clean()
                }
            }
            APICommand.InitiatePayment -> {
                val pArsResponse = response as PArsResponse
                // The comparisons are case-sensitive. A frictionless status authorises at once, a
                // challenge status is published for the UI, and any other status fails the
                // transaction.
                if (pArsResponse.threeDSTransStatus.equals(
                        TransactionFlowType.Frictionless.value,
                        false
                    )
                ) {
                    authorizePayment(APICommand.AuthorizePayment)
                } else if (pArsResponse.threeDSTransStatus.equals(
                        TransactionFlowType.Challenge.value,
                        false
                    )
                ) {
                    challengeResponse.value = response
                } else {
                    loading.value = false
                    SdkUiInitializer.callback!!.onError(1, "Transaction failed")
                    SdkUiInitializer.apiLayer!!.clean()
                }
            }
            APICommand.AuthenticatePayment -> {
                loading.value = false
                // The string form of the response must be JSON with a status field; getString
                // throws JSONException if the field is missing.
                val obj = JSONObject(response.toString())
                if (obj.getString("status") == "FAILURE") {
                    SdkUiInitializer.callback?.onPaymentFailure(obj.getString("errorMessage"))
                } else {
                    SdkUiInitializer.callback?.onPaymentSuccess(response)
                }
                SdkUiInitializer.apiLayer!!.clean()
            }
            APICommand.AuthorizePayment -> {
                loading.value = false
                // Only statusCode "E000" inside metaData counts as success; the full response goes
                // to the callback in both cases.
                val obj = JSONObject(response.toString()).getJSONObject("metaData")
                if (obj.getString("statusCode").equals("E000")) {
                    SdkUiInitializer.callback?.onPaymentSuccess(response)
                } else {
                    SdkUiInitializer.callback?.onPaymentFailure(response)
                }
                SdkUiInitializer.apiLayer!!.clean()
            }
            APICommand.ChallengeFlow -> {
                loading.value = false
                // Only "Y" counts as a passed challenge. What happens next depends on whether the
                // API layer is in authentication-only mode.
                if (response as String == "Y") {
                    if (SdkUiInitializer.apiLayer!!.isAuthenticationOnly) {
                        authenticationOnlyCompleted.value = true
                    } else {
                        authorizationSucceeded.value = true
                    }
                } else {
                    loading.value = false
                    SdkUiInitializer.callback!!.onError(1, "Transaction failed")
                    SdkUiInitializer.apiLayer!!.clean()
                }
            }
            else -> {}
        }
    }

    /**
     * currentCommand is set before the call so that the result delivered to this callback reaches
     * the matching onSuccess branch; loading stays true until that branch clears it.
     */
    fun authorizePayment(apiCommand: APICommand) {
        currentCommand = apiCommand
        loading.value = true
        SdkUiInitializer.apiLayer!!.authorizePayment(this)
    }
}
