/*
 * Drives the whole 3DS start under Robolectric, with the test playing the merchant. Each run sets
 * ConfigConstants and SdkUiInitializer, launches ThreeDsStartActivity against a local
 * GatewayServer, and records what the merchant callback receives. Hash requests are answered by
 * hashing the supplied string plus the current salt, and a test can hold that answer back to
 * inspect the loader first. The await helper pumps the main looper until a condition holds, and
 * result then expects exactly one callback. start clears heard for each run, but salt and holdHash
 * keep whatever a test last set.
 */
package com.payu.threedsui

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.payu.gateway.GatewayServer
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.config.ConfigConstants
import com.payu.threeDS2.config.PayU3DS2Config
import com.payu.threeDS2.network.ThreeDS2ApiLayer
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import com.payu.threedsui.utils.ProgressLoaderDialog
import com.payu.threedsui.viewmodel.ThreeDsViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The 3DS start run on the gateway and ACS stand-ins, this test playing the merchant; each run
 * prints its steps and what the merchant hears:  mvn -B -q test -Dtest=ThreeDsStartTest
 */
@RunWith(RobolectricTestRunner::class)
class ThreeDsStartTest {
    /**
     * One gateway per test instance, mapping merchant key to salt; stop closes it after each test.
     */
    private val gateway = GatewayServer(mapOf("merchantKey" to "merchantSalt"))
    private val heard = ArrayList<String>()
    /**
     * When holdHash is set, the hash answer is parked here so the test decides when the SDK
     * receives it.
     */
    private var heldHash: (() -> Unit)? = null
    private var holdHash = false
    /**
     * A test sets a wrong salt to make the gateway reject the hash, and it stays changed for the
     * later runs of that test.
     */
    private var salt = "merchantSalt"

