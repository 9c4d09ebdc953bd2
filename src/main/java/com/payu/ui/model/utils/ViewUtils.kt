/*
 * Helpers for colouring, enabling, animating and messaging views, plus two shared singletons: the
 * last snackbar shown and the progress dialog. showSnackBar records its bar so that
 * dismissSnackBar, which NetworkManager also calls when the connection returns, can remove it.
 * showProgressDialog keeps one dialog up until hideProgressDialog is called. Colour strings fall
 * back to a colour resource when they do not parse. getToolbar works out the amount shown at pay
 * time from the api layer's params and the selected offer.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.InternalConfig
import com.payu.base.models.ToolbarType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

object ViewUtils {
    /**
     * At most one dialog is kept; showProgressDialog does nothing while it shows.
     */
    private var progressDialog: Dialog? = null
    /**
     * Only the latest bar is held; showing a new one replaces the reference.
     */
    private var snackBar: Snackbar? = null

    /** A colour given as "#RRGGBB" or as a colour int's digits; the resource when it is neither. */
    private fun colorOf(context: Context, color: String?, defaultColorRes: Int): Int =
        color?.toIntOrNull() ?: runCatching { Color.parseColor(color) }.getOrNull()
        ?: ContextCompat.getColor(context, defaultColorRes)

    fun getDrawable(context: Context, drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    fun updateBackgroundColor(context: Context, view: View?, color: String?, defaultColorRes: Int) {
        view?.setBackgroundColor(colorOf(context, color, defaultColorRes))
    }

    fun updateTextColor(context: Context, textView: TextView?, color: String?, defaultColorRes: Int) {
        textView?.setTextColor(colorOf(context, color, defaultColorRes))
    }

    fun updateButtonTextColor(button: Button?, color: String?) {
        // Unlike the setters that take a default resource, a null or unparsable colour leaves the
        // text colour unchanged here: Color.parseColor throws, and runCatching swallows it.
        runCatching { Color.parseColor(color) }.onSuccess { button?.setTextColor(it) }
    }

    /**
     * Strokes only GradientDrawable backgrounds. The width is 1 dp truncated to whole pixels, so
     * density 2.75 gives 2 px. mutate keeps the change off other views that share the drawable.
     */
    fun updateStrokeColor(context: Context, view: View?, color: String?, defaultColorRes: Int) {
        (view?.background?.mutate() as? GradientDrawable)
            ?.setStroke(context.resources.displayMetrics.density.toInt(), colorOf(context, color, defaultColorRes))
    }

    /**
     * Passes a null colour string, so the resource colour is always used.
     */
    fun updateStrokeColor(context: Context, view: View?, colorRes: Int) =
        updateStrokeColor(context, view, null, colorRes)

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        runCatching { Color.parseColor(color) }
            .onSuccess { progressBar?.indeterminateTintList = ColorStateList.valueOf(it) }
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        // Half opacity marks the view as disabled; enableView restores full opacity.
        view?.alpha = 0.5f
    }

    fun shakeAnimationInView(view: View) {
        // Moves the view 10 px to the right and back. CycleInterpolator(5) makes five
        // back-and-forth cycles within the 500 ms.
        view.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(5f)
        })
    }

    fun isInternetAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Reads the deprecated NetworkInfo. A null context or service counts as offline.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun showSnackBar(message: String?, icon: Int?, activity: Activity, bgColor: Int = R.color.payu_color_FCE9E9) {
        // Attaches to the activity's content view; a null message shows as empty text.
        val bar = Snackbar.make(activity.findViewById(android.R.id.content), message ?: "", Snackbar.LENGTH_LONG)
        bar.view.setBackgroundColor(ContextCompat.getColor(activity, bgColor))
        // Sets the text colour and an optional left icon on Material's snackbar text view; a null
        // icon clears it.
        bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).apply {
            setTextColor(ContextCompat.getColor(activity, R.color.one_payu_baseTextColor))
            setCompoundDrawablesWithIntrinsicBounds(icon ?: 0, 0, 0, 0)
        }
        // Kept so that dismissSnackBar, and NetworkManager through it, can close the bar.
        snackBar = bar
        bar.show()
    }

    fun dismissSnackBar() {
        snackBar?.dismiss()
        snackBar = null
    }

    fun showProgressDialog(context: Context?) {
        // Does nothing without a context or while the dialog is already up, so repeated calls
        // still show one dialog.
        if (context == null || progressDialog?.isShowing == true) return
        progressDialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            // Not cancelable, so only hideProgressDialog closes it.
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun showSoftKeyboard(activity: Activity) {
        // Shows the keyboard for the window's focused view, if there is one.
        activity.window.decorView.findFocus()?.let { showSoftKeyboard(it) }
    }

    fun showSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The toolbar's amount: the payment amount less the instant discount, plus the option's additional charge. */
    fun getToolbar(context: Context?, additionalCharge: Double?): ToolbarType {
        // The payment amount string is parsed to a Double and the offer's instant discount is
        // taken off. An unparsable amount or a null api layer gives a toolbar with null text.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
            ?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
        return ToolbarType(amount?.let {
            // For example, amount "1000", discount 50 and charge 12.5 give 962.50 in the amount
            // string. A null context also gives null text.
            context?.getString(R.string.payu_amount_text, Utils.getFormattedAmountValue(it + (additionalCharge ?: 0.0)))
        })
    }
}
