/*
 * Plain JUnit tests of PaymentHashBuilder.buildHashParams. For a command name it returns the
 * pipe-joined hashString, the hashName and, for split payments, a postSalt; an unknown command or
 * missing inputs give an empty map. Tests change the shared params and siParams in place, and
 * JUnit builds a new instance for each test, so those changes stay within one test.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUBillingLimit
import com.payu.base.models.PayUBillingRule
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentHashBuilderTest {
    private val params = PayUPaymentParams().apply {
        key = "K"; transactionId = "T"; amount = "10.00"; productInfo = "P"; firstName = "F"; email = "E"
        additionalParams = hashMapOf("udf1" to "u1", "udf2" to "u2", "udf3" to "u3", "udf4" to "u4", "udf5" to "u5")
    }
    private val siParams = PayUSIParams().apply {
        billingAmount = "10.00"; billingCurrency = "INR"; billingCycle = "MONTHLY"; billingInterval = 1
        paymentStartDate = "2025-01-01"; paymentEndDate = "2026-01-01"
    }
    /**
     * The SI details JSON without its closing brace, so each assertion can append the optional
     * fields and then the brace.
     */
    private val billing = "{\"billingAmount\":\"10.00\",\"billingCurrency\":\"INR\",\"billingCycle\":\"MONTHLY\"," +
            "\"billingInterval\":1,\"paymentStartDate\":\"2025-01-01\",\"paymentEndDate\":\"2026-01-01\""

    private fun hash(type: String) = PaymentHashBuilder(params).buildHashParams(type)

    @Test
    fun buildsHashStringAndNameForEachKindOfCommand() {
        // The fields are key, txnid, amount, productinfo, firstname, email and udf1 to udf5,
        // followed by six bars.
        assertEquals(mapOf("hashString" to "K|T|10.00|P|F|E|u1|u2|u3|u4|u5||||||", "hashName" to "payment_source"),
            hash("payment_source"))

        params.payUSIParams = siParams.apply { isFreeTrial = true }
        // The SI JSON comes right after the six bars, and a free trial adds a field holding 1
        // after it.
        assertEquals("K|T|10.00|P|F|E|u1|u2|u3|u4|u5||||||$billing}|1|", hash("si_payment_source")["hashString"])

        assertEquals(mapOf("hashString" to "K|delete_payment_instrument|default|", "hashName" to "delete_payment_instrument"),
            hash("delete_payment_instrument"))
        assertTrue(hash("unknown_command").isEmpty())

        // Missing udfs are empty fields.
        params.additionalParams = hashMapOf()
        // After E| come the four bars between the five empty udfs plus the six that follow, ten in
        // all.
        assertEquals("K|T|10.00|P|F|E|" + "|".repeat(10), hash("payment_source")["hashString"])
    }

    @Test
    fun upiStandingInstructionAndSplitPayment() {
        // With isUPISI as Boolean true, enach_amount 1.00 replaces the amount, billingLimit and
        // billingRule join the JSON, and splitPaymentDetails becomes postSalt behind a leading
        // bar.
        params.additionalParams!!.putAll(mapOf("isUPISI" to true, "enach_amount" to "1.00"))
        params.payUSIParams = siParams.apply { billingLimit = PayUBillingLimit.ON; billingRule = PayUBillingRule.MAX }
        params.splitPaymentDetails = "{\"type\":\"absolute\"}"
        assertEquals(mapOf("hashString" to "K|T|1.00|P|F|E|u1|u2|u3|u4|u5||||||$billing,\"billingLimit\":\"ON\",\"billingRule\":\"MAX\"}|",
            "hashName" to "si_payment_source", "postSalt" to "|{\"type\":\"absolute\"}"), hash("si_payment_source"))

        // A String "true" is not the Boolean the UPI SI fields need.
        params.additionalParams!!["isUPISI"] = "true"
        // The amount still comes from enach_amount here, so the String value drops only the limit
        // and rule fields.
        assertEquals("K|T|1.00|P|F|E|u1|u2|u3|u4|u5||||||$billing}|", hash("si_payment_source")["hashString"])
    }

    @Test
    fun missingValuesLeaveTheMapEmpty() {
        // Without SI params, or without check_eligibility_var1, these commands give an empty map.
        assertTrue(hash("si_payment_source").isEmpty())
        assertTrue(hash("get_checkout_details").isEmpty())
        // get_checkout_details takes check_eligibility_var1 as its value; its own var1, "d", does
        // not appear.
        params.additionalParams!!.putAll(mapOf("check_eligibility_var1" to "e", "get_checkout_details_var1" to "d"))
        assertEquals("K|get_checkout_details|e|", hash("get_checkout_details")["hashString"])

        params.additionalParams = null
        params.transactionId = null
        params.amount = null
        // With no udf map, txnid or amount, each of these commands gives an empty map. The type is
        // used as the assert message so a failure names its command.
        for (type in listOf("payment_source", "lookup_api_hash", "getEmiAmountAccordingToInterest", "verify_payment"))
            assertTrue(type, hash(type).isEmpty())
    }
}
