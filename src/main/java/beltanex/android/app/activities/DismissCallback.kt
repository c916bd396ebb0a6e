/*
 * When a checkout task succeeds, reopens the payment and offers sheets and closes the dialog. On
 * failure it hides the listener's progress, then shows the response text in an error dialog, or
 * only closes the dialog when that text is empty.
 */
package beltanex.android.app.activities

import android.content.DialogInterface
import android.text.TextUtils
import privaza.android.baselib.callbacks.TaskCallback

class DismissCallback(private val activity: SinglePageCheckoutActivity, private val dialog: DialogInterface?) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        activity.openPaymentSheet()
        activity.openOffers()
        if (dialog != null) dialog.dismiss()
    }

    override fun onTaskFailed(response: Any) {
        activity.listener?.hideProgress()
        if (!TextUtils.isEmpty(response.toString())) {
            val errorString = response.toString()
            if (!TextUtils.isEmpty(errorString)) activity.showErrorDialog(errorString)
        } else {
            if (dialog != null) dialog.dismiss()
        }
    }
}
