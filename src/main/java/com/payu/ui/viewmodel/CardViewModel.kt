package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.ui.model.utils.Utils

/** A card EMI form: it can be submitted once the mobile number and the PAN are valid. */
class CardViewModel(application: Application) : EmiViewModel(application) {
    var mobileNumber = ""
    var panNumber = ""
    var isPanValid = false
    val panValidationState: Boolean get() = isPanValid
    val enableSubmit = MutableLiveData<Boolean>()

    override fun onMobileNumberChanged(hasFocus: Boolean, number: String) {
        // Stored before the super call, so the submit state below already uses the new number.
        updateMobileNumber(number)
        super.onMobileNumberChanged(hasFocus, number)
    }

    fun updateMobileNumber(number: String) {
        mobileNumber = number
        updateSubmitState(panValidationState)
    }

    fun updateSubmitState(isPanValid: Boolean) {
        // Recomputed from both fields whenever either changes. A valid PAN with an invalid number
        // keeps submit off.
        enableSubmit.value = isPanValid && Utils.isValidPhone(mobileNumber)
    }
}
