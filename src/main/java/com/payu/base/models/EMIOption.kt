/*
 * A payment option with a single flag, isBankOption, false unless set.
 */
package com.payu.base.models

class EMIOption : PaymentOption() {
    var isBankOption: Boolean = false
}
