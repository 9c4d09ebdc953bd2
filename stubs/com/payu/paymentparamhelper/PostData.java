// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): a built post, or
// the error that stopped it ("ERROR" status, code and message in result).
package com.payu.paymentparamhelper;

public class PostData {
    private final String status;
    private final int code;
    private final String result;

    public PostData(String status, int code, String result) {
        this.status = status;
        this.code = code;
        this.result = result;
    }

    public String getStatus() { return status; }
    public int getCode() { return code; }
    public String getResult() { return result; }
}
