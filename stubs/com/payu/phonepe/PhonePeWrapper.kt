// Stand-in for the PhonePe SDK's bridge (com.payu.phonepe.PhonePeWrapper), which the UPI SDK loads
// by name: it answers through the InvocationHandler it is handed, from the input it gets.
package com.payu.phonepe

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import org.json.JSONObject
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

class PhonePeWrapper(handler: InvocationHandler) {
    private val callback = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(Callback::class.java), handler
    ) as Callback

    /**
     * Available when the payment option's hash and the merchant key are given.
     */
    fun checkForPaymentAvailability(context: Context, paymentOptionHash: String?, merchantKey: String?, userCredentials: String?) {
        if (paymentOptionHash.isNullOrEmpty() || merchantKey.isNullOrEmpty())
            callback.onPaymentOptionInitialisationFailure("hash and merchant key are needed")
        else callback.onPaymentOptionInitialisationSuccess()
    }

    /**
     * Succeeds when the post data has a txnid and a numeric amount.
     */
    fun makePayment(activity: Activity, postData: String?, userCacheEnabled: Boolean?, progressView: View?) {
        val params = Uri.parse("?$postData")
        val response = JSONObject().put("txnid", params.getQueryParameter("txnid"))
            .put("cb_version_name", PhonePe.cb_version_name).put("upi_sdk_version", PhonePe.upi_sdk_version)
        if (params.getQueryParameter("txnid").isNullOrEmpty() || params.getQueryParameter("amount")?.toDoubleOrNull() == null)
            callback.onPaymentOptionFailure(response.put("status", "failure").toString(), null)
        else callback.onPaymentOptionSuccess(response.put("status", "success").toString(), null)
    }

    interface Callback {
        fun onPaymentOptionSuccess(payuResponse: String?, merchantResponse: String?)
        fun onPaymentOptionFailure(payuResponse: String?, merchantResponse: String?)
        fun onPaymentOptionInitialisationSuccess()
        fun onPaymentOptionInitialisationFailure(reason: String?)
    }
}
