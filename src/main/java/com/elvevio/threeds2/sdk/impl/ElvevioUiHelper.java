/*
 * Creates an ElvevioOTPBottomSheet and calls its showBottomSheetDialog with the given activity,
 * customization, both flags and callback. The sheet is then returned, so the caller can keep the
 * instance.
 */
package com.elvevio.threeds2.sdk.impl;

import android.app.Activity;

import com.elvevio.threeds2.sdk.BottomSheetCallBack;
import com.elvevio.threeds2.sdk.cfg.UiCustomization;
import com.elvevio.threeds2.sdk.ui.ElvevioOTPBottomSheet;

public class ElvevioUiHelper {
    public static ElvevioOTPBottomSheet getBottomSheet(Activity activity, UiCustomization uiCustomization, boolean changeMode, boolean whiteListing, final BottomSheetCallBack callBack) {
        ElvevioOTPBottomSheet bottomSheet= new ElvevioOTPBottomSheet();
        bottomSheet.showBottomSheetDialog(activity,uiCustomization,changeMode,whiteListing,callBack);

        return bottomSheet;
    }
}
