package com.payu.base.models

/**
 * The step a chosen option goes into: UPI collect checks a VPA, a mobile number or either; MCP lets
 * the user choose the currency to pay in.
 */
enum class PaymentState {
    /**
     * Java serialization stores enum names, so renaming a constant breaks reading states
     * serialized under the old name.
     */
    VpaAndMobileEligibility, VPAEligibility, MobileEligibility, MCP
}
