/*
 * Connects the UPI SDK to a PhonePe wrapper class that is loaded by name at runtime, so every call
 * into PhonePe goes through reflection. createWrapper builds that object and hands it
 * callbackHandler as its InvocationHandler. checkAvailability and startPayment then call its
 * methods by name, and the PhonePe side reports back through callbackHandler, which forwards to
 * payUCallback and updates the shared UpiSdkState. startPayment sets activityRef, analytics,
 * postDataHelper and upiConfig; until it has run, activityRef is null and logAnalytics skips every
 * event.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.Upi;
import com.payu.upisdk.UpiSdkState;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.PostDataUtils;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PhonePeUpiWrapper extends PaymentWrapper {
    /**
     * Instance of PhonePeWrapper
     */
    public Object phonePeWrapper;
    /**
     * Instance of activity
     */
    public WeakReference<Activity> activityRef;
    /**
     * Instance to handle posdata params related operations
     */
    public PostDataUtils postDataHelper;
    /**
     * Instance of upi config
     */
    public UpiConfig upiConfig;
    /**
     * Instance of the analytics class
     */
    public PayUAnalytics analytics;


    /**
     * Invocation handler to handle all callbacks from PhonePe Sdk and forward them to the relevant listeners
     */
    public final InvocationHandler callbackHandler = new InvocationHandler() {
        // Compares the called method's name, ignoring case, against six callback names; any other
        // name falls through. Every path returns null, so the PhonePe side never gets a value
        // back. Each handled branch logs an analytics event first and calls payUCallback only when
        // one is set.
        @Override
        public Object invoke(Object o, Method method, Object[] objects) {
            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                logAnalytics(PhonePeUpiWrapper.this, "success_transaction_upi_sdk_phonepe");
                if(payUCallback != null) {
                    // Concatenating with "" turns each argument into text, so a null argument
                    // becomes "null" instead of throwing; objects needs at least two elements
                    // here.
                    String payuResponse = "" + objects[0];
                    String merchantResponse = "" + objects[1];
                    payUCallback.onPaymentSuccess(payuResponse, merchantResponse);
                }
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                logAnalytics(PhonePeUpiWrapper.this, "failure_transaction_upi_sdk_phonepe");
                UpiUtils.log("Classname :" + getClass().getCanonicalName() + " PAYMENT_OPTION_FAILURE");
                if(payUCallback != null) {
                    String payuResponse = "" + objects[0];
                    String merchantResponse = "" + objects[1];
                    payUCallback.onPaymentFailure(payuResponse, merchantResponse);
                }
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                logAnalytics(PhonePeUpiWrapper.this, "onPaymentOptionInitialisationSuccess");
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "ispaymentoption available init sucess upidk phonepewrapper");
                if (payUCallback != null) {
                    payUCallback.isPaymentOptionAvailable(true, PaymentOption.PHONEPE);
                }

                // PhonePe is recorded in the shared availablePaymentOptions even when no callback
                // is set, and the failure branch removes it, so the shared state follows the
                // latest initialisation result.
                UpiSdkState.SINGLETON.availablePaymentOptions.add(PaymentOption.PHONEPE.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                logAnalytics(PhonePeUpiWrapper.this, "onPaymentOptionInitialisationFailure");
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk phonepewrapper cbListerenr " + payUCallback);
                UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "Value " + objects[0]);
                if (payUCallback != null) {
                    payUCallback.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
                }

                UpiSdkState.SINGLETON.availablePaymentOptions.remove(PaymentOption.PHONEPE.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onBackApprove")) {
                logAnalytics(PhonePeUpiWrapper.this, "onBackApprove");
                if(payUCallback != null)
                    payUCallback.onBackApprove();
            } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {
                logAnalytics(PhonePeUpiWrapper.this, "onBackDismiss");
                if(payUCallback != null)
                    payUCallback.onBackDismiss();
            } else if (method.getName().equalsIgnoreCase("onPaymentTerminate")) {
                logAnalytics(PhonePeUpiWrapper.this, "onPaymentTerminate");
                if(payUCallback != null)
                    payUCallback.onPaymentTerminate();
            }
            return null;
        }
    };

    /**
     * Takes the callback from UpiSdkState only when one is set, otherwise keeping any earlier
     * payUCallback. A new wrapper is created on every call and replaces any existing
     * phonePeWrapper. Any reflective failure, such as a missing class or method or an error thrown
     * inside the call, is logged and rethrown wrapped in a new Exception.
     */
    @Override
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) throws Exception {

        PayUUPICallback cb = UpiSdkState.SINGLETON.payUUPICallback;
        if(cb != null) {
            payUCallback = cb;
        }
        try {
            createWrapper();
            UpiUtils.log("Class Name: " + getClass().getCanonicalName() + "\n Merchant key " + merchantKey);
            // getMethod matches on exact parameter types, so this order (Context, hash, key,
            // credentials) must match the PhonePe method, and the invoke arguments below must
            // follow it.
            Method m = phonePeWrapper.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            m.invoke(phonePeWrapper, context, paymentOptionHash, merchantKey, userCredentials);

        } catch (Exception e) {
            UpiUtils.log("Class Name: " + PhonePeUpiWrapper.class.getCanonicalName() + "checkForPaymentOptionAvailability exception " + e.getCause());
            throw new Exception(e);
        }
    }

    /**
     * Does nothing; PhonePe payments start through startPayment instead.
     */
    @Override
    public void launchPayment(Activity activity, String paymentData) {
    }

    /**
     * Loads com.payu.phonepe.PhonePeWrapper with this class's loader and calls its constructor
     * that takes an InvocationHandler, passing callbackHandler so that PhonePe callbacks come back
     * to this instance. setAccessible allows a non-public constructor. If the class is not on the
     * classpath, loadClass throws ClassNotFoundException, which is logged and rethrown wrapped.
     */
    public final void createWrapper() throws Exception {
        try {

            Class cls = PhonePeUpiWrapper.class.getClassLoader().loadClass("com.payu.phonepe.PhonePeWrapper");

            Constructor c = cls.getDeclaredConstructor(InvocationHandler.class);
            c.setAccessible(true);
            phonePeWrapper = c.newInstance(callbackHandler);
        } catch (Exception e) {
            UpiUtils.log("Class name " + PhonePeUpiWrapper.class.getCanonicalName() + " Exception " + e.getMessage());
            throw new Exception(e);
        }
    }

    /**
     * start payment with phonepe upi application
     *
     * @param activity      - Instance of the activity that invokes this method
     * @param upiConfigData - instance of upiConfigData
     */
    public void startPayment(Activity activity, UpiConfig upiConfigData) throws Exception {
        PayUUPICallback localCallback = UpiSdkState.SINGLETON.payUUPICallback;
        if(localCallback != null) {
            payUCallback = localCallback;
        }
        try {
            // Reuses the wrapper made by an earlier checkAvailability and creates one only when
            // none exists.
            if (phonePeWrapper == null) {
                createWrapper();
            }
            // These four fields must be set before makePayment is invoked, because callbacks fired
            // during the payment call logAnalytics, which reads all of them.
            activityRef = new WeakReference<>(activity);
            postDataHelper = new PostDataUtils();
            upiConfig = upiConfigData;
            analytics = UpiUtils.getAnalytics(activity.getApplicationContext());

            UpiUtils.log("Class Name: " + getClass().getCanonicalName() + " Postdata received");
            // Both values are set against the PhonePe class name before makePayment runs.
            postDataHelper.setFieldValue("com.payu.phonepe.PhonePe", Upi.cbVersion, "cb_version_name");
            postDataHelper.setFieldValue("com.payu.phonepe.PhonePe", "1.7.1", "upi_sdk_version");

            // The lookup is by (Activity, String, Boolean, View), and the invoke below passes the
            // post data, the user-cache flag and the custom progress view in that order.
            Method m = phonePeWrapper.getClass().getMethod("makePayment", Activity.class, String.class, Boolean.class, View.class);
            m.invoke(phonePeWrapper, activity, upiConfigData.getPayuPostData(), upiConfigData.isPhonePeUserCacheEnabled(), upiConfigData.getProgressDialogCustomView());
        } catch (Exception e) {
            UpiUtils.log( "Class name " + PhonePeUpiWrapper.class.getCanonicalName() + " Exception " + e.getMessage());
            throw new Exception(e);
        }

    }

    /**
     * Method tht helps to do analytics logging for phone pe
     *
     * @param wrapper - wrapper whose activity and config are used for logging
     * @param event - name of the analytical event to be logged
     */
    public static void logAnalytics(PhonePeUpiWrapper wrapper, String event) {
        // Logs only when activityRef is set and its activity is neither finishing nor destroyed.
        // The event goes under trxn_status_upi_sdk with the key and txnId read from the payment
        // post data. Any exception in here, such as from a cleared reference, unset analytics or
        // unset config, is caught and only written to the log, so a callback never fails because
        // of analytics.
        try {
            WeakReference<Activity> activityRef = wrapper.activityRef;
            if (activityRef != null && !activityRef.get().isFinishing()
                    && !wrapper.activityRef.get().isDestroyed()) {
                wrapper.analytics.log(PostDataUtils.buildAnalyticsData(
                        wrapper.activityRef.get().getApplicationContext(),
                        "trxn_status_upi_sdk",
                        event, wrapper.postDataHelper.getParamValue(wrapper.upiConfig.getPayuPostData(),
                                "key"),
                        wrapper.postDataHelper.getParamValue(wrapper.upiConfig.getPayuPostData(),
                                "txnId")));
            }
        } catch (Exception e) {
            UpiUtils.log("Class " + "analyticsLogging: " +
                    "trxn_status_upi_sdk " +
                    event + " " + e.getMessage());
        }
    }
}
