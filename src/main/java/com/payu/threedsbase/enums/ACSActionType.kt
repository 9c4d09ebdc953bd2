/*
 * The three ACS actions a PayU3DS2ACSResponse can carry.
 */
package com.payu.threedsbase.enums

enum class ACSActionType {
    SUBMIT, RESEND, CANCEL
}
