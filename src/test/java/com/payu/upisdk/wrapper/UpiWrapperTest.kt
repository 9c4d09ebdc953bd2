/*
 * Tests PhonePeUpiWrapper and SamsungPayUpiWrapper against UpiSdkState.SINGLETON, which holds the
 * callback, the set of available option names and the published wrapper. Every callback call is
 * recorded as a string in heard, so the tests assert both the order and the content of what the
 * wrappers report. The singleton outlives each test, so register() resets it before every one.
 */
package com.payu.upisdk.wrapper

import android.app.Activity
import com.payu.upisdk.PaymentOption
import com.payu.upisdk.Upi
import com.payu.upisdk.UpiSdkState
import com.payu.upisdk.bean.UpiConfig
import com.payu.upisdk.callbacks.PayUUPICallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpiWrapperTest {
    /**
     * Entries read "<option> <available>", "success <payu response>" or "failure <payu response>".
     */
    private val heard = ArrayList<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val state = UpiSdkState.SINGLETON

    @Before
    fun register() {
        // Clearing these keeps an option name or wrapper left over from an earlier test from
        // changing the results.
        state.availablePaymentOptions.clear()
        state.paymentWrapper = null
        state.payUUPICallback = object : PayUUPICallback {
            override fun onPaymentSuccess(payuResponse: String?, merchantResponse: String?) { heard.add("success $payuResponse") }
            override fun onPaymentFailure(payuResponse: String?, merchantResponse: String?) { heard.add("failure $payuResponse") }
            override fun isPaymentOptionAvailable(isAvailable: Boolean, paymentOption: PaymentOption) { heard.add("$paymentOption $isAvailable") }
            override fun onBackApprove() {}
            override fun onBackDismiss() {}
            override fun onPaymentTerminate() {}
        }
    }

    private fun config(postData: String) = UpiConfig().apply { payuPostData = postData }

    private fun assertAvailable(wrapper: PaymentWrapper, option: PaymentOption) {
        // A true answer must come with the option's name, and only that name, in
        // availablePaymentOptions.
        wrapper.checkAvailability(activity, "hash", "K", "K:u")
        assertEquals(listOf("$option true"), heard)
        assertEquals(setOf(option.paymentName), state.availablePaymentOptions)
    }

    @Test
    fun phonePeChecksAvailabilityAndPays() {
        val wrapper = PhonePeUpiWrapper()
        assertAvailable(wrapper, PaymentOption.PHONEPE)

        // cbVersion is expected to appear in the success response as cb_version_name.
        Upi.cbVersion = "7.1"
        wrapper.startPayment(activity, config("key=K&txnid=T1&amount=10.00"))
        // heard[0] is the availability message, so the first payment result is heard[1].
        assertEquals("success {\"txnid\":\"T1\",\"cb_version_name\":\"7.1\",\"upi_sdk_version\":\"1.7.1\",\"status\":\"success\"}", heard[1])
        val event = wrapper.analytics.events.last()
        assertTrue(event, event.contains("success_transaction_upi_sdk_phonepe") && event.contains("\"txnid\":\"T1\""))

        // Without an amount in the post data the payment fails, still reporting txnid T2, and a
        // failure event is logged.
        wrapper.startPayment(activity, config("key=K&txnid=T2"))
        assertTrue(heard[2], heard[2].startsWith("failure {\"txnid\":\"T2\""))
        assertTrue(wrapper.analytics.events.last().contains("failure_transaction_upi_sdk_phonepe"))
    }

    @Test
    fun phonePeFailsWhenUnavailableOrAbsent() {
        // This pre-registered name must be removed when availability comes back false.
        state.availablePaymentOptions.add("PhonePe")
        PhonePeUpiWrapper().checkAvailability(activity, "", "K", "K:u")
        assertEquals(listOf("PHONEPE false"), heard)
        assertTrue(state.availablePaymentOptions.isEmpty())

        // The same wrapper class loaded where the PhonePe SDK is not on the class path.
        val loader = object : ClassLoader(javaClass.classLoader) {
            // Classes under com.payu.phonepe. fail to load. PhonePeUpiWrapper and its nested
            // classes are defined again by this loader from the parent's bytes, so their
            // references resolve here and not through the parent. All other classes come from the
            // parent.
            override fun loadClass(name: String, resolve: Boolean): Class<*> = when {
                name.startsWith("com.payu.phonepe.") -> throw ClassNotFoundException(name)
                !name.startsWith(PhonePeUpiWrapper::class.java.name) -> super.loadClass(name, resolve)
                else -> findLoadedClass(name) ?: parent.getResourceAsStream(name.replace('.', '/') + ".class")!!
                    .readBytes().let { defineClass(name, it, 0, it.size) }
            }
        }
        // The class is loaded by name through the new loader, so this instance is not the
        // PhonePeUpiWrapper used above.
        val absent = loader.loadClass(PhonePeUpiWrapper::class.java.name).getConstructor().newInstance() as PaymentWrapper
        // With the PhonePe classes missing, checkAvailability must throw instead of answering.
        assertThrows(Exception::class.java) { absent.checkAvailability(activity, "hash", "K", "K:u") }
    }

    @Test
    fun samsungPayPublishesItselfAndPays() {
        val wrapper = SamsungPayUpiWrapper()
        assertAvailable(wrapper, PaymentOption.SAMSUNGPAY)
        // A successful availability check publishes the wrapper itself into state.paymentWrapper.
        assertSame(wrapper, state.paymentWrapper)

        state.paymentWrapper.launchPayment(activity, "key=K&txnid=T1")
        state.paymentWrapper.launchPayment(activity, "key=K")
        // drop(1) skips the availability line. Post data with txnid T1 succeeds, and post data
        // without a txnid fails with "txnid is needed".
        assertEquals(listOf("success txnid=T1&status=success", "failure txnid is needed"), heard.drop(1))

        // With the merchant key argument changed, the check reports false and the option name is
        // removed again.
        SamsungPayUpiWrapper().checkAvailability(activity, "hash", "", "K:u")
        assertEquals("SAMSUNGPAY false", heard.last())
        assertTrue(state.availablePaymentOptions.isEmpty())
    }
}
