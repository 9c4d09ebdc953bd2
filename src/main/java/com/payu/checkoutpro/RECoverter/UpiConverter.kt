package com.payu.checkoutpro.RECoverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

internal object UpiConverter {

    fun toUpiOptions(context: Context, savedOption: QuickPaySavedOption) = with(savedOption) {
        ArrayList<PaymentOption>().apply {
            val option = UPIOption().apply {
                // With at least one hyphen, the first part becomes bankName, and the long alias
                // tested here is shortened to its short form. A title without a hyphen leaves
                // bankName unchanged.
                pgTitle?.split("-")
                    ?.takeIf { it.isNotEmpty() && it.size > 1 }
                    ?.run {
                        bankName = this[0].let {
                            if (it == "GooglePay")
                                "GPay"
                            else it
                        }
                    }

                otherParams = CheckoutUtils.buildOtherParams(key = "upi", value = ibiboCode)
                (otherParams as? HashMap<String, Any?>)?.run {
                    put("isL1Option", true)
                    put("upiAppName", mapUpiAppName(bankName))
                }
                isBankDown = !isPgUP
                vpa = pgDetails
                // Trace: a title starting with the long alias stores the short alias in bankName.
                // mapUpiAppName then gives upiAppName and bankCode the long alias back.
                bankCode = mapUpiAppName(bankName)

                phoneNumber = savedOption.phoneNumber

                if (ibiboCode == "INTENT") {
                    paymentType = PaymentType.UPI_INTENT
                    // Installed apps that can handle a UPI payment intent
                    (context.applicationContext?.let { applicationContext ->
                        ArrayList<PaymentOption>().apply {
                            val intent = Intent()
                            // Activities that resolve this bare upi scheme URI under
                            // MATCH_DEFAULT_ONLY are the installed apps able to take the payment.
                            intent.data = Uri.parse("upi://pay?")
                            for (resolveInfo in applicationContext.packageManager.queryIntentActivities(
                                intent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )) {
                                try {
                                    val packageInfo = applicationContext.packageManager
                                        .getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                                    applicationContext.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                                    val appName = applicationContext.packageManager
                                        .getApplicationLabel(packageInfo.applicationInfo) as String
                                    add(UPIOption().apply {
                                        bankName = appName
                                        packageName = packageInfo.packageName
                                    })
                                } catch (e: PackageManager.NameNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                        ?.firstOrNull { it.bankName.uppercase() == bankName.uppercase() } as? UPIOption)
                        ?.packageName
                        ?.let { packageName = it
                            // Only the short alias is rewritten, to the long alias. Other names
                            // stay as they are.
                            bankName = if (bankName == "GPay") {
                                when (bankName) {
                                    "GooglePay" -> "google_pay"
                                    "GPay" -> "GooglePay"
                                    else -> bankName
                                }
                            } else bankName
                        add(this)
                    }
                }
                else {
                    paymentType = PaymentType.UPI
                    add(this)
                }
            }
        }
    }

    /**
     * Two-way alias mapping: the long alias becomes the underscore form and the short alias
     * becomes the long alias. Anything else, including null, is returned unchanged.
     */
    fun mapUpiAppName(bankName: String?): String? {
        return when {
            bankName == "GooglePay" -> "google_pay"
            bankName == "GPay" -> "GooglePay"
            else -> bankName
        }
    }
}
