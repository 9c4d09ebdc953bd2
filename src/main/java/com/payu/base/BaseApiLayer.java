package com.payu.base;

import androidx.fragment.app.Fragment;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.listeners.VerifyServiceListener;
import com.payu.base.models.CheckoutConfig;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.SelectedOfferInfo;
import com.payu.base.models.ToolbarType;

/**
 * The checkout's link to its integration: the library's caller hands in an implementation.
 */
public abstract class BaseApiLayer {

    /**
     * Both are set once in the constructor; subclasses read them through the getters.
     */
    private final PayUPaymentParams payUPaymentParams;
    private final CheckoutConfig config;

    /**
     * Protected: only a subclass can be made, and it must implement the four callbacks below.
     */
    protected BaseApiLayer(PayUPaymentParams payUPaymentParams, CheckoutConfig config) {
        this.payUPaymentParams = payUPaymentParams;
        this.config = config;
    }

    /**
     * Returns the object handed in, not a copy, so changes made through it reach every holder.
     */
    public PayUPaymentParams getPayUPaymentParams() {
        return payUPaymentParams;
    }

    public CheckoutConfig getConfig() {
        return config;
    }

    /** Goes on with the payment the user chose; the toolbar shows its amount meanwhile. */
    public abstract void updatePaymentState(PaymentModel paymentModel, ToolbarType toolbarType);

    /** Back was pressed on one of the checkout's screens. */
    public abstract void onBackPressed(Fragment fragment);

    /** Checks whether the option's VPA or phone number can pay. */
    public abstract void verifyEligibilityAPI(PaymentOption paymentOption, VerifyServiceListener listener);

    /** Checks the applied offer against the option the user chose. */
    public abstract void validateOfferDetails(SelectedOfferInfo offer, PaymentOption paymentOption, OnValidateOfferListener listener);
}
