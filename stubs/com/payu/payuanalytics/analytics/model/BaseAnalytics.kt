// Stand-in for the maker's analytics library (com.payu.payuanalytics), which is not served:
// a client keeps each event it is given and writes it to the log.
package com.payu.payuanalytics.analytics.model

import android.util.Log

abstract class BaseAnalytics(private val tag: String) {
    val events = ArrayList<String>()

    fun log(event: String) {
        events.add(event)
        Log.d(tag, event)
    }
}

class PayUAnalytics : BaseAnalytics("PayUAnalytics")

class ClevertapAnalytics(val config: AnalyticsConfig?) : BaseAnalytics("ClevertapAnalytics")

enum class AnalyticsType { PAYU_ANALYTICS, CLEVERTAP }
