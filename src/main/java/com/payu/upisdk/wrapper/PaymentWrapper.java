package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.callbacks.PayUUPICallback;

/**
 * A payment app reached through its SDK: first checked for availability, then asked to pay.
 */
public abstract class PaymentWrapper {
    /**
     * The merchant's callback; the wrappers take it from UpiSdkState when a check or payment starts.
     */
    public PayUUPICallback payUCallback;

    /**
     * Declared to throw any Exception, so every caller must catch or rethrow around the
     * availability check.
     */
    public abstract void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) throws Exception;

    public abstract void launchPayment(Activity activity, String paymentData);
}
