package com.elvevio.threeds2.sdk.util;

import android.app.Activity;
import android.util.Log;

/**
 * Writes a step of a transaction to the device log, tagged with its transaction id.
 */
public class TransactionLogger {
    private static final String TAG = "sdkvendor.3dssdk.Txn";

    /**
     * Writes at debug level as "<txnId> <key>: <message>".
     */
    public static void log(Activity activity, String txnId, String key, String message) {
        Log.d(TAG, txnId + " " + key + ": " + message);
    }
}
