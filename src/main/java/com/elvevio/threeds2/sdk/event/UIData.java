/*
 * Mutable holder for the text, images and selection options used to build a challenge screen.
 * StatusCallBack and ChallengeUIStatusReceiver.uiResponseData pass it around. Every field starts
 * as null and changes only through its setter. No value is checked, converted or defaulted, so
 * readers must handle null for anything that was never set. Getters and setters pass the stored
 * references straight through, so whoever sets a list, map or ImageInfo shares it with every
 * reader. Nothing here is synchronized.
 */
package com.elvevio.threeds2.sdk.event;

import com.elvevio.threeds2.sdk.pojo.ImageInfo;

import java.util.List;
import java.util.Map;

public class UIData {
    /**
     * Kept independently of the acsTransID argument that StatusCallBack methods also receive; this
     * class does not check that the two match.
     */
    private String acsTransactionID;
    private String acsRenderingType;
    private String challengeInfoHeader;
    private String challengeInfoLabel;
    private String challengeInfoText;
    private String challengeAddInfo;
    private String resendInformationLabel;
    private String submitAuthenticationLabel;
    private String whyInfoLabel;
    private String whyInfoText;
    private String expandInfoLabel;
    private String expandInfoText;
    private String challengeInfoTextIndicator;
    /**
     * Both image fields hold ImageInfo references as given and stay null until their setter is
     * called.
     */
    private ImageInfo issuerImage;
    private ImageInfo psImage;
    /**
     * Each list entry is one map from string keys to string values; this class fixes neither the
     * key names nor the entry order.
     */
    private List<Map<String,String>> challengeSelectInfo;
    private String whitelistingInfoText;

    public String getAcsRenderingType() {
        return acsRenderingType;
    }

    public String getAcsTransactionID() {
        return acsTransactionID;
    }

    public String getChallengeAddInfo() {
        return challengeAddInfo;
    }

    public String getChallengeInfoHeader() {
        return challengeInfoHeader;
    }

    public String getChallengeInfoLabel() {
        return challengeInfoLabel;
    }

    public String getChallengeInfoText() {
        return challengeInfoText;
    }

    public String getChallengeInfoTextIndicator() {
        return challengeInfoTextIndicator;
    }

    /**
     * Returns the stored list itself rather than a copy, so changing it also changes what later
     * readers of this object see.
     */
    public List<Map<String, String>> getChallengeSelectInfo() {
        return challengeSelectInfo;
    }

    public String getExpandInfoLabel() {
        return expandInfoLabel;
    }

    public String getExpandInfoText() {
        return expandInfoText;
    }

    public ImageInfo getIssuerImage() {
        return issuerImage;
    }

    public ImageInfo getPsImage() {
        return psImage;
    }

    public String getResendInformationLabel() {
        return resendInformationLabel;
    }

    public String getSubmitAuthenticationLabel() {
        return submitAuthenticationLabel;
    }

    public String getWhitelistingInfoText() {
        return whitelistingInfoText;
    }

    public String getWhyInfoLabel() {
        return whyInfoLabel;
    }

    public String getWhyInfoText() {
        return whyInfoText;
    }

    public void setAcsRenderingType(String acsRenderingType) {
        this.acsRenderingType = acsRenderingType;
    }

    public void setAcsTransactionID(String acsTransactionID) {
        this.acsTransactionID = acsTransactionID;
    }

    public void setChallengeAddInfo(String challengeAddInfo) {
        this.challengeAddInfo = challengeAddInfo;
    }

    public void setChallengeInfoHeader(String challengeInfoHeader) {
        this.challengeInfoHeader = challengeInfoHeader;
    }

    public void setChallengeInfoLabel(String challengeInfoLabel) {
        this.challengeInfoLabel = challengeInfoLabel;
    }

    public void setChallengeInfoText(String challengeInfoText) {
        this.challengeInfoText = challengeInfoText;
    }

    public void setChallengeInfoTextIndicator(String challengeInfoTextIndicator) {
        this.challengeInfoTextIndicator = challengeInfoTextIndicator;
    }

    /**
     * Stores the caller's list reference unchanged, including null, so later changes the caller
     * makes to that list show through getChallengeSelectInfo.
     */
    public void setChallengeSelectInfo(List<Map<String, String>> challengeSelectInfo) {
        this.challengeSelectInfo = challengeSelectInfo;
    }

    public void setExpandInfoLabel(String expandInfoLabel) {
        this.expandInfoLabel = expandInfoLabel;
    }

    public void setExpandInfoText(String expandInfoText) {
        this.expandInfoText = expandInfoText;
    }

    /**
     * Keeps the ImageInfo reference without copying; setPsImage behaves the same way.
     */
    public void setIssuerImage(ImageInfo issuerImage) {
        this.issuerImage = issuerImage;
    }

    public void setPsImage(ImageInfo psImage) {
        this.psImage = psImage;
    }

    public void setResendInformationLabel(String resendInformationLabel) {
        this.resendInformationLabel = resendInformationLabel;
    }

    public void setSubmitAuthenticationLabel(String submitAuthenticationLabel) {
        this.submitAuthenticationLabel = submitAuthenticationLabel;
    }

    public void setWhitelistingInfoText(String whitelistingInfoText) {
        this.whitelistingInfoText = whitelistingInfoText;
    }

    public void setWhyInfoLabel(String whyInfoLabel) {
        this.whyInfoLabel = whyInfoLabel;
    }

    public void setWhyInfoText(String whyInfoText) {
        this.whyInfoText = whyInfoText;
    }

}
