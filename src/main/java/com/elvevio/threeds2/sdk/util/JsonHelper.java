/*
 * Hands out a Gson with default settings, a new one each call.
 */
package com.elvevio.threeds2.sdk.util;

import com.google.gson.Gson;

public class JsonHelper {
    public static Gson makeGson() {
        return new Gson();
    }
}