    private val merchant = object : PayU3DS2UiCallback {
        override fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGeneratedListener) {
            // For hashName X and hashString S, the listener receives X mapped to the SHA-512 of S
            // followed by the salt.
            val answer = { hashGenerationListener.onHashGenerated(hashMapOf(map["hashName"]!! to GatewayServer.sha("SHA-512", map["hashString"] + salt))) }
            if (holdHash) heldHash = answer else answer()
        }
        override fun onPaymentSuccess(response: Any) { heard += "success $response" }
        override fun onPaymentFailure(response: Any) { heard += "failure $response" }
        override fun onPaymentCancel(isTxnInitiated: Boolean) { heard += "cancel" }
        override fun onError(errorCode: Int, errorMessage: String) { heard += "error $errorCode $errorMessage" }
    }

    @After
    fun stop() = gateway.close()

    /**
     * The config is global, so every run resets it, including referenceId and the auth-only flag,
     * to keep the previous run in the same test from leaking in. The nanoTime txnId gives each run
     * its own transaction id.
     */
    private fun start(card: String, amount: String, fallback: Boolean = false, authOnly: Boolean = false) = run {
        println("card $card, amount $amount" + (if (fallback) ", 3DS1 fallback allowed" else "") + if (authOnly) ", authentication only" else "")
        heard.clear()
        ConfigConstants.gatewayUrl = gateway.url
        ConfigConstants.key = "merchantKey"
        ConfigConstants.isAuthenticationOnly = authOnly
        ConfigConstants.referenceId = null
        SdkUiInitializer.callback = merchant
        SdkUiInitializer.apiLayer = ThreeDS2ApiLayer(PayU3DS2Config(fallback)).apply {
            paymentParams = PaymentParams().apply {
                key = "merchantKey"; txnId = "txn" + System.nanoTime(); this.amount = amount; productInfo = "Shoes"
                firstName = "Asha"; email = "asha@mail.test"; cardNumber = card; cardBin = card.take(6)
                nameOnCard = "ASHA"; cvv = "123"; expiryMonth = "12"; expiryYear = "2030"
            }
        }
        // setup takes the activity through create, start and resume. The activity is returned so
        // callers can reach its view model or result intent.
        Robolectric.buildActivity(ThreeDsStartActivity::class.java).setup().get()
    }

    /**
     * Polls for up to 20 seconds, idling the main looper between checks so posted callbacks run,
     * and sleeping briefly so work off the main thread can progress.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // check throws IllegalStateException with "timed out" once the deadline passes,
            // failing the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun result(): String {
        await { heard.isNotEmpty() }
        // The activity's log lines are printed, then cleared so the next run in the same test
        // starts with an empty log.
        ShadowLog.getLogsForTag("ThreeDsStart").forEach { println("  " + it.msg) }
        ShadowLog.clear()
        // single throws if more than one callback arrived, so each run must end in exactly one
        // outcome.
        println("  merchant hears: " + heard.single())
        return heard.single()
    }

    /** Waits for the OTP sheet, then enters the ACS's code (or a wrong one), or cancels. */
    private fun challenge(activity: ThreeDsStartActivity, rightOtp: Boolean?) {
        await { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val sheet = ShadowDialog.getLatestDialog()
        // A null choice cancels the sheet without entering any code.
        if (rightOtp == null) return sheet.cancel()
        // The right code comes from the gateway's ACS by the transaction id in the view model's
        // challenge response; both !! throw if the challenge has not arrived.
        val acsTransID = ViewModelProvider(activity)[ThreeDsViewModel::class.java].challengeResponse.value!!.acsTransID!!
        sheet.findViewById<EditText>(R.id.elvevio_otp).setText(if (rightOtp) gateway.acs.otp(acsTransID) else "000000x")
        sheet.findViewById<View>(R.id.elvevio_submit).performClick()
    }

    @Test
    fun frictionlessCardIsAuthorizedWhileTheLoaderShows() {
        // Holding the hash parks the flow at hash generation, so the loader can be seen before the
        // gateway is involved.
        holdHash = true
        start("4111111111111111", "100")
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader is ProgressLoaderDialog && loader.isShowing)
        holdHash = false
        heldHash!!()
        // Releasing the held answer lets the run finish, and the loader must be dismissed by the
        // time success is heard.
        assertTrue(result().startsWith("success") && "E000" in heard[0])
        assertFalse(loader.isShowing)
    }

    @Test
    fun challengeEndsByTheCardholdersCode() {
        // In these tests amount 5000 draws a challenge, while amount 100 completes without one.
        challenge(start("4111111111111111", "5000"), true)
        assertTrue(result().startsWith("success") && "E000" in heard[0])
        challenge(start("5500000000000004", "5000"), false)
        // A wrong code ends as error code 1 rather than as a failure callback.
        assertEquals("error 1 Transaction failed", result())
        challenge(start("5500000000000004", "5000"), null)
        assertEquals("cancel", result())
    }

    @Test
    fun authenticationOnlySucceedsAfterAChallengeOrFrictionless() {
        challenge(start("4111111111111111", "5000", authOnly = true), true)
        // In authentication-only mode a challenged success carries a SUCCESS status JSON, while
        // the frictionless one carries E000.
        assertTrue(result().startsWith("success") && "\"status\":\"SUCCESS\"" in heard[0])
        start("4111111111111111", "100", authOnly = true)
        assertTrue(result().startsWith("success") && "E000" in heard[0])
    }

    @Test
    fun cardWithout3DS2FallsBackOr106AndAWrongHashIs108() {
        // With fallback allowed, the unsupported card makes the activity finish and return post
        // data in its result intent instead of calling the merchant.
        val activity = start("6071000000000000", "100", fallback = true)
        await { activity.isFinishing }
        val post = shadowOf(activity).resultIntent.getStringExtra("fallbackPostData")!!
        // The post data must contain a hash and the form-encoded ThreeDS platform entry, and no
        // merchant callback may have been made.
        assertTrue("hash=" in post && "%22name%22%3A%22ThreeDS%22" in post && heard.isEmpty())
        start("6071000000000000", "100")
        assertEquals("error 106 Card is not supported on 3DS2.0 flow", result())
        // A different salt makes the merchant's hash disagree with the gateway's, which gives
        // error 108.
        salt = "wrongSalt"
        start("4111111111111111", "100")
        assertEquals("error 108 Please check hash", result())
    }
}
