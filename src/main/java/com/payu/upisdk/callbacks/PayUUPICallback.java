package com.payu.upisdk.callbacks;

import com.payu.upisdk.PaymentOption;

/**
 * The merchant's callback for UPI payments made through a payment app's SDK.
 */
public interface PayUUPICallback {
    void onPaymentSuccess(String payuResponse, String merchantResponse);

    void onPaymentFailure(String payuResponse, String merchantResponse);

    /**
     * The answer to an availability check, naming the app checked. The other methods report on a
     * payment.
     */
    void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption);

    void onBackApprove();

    void onBackDismiss();

    void onPaymentTerminate();
}
