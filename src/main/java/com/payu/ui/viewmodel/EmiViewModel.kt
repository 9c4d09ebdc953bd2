/*
 * Keeps an EMI form's mobile-number label, loading flag and PAN field states as LiveData: the
 * mobile ones are private and read through getters, the PAN ones are public for the screen to
 * write. Each mobile-number change first resets the label to the plain mobile-number text, so an
 * earlier not-eligible message is cleared. Only then may an eligibility request go out, with
 * loading shown until its answer. CardViewModel overrides onMobileNumberChanged and calls super
 * after recording the number, so this flow still runs.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * An EMI form's mobile number and PAN fields. Leaving a well-formed mobile number checks its
 * eligibility through the api layer; the label then tells the answer.
 */
open class EmiViewModel(application: Application) : AndroidViewModel(application) {
    val appContext: Context get() = getApplication()
    private val mMobileNumberLoading = MutableLiveData<Boolean>()
    private val mMobileNumberLabelText = MutableLiveData<String?>()
    private val mPanDisabled = MutableLiveData<Boolean>()
    val mPanFocused = MutableLiveData<Boolean>()
    val mPanErrorMessage = MutableLiveData<String?>()
    val mPanStrokeColor = MutableLiveData<Int>()

    fun getMobileNumberLoading(): LiveData<Boolean> = mMobileNumberLoading
    fun getMobileNumberLabelText(): LiveData<String?> = mMobileNumberLabelText
    fun getPanDisabled(): LiveData<Boolean> = mPanDisabled
    fun getPanErrorMessage(): LiveData<String?> = mPanErrorMessage
    fun getPanStrokeColor(): LiveData<Int> = mPanStrokeColor

    open fun onMobileNumberChanged(hasFocus: Boolean, number: String) {
        mMobileNumberLabelText.value = appContext.getString(R.string.payu_mobile_number)
        // While the field has focus, or while the number fails Utils.isValidPhone, the method
        // stops after the label reset, so typing sends no requests.
        if (hasFocus || !Utils.isValidPhone(number)) return
        val option = EMIOption().also {
            it.paymentType = PaymentType.EMI
            it.phoneNumber = number
        }
        mMobileNumberLoading.value = true
        SdkUiInitializer.apiLayer?.verifyEligibilityAPI(option, object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) {
                mMobileNumberLoading.value = false
                // Comparing with true makes a null status count as not eligible; an eligible
                // answer leaves the plain label set above.
                if (apiResponse.status != true) {
                    mMobileNumberLabelText.value = appContext.getString(R.string.payu_mobile_not_eligible_error)
                }
            }
        })
    }
}
