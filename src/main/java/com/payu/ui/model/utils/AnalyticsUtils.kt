/*
 * Logs named events as JSON text through the analytics class that AnalyticsFactory gives for the
 * PAYU_ANALYTICS type.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsType
import org.json.JSONObject

object AnalyticsUtils {

    fun logL2ClickEvents(context: Context, paymentType: PaymentType, ctaName: String) =
        log(context, "L2 Clicked", "paymentType" to paymentType.name, "ctaName" to ctaName)

    fun logMakePaymentEvent(context: Context, paymentOption: PaymentOption, screen: String, ctaName: String) =
        log(context, "Make Payment", "option" to paymentOption.bankName, "screen" to screen, "ctaName" to ctaName)

    /**
     * Fields are put in argument order after "event", and a repeated key overwrites the earlier
     * one. For example, an L2 click logs the keys event, paymentType and ctaName.
     */
    private fun log(context: Context, event: String, vararg values: Pair<String, String>) {
        val json = JSONObject().put("event", event)
        values.forEach { json.put(it.first, it.second) }
        AnalyticsFactory(context).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS).log(json.toString())
    }
}
