/*
 * Finishes a code check typed into the checkout's text input. Success reopens the payment and
 * offers sheets and dismisses the bottom sheet. On failure, the response text is shown as a styled
 * error on the input layout, or the bottom sheet is dismissed when that text is empty; then the
 * input is made ready for another try.
 */
package beltanex.android.app.activities

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import beltanex.android.app.view.ErrorSpan
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.customView.DotProgressBar

class ValidationCallback(private val activity: SinglePageCheckoutActivity,
                         private val layout: TextInputLayout,
                         private val progressBar: DotProgressBar,
                         private val applyButton: TextView,
                         private val input: EditText) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        activity.openPaymentSheet()
        activity.openOffers()
        if (activity.bottomSheetDialog != null) activity.bottomSheetDialog!!.dismiss()
    }

    override fun onTaskFailed(response: Any) {
        if (!TextUtils.isEmpty(response.toString())) {
            val erroString: CharSequence = response.toString()
            if (!TextUtils.isEmpty(erroString)) {
                val span = SpannableString(erroString)
                // ErrorSpan with AppConfig.errorStyle covers the whole message, from 0 to its
                // length.
                span.setSpan(ErrorSpan(AppConfig.errorStyle), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                layout.error = span
                layout.isErrorEnabled = true
            }
        } else if (activity.bottomSheetDialog != null) {
            activity.bottomSheetDialog!!.dismiss()
        }
        // These run on every failure, including the dismiss branch: they hide the progress bar and
        // bring back the apply button and the editable input.
        progressBar.visibility = View.GONE
        applyButton.visibility = View.VISIBLE
        input.isEnabled = true
    }
}
