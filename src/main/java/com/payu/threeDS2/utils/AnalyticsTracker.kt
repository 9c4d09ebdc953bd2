/*
 * Sends named analytics events to CleverTap through the PayU analytics factory, creating the
 * client on the first call and reusing it afterwards. Each call builds an envelope holding the
 * event name and an identity taken from ConfigConstants. A nested data map carries device and SDK
 * details, and the whole map is logged as one JSON string. Status and the seamless flag are
 * included only when the caller supplies them.
 */
package com.payu.threeDS2.utils

import android.content.Context
import android.os.Build
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.threeDS2.config.ConfigConstants
import org.json.JSONObject
import java.util.HashMap

internal object AnalyticsTracker {

    /**
     * Created once, on the first logEvent call, so the context passed on that call is the one
     * handed to the factory.
     */
    private var clevertapAnalytics: ClevertapAnalytics? = null

    fun logEvent(context: Context, eventName: String, status: String = "", isSeamless: Boolean? = null) {

        if (clevertapAnalytics == null) {
            val analyticsConfig = AnalyticsConfig().apply {
                setInitiatorIdentifier("com.payu.threeDS2")
                setCtAccountId("YOUR_CLEVERTAP_ACCOUNT_ID")
                setCtPassCode("YOUR_CLEVERTAP_PASSCODE")
            }
            val analyticsFactory = AnalyticsFactory(context, analyticsConfig)
            clevertapAnalytics = analyticsFactory.getAnalyticsClass(AnalyticsType.CLEVERTAP) as ClevertapAnalytics
        }

        val analyticsData = HashMap<String, Any>()
        val eventData = HashMap<String, Any>()

        val txnId = ConfigConstants.txnId
        val merchantIdentifier = ConfigConstants.merchantKey

        analyticsData["evtName"] = eventName
        // Transaction id followed by merchant key, so every event for the same transaction and
        // merchant shares one identity.
        analyticsData["identity"] = txnId + merchantIdentifier
        analyticsData["type"] = "event"

        // The default leaves status out of the event data rather than sending it as a field.
        if (status.isNotEmpty()) {
            eventData["status"] = status
        }
        merchantIdentifier?.let { eventData["Merchant Identifier"] = it }
        eventData["Device"] = "Android"
        eventData["Device name"] = Build.MANUFACTURER + " " + Build.MODEL
        eventData["Device version"] = Build.VERSION.RELEASE
        eventData["SDK version"] = "1.0.26"
        // A null flag omits the key entirely instead of sending false.
        isSeamless?.let { eventData["Is Seamless"] = it }
        txnId?.let { eventData["Transaction identifier"] = it }

        analyticsData["evtData"] = eventData

        clevertapAnalytics?.log(JSONObject(analyticsData).toString())
    }
}
