// Stand-in for the maker's payment-params library (com.payu.paymentparamhelper), which is not
// served: the gateway commands that need a merchant hash; hashName names the hash and, for web
// service commands, the command itself.
package com.payu.paymentparamhelper;

public enum HashCommand {
    PaymentHash("payment_hash"),
    BinInfoHash("getBinInfo"),
    AuthorizePaymentHash("authorize_payment"),
    AuthenticatePaymentHash("authenticate_payment");

    private final String hashName;

    HashCommand(String hashName) {
        this.hashName = hashName;
    }

    public String getHashName() {
        return hashName;
    }
}
