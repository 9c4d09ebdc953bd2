/*
 * Two static helpers: log writes a debug message under one fixed tag, and getAnalytics builds an
 * AnalyticsFactory for the given context with a null second argument and casts its PAYU_ANALYTICS
 * result to PayUAnalytics.
 */
package com.payu.upisdk.util;

import android.content.Context;
import android.util.Log;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

public class UpiUtils {
    private static final String TAG = "PayUUpiSdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static PayUAnalytics getAnalytics(Context context) {
        return (PayUAnalytics) new AnalyticsFactory(context, null).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS);
    }
}
