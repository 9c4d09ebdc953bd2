package com.payu.upisdk;

/**
 * The payment apps reached through their own SDKs.
 */
public enum PaymentOption {
    /**
     * The name given here is what getPaymentName returns, not the constant's own name.
     */
    PHONEPE("PhonePe"),
    SAMSUNGPAY("SamsungPay");

    private final String paymentName;

    PaymentOption(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentName() {
        return paymentName;
    }
}
