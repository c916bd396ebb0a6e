/*
 * Handles the result of a discount request on the checkout screen; in both outcomes it hides the
 * progress bar, shows the status view and dismisses the bottom sheet. On success the response is
 * read as the shipping rates now offered, and the rate chosen earlier is looked up by id. If that
 * rate is still offered, or none was chosen, the payment and offers sheets reopen; otherwise a
 * combined discount-applied and shipping-changed message is shown.
 */
package beltanex.android.app.activities

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import ecommerce.privaza.shopify.buy3.model.Checkout.ShippingRate
import beltanex.android.app.R
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar

class DiscountResultCallback(private val progressBar: DotProgressBar?,
                             private val statusView: TextView?,
                             private val shippingRate: ShippingRate?,
                             private val activity: SinglePageCheckoutActivity) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        if (progressBar != null) progressBar.visibility = View.GONE
        statusView!!.visibility = View.VISIBLE
        var shippingRateFound = false
        val shippingRateList = response as List<ShippingRate>
        if (shippingRateList.size > 0) {
            for (rate in shippingRateList) {
                // As in DiscountCodeCallback, a null shippingRate matches no rate in the list.
                if (rate.id == shippingRate?.id) {
                    shippingRateFound = true
                    activity.updateOrderSummary()
                    break
                }
            }
        }
        activity.bottomSheetDialog?.dismiss()
        // A null shippingRate is let through here, because the loop above never matches it.
        if (shippingRateFound || shippingRate == null) {
            activity.openPaymentSheet()
            activity.openOffers()
        } else {
            // trimIndent strips the shared leading indentation, which leaves the two strings on
            // separate lines.
            val msg = """
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent()
            activity.showMessage(msg)
        }
    }

    override fun onTaskFailed(response: Any) {
        if (progressBar != null) progressBar.visibility = View.GONE
        statusView!!.visibility = View.VISIBLE
        // On failure, a chosen rate with a non-empty id counts as lost; with no rate, or an empty
        // id, checkout carries on.
        if (shippingRate != null && !TextUtils.isEmpty(shippingRate.id)) {
            activity.bottomSheetDialog?.dismiss()
            val msg = """
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent()
            activity.showMessage(msg)
        } else {
            activity.openPaymentSheet()
            activity.openOffers()
            activity.bottomSheetDialog?.dismiss()
        }
    }
}
