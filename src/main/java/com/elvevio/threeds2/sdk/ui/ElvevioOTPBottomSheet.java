package com.elvevio.threeds2.sdk.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvevio.threeds2.sdk.BottomSheetCallBack;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.UiCustomization;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet asking for the OTP: typing reaches setOTPValue, the submit button onSubmitClicked,
 * the keyboard's done key onOTPSubmit and the resend button onResendClicked. changeMode and
 * whiteListing change nothing on this sheet.
 */
public class ElvevioOTPBottomSheet {
    /**
     * Null until showBottomSheetDialog runs, so getDialog returns null before that.
     */
    private BottomSheetDialog dialog;

    public void showBottomSheetDialog(Activity activity, UiCustomization uiCustomization, boolean changeMode, boolean whiteListing, final BottomSheetCallBack callBack) {
        View view = LayoutInflater.from(activity).inflate(R.layout.elvevio_otp_bottom_sheet, null);
        EditText otpField = view.findViewById(R.id.elvevio_otp);
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so the last value passed on is the whole field's text,
                // empty once cleared.
                callBack.setOTPValue(s.toString());
            }
        });
        otpField.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions leaves them to the default handling.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            callBack.onOTPSubmit();
            return true;
        });
        // Reads the field at click time instead of the value passed through setOTPValue; both hold
        // the same text.
        view.findViewById(R.id.elvevio_submit).setOnClickListener(v -> callBack.onSubmitClicked(otpField.getText().toString()));
        view.findViewById(R.id.elvevio_resend).setOnClickListener(v -> callBack.onResendClicked());
        // Made anew on each call; a second call replaces the dialog that getDialog returns without
        // dismissing the first.
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The shown dialog: cancelling it (back key, a tap outside, a swipe down) cancels the challenge.
     */
    public BottomSheetDialog getDialog() {
        return dialog;
    }
}
