package com.elvevio.threeds2.sdk.event;

/**
 * Runtime Error Event details: an error inside the SDK or on the way to the ACS.
 */
public class RuntimeErrorEvent {
    private final String errorCode;
    private final String errorMessage;

    /**
     * Carries no transaction id; the message is the exception's, or "null" when it had none.
     */
    public RuntimeErrorEvent(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
