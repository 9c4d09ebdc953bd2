/*
 * The abstract 3DS2 layer: it stores only the payment params, and subclasses implement each flow
 * step. ThreeDsStartActivity calls setContext, then fetchBinInfo, updatePaymentParamsWithSDKInfo
 * and initiatePayment, then initiateChallenge, authenticatePayment or generateFallbackPostData as
 * the answers arrive.
 */
package com.payu.threedsbase.data;

import android.app.Activity;

import com.payu.paymentparamhelper.HashCommand;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.threeDS2.config.PayU3DS2Config;
import com.payu.threedsbase.data.apiRequest.CardBinInfoRequest;
import com.payu.threedsbase.interfaces.listeners.FallbackPostDataListener;
import com.payu.threedsbase.interfaces.listeners.PayU3DS2BaseCallback;
import com.payu.threedsbase.interfaces.listeners.PayU3DS2Callback;

/**
 * The 3DS2 API the UI drives. Java, so that Kotlin callers read isFallbackAllowed and
 * isAuthenticationOnly as properties. The merchant sets the payment params before the flow starts.
 */
public abstract class BaseApiLayer {

    /**
     * This is null until setPaymentParams is called; ThreeDsStartActivity reads the card number
     * from it, so it must be set before that screen starts.
     */
    private PaymentParams paymentParams;

    /**
     * The config is not kept here, so a subclass that needs it must store it itself.
     */
    public BaseApiLayer(PayU3DS2Config config) {
    }

    public PaymentParams getPaymentParams() {
        return paymentParams;
    }

    public void setPaymentParams(PaymentParams paymentParams) {
        this.paymentParams = paymentParams;
    }

    public abstract void setContext(Activity activity);

    public abstract PayU3DS2Response extractDeviceDetails(CardData cardData);

    public abstract PayU3DS2Response initialise3DSService(Activity activity);

    public abstract void initiateChallenge(Activity activity, ChallengeParameter challengeParameter, PayU3DS2BaseCallback baseCallback);

    public abstract void authenticatePayment(PayU3DS2Callback callback);

    /**
     * Called with the SDK's PArqResponse before initiatePayment, so the payment call carries the
     * device data.
     */
    public abstract void updatePaymentParamsWithSDKInfo(PArqResponse pArqResponse);

    public abstract void initiatePayment(PayU3DS2Callback callback);

    public abstract void authorizePayment(PayU3DS2Callback callback);

    public abstract void fetchBinInfo(CardBinInfoRequest cardBinInfoRequest, PayU3DS2Callback callback);

    public abstract boolean isAuthenticationOnly();

    public abstract boolean isFallbackAllowed();

    public abstract void logData(String key, String msg);

    public abstract void generateFallbackPostData(HashCommand hashCommand, PayU3DS2Callback callback, FallbackPostDataListener fallbackPostDataListener);

    public abstract void clean();

    public abstract void getBankJS(String url);
}
