/*
 * Implements the base 3DS2 API layer. Device data, service setup and the challenge go through the
 * static ThreeDS2Helper, whose transaction must exist for initiateChallenge and is cleared by
 * clean. Authenticate, payment, authorize and fallback requests share one pattern: build a hash
 * map, wrap a listener in a HashResultCallback, schedule a TimeoutTask ten seconds out, then ask
 * the callback to generate the hash. The callback and the task receive the same two flag
 * references. The activity set through setContext must be present before logData is called, and
 * getBankJS writes nothing without it.
 */
package com.payu.threeDS2.network

import android.app.Activity
import android.content.Context
import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.HashStringHelper
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.config.PayU3DS2Config
import com.payu.threeDS2.utils.AnalyticsTracker
import com.payu.threeDS2.utils.ChallengeListener
import com.payu.threeDS2.utils.HashResultCallback
import com.payu.threeDS2.utils.Logger
import com.payu.threeDS2.utils.PaymentParamsUpdater
import com.payu.threeDS2.utils.ThreeDS2Helper
import com.payu.threeDS2.utils.TimeoutTask
import com.payu.threedsbase.data.BaseApiLayer
import com.payu.threedsbase.data.CardData
import com.payu.threedsbase.data.ChallengeParameter
import com.payu.threedsbase.data.PArqResponse
import com.payu.threedsbase.data.PayU3DS2Response
import com.payu.threedsbase.data.apiRequest.CardBinInfoRequest
import com.payu.threedsbase.interfaces.listeners.FallbackPostDataListener
import com.payu.threedsbase.interfaces.listeners.PayU3DS2BaseCallback
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback
import com.elvevio.threeds2.sdk.cfg.ChallengeParameters
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Timer
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import kotlin.jvm.internal.Ref

class ThreeDS2ApiLayer(payU3DS2Config: PayU3DS2Config) : BaseApiLayer(payU3DS2Config) {

    /**
     * Read by initialise3DSService and isFallbackAllowed.
     */
    var config: PayU3DS2Config = payU3DS2Config

    var activity: Activity? = null

    override fun setContext(activity: Activity) {
        this.activity = activity
    }

    override fun extractDeviceDetails(cardData: CardData): PayU3DS2Response {
        return ThreeDS2Helper.generateDeviceData(cardData)
    }

    override fun initialise3DSService(activity: Activity): PayU3DS2Response {
        return ThreeDS2Helper.initialize(activity, config)
    }

    override fun initiateChallenge(
        activity: Activity,
        challengeParameter: ChallengeParameter,
        baseCallback: PayU3DS2BaseCallback
    ) {
        // The transaction has to exist on ThreeDS2Helper already. Without it, error code 2 is
        // reported and no challenge starts.
        if (ThreeDS2Helper.transaction == null) {
            Logger.logEvent(activity, "ThreeDS SDK", "Error while creating transaction to generate device details, please try again.")
            baseCallback.onError(
                2,
                "Error while creating transaction to generate device details, please try again."
            )
        } else {
            // Copies the four identifiers from the base challenge parameter into the challenge
            // SDK's own parameter object.
            val challengeParameters = ChallengeParameters().apply {
                acsRefNumber = challengeParameter.acsRefNumber
                acsSignedContent = challengeParameter.acsSignedContent
                acsTransactionID = challengeParameter.acsTransactionID
                set3DSServerTransactionID(challengeParameter.threeDSServerTransactionID)
            }

            Logger.logEvent(activity, "Challenge Flow", "Challenge Flow Initiated " + "$challengeParameter")
            AnalyticsTracker.logEvent(activity, "THREEDS_ACS_INITIATED", isSeamless = ThreeDS2Helper.uiModeSupported)
            // The start time is held in a mutable reference that is handed to ChallengeListener
            // along with the base callback.
            val recordStartTimeInMillis = Ref.LongRef()
            recordStartTimeInMillis.element = System.currentTimeMillis()
            ThreeDS2Helper.transaction!!.doChallenge(
                activity, challengeParameters,
                ChallengeListener(activity, recordStartTimeInMillis, baseCallback), 5
            )

        }
    }

    override fun authenticatePayment(callback: PayU3DS2Callback) {
        val utcDateProvider = UtcDateProvider(this)
        // ConfigConstants.mihPayId and key must be set before this call; otherwise the !!
        // operators throw.
        val mihpayid = ConfigConstants.mihPayId!!
        val authenticateHashListener = AuthenticateHashListener(callback, utcDateProvider, mihpayid)
        val hashMap =
            HashStringHelper().getHashString(
                ConfigConstants.key!!,
                mihpayid,
                utcDateProvider.utcDate,
                HashCommand.AuthenticatePaymentHash
            )
        // Both flags start false and are passed, as the same references, to HashResultCallback and
        // to TimeoutTask.
        val resultCalled = Ref.BooleanRef()
        val timeoutCalled = Ref.BooleanRef()

        val hashResultCallback =
            HashResultCallback(resultCalled, authenticateHashListener, timeoutCalled)
        val timer = Timer()
        // 10 * 1000 ms gives ten seconds. The timer is scheduled before generateHash, so the
        // countdown starts at the request even if no hash ever comes back.
        timer.schedule(TimeoutTask(resultCalled, timeoutCalled, callback), (10 * 1000).toLong())
        callback.generateHash(hashMap, hashResultCallback)
    }

