// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the challenge
// interfaces and UI types the SDK can show.
package com.payu.paymentparamhelper.threeDS2Params;

import java.util.List;

public class SDKDeviceRenderOptions {
    private String sdkInterface;
    private List<String> sdkUiType;

    public String getSdkInterface() { return sdkInterface; }
    public void setSdkInterface(String sdkInterface) { this.sdkInterface = sdkInterface; }
    public List<String> getSdkUiType() { return sdkUiType; }
    public void setSdkUiType(List<String> sdkUiType) { this.sdkUiType = sdkUiType; }
}
