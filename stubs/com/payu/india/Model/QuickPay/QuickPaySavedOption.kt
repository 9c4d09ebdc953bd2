// Stand-in for the maker's core SDK model (com.payu.india.Model.QuickPay): one payment option the
// user saved earlier, as the gateway lists it.
package com.payu.india.Model.QuickPay

class QuickPaySavedOption {
    var pgId: String = ""
    var paymentType: String = ""
    var pgTitle: String = ""
    var ibiboCode: String? = null
    var isPgUP: Boolean = false
    var pgDetails: String? = null
    var phoneNumber: String? = null
    var isTokenTxn: Boolean = false
    var userCredential: String? = null
}
