/*
 * Robolectric tests of PaymentModeConverter.buildPaymentModes, which turns QuickPay saved options
 * into payment modes. Its results also depend on static state: CheckoutState's response and Sodexo
 * id, and SdkUiInitializer's api layer. That state is cleared before each test, so modes set up in
 * one test cannot show up in another. The tests cover mode order and per-type details, the
 * closed-loop wallet and Sodexo modes placed ahead of the rest, and UPI intent options kept only
 * for installed apps.
 */
package com.payu.checkoutpro.RECoverter

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.payu.base.models.CardScheme
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.checkout.CheckoutApiLayer
import com.payu.checkoutpro.utils.CheckoutState
import com.payu.india.Model.MerchantInfo
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentModeConverterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a saved option whose gateway is up. Its pgDetails is "details" plus the id, which
     * later shows up as the card token or the VPA.
     */
    private fun saved(id: String, type: String, title: String, code: String?, token: Boolean = false) =
        QuickPaySavedOption().apply {
            pgId = id; paymentType = type; pgTitle = title; ibiboCode = code; pgDetails = "details$id"
            isTokenTxn = token; isPgUP = true
        }

    /**
     * Given in the order nb, upi, cc, cc, with pg ids 10, 9, 2 and 3, so the output order shows
     * the sorting.
     */
    private val options = listOf(
        saved("10", "nb", "HDFC Bank", "HDFC"), saved("9", "upi", "Upi-a", "upi"),
        saved("2", "cc", "HDFC-4111 XXXX 1111", "VISA", token = true), saved("3", "cc", "ICICI-5123", "MAST")
    )

    @Before
    fun clearState() {
        CheckoutState.payuResponse = null
        CheckoutState.sodexoId = null
        SdkUiInitializer.apiLayer = null
    }

    @Test
    fun savedOptionsBecomeGlobalVaultModesInPgIdOrder() {
        val modes = PaymentModeConverter.buildPaymentModes(context, options + saved("11", "bnpl", "LazyPay", "LAZYPAY"))

        // Sorting is numeric: as text "10" would come before "9", yet the order is CARD (2), UPI
        // (9), NB (10), BNPL (11).
        assertEquals(listOf(PaymentType.CARD, PaymentType.UPI, PaymentType.NB, PaymentType.BNPL), modes.map { it.type })
        assertTrue(modes.all { it.isGlobalVaultPaymentMode })
        // Every option's gateway is up, so none comes out down.
        assertTrue(modes.none { mode -> mode.optionDetail!!.any { it.isBankDown } })
        // CARD holds only the option with id 2. The card with id 3 adds nothing to this mode.
        val card = modes[0].optionDetail!!.single() as SavedCardOption
        // The title "HDFC-4111 XXXX 1111" splits at the dash into bank name and masked number,
        // pgDetails becomes the token, and the code VISA becomes the scheme.
        assertEquals(listOf("HDFC", "4111 XXXX 1111", "details2", CardScheme.VISA),
            listOf(card.bankName, card.cardNumber, card.cardToken, card.cardBinInfo?.cardScheme))
        assertEquals("details9", (modes[1].optionDetail!!.single() as UPIOption).vpa)
        // Net banking keeps its bank code under the key "nb" in otherParams.
        assertEquals(hashMapOf("nb" to "HDFC"), modes[2].optionDetail!!.single().otherParams)
    }

    @Test
    fun closedLoopWalletAndSodexoComeFirstWhenTheirConditionsHold() {
        // Sets every condition this test uses for the two extra modes: the wallet flag,
        // walletIdentifier and a walletUrn in the api layer's params for the closed-loop wallet,
        // and the Sodexo flag and id for Sodexo.
        val response = PayuResponse().apply {
            isClosedLoopWalletPayAvailable = true; isSodexoAvailable = true
            merchantInfo = MerchantInfo().apply { walletIdentifier = "wallet1" }
        }
        CheckoutState.payuResponse = response
        CheckoutState.sodexoId = "sodexo1"
        SdkUiInitializer.apiLayer = CheckoutApiLayer(PayUPaymentParams().apply {
            additionalParams = hashMapOf("walletUrn" to "urn1")
        }, CheckoutConfig())

        val modes = PaymentModeConverter.buildPaymentModes(context, options)
        assertEquals(listOf(PaymentType.CLOSED_LOOP_WALLET, PaymentType.SODEXO, PaymentType.CARD, PaymentType.UPI, PaymentType.NB),
            modes.map { it.type })
        // Each of the two new modes carries a SodexoCardOption whose fetchedStatus is -1.
        assertEquals(listOf(-1, -1), modes.take(2).map { (it.optionDetail!![0] as SodexoCardOption).fetchedStatus })

        // A walletIdentifier of "null" and an empty sodexoId each leave their mode out.
        response.merchantInfo!!.walletIdentifier = "null"
        CheckoutState.sodexoId = ""
        // With both modes removed, CARD is first again.
        assertEquals(PaymentType.CARD, PaymentModeConverter.buildPaymentModes(context, options)[0].type)
    }

    @Test
    fun intentUpiOptionIsKeptOnlyWhenAnInstalledAppHasItsName() {
        val app = ApplicationInfo().apply { packageName = "com.upi.app"; nonLocalizedLabel = "PhonePe" }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.upi.app"; applicationInfo = app })
        pm.addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay?")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.upi.app"; applicationInfo = app } })

        val modes = PaymentModeConverter.buildPaymentModes(context,
            listOf(saved("1", "upi", "phonepe-x", "INTENT"), saved("2", "upi", "GooglePay-y", "INTENT")))

        // Only the "phonepe-x" option survives, matching the installed PhonePe app even though its
        // title is in lower case. The GooglePay option has no installed app and is dropped, along
        // with its mode.
        val upi = modes.single().optionDetail!!.single() as UPIOption
        // The kept option becomes UPI_INTENT and carries the matching app's package name.
        assertEquals(listOf(PaymentType.UPI_INTENT, "com.upi.app"), listOf(upi.paymentType, upi.packageName))
    }
}
