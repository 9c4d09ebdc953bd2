package com.elvevio.threeds2.sdk.cfg;

/**
 * Settings handed to ThreeDS2Service.initialize; the transaction id tags the SDK's log lines.
 */
public class ConfigParameters {
    private final String txnID;

    /**
     * Set by the caller; it is separate from the SDK transaction id that Transaction makes.
     */
    public ConfigParameters(String txnID) {
        this.txnID = txnID;
    }

    public String getTxnID() {
        return txnID;
    }
}
