/*
 * Action kinds passed to StatusCallBack.onSuccess: submit, resend or cancel.
 */
package com.elvevio.threeds2.sdk.event;

public enum ActionType {
    SUBMIT(),
    RESEND(),
    CANCEL();
}
