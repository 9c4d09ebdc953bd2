/*
 * Loads a Samsung Pay wrapper class by name and works with it only through reflection.
 * checkAvailability creates that object with callbackHandler as its InvocationHandler and asks
 * whether Samsung Pay is available. launchPayment then calls makePayment on that same object, so
 * checkAvailability must run first; otherwise samsungWrapper is null and the call fails inside
 * launchPayment's try. Callbacks are matched by method name and forwarded to payUCallback and
 * UpiSdkState, and failures here are logged but not rethrown.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkState;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.UpiUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public class SamsungPayUpiWrapper extends PaymentWrapper {

    public Object samsungWrapper;

    public UpiConfig upiConfig;

    /**
     * Forwards Samsung Pay SDK callbacks to the PayU UPI callback.
     */
    public final InvocationHandler callbackHandler = new InvocationHandler() {
        // Handles four callback names, ignoring case, and returns null for all calls. Success and
        // failure pass objects[0] as text and null as the merchant response.
        @Override
        public Object invoke(Object o, Method method, Object[] objects) {

            if (method.getName().equalsIgnoreCase("onSamsungPaySuccess")) {
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Sampay PAYMENT_OPTION_SUCCESS");
                if(payUCallback != null)
                    payUCallback.onPaymentSuccess(objects[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayFailure")) {
                if(payUCallback != null)
                    payUCallback.onPaymentFailure(objects[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Sampay ispaymentoption available init sucess upidk samsung");
                // The option is added only when a callback is set. The shared paymentWrapper is
                // set to this instance in every case, so after a successful initialisation
                // UpiSdkState holds this wrapper.
                if(payUCallback != null)
                    UpiSdkState.SINGLETON.availablePaymentOptions.add(PaymentOption.SAMSUNGPAY.getPaymentName());
                UpiSdkState.SINGLETON.paymentWrapper = SamsungPayUpiWrapper.this;
                if(payUCallback != null)
                    payUCallback.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationFailure")) {
                // The log reads objects[0] and objects[1], so this callback is expected to carry
                // at least two arguments.
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Sampay ispaymentoption available init failure upidk sam wrapper 0: " + objects[0] + "  1:" + objects[1]);

                if(payUCallback != null)
                    payUCallback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                UpiSdkState.SINGLETON.availablePaymentOptions.remove(PaymentOption.SAMSUNGPAY.getPaymentName());
            }
            return null;
        }
    };

    @Override
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {

        PayUUPICallback cb = UpiSdkState.SINGLETON.payUUPICallback;
        if(cb != null) {
            payUCallback = cb;
        }
        try {
            Class cls = SamsungPayUpiWrapper.class.getClassLoader().loadClass("com.payu.samsungpay.SamsungWrapper");
            Constructor c = cls.getDeclaredConstructor(InvocationHandler.class);
            c.setAccessible(true);
            samsungWrapper = c.newInstance(callbackHandler);
            // The parameter order here is hash, key, credentials, then Context, and the invoke
            // below passes them in that order.
            Method m = samsungWrapper.getClass().getMethod("checkSamsungPayAvailability", String.class, String.class, String.class, Context.class);
            m.invoke(samsungWrapper, paymentOptionHash, merchantKey, userCredentials, context);
        } catch (Exception e) {
            UpiUtils.log("Class Name: " + SamsungPayUpiWrapper.class.getCanonicalName() + "Sampay ca exception " + e.getMessage());
        }
    }

    @Override
    public void launchPayment(Activity activity, String paymentData) {
        try {
            PayUUPICallback cb = UpiSdkState.SINGLETON.payUUPICallback;
            if(cb != null) {
                payUCallback = cb;
            }
            // Each launch replaces upiConfig with a fresh one that holds only paymentData.
            upiConfig = new UpiConfig();
            upiConfig.setPayuPostData(paymentData);
            Method m = samsungWrapper.getClass().getMethod("makePayment", Activity.class, String.class);
            // These two log lines list the wrapper's public methods. They run only if the
            // makePayment lookup above succeeded, because getMethod throws first when the method
            // is missing.
            UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Sampay Methods" + Arrays.toString(samsungWrapper.getClass().getMethods()));
            UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Sampay Methods Length" + samsungWrapper.getClass().getMethods().length);
            m.invoke(samsungWrapper, activity, paymentData);
        } catch (Exception e) {
            UpiUtils.log("Class Name: " + SamsungPayUpiWrapper.class.getCanonicalName() + "makePayment exception " + e.getMessage());

        }
    }

}
