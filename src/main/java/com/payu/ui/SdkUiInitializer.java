package com.payu.ui;

import com.payu.base.BaseApiLayer;

/**
 * Holds the api layer the checkout screens talk to; the library's caller sets it before showing
 * them. Java, so that Kotlin callers can read both apiLayer and getApiLayer().
 */
public final class SdkUiInitializer {

    /**
     * Null until the caller sets it; the readers in this library all use it with ?., so unset
     * means they do nothing.
     */
    public static BaseApiLayer apiLayer;

    private SdkUiInitializer() {
    }

    public static BaseApiLayer getApiLayer() {
        return apiLayer;
    }
}
