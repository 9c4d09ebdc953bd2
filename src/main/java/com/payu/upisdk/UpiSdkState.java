package com.payu.upisdk;

import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.wrapper.PaymentWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the UPI wrappers.
 */
public enum UpiSdkState {
    /**
     * A single enum constant, so the state exists once per process and the JVM creates it
     * thread-safely.
     */
    SINGLETON;

    /**
     * Names of the payment options whose last availability check succeeded.
     */
    public final Set<String> availablePaymentOptions = new HashSet<>();
    /**
     * The merchant's callback, set before the wrappers are used.
     */
    public PayUUPICallback payUUPICallback;
    /**
     * The wrapper that passed its availability check and launches the payment.
     */
    public PaymentWrapper paymentWrapper;
}
