// Stand-in for the maker's analytics library (com.payu.payuanalytics): the settings of a client.
package com.payu.payuanalytics.analytics.model

class AnalyticsConfig {
    var initiatorIdentifier: String? = null
        private set
    var ctAccountId: String? = null
        private set
    var ctPassCode: String? = null
        private set

    fun setInitiatorIdentifier(value: String) { initiatorIdentifier = value }
    fun setCtAccountId(value: String) { ctAccountId = value }
    fun setCtPassCode(value: String) { ctPassCode = value }
}
