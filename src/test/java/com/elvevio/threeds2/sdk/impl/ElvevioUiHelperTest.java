/*
 * Robolectric test that shows the OTP bottom sheet built by ElvevioUiHelper.getBottomSheet and
 * checks what it reports to a BottomSheetCallBack. Only setOTPValue and onOTPSubmit record into
 * calls. The other callbacks stay empty, so the list holds nothing but these two reports, in the
 * order they happened.
 */
package com.elvevio.threeds2.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvevio.threeds2.sdk.BottomSheetCallBack;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.UiCustomization;
import com.elvevio.threeds2.sdk.ui.ElvevioOTPBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElvevioUiHelperTest {
    @Test
    public void sheetShowsAndReportsTypingAndTheDoneKey() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        ElvevioOTPBottomSheet sheet = ElvevioUiHelper.getBottomSheet(activity, new UiCustomization(), false, false, new BottomSheetCallBack() {
            public void onSubmitClicked(String otp) { }
            public void setOTPValue(String otp) { calls.add("value " + otp); }
            public void onResendClicked() { }
            public void onOTPAutoRead() { }
            public void onOTPSubmit() { calls.add("done"); }
        });
        BottomSheetDialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        EditText otp = dialog.findViewById(R.id.elvevio_otp);
        // setText must produce exactly one setOTPValue call carrying the whole value, and the
        // keyboard's Done action then triggers onOTPSubmit. The exact list checks both the count
        // and the order.
        otp.setText("123456");
        otp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("value 123456", "done"), calls);
    }
}
