// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the 3DS2 SDK
// data sent with the payment (EMV 3DS AReq names).
package com.payu.paymentparamhelper.threeDS2Params;

public class SDKInfo {
    private String sdkEncData, sdkAppID, sdkReferenceNumber, sdkTransID, sdkMaxTimeout;
    private SDKEphemParams sdkEphemPubKey;
    private SDKDeviceRenderOptions sdkDeviceRenderOptions;

    public String getSdkEncData() { return sdkEncData; }
    public void setSdkEncData(String sdkEncData) { this.sdkEncData = sdkEncData; }
    public String getSdkAppID() { return sdkAppID; }
    public void setSdkAppID(String sdkAppID) { this.sdkAppID = sdkAppID; }
    public String getSdkReferenceNumber() { return sdkReferenceNumber; }
    public void setSdkReferenceNumber(String sdkReferenceNumber) { this.sdkReferenceNumber = sdkReferenceNumber; }
    public String getSdkTransID() { return sdkTransID; }
    public void setSdkTransID(String sdkTransID) { this.sdkTransID = sdkTransID; }
    public String getSdkMaxTimeout() { return sdkMaxTimeout; }
    public void setSdkMaxTimeout(String sdkMaxTimeout) { this.sdkMaxTimeout = sdkMaxTimeout; }
    public SDKEphemParams getSdkEphemPubKey() { return sdkEphemPubKey; }
    public void setSdkEphemPubKey(SDKEphemParams sdkEphemPubKey) { this.sdkEphemPubKey = sdkEphemPubKey; }
    public SDKDeviceRenderOptions getSdkDeviceRenderOptions() { return sdkDeviceRenderOptions; }
    public void setSdkDeviceRenderOptions(SDKDeviceRenderOptions sdkDeviceRenderOptions) { this.sdkDeviceRenderOptions = sdkDeviceRenderOptions; }
}
