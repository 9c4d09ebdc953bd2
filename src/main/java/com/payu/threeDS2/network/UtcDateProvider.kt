package com.payu.threeDS2.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * utcDate is taken once, when the provider is made, so the hash and the request carry the same.
 */
class UtcDateProvider(val handler: ThreeDS2ApiLayer) {
    /**
     * Locale.US keeps ASCII digits on any device; the time is formatted in UTC.
     */
    val utcDate: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
