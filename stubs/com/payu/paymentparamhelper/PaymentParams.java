// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the payment the
// merchant sets up, card included.
package com.payu.paymentparamhelper;

import com.payu.paymentparamhelper.threeDS2Params.SDKInfo;

public class PaymentParams {
    private String key, txnId, amount, productInfo, firstName, email;
    private String cardNumber, nameOnCard, cvv, expiryMonth, expiryYear, cardBin, cardToken;
    private Object siParams;
    private String hash, sdkPlatformData, threeDSVersion;
    private SDKInfo sdkInfo;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getProductInfo() { return productInfo; }
    public void setProductInfo(String productInfo) { this.productInfo = productInfo; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getNameOnCard() { return nameOnCard; }
    public void setNameOnCard(String nameOnCard) { this.nameOnCard = nameOnCard; }
    public String getCvv() { return cvv; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public String getExpiryMonth() { return expiryMonth; }
    public void setExpiryMonth(String expiryMonth) { this.expiryMonth = expiryMonth; }
    public String getExpiryYear() { return expiryYear; }
    public void setExpiryYear(String expiryYear) { this.expiryYear = expiryYear; }
    public String getCardBin() { return cardBin; }
    public void setCardBin(String cardBin) { this.cardBin = cardBin; }
    public String getCardToken() { return cardToken; }
    public void setCardToken(String cardToken) { this.cardToken = cardToken; }
    public Object getSiParams() { return siParams; }
    public void setSiParams(Object siParams) { this.siParams = siParams; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public SDKInfo getSdkInfo() { return sdkInfo; }
    public void setSdkInfo(SDKInfo sdkInfo) { this.sdkInfo = sdkInfo; }
    public String getSdkPlatformData() { return sdkPlatformData; }
    public void setSdkPlatformData(String sdkPlatformData) { this.sdkPlatformData = sdkPlatformData; }
    public String getThreeDSVersion() { return threeDSVersion; }
    public void setThreeDSVersion(String threeDSVersion) { this.threeDSVersion = threeDSVersion; }
}
