package com.elvevio.threeds2.sdk.event;

/**
 * Completion Event details with Transaction ID and Status (the ACS's transStatus, e.g. "Y").
 */
public class CompletionEvent {
    private final String sdkTransactionID;
    private final String transactionStatus;

    /**
     * Built from the final CRes; the same event goes to completed, or to cancelled after the sheet
     * was cancelled.
     */
    public CompletionEvent(String sdkTransactionID, String transactionStatus) {
        this.sdkTransactionID = sdkTransactionID;
        this.transactionStatus = transactionStatus;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
