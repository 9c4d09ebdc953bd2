// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the SDK's
// ephemeral public key as a JWK (crv, kty, x, y).
package com.payu.paymentparamhelper.threeDS2Params;

public class SDKEphemParams {
    private String crv, kty, x, y;

    public String getCrv() { return crv; }
    public void setCrv(String crv) { this.crv = crv; }
    public String getKty() { return kty; }
    public void setKty(String kty) { this.kty = kty; }
    public String getX() { return x; }
    public void setX(String x) { this.x = x; }
    public String getY() { return y; }
    public void setY(String y) { this.y = y; }
}
