// Stand-in for the maker's analytics library (com.payu.payuanalytics): one client of each type per
// process, as the callers build a factory on every first use.
package com.payu.payuanalytics.analytics.factory

import android.content.Context
import com.payu.payuanalytics.analytics.model.AnalyticsConfig
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.BaseAnalytics
import com.payu.payuanalytics.analytics.model.ClevertapAnalytics
import com.payu.payuanalytics.analytics.model.PayUAnalytics

class AnalyticsFactory(context: Context, private val config: AnalyticsConfig? = null) {

    fun getAnalyticsClass(type: AnalyticsType): BaseAnalytics = clients.getOrPut(type) {
        when (type) {
            AnalyticsType.PAYU_ANALYTICS -> PayUAnalytics()
            AnalyticsType.CLEVERTAP -> ClevertapAnalytics(config)
        }
    }

    companion object {
        private val clients = HashMap<AnalyticsType, BaseAnalytics>()
    }
}
