/*
 * Names the flow step that ThreeDsStartActivity records as the view model's currentCommand.
 */
package com.payu.threedsbase.enums

enum class APICommand {
    BinInfo, InitiatePayment, ChallengeFlow, AuthorizePayment, AuthenticatePayment
}
