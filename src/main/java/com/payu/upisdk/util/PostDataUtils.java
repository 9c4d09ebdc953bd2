package com.payu.upisdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Reads the payment's post data ("key=value&...") and hands values on to the payment SDKs.
 */
public class PostDataUtils {

    /**
     * Writes value into the static String field fieldName of the class named className.
     */
    public void setFieldValue(String className, String value, String fieldName) throws Exception {
        // The class name must be fully qualified. A missing class or field throws.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        // Needed to reach a private field. A non-static field throws here because the target is
        // null.
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The value of paramName in postData, the name matched ignoring case; null when absent.
     */
    public String getParamValue(String postData, String paramName) {
        // An empty postData yields null. A null postData throws.
        for (String pair : postData.split("&")) {
            // Limit 2 keeps any '=' in the value, e.g. "a=b=c" gives "b=c". A pair without '=' is
            // skipped.
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equalsIgnoreCase(paramName)) {
                // The first match wins, and the value is returned as written, without decoding.
                return nameValue[1];
            }
        }
        return null;
    }

    public static String buildAnalyticsData(Context context, String type, String event, String key, String txnId) throws JSONException {
        return new JSONObject()
                .put("package_name", context.getPackageName())
                .put("type", type)
                .put("event", event)
                .put("key", key)
                .put("txnid", txnId)
                .toString();
    }
}