    override fun updatePaymentParamsWithSDKInfo(pArqResponse: PArqResponse) {
        // Fills paymentParams with SDK info taken from the PArq response. FallbackHashListener
        // later sets sdkInfo back to null before it builds fallback post data.
        PaymentParamsUpdater().populateSdkInfo(pArqResponse, paymentParams)
    }

    override fun initiatePayment(callback: PayU3DS2Callback) {
        val paymentDataProvider = PaymentDataProvider(this)
        val listener = PaymentHashListener(callback, paymentDataProvider, paymentParams)
        // Unlike authenticatePayment, this hash string is derived entirely from paymentParams.
        val returnedHashMap = HashStringHelper().getHashString(HashCommand.PaymentHash, paymentParams)
        val resultCalled = Ref.BooleanRef()
        val timeoutCalled = Ref.BooleanRef()
        val hashResultCallback = HashResultCallback(resultCalled, listener, timeoutCalled)
        Timer().schedule(TimeoutTask(resultCalled, timeoutCalled, callback),
            (10 * 1000).toLong()
        )
        callback.generateHash(returnedHashMap, hashResultCallback)
    }

    override fun authorizePayment(callback: PayU3DS2Callback) {
        val validator = PaymentValidator(this)
        val validationResult = validator.validate(paymentParams)
        // Validation runs before any hash request. If there is an error code, onError gets it and
        // the method returns before any timer or hash request is started. errorMessage must be
        // non-null whenever errorCode is set.
        validationResult.errorCode?.let {
            callback.onError(it, validationResult.errorMessage!!)
            return
        }
        val listener = AuthorizeHashListener(callback, validator, paymentParams)
        val command = HashCommand.AuthorizePaymentHash
        val hashMap = HashStringHelper().getHashString(command, paymentParams)
        val called = Ref.BooleanRef()
        val timeoutCalled = Ref.BooleanRef()
        val hashResultCallback = HashResultCallback(called, listener, timeoutCalled)
        val timer = Timer()
        timer.schedule(TimeoutTask(called, timeoutCalled, callback), (10 * 1000).toLong())
        callback.generateHash(hashMap, hashResultCallback)
    }

    override fun fetchBinInfo(cardBinInfoRequest: CardBinInfoRequest, callback: PayU3DS2Callback) {
        val binInfoFetcher = BinInfoFetcher(this)
        binInfoFetcher.fetch(cardBinInfoRequest, callback)
    }

    override fun isAuthenticationOnly(): Boolean {
        return ConfigConstants.isAuthenticationOnly
    }

    override fun isFallbackAllowed(): Boolean {
        return config.fallback3DS1
    }

    override fun logData(key: String, msg: String) {
        // Throws if setContext has not been called.
        Logger.logEvent(activity!!, key, msg)
    }

    override fun generateFallbackPostData(hashCommand: HashCommand, callback: PayU3DS2Callback, fallbackPostDataListener: FallbackPostDataListener) {
        // The listener is given the same hashCommand, which it uses to pick its hash out of the
        // returned map.
        val listener = FallbackHashListener(hashCommand, this, fallbackPostDataListener)
        val hashMap = HashStringHelper().getHashString(hashCommand, paymentParams)
        val called = Ref.BooleanRef()
        val timeoutCalled = Ref.BooleanRef()
        val hashResultCallback = HashResultCallback(called, listener, timeoutCalled)
        Timer().schedule(TimeoutTask(called, timeoutCalled, callback), (10 * 1000).toLong())
        callback.generateHash(hashMap, hashResultCallback)
    }

    override fun clean() {
        // Once the transaction is cleared, initiateChallenge reports error code 2 until a new
        // transaction is set on ThreeDS2Helper.
        ThreeDS2Helper.threeDS2Service = null
        ThreeDS2Helper.transaction = null
    }

    // Downloads the gzipped script and stores it unpacked in the app's private "initialize" file
    override fun getBankJS(url: String) {
        // Any failure while opening or configuring the connection sets conn to null, so the method
        // returns quietly at the next check.
        var conn: HttpsURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpsURLConnection
            conn.requestMethod = "GET"
            val sslSocketFactory = TlsSocketFactory()
            conn.sslSocketFactory = sslSocketFactory
            conn.setRequestProperty("Accept-Charset", "UTF-8")
        } catch (e: Exception) {
            conn = null
        }

        try {
            // Only a 200 response is read. Any other status ends the method without touching the
            // file.
            if (conn == null || conn.responseCode != 200) return
            val inputStream = conn.inputStream
            // If activity is null this throws, and the outer catch ends the method with nothing
            // written.
            val context = activity!!
            val buffer = ByteArray(1024)
            var out: FileOutputStream? = null
            var gzipStream: GZIPInputStream? = null
            try {
                gzipStream = GZIPInputStream(inputStream)
                var num: Int
                // The output file is opened only after GZIPInputStream has read the header. So a
                // body that is not gzip throws first and leaves any existing "initialize" file as
                // it was.
                out = context.openFileOutput("initialize", Context.MODE_PRIVATE)
                // Copies up to 1024 bytes at a time until read returns -1 at the end of the
                // stream.
                while (gzipStream.read(buffer).also { num = it } > 0) {
                    out.write(buffer, 0, num)
                }
            } catch (zipOpenExc: IOException) {
            } finally {
                // Both streams are closed on every path. Closing the gzip stream also closes the
                // connection's input stream it wraps.
                gzipStream?.close()
                out?.close()
            }
        } catch (ioe: Exception) {
        } finally {
            // Runs on every path, including the early return on a missing connection or a non-200
            // status.
            conn?.disconnect()
        }
    }
}
