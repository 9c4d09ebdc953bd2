package com.payu.upisdk.bean;

import android.view.View;

/**
 * What a UPI payment needs: the payment's post data and how the payment app is shown.
 */
public class UpiConfig {
    /**
     * Post data in the "key=value&..." form that PostDataUtils reads.
     */
    private String payuPostData;
    private boolean phonePeUserCacheEnabled;
    private View progressDialogCustomView;

    public String getPayuPostData() {
        return payuPostData;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public boolean isPhonePeUserCacheEnabled() {
        return phonePeUserCacheEnabled;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }
}
