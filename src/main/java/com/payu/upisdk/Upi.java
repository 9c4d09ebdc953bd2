package com.payu.upisdk;

/**
 * The UPI SDK's settings.
 */
public class Upi {
    /**
     * Version name of the checkout that uses this SDK, passed on to the PhonePe SDK.
     */
    public static String cbVersion;
}
