package com.payu.base;

import com.payu.base.models.PayUPaymentParams;

/**
 * The checkout's link to its integration: the library's caller hands in an implementation.
 */
public abstract class BaseApiLayer {

    private final PayUPaymentParams payUPaymentParams;

    protected BaseApiLayer(PayUPaymentParams payUPaymentParams) {
        this.payUPaymentParams = payUPaymentParams;
    }

    public PayUPaymentParams getPayUPaymentParams() {
        return payUPaymentParams;
    }
}
