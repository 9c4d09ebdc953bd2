/*
 * Turns the payment parameters into the text a hash is computed from. buildHashParams picks a
 * branch by the hashType name and reads the fields that type needs from paymentParams and its
 * additionalParams map. It joins them with pipes into hashString and returns a HashMap holding
 * hashString and hashName, plus postSalt for the two payment-source types when split payment
 * details are set. buildHashParams writes no fields, so one builder can serve several hash types
 * in any order, and an unknown type, or one whose guard fails, gives an empty map.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import org.json.JSONObject

class PaymentHashBuilder(@JvmField val paymentParams: PayUPaymentParams) {
    @JvmField
    var pendingHash: String? = null

    /**
     * Builds the hash string and hash name for the given [hashType].
     * The map stays empty when the values the hash needs are missing.
     * @return HashMap <String, String>
     */
    fun buildHashParams(hashType: String) = HashMap<String,String>().apply {
        // Stays null in any branch that returns early or whose guard fails, and the check after
        // the when uses that to decide whether hashString is added at all.
        var hashString: String? = null
        // hashType is matched exactly against fixed names, so a value with different case or any
        // other name matches no branch and the map comes back empty.
        when (hashType) {
            "si_payment_source" -> {
                val hasAdditionalParams = (paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty())
                // The SI hash needs both a non-empty additionalParams and SI params, and without
                // either one return@apply leaves the map empty.
                if (!hasAdditionalParams || paymentParams.payUSIParams == null) {
                    return@apply
                }

                val additionalParams = paymentParams.additionalParams
                // A missing or non-String udf value is an empty field in the hash string.
                val udf1 = additionalParams!!["udf1"] as? String ?: ""
                val udf2 = additionalParams["udf2"] as? String ?: ""
                val udf3 = additionalParams["udf3"] as? String ?: ""
                val udf4 = additionalParams["udf4"] as? String ?: ""
                val udf5 = additionalParams["udf5"] as? String ?: ""

                val siParams: PayUSIParams? = paymentParams.payUSIParams
                // Unset SI values arrive as null, and org.json's put with a null value removes the
                // key, so those fields are left out of the JSON instead of being written as null.
                val billingData = JSONObject().apply {
                    put("billingAmount", siParams?.billingAmount)
                    put("billingCurrency", siParams?.billingCurrency)
                    put("billingCycle", siParams?.billingCycle)
                    put("billingInterval", siParams?.billingInterval)
                    put("paymentStartDate", siParams?.paymentStartDate)
                    put("paymentEndDate", siParams?.paymentEndDate)
                    // An empty remarks string is left out in the same way as a null one.
                    if (!siParams?.remarks.isNullOrEmpty()) {
                        put("remarks", siParams?.remarks)
                    }
                    // Only a Boolean true stored under isUPISI adds the billing limit and rule, so
                    // a String "true" does not match.
                    if (additionalParams["isUPISI"] == true) {
                        // Each of these two values is added only when its name is non-empty.
                        if (!siParams?.billingLimit?.name.isNullOrEmpty()) {
                            put("billingLimit", siParams?.billingLimit)
                        }
                        if (!siParams?.billingRule?.name.isNullOrEmpty()) {
                            put("billingRule", siParams?.billingRule)
                        }
                    }
                }

                val eNachAmount = additionalParams["enach_amount"] as? String
                // An eNACH amount overrides the payment amount only when it is a non-empty String.
                // For example, enach_amount "1.00" with amount "500" puts 1.00 in the hash, while
                // an empty or non-String enach_amount keeps 500.
                val amount = if (!eNachAmount.isNullOrEmpty()) eNachAmount else paymentParams.amount

                // The fields are key, transaction id, amount, product info, first name, email, the
                // five udfs and five empty fields, each followed by a pipe, so eleven pipes follow
                // the email when every udf is empty. The billing JSON and its own trailing pipe
                // come after them.
                hashString = "${paymentParams.key}|${paymentParams.transactionId}|" +
                        "$amount|${paymentParams.productInfo}|" +
                        "${paymentParams.firstName}|${paymentParams.email}|" +
                        "$udf1|$udf2|" +
                        "$udf3|$udf4|" +
                        "$udf5||||||" +
                        "${billingData}|${if (siParams?.isFreeTrial == true) "1|" else ""}"

                put("hashName", hashType)
                if (paymentParams.splitPaymentDetails != null) {
                    // Split details go into postSalt with a leading pipe, so details X become |X,
                    // and they are kept out of hashString itself.
                    put("postSalt", "|" + paymentParams.splitPaymentDetails)
                }
            }

            "payment_source" -> {
                // Unlike the SI branch, an empty additionalParams is accepted here, so all five
                // udfs are then empty.
                if (paymentParams.additionalParams == null) {
                    return@apply
                }

                val additionalParams = paymentParams.additionalParams
                val udf1 = additionalParams!!["udf1"] as? String ?: ""
                val udf2 = additionalParams["udf2"] as? String ?: ""
                val udf3 = additionalParams["udf3"] as? String ?: ""
                val udf4 = additionalParams["udf4"] as? String ?: ""
                val udf5 = additionalParams["udf5"] as? String ?: ""

                // Uses the same layout as the SI hash up to the pipe after the five empty fields,
                // with no billing JSON and no eNACH override. For example, key k, id t, amount 10,
                // product p, name f, email e and no udfs give k|t|10|p|f|e followed by eleven
                // pipes.
                hashString = "${paymentParams.key}|${paymentParams.transactionId}|" +
                        "${paymentParams.amount}|${paymentParams.productInfo}|" +
                        "${paymentParams.firstName}|${paymentParams.email}|" +
                        "$udf1|$udf2|" +
                        "$udf3|$udf4|" +
                        "$udf5||||||"

                put("hashName", hashType)
                if (paymentParams.splitPaymentDetails != null) {
                    put("postSalt", "|" + paymentParams.splitPaymentDetails)
                }
            }

            "lookup_api_hash" -> {
                val hasAdditionalParams = (paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty())
                if (!hasAdditionalParams) {
                    return@apply
                }

                val additionalParams = paymentParams.additionalParams
                // The lookup post data becomes the whole hashString unchanged, with no key or type
                // around it. The entry must be a String, since the cast throws when it is missing
                // or of another type.
                val lookupPostData = additionalParams!!["lookup_post_data"] as String

                hashString = lookupPostData

                put("hashName", hashType)
            }

            "get_eligible_payment_options" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()
                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    val eligiblePaymentOptionsStr = additionalParams!!["get_eligible_payment_options"] as String
                    // Uses the common form key|type|value|. For example, key abc and value xyz
                    // give abc|get_eligible_payment_options|xyz|.
                    hashString = paymentParams.key + "|" + hashType + "|" + eligiblePaymentOptionsStr + "|"
                    put("hashName", hashType)
                }
            }

            "delete_payment_instrument" -> {
                // A null or empty user credential falls back to the literal default, so the hash
                // still gets a third field.
                val userCredentials = if (paymentParams.userCredential.isNullOrEmpty()) {
                    "default"
                } else {
                    paymentParams.userCredential
                }

                hashString = paymentParams.key + "|" + hashType + "|" + userCredentials + "|"
                put("hashName", hashType)
            }

            "get_sdk_configuration" -> {
                // The third field is always GET, so key abc gives abc|get_sdk_configuration|GET|.
                hashString = paymentParams.key + "|" + hashType + "|" + "GET" + "|"
                put("hashName", hashType)
            }

            "validateVPA" -> {
                val additionalParams = paymentParams.additionalParams

                if (additionalParams != null && additionalParams.isNotEmpty()) {
                    // This reads the additionalParams entry named validateVPA, the same text as
                    // the type name, and it must hold a String or the cast throws.
                    val vpaString = additionalParams["validateVPA"] as String
                    hashString = paymentParams.key + "|" + hashType + "|" + vpaString + "|"
                    put("hashName", hashType)
                }
            }

            "get_checkout_details" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()

                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    val checkEligibility = additionalParams!!["check_eligibility_var1"] as? String
                    val getDetails = additionalParams["get_checkout_details_var1"] as? String
                    // check_eligibility_var1 wins over get_checkout_details_var1. Each counts only
                    // when it is a non-empty String, and when both are missing no hash is built.
                    val salt = when {
                        !checkEligibility.isNullOrEmpty() -> checkEligibility
                        !getDetails.isNullOrEmpty() -> getDetails
                        else -> null
                    }

                    if (salt != null) {
                        hashString = paymentParams.key + "|" + hashType + "|" + salt + "|"
                        put("hashName", hashType)
                    }
                }
            }

            "getBinInfo" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()
                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    // var1, offerKeys, card_bin and check_balance_var1 in the branches below are
                    // read with plain String casts, so each must be present whenever
                    // additionalParams is non-empty.
                    val var1 = additionalParams!!["var1"] as String
                    hashString = paymentParams.key + "|" + hashType + "|" + var1 + "|"
                    put("hashName", hashType)
                }
            }

            "check_offer_details" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()
                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    val offerString = additionalParams!!["offerKeys"] as String
                    hashString = paymentParams.key + "|" + hashType + "|" + offerString + "|"
                    put("hashName", hashType)
                }
            }
            "check_isDomestic" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()
                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    val cardBin = additionalParams!!["card_bin"] as String
                    hashString = paymentParams.key + "|" + hashType + "|" + cardBin + "|"
                    put("hashName", hashType)
                }
            }

            "getEmiAmountAccordingToInterest" -> {
                var emiIntrestAmountData = paymentParams.amount
                // Only a null amount skips this type. An empty amount still yields
                // key|getEmiAmountAccordingToInterest||.
                if (emiIntrestAmountData != null) {
                    hashString = paymentParams.key + "|" + hashType + "|" + emiIntrestAmountData + "|"
                    put("hashName", hashType)
                }
            }
            "vas_for_mobile_sdk" -> {
                val defaultSalt = "default"
                // This type, like eligibleBinsForEMI, uses the fixed value default as its third
                // field and reads nothing but the key.
                hashString = paymentParams.key + "|" + hashType + "|" + defaultSalt + "|"
                put("hashName", hashType)
            }

            "payment_related_details_for_mobile_sdk" -> {
                val defaultSalt = "default"

                // Falls back to default in the same way as delete_payment_instrument when the user
                // credential is null or empty.
                val salt = if (paymentParams.userCredential.isNullOrEmpty())
                    defaultSalt else paymentParams.userCredential
                hashString = paymentParams.key + "|" + hashType + "|" + salt + "|"
                put("hashName", hashType)
            }

            "eligibleBinsForEMI" -> {
                val defaultSalt = "default"
                hashString = paymentParams.key + "|" + hashType + "|" + defaultSalt + "|"
                put("hashName", hashType)

            }

            "verify_payment" -> {
                val txnId = paymentParams.transactionId
                // Without a transaction id no hash is built, and the map stays empty.
                if (txnId != null) {
                    hashString = paymentParams.key + "|" + hashType + "|" + txnId + "|"
                    put("hashName", hashType)
                }
            }

            "check_balance" -> {
                val hasAdditionalParams = paymentParams.additionalParams != null
                        && paymentParams.additionalParams!!.isNotEmpty()
                if (hasAdditionalParams) {
                    val additionalParams = paymentParams.additionalParams
                    val checkBalance = additionalParams!!["check_balance_var1"] as String
                    hashString = paymentParams.key + "|" + hashType + "|" + checkBalance + "|"
                    put("hashName", hashType)
                }
            }
        }

        // Only here does the map gain hashString, and only when a branch produced one. The
        // hashName written here is the same value the branch already stored.
        if (hashString != null) {
            put("hashString",hashString)
            put("hashName", hashType)
        }
    }
}
