// Stand-in for the Samsung Pay SDK's bridge (com.payu.samsungpay.SamsungWrapper), which the UPI SDK
// loads by name: it answers through the InvocationHandler it is handed, from the input it gets.
package com.payu.samsungpay

import android.app.Activity
import android.content.Context
import android.net.Uri
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

class SamsungWrapper(handler: InvocationHandler) {
    private val callback = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(Callback::class.java), handler
    ) as Callback

    /**
     * Available when the payment option's hash and the merchant key are given.
     */
    fun checkSamsungPayAvailability(paymentOptionHash: String?, merchantKey: String?, userCredentials: String?, context: Context) {
        if (paymentOptionHash.isNullOrEmpty() || merchantKey.isNullOrEmpty())
            callback.onSamsungPayInitialisationFailure(1, "hash and merchant key are needed")
        else callback.onSamsungPayInitialisationSuccess()
    }

    /**
     * Succeeds with the txnid when the payment data has one.
     */
    fun makePayment(activity: Activity, paymentData: String?) {
        val txnId = Uri.parse("?$paymentData").getQueryParameter("txnid")
        if (txnId.isNullOrEmpty()) callback.onSamsungPayFailure("txnid is needed")
        else callback.onSamsungPaySuccess("txnid=$txnId&status=success")
    }

    interface Callback {
        fun onSamsungPaySuccess(response: String?)
        fun onSamsungPayFailure(reason: String?)
        fun onSamsungPayInitialisationSuccess()
        fun onSamsungPayInitialisationFailure(code: Int, reason: String?)
    }
}
