package beltanex.android.app.activities

import android.text.TextUtils
import ecommerce.privaza.shopify.buy3.model.Checkout.ShippingRate
import beltanex.android.app.R
import privaza.android.baselib.callbacks.TaskCallback

class DiscountCodeCallback(private val shippingRate: ShippingRate?,
                           private val activity: SinglePageCheckoutActivity) : TaskCallback {
    override fun onTaskCompleted(response: Any) {
        // The task's result is cast to List<ShippingRate>. An empty list counts as the selected
        // rate being lost.
        val shippingRateList = response as List<ShippingRate>
        var shippingRateFound = shippingRate == null
        if (shippingRateList.size > 0) {
            for (rate in shippingRateList) {
                // With no rate chosen, nothing matches here and the flow continues as normal.
                if (rate.id == shippingRate?.id) {
                    shippingRateFound = true
                    activity.updateOrderSummary()
                    break
                }
            }
        }
        activity.bottomSheetDialog?.dismiss()
        // The gift card flag is reset whether or not the selected rate survived.
        activity.setGiftCardApplied(false)
        // The payment and offers sheets only reopen when no rate was chosen or the selected
        // shipping rate is still offered after the code.
        if (shippingRateFound) {
            activity.openPaymentSheet()
            activity.openOffers()
            activity.setBusy()
        } else {
            activity.showMessage(activity.getString(R.string.shipping_updated_error))
        }
    }

    override fun onTaskFailed(response: Any) {
        // With a rate already chosen, the failure is reported as a shipping update error. With no
        // rate chosen, the flow simply continues.
        if (shippingRate != null && !TextUtils.isEmpty(shippingRate.id)) {
            activity.bottomSheetDialog?.dismiss()
            activity.setGiftCardApplied(false)
            activity.showMessage(activity.getString(R.string.shipping_updated_error))
        } else {
            activity.openPaymentSheet()
            activity.openOffers()
            activity.bottomSheetDialog?.dismiss()
            activity.setGiftCardApplied(false)
        }
    }
}
