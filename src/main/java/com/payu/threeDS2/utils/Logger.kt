/*
 * Sends key/value events to PayU analytics, creating the client on the first call from either log
 * method and reusing it afterwards. Both methods start from buildEventJson, which adds a
 * timestamp, the calling class, SDK and app identifiers, the transaction id, the merchant key and
 * a device summary. logEventWithTime also adds an elapsed-time field. The activity stored on the
 * first call is the one later used for application_version.
 */
package com.payu.threeDS2.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import com.payu.threeDS2.config.ConfigConstants
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

object Logger {
    private var payUAnalytics: PayUAnalytics? = null
    /**
     * Stored only when the client is first created, so later calls that pass another activity do
     * not change it.
     */
    private var activity: Activity? = null

    fun logEvent(activity: Activity, key: String, msg: String) {
        if (payUAnalytics == null) {
            this.activity = activity
            payUAnalytics = AnalyticsFactory(
                activity
            ).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS) as PayUAnalytics
        }
        val eventJSON = buildEventJson(activity)
        with(eventJSON) {
            put("event_key", key)
            put("event_value", msg)

        }

        payUAnalytics?.log(eventJSON.toString())
    }

    fun logEventWithTime(activity: Activity, key: String, msg: String, elapsedTime: Long) {
        if (payUAnalytics == null) {
            this.activity = activity
            payUAnalytics = AnalyticsFactory(
                activity
            ).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS) as PayUAnalytics
        }
        val eventJSON = buildEventJson(activity)
        with(eventJSON) {
            put("event_key", key)
            put("event_value", msg)
            // Stored as a string, not a number.
            put("sdkTime", elapsedTime.toString())

        }

        payUAnalytics?.log(eventJSON.toString())
    }

    private fun buildEventJson(context: Context): JSONObject {
        val eventJSON = JSONObject()
        /**
         * Timestamp
         * */
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Formatted with the device's default locale and time zone.
        val date = Date()
        val timeStamp = simpleDateFormat.format(date)
        eventJSON.put("ts", timeStamp)

        eventJSON.put("sdkIntegration", getCallerClassName())
        eventJSON.put("SDK version", "1.0.26")
        // Reads the stored first activity, not the context passed to this method.
        eventJSON.put("application_version", activity?.applicationContext?.packageName)
        eventJSON.put(
            "loggingSDK",
            "com.payu.threeDS2 1.0.26"
        )
        eventJSON.put("txnid", ConfigConstants.txnId)
        eventJSON.put("merchant_key", ConfigConstants.merchantKey)

        // Manufacturer, model and API level, plus the free memory percentage when it can be read.
        val deviceDetails = StringBuilder()
        deviceDetails.append(Build.MANUFACTURER).append("_")
            .append(Build.MODEL).append("_")
            .append(Build.VERSION.SDK_INT)
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // Memory is converted to MiB before the ratio is taken. For 4096 MiB total and 1024
            // MiB available, 1024*100/4096 gives "_25%", with integer division throughout.
            val totalRAM = memoryInfo.totalMem / (1024 * 1024)
            val availableRAM = memoryInfo.availMem / (1024 * 1024) * 100 / totalRAM
            deviceDetails.append("_").append(availableRAM).append("%")
        } catch (_: Exception) {
            // ignore if you failed to get device details.
        }
        eventJSON.put("device_details", deviceDetails.toString())
        return eventJSON
    }

    /**
     * The stack is listed innermost first, so the loop ends on the outermost frame whose class
     * starts with "com.payu".
     */
    private fun getCallerClassName(): String? {
        var caller: StackTraceElement? = null
        for (ste in Thread.currentThread().stackTrace) {
            val className = ste.className
            if (className.startsWith("com.payu")) {
                caller = ste
            }
        }
        return caller?.className
    }

}
