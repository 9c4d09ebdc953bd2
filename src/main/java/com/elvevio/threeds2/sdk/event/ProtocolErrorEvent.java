/*
 * Carries an ACS error to ChallengeStatusReceiver.protocolError. Transaction fills it from a
 * non-200 reply's errorCode and errorDescription, each an empty string when the reply lacked it.
 */
package com.elvevio.threeds2.sdk.event;

/**
 * Protocol Error Event details: the error code and message the ACS answered with.
 */
public class ProtocolErrorEvent {
    private final String sdkTransactionID;
    private final String errorCode;
    private final String errorMessage;

    public ProtocolErrorEvent(String sdkTransactionID, String errorCode, String errorMessage) {
        this.sdkTransactionID = sdkTransactionID;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
