package com.elvevio.threeds2.sdk.cfg;

/**
 * What the 3DS server got from the ACS for a challenge: handed to Transaction.doChallenge.
 */
public class ChallengeParameters {
    private String threeDSServerTransactionID;
    private String acsTransactionID;
    private String acsRefNumber;
    private String acsSignedContent;

    /**
     * Goes into every CReq as threeDSServerTransID, next to the ACS transaction id as acsTransID.
     */
    public String get3DSServerTransactionID() {
        return threeDSServerTransactionID;
    }

    public void set3DSServerTransactionID(String threeDSServerTransactionID) {
        this.threeDSServerTransactionID = threeDSServerTransactionID;
    }

    public String getAcsTransactionID() {
        return acsTransactionID;
    }

    public void setAcsTransactionID(String acsTransactionID) {
        this.acsTransactionID = acsTransactionID;
    }

    public String getAcsRefNumber() {
        return acsRefNumber;
    }

    public void setAcsRefNumber(String acsRefNumber) {
        this.acsRefNumber = acsRefNumber;
    }

    /**
     * The JWS the ACS signed, holding its URL and ephemeral public key.
     */
    public String getAcsSignedContent() {
        // It must verify under the DS certificate, and its payload must hold acsURL and
        // acsEphemPubKey as a JSON object, or doChallenge reports a runtime error.
        return acsSignedContent;
    }

    public void setAcsSignedContent(String acsSignedContent) {
        this.acsSignedContent = acsSignedContent;
    }
}
