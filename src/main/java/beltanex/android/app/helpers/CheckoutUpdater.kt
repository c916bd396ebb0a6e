/*
 * Decides whether the checkout stored on SDKUtility must be rebuilt, patched or left alone, then
 * runs a CheckoutRequest2 or reports completion. start must come first: it stores its arguments in
 * fields that every other method reads. With no stored checkout it submits a new one with an empty
 * id and mode. Otherwise syncCheckout compares the cart lines, shipping address, custom attributes
 * and note with the stored checkout. Two or more changes clear the stored checkout and submit
 * afresh, one change reuses its id with a mode string naming the change, and none completes at
 * once.
 */
package beltanex.android.app.helpers

import android.content.Context
import android.text.TextUtils
import beltanex.android.app.R
import ecommerce.plobalapps.shopify.account.CheckoutRequest2
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.buy3.model.Checkout.CheckoutAddress
import ecommerce.privaza.shopify.common.SDKUtility
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel

class CheckoutUpdater {

    private var context: Context? = null
    private var taskCallback: TaskCallback? = null

    private var sdkUtility: SDKUtility? = null
    private var address: AddressModel? = null
    /**
     * Compared only by their values, never by their keys.
     */
    private var customFields: HashMap<String?, String?>? = null
    /**
     * Entries of type "note" supply the fresh note that isNoteChanged compares.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null

    fun start(
        sdkUtility: SDKUtility,
        context: Context,
        integrationList: ArrayList<IntegrationsModel>?,
        customFields: HashMap<String?, String?>?,
        address: AddressModel?,
        taskStatusCallback: TaskCallback
    ) {
        this.sdkUtility = sdkUtility
        this.context = context
        this.integrations = integrationList
        this.customFields = customFields
        this.address = address
        taskCallback = taskStatusCallback

        // No stored checkout yet, so a new one is requested with an empty id and mode.
        if (sdkUtility?.checkoutNew == null) {
            submitCheckout("", "")
        } else {
            syncCheckout()
        }

    }

    private fun syncCheckout() {

        var cartChanged = isCartChanged()
        var isAddressChanged = false
        // A null address counts as unchanged, so only the cart, fields and note can trigger a
        // resubmit.
        if (address != null) {
            isAddressChanged = isAddressChanged(
                sdkUtility?.checkoutNew?.shippingAddress,
                address
            )
        }
        val isCustomFieldsChanged =
            isCustomFieldsChanged(sdkUtility?.checkoutNew?.customAttributes, customFields)
        val isNoteChanged = isNoteChanged()

        // Any two changes clear the stored checkout, so the request starts over with an empty id
        // instead of patching.
        if (cartChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isCustomFieldsChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (cartChanged && isCustomFieldsChanged) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (isNoteChanged && (cartChanged || isCustomFieldsChanged || isAddressChanged)) {
            sdkUtility?.checkoutNew = null
            submitCheckout("", "")
        } else if (cartChanged || isAddressChanged) {
            val str = if (cartChanged) "Y" else "N"
            sdkUtility?.checkoutNew?.apply {
                submitCheckout(
                    id,
                    str
                )
            }

        } else if (isCustomFieldsChanged && isNoteChanged) {
            sdkUtility?.checkoutNew?.apply {
                submitCheckout(
                    id,
                    "ON"
                )
            }

        } else if (isCustomFieldsChanged) {
            // Custom fields alone changed: the stored checkout is patched in "orderCustom" mode.
            sdkUtility?.checkoutNew?.apply {
                submitCheckout(
                    id,
                    "orderCustom"
                )
            }

        } else if (isNoteChanged) {
            // Note alone changed: the stored checkout is patched in "note" mode.
            sdkUtility?.checkoutNew?.apply {
                submitCheckout(
                    id,
                    "note"
                )
            }

        } else {
            // Nothing differs, so the callback gets "completed" without any request.
            taskCallback?.onTaskCompleted("completed")
        }

    }

    /**
     * Passes the stored fields to CheckoutRequest2, which reports through taskCallback. If
     * building or running the request throws, the exception is only printed, and taskCallback is
     * not called from here.
     */
    private fun submitCheckout(checkoutID: String, isbuyNowCheckout: String) {
        try {
            CheckoutRequest2(
                -1,
                null,
                context,
                address,
                // a signed-in customer's checkout is made with the customer's email
                if (SDKUtility.getCustomer() != null && Utility.getInstance(context).IsUserLoggedIn()) context!!.getString(R.string.tag_customer_checkout) else "",
                integrations,
                customFields,
                checkoutID,
                isbuyNowCheckout,
                taskCallback
            ).checkout()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the stored checkout's line items with SDKUtility.CartLineItemList. A different
     * count means changed, and so does any new item whose scan over the old items does not end
     * with found set to true.
     */
    private fun isCartChanged(): Boolean {
        val oldList = sdkUtility?.checkoutNew?.lineItems
        val lineItemsNew = SDKUtility.CartLineItemList
        try {
            if (oldList!!.size != lineItemsNew.size) {
                return true
            } else {
                for (cartItemMain in lineItemsNew) {
                    // found stays true only if the last same-id old item also has the same quantity
                    var found = false
                    if (oldList != null) {
                        for (cartItem in oldList) {
                            if (cartItemMain.id.equals(cartItem.id)) {
                                if (cartItemMain.quantity != cartItem.quantity) {
                                    found = false
                                    continue
                                }
                            } else {
                                val setM = HashSet(cartItemMain.attributes.values)
                                val setL = HashSet(cartItemMain.attributes.values)
                                if (setM == setL) {
                                    continue
                                }
                            }
                            found = true
                        }
                    }
                    if (found == false) {
                        return true
                    } else {
                        continue
                    }
                }
                return false
            }
        } catch (e: java.lang.Exception) {
            // Any exception, such as oldList!! meeting a checkout with no line items, counts as a
            // changed cart.
            return true
        }

    }

    /**
     * Matches fields whose names differ: phone against mobile, zip against pincode, province
     * against state. Comparison is case-sensitive, and two nulls count as equal, so a stored null
     * against a fresh "" counts as changed.
     */
    private fun isAddressChanged(
        address: CheckoutAddress?,
        address1: AddressModel?
    ): Boolean {

        val sameAddress1 = address?.address1.equals(address1?.address1, false)
        val sameAddress2 = address?.address2.equals(address1?.address2, false)
        val samePhone = address?.phone.equals(address1?.mobile, false)
        val sameZip = address?.zip.equals(address1?.pincode, false)
        val sameCountry = address?.country.equals(address1?.country, false)
        val sameProvince = address?.province.equals(address1?.state, false)
        val sameCity = address?.city.equals(address1?.city, false)

        if (sameAddress1 && sameAddress2 && samePhone && sameZip && sameCountry && sameProvince && sameCity) {
            return false
        } else {
            return true
        }
    }

    /**
     * Compares only the sets of values, so keys are ignored and duplicates collapse. For example,
     * old {a=1, b=1} against new {c=1} is unchanged. A null fresh map is always unchanged. A null
     * old map against a non-empty fresh map is changed.
     */
    private fun isCustomFieldsChanged(
        oldFields: HashMap<String?, String?>?,
        freshFields: HashMap<String?, String?>?
    ): Boolean {
        return if (oldFields != null && oldFields.isEmpty() && freshFields == null) {
            false
        } else if (freshFields == null) {
            false
        } else {
            val setFirst = HashSet(oldFields?.values ?: emptyList<String?>())
            val setNext = HashSet(freshFields.values)
            if (setFirst == setNext) {
                false
            } else {
                true
            }

        }
    }

    /**
     * The last non-empty value among "note" integrations is the fresh note. With none, freshNote
     * stays null, so a stored non-null note counts as changed.
     */
    private fun isNoteChanged(): Boolean {
        var freshNote: String? = null

        integrations?.let {
            for (integrationsModel in it) {
                if (TextUtils.equals(integrationsModel.type, "note")) {
                    val value = integrationsModel.value
                    if (value.isNotEmpty()) {
                        freshNote = integrationsModel.value
                    }
                }
            }
        }
        val oldNote: String? = sdkUtility?.checkoutNew?.note
        return freshNote != oldNote
    }

}
