package com.payu.ui

import com.payu.base.models.PaymentType
import com.payu.ui.CheckoutTestSupport.apiLayer
import com.payu.ui.CheckoutTestSupport.bank
import com.payu.ui.CheckoutTestSupport.rows
import com.payu.ui.CheckoutTestSupport.start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The checkout UI's start: CheckoutActivity on the stand-in api layer with a bank list, printing
 * what the net-banking screen shows. Run: mvn -B -q test -Dtest=CheckoutUiStart
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutUiStart {

    @Test
    fun start() {
        // Registers an api layer before the activity starts, since the checkout reads it from
        // SdkUiInitializer.
        apiLayer()
        val banks = arrayListOf(bank("HDFC Bank", "HDFB", true), bank("ICICI Bank", "ICIB", true),
            bank("Canara Bank", "CABB"), bank("Punjab National Bank", "PNBB"))
        val shown = rows(start(banks, PaymentType.NB))
        println("Net banking screen:")
        shown.forEach { println("  $it") }
        // Only presence is checked; top banks and the rest may appear in any order.
        assertTrue(shown.containsAll(banks.map { it.bankName }))
    }
}
