/*
 * Drives the 3DS flow as a chain of LiveData observers. Fetching bin info starts it, and each
 * answer starts the next call: device data, then payment, then a challenge, authorization, an
 * authentication-only result or a 3DS1 fallback. The view model is passed to the layer as its
 * callback, and its currentCommand is set before each call.
 */
package com.payu.threedsui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.payu.paymentparamhelper.HashCommand
import com.payu.threedsbase.data.CardData
import com.payu.threedsbase.data.ChallengeParameter
import com.payu.threedsbase.data.apiRequest.CardBinInfoRequest
import com.payu.threedsbase.enums.APICommand
import com.payu.threedsui.utils.ProgressLoaderDialog
import com.payu.threedsui.viewmodel.FallbackDataListener
import com.payu.threedsui.viewmodel.ThreeDsViewModel

/**
 * The 3DS screen: runs the flow for the payment params of SdkUiInitializer.apiLayer and acts on each
 * of ThreeDsViewModel's LiveData; the merchant hears the end through SdkUiInitializer.callback, and
 * a 3DS1 fallback post comes back as this activity's result. Each step is logged under "ThreeDsStart".
 */
class ThreeDsStartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so it outlives a rotation; that is why the
        // first call below runs only on a fresh start.
        val viewModel = ViewModelProvider(this)[ThreeDsViewModel::class.java]
        // This throws at once if apiLayer was not set before the screen started.
        val apiLayer = SdkUiInitializer.apiLayer!!
        apiLayer.setContext(this)
        val loader = ProgressLoaderDialog(this)
        viewModel.loading.observe(this) { if (it) loader.show() else loader.dismiss() }
        viewModel.binInfo.observe(this) {
            step("bin info: 3DS ${it.messageVersion}, making device data")
            // messageVersion!! throws when the bin-info answer had no result.messageVersion, which
            // BinInfoFetcher passes on as null.
            viewModel.startAuthentication(this, CardData(apiLayer.paymentParams.cardNumber, it.messageVersion!!))
        }
        viewModel.deviceDetails.observe(this) {
            step("device data of SDK transaction ${it.sdkTransID}, paying")
            // The params are updated before initiatePayment so the payment call carries the SDK's
            // device data.
            apiLayer.updatePaymentParamsWithSDKInfo(it)
            viewModel.currentCommand = APICommand.InitiatePayment
            apiLayer.initiatePayment(viewModel)
        }
        viewModel.challengeResponse.observe(this) {
            step("challenge by ACS transaction ${it.acsTransID}")
            viewModel.loading.value = false
            viewModel.currentCommand = APICommand.ChallengeFlow
            apiLayer.initiateChallenge(this, ChallengeParameter(it.acsReferenceNumber, it.acsSignedContent, it.acsTransID, it.threeDSServerTransID), viewModel)
        }
        viewModel.authorizationSucceeded.observe(this) {
            step("authenticated, authorizing")
            // Unlike the other steps, the command is passed as an argument here rather than set on
            // currentCommand.
            viewModel.authorizePayment(APICommand.AuthorizePayment)
        }
        viewModel.authenticationOnlyCompleted.observe(this) {
            step("authenticated, asking the authentication result")
            viewModel.currentCommand = APICommand.AuthenticatePayment
            viewModel.loading.value = true
            apiLayer.authenticatePayment(viewModel)
        }
        viewModel.fallbackRequired.observe(this) {
            step("no 3DS2, making the 3DS1 post")
            // The view model serves both as the hash callback and, through FallbackDataListener,
            // as the receiver of the post.
            apiLayer.generateFallbackPostData(HashCommand.PaymentHash, viewModel, FallbackDataListener(viewModel))
        }
        viewModel.fallbackPostData.observe(this) {
            step("3DS1 post: $it")
            // The caller reads the post from the result Intent under the extra "fallbackPostData".
            setResult(RESULT_OK, Intent().putExtra("fallbackPostData", it))
            finish()
        }
        // Starts the flow only on a fresh create, not after the activity is recreated.
        if (savedInstanceState == null) {
            step("fetching bin info")
            viewModel.currentCommand = APICommand.BinInfo
            viewModel.loading.value = true
            apiLayer.fetchBinInfo(CardBinInfoRequest(), viewModel)
        }
    }

    private fun step(text: String) = Log.i("ThreeDsStart", text)
}
