package com.elvevio.threeds2.sdk.pojo;

/**
 * Challenge request sent to the ACS; the field names are its JSON names and null fields are left
 * out. One of challengeDataEntry, resendChallenge and challengeCancel is set after the first one.
 */
public class CReq {
    private final String messageType = "CReq";
    private final String messageVersion;
    private final String threeDSServerTransID;
    private final String acsTransID;
    private final String sdkTransID;
    /**
     * Zero-padded to three digits: counter 0 gives "000" and 7 gives "007"; 1000 and above give
     * four digits.
     */
    private final String sdkCounterStoA;
    /**
     * Set by Transaction after construction, at most one per request.
     */
    public String challengeDataEntry;
    public String resendChallenge;
    public String challengeCancel;

    public CReq(String messageVersion, String threeDSServerTransID, String acsTransID, String sdkTransID, int counter) {
        this.messageVersion = messageVersion;
        this.threeDSServerTransID = threeDSServerTransID;
        this.acsTransID = acsTransID;
        this.sdkTransID = sdkTransID;
        this.sdkCounterStoA = String.format("%03d", counter);
    }

    public String getAcsTransID() {
        return acsTransID;
    }
}
