// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the form-encoded
// card payment post, with the 3DS2 SDK info as JSON when it is set.
package com.payu.paymentparamhelper;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PaymentPostParams {
    private final PaymentParams params;
    private final String paymentMode;

    public PaymentPostParams(PaymentParams params, String paymentMode) {
        this.params = params;
        this.paymentMode = paymentMode;
    }

    public PostData getPaymentPostParams() {
        String[][] fields = {
                {"key", params.getKey()}, {"txnid", params.getTxnId()}, {"amount", params.getAmount()},
                {"productinfo", params.getProductInfo()}, {"firstname", params.getFirstName()},
                {"email", params.getEmail()}, {"hash", params.getHash()}, {"ccnum", params.getCardNumber()},
                {"ccname", params.getNameOnCard()}, {"ccvv", params.getCvv()},
                {"ccexpmon", params.getExpiryMonth()}, {"ccexpyr", params.getExpiryYear()},
                {"pg", paymentMode}, {"bankcode", paymentMode}, {"threeDSVersion", params.getThreeDSVersion()},
                {"sdk_info", params.getSdkInfo() == null ? null : new Gson().toJson(params.getSdkInfo())},
                {"sdk_platform", params.getSdkPlatformData()}};
        StringBuilder post = new StringBuilder();
        for (String[] field : fields) {
            if (field[1] == null || field[1].isEmpty()) {
                if (isMandatory(field[0])) {
                    return new PostData("ERROR", 5001, "Mandatory param " + field[0] + " is missing");
                }
                continue;
            }
            if (post.length() > 0) post.append('&');
            post.append(field[0]).append('=').append(URLEncoder.encode(field[1], StandardCharsets.UTF_8));
        }
        return new PostData("SUCCESS", 0, post.toString());
    }

    private static boolean isMandatory(String name) {
        return !name.equals("threeDSVersion") && !name.startsWith("sdk_");
    }
}
