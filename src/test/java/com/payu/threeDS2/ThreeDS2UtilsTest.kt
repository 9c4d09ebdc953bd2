/*
 * Unit tests for three 3DS2 helpers. One helper merges an SDK entry into a payment's platform-data
 * JSON and fills its SDK info from a PArq response. One builds request strings for only some hash
 * commands, and one checks colour strings. Each test builds its inputs inline and shares no state
 * with the others.
 */
package com.payu.threeDS2

import com.payu.paymentparamhelper.HashCommand
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threeDS2.utils.ColorValidator
import com.payu.threeDS2.utils.HashGenerator
import com.payu.threeDS2.utils.PaymentParamsUpdater
import com.payu.threedsbase.data.PArqResponse
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ThreeDS2UtilsTest {

    @Test
    fun paymentParamsUpdaterAddsItsEntryAfterTheOthers() {
        // Starting with one existing entry shows that the updater appends to the JSON array
        // instead of replacing it.
        val params = PaymentParams().apply { sdkPlatformData = """[{"name":"Checkout"}]""" }
        PaymentParamsUpdater().populateSdkInfo(PArqResponse("enc", "app", "ref", "trans", "P-256", "EC", "x1", "y1"), params)
        val entries = JSONArray(params.sdkPlatformData)
        // Names are read back in array order, so this checks both that the prior entry survives
        // and that the ThreeDS entry comes last.
        assertEquals(listOf("Checkout", "ThreeDS"), (0 until entries.length()).map { entries.getJSONObject(it).getString("name") })
        assertEquals("x1", params.sdkInfo.sdkEphemPubKey.x)
        assertEquals(listOf("05", "01", "02", "03", "04"), params.sdkInfo.sdkDeviceRenderOptions.sdkUiType)
    }

    @Test
    fun hashGeneratorSignsOnlyBinInfoAndAuthorize() {
        val params = PaymentParams().apply { key = "k"; txnId = "t"; amount = "10"; cardToken = "tok" }
        // Only the part up to signature= is compared, so the signature value itself is not fixed
        // by this test.
        assertEquals("key=k&hash=h&command=getBinInfo&var1=1&var2=tok&var7=2.2.0&signature=",
            HashGenerator.generateHash(HashCommand.BinInfoHash.hashName, "h", params)!!.substringBefore("signature=") + "signature=")
        assertTrue(HashGenerator.generateHash(HashCommand.AuthorizePaymentHash.hashName, "h", params)!!
            .startsWith("key=k&txnid=t&amount=10&hash=h&authentication_info=%5B%5D&signature="))
        // A command other than the two handled ones yields null rather than a string.
        assertNull(HashGenerator.generateHash(HashCommand.PaymentHash.hashName, "h", params))
    }

    @Test
    fun colorValidatorTakesOnlyHashAndSixHexDigits() {
        assertTrue(ColorValidator.isHexColor("#1A2b3C"))
        // Missing the leading hash, or having only five digits, fails the check; the mixed case
        // above passes.
        assertFalse(ColorValidator.isHexColor("1A2B3C"))
        assertFalse(ColorValidator.isHexColor("#1A2B3"))
    }
}
