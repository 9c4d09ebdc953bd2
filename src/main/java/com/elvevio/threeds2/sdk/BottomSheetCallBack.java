/*
 * Receives OTP entry, submit, resend and auto-read events from a bottom sheet.
 */
package com.elvevio.threeds2.sdk;

public interface  BottomSheetCallBack {
     void onSubmitClicked(String otp);
     void setOTPValue(String otp);
     void onResendClicked();
     void onOTPAutoRead();
     void onOTPSubmit();
}
