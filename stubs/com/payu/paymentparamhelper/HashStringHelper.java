// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper): the text the
// merchant hashes with its salt appended. Payment: key|txnid|amount|productinfo|firstname|email
// and eleven empty fields; web service commands: key|command|var1|(var2|).
package com.payu.paymentparamhelper;

import java.util.HashMap;

public class HashStringHelper {

    public HashMap<String, String> getHashString(HashCommand command, PaymentParams params) {
        String text;
        switch (command) {
            case PaymentHash:
                text = params.getKey() + "|" + params.getTxnId() + "|" + params.getAmount() + "|" + params.getProductInfo()
                        + "|" + params.getFirstName() + "|" + params.getEmail() + "|||||||||||";
                break;
            case BinInfoHash:
                text = params.getKey() + "|" + command.getHashName() + "|1|";
                break;
            case AuthorizePaymentHash:
                text = params.getKey() + "|" + command.getHashName() + "|" + params.getTxnId() + "|";
                break;
            default:
                throw new IllegalArgumentException(command + " needs the mihpayid");
        }
        return map(command, text);
    }

    public HashMap<String, String> getHashString(String key, String mihpayid, String utcDate, HashCommand command) {
        return map(command, key + "|" + command.getHashName() + "|" + mihpayid + "|" + utcDate + "|");
    }

    private static HashMap<String, String> map(HashCommand command, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hashName", command.getHashName());
        map.put("hashString", text);
        return map;
    }
}
