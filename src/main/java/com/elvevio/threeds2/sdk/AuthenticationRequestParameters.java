package com.elvevio.threeds2.sdk;

/**
 * What the 3DS server sends on to the DS for a transaction.
 */
public class AuthenticationRequestParameters {
    private final String deviceData;
    private final String sdkTransactionID;
    private final String sdkAppID;
    private final String sdkReferenceNumber;
    private final String sdkEphemeralPublicKey;

    /**
     * Package-private: only Transaction.getAuthenticationRequestParameters builds it, so all five
     * values come from one transaction and its own key pair.
     */
    AuthenticationRequestParameters(String deviceData, String sdkTransactionID, String sdkAppID, String sdkReferenceNumber, String sdkEphemeralPublicKey) {
        this.deviceData = deviceData;
        this.sdkTransactionID = sdkTransactionID;
        this.sdkAppID = sdkAppID;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
    }

    /** The device data as a JWE for the DS's key (sdkEncData). */
    public String getDeviceData() {
        return deviceData;
    }

    /**
     * A random UUID made once per Transaction; the same id goes into every CReq and into the
     * completion and protocol error events.
     */
    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getSDKAppID() {
        return sdkAppID;
    }

    public String getSDKReferenceNumber() {
        return sdkReferenceNumber;
    }

    /** The SDK's ephemeral P-256 public key as a JWK: {"kty":"EC","crv":"P-256","x":…,"y":…}. */
    public String getSDKEphemeralPublicKey() {
        return sdkEphemeralPublicKey;
    }
}
