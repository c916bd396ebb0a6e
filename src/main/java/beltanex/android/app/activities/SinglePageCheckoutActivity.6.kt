package beltanex.android.app.activities

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import ecommerce.privaza.shopify.account.CartDiscountHandler
import ecommerce.privaza.shopify.account.CheckoutListTask
import ecommerce.privaza.shopify.account.CouponTask
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.CheckoutListener
import beltanex.android.app.view.ErrorSpan
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {
    private val taskId: Int
    private var layoutInflater: LayoutInflater? = null


    // JSON map of country code to currency details
    private var couponCode2: String? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var hasCurrencyMatch = false
    private var isCouponApplied = false

    private var binding: ProductDetailFragmentBinding? = null
    private var isFromBuyNow = false
    private var buyNowHelper: ShoppingCartStore? = null

    private var orderTotal: Float = 0.0f

    private var checkoutBehaviours: HashMap<String, String>? = null
    private var attributes: HashMap<String, String>? = null
    private var integrations: ArrayList<IntegrationsModel>? = null

    private var sdkUtility: SDKUtility? = null
    private var checkoutSynced = false


    /**
     * Needs a non-null binding; with an address it shows the address and reprices the checkout,
     * and without one it disables placing the order and leaves the no-address text.
     */
    private fun updateAddressView() {
        if (shippingAddress != null) {
            eventLogger.sendSelectAddressAnalytics(
                applicationContext,
                shippingAddress,
                orderTotal.toFloat()
            )
            showAddress(shippingAddress!!)
            // couponCode2 is read as a JSON object of country code to array; index 0 is the
            // country code, 2 the currency code, 3 an HTML currency format and 4 the decimal
            // setting.
            if (checkoutSynced && couponCode2 != null) {
                // Reset before each scan so a match from an earlier address does not suppress the
                // fallback below.
                hasCurrencyMatch = false
                val jsonObj1 = JSONObject(couponCode2!!)
                val keys1 = jsonObj1.keys()
                while (keys1.hasNext()) {
                    val key = keys1.next()
                    val jsonArray = jsonObj1.get(key) as JSONArray
                    // Only an exact match with the address country counts; the first match ends
                    // the search.
                    if (key == shippingAddress!!.country) {
                        AppConfig.currencySettings.setShippingCurrency(
                            Html.fromHtml(Analytics.prepareHtml(jsonArray.getString(3))).toString()
                        )
                        AppConfig.currencySettings.shippingCountryCode = jsonArray.getString(0)
                        AppConfig.currencySettings.shippingCurrencyCode = jsonArray.getString(2)
                        AppConfig.currencySettings.shippingCurrencyDecimal = jsonArray.getString(4)
                        hasCurrencyMatch = true
                        break
                    }
                }
                // No entry for the address country: fall back to the entry using the store currency
                if (!hasCurrencyMatch) {
                    // keys() gives a fresh iterator, since the first loop has already used up
                    // keys1.
                    val keys2 = jsonObj1.keys()
                    while (keys2.hasNext()) {
                        val key = keys2.next()
                        val jsonArray = jsonObj1.get(key) as JSONArray
                        // The currency code is compared without regard to case. If no entry uses
                        // the store currency, the shipping currency settings keep their earlier
                        // values.
                        if (jsonArray.getString(2).equals(AppConfig.currencySettings.currency, ignoreCase = true)) {
                            AppConfig.currencySettings.setShippingCurrency(
                                Html.fromHtml(Analytics.prepareHtml(jsonArray.getString(3))).toString()
                            )
                            // The literal "invalid" marks that the currency came from the fallback
                            // and not from the address country.
                            AppConfig.currencySettings.shippingCountryCode = "invalid"
                            AppConfig.currencySettings.shippingCurrencyCode = jsonArray.getString(2)
                            AppConfig.currencySettings.shippingCurrencyDecimal = jsonArray.getString(4)
                            break
                        }
                    }
                }
            }
            // With no checkout yet, a new one is created from scratch; otherwise the existing one
            // is compared with local state and only what differs is sent.
            if (sdkUtility?.checkoutNew == null) {
                submitOrder("", "")
            } else {
                syncCheckoutState()
            }
            binding!!.addressLayout.visibility = View.GONE
            binding!!.imageTwo.visibility = View.VISIBLE
            binding!!.priceText.visibility = View.VISIBLE
            binding!!.oldPriceText.visibility = View.VISIBLE
            binding!!.imageOne.visibility = View.GONE
            binding!!.imageTwo.visibility = View.VISIBLE
        } else {
            binding!!.reviewLayout.visibility = View.GONE
            setPlaceOrderEnabled(false)
            binding!!.optionsLayout.visibility = View.GONE
            binding!!.imageTwo.visibility = View.GONE
            binding!!.loadingProgressBar.visibility = View.GONE
            binding!!.oldPriceText.visibility = View.GONE
            binding!!.priceText.text = getString(R.string.no_address_added)
            binding!!.imageOne.visibility = View.VISIBLE
            binding!!.wishlistLayout.visibility = View.GONE
            binding!!.priceText.text = getString(R.string.no_address_added)
            // Without an address the shipping currency goes back to the store format, but only
            // once a checkout has been synced.
            if (checkoutSynced) {
                AppConfig.currencySettings.setShippingCurrency(AppConfig.currencySettings.currency_format)
            }
        }
    }

    /**
     * Decides whether to rebuild the checkout or patch it. Clearing checkoutNew and calling
     * submitOrder("", "") starts a new checkout. submitOrder(id, flag) updates the existing one,
     * where "Y"/"N" says whether line items changed, "orderCustom" means attributes, "note" means
     * the note and "ON" means both.
     */
    private fun syncCheckoutState() {
        val isLineItemsChanged = isCartChanged
        val isAddressChanged = isAddressChanged(
            sdkUtility?.checkoutNew?.shippingAddress,
            shippingAddress
        )
        val isAttributesChanged =
            attributesChanged(sdkUtility?.checkoutNew?.customAttributes, attributes)
        val isNoteChanged = isNoteChanged
        // The non-null assertion needs checkoutNew to be set, which updateAddressView checks
        // before calling here.
        val allocations = sdkUtility!!.checkoutNew.discountAllocations
        // Any positive discount on the first allocation always forces a fresh checkout, whatever
        // else has changed.
        if (allocations != null && allocations.size > 0) {
            val discountAmountValue = allocations[0].amount
            if (java.lang.Float.valueOf(discountAmountValue.toFloat()) > 0) {
                sdkUtility?.checkoutNew = null
                submitOrder("", "")
                return
            }
        }
        // Any two kinds of change together, or a note change with any other change, also rebuild
        // the checkout.
        if (isLineItemsChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitOrder("", "")
        } else if (isAttributesChanged && isAddressChanged) {
            sdkUtility?.checkoutNew = null
            submitOrder("", "")
        } else if (isLineItemsChanged && isAttributesChanged) {
            sdkUtility?.checkoutNew = null
            submitOrder("", "")
        } else if (isNoteChanged && (isLineItemsChanged || isAttributesChanged || isAddressChanged)) {
            sdkUtility?.checkoutNew = null
            submitOrder("", "")
        } else if (!isLineItemsChanged && !isAddressChanged) {
            if (isAttributesChanged && isNoteChanged) {
                sdkUtility?.checkoutNew?.let {
                    submitOrder(it.id, "ON")
                }
            } else if (isAttributesChanged) {
                sdkUtility?.checkoutNew?.let {
                    submitOrder(it.id, "orderCustom")
                }
            } else if (isNoteChanged) {
                sdkUtility?.checkoutNew?.let {
                    submitOrder(it.id, "note")
                }
            } else {
                updateCheckoutUi(true)
            }
        } else {
            // Reached only when exactly one of line items or address changed, with no attribute or
            // note change.
            val flag = if (isLineItemsChanged) "Y" else "N"
            sdkUtility?.checkoutNew?.let {
                submitOrder(it.id, flag)
            }
        }
    }

    /**
     * The note is the value of the last non-empty "note" integration. If there is none, it is null
     * and is compared with the checkout note, so a non-null checkout note counts as changed.
     */
    private val isNoteChanged: Boolean
        get() {
            var note: String? = null
            integrations?.forEach {
                if (TextUtils.equals(it.type, "note") && it.value.isNotEmpty()) {
                    note = it.value
                }
            }
            return note != sdkUtility?.checkoutNew?.note
        }

    private fun applyCoupon() {
        val code =
            if (CartModel.appliedDiscount != null) CartModel.appliedDiscount.code else ""
        // A blank code while a local discount exists means the discount should be removed, not
        // applied.
        if (code.isNullOrBlank() && sdkUtility!!.localDiscount != null) {
            removeCoupon(code)
        } else {
            submitCoupon(code, null, null, null, null, null)
        }
    }

    /**
     * The view references may be null, as they are from applyCoupon; each one is then skipped
     * through a safe call.
     */
    private fun submitCoupon(
        code: String, couponLayout: TextInputLayout?, discountLayout: RelativeLayout?,
        applyTextRef: TextView?, couponDataRef: EditText?, progressBarRef: DotProgressBar?
    ) {
        val args = Bundle()
        args.putSerializable("TAG", getString(R.string.tag_apply))
        args.putString(getString(R.string.tag_code), code)

        CouponTask(
            taskId,
            null,
            applicationContext,
            args,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    val checkout = getSdkUtility(this@SinglePageCheckoutActivity)?.checkoutNew
                    // This assumes the coupon task left a checkout on the SDK utility; the
                    // assertion throws if it did not.
                    val price = checkout!!.price
                    // Checkouts that need shipping have their list refreshed with the discounted
                    // price; otherwise the payment sheet opens straight away.
                    if (checkout.requiresShipping) {
                        val list = getInvalidIndex(this@SinglePageCheckoutActivity)
                        CheckoutListTask(list, null, applicationContext, getString(R.string.list), args,
                            DiscountResultCallback(progressBarRef, applyTextRef, price, this@SinglePageCheckoutActivity)
                        ).execute()
                    } else {
                        openPaymentSheet(this@SinglePageCheckoutActivity)
                        openOffers(this@SinglePageCheckoutActivity)
                        var payment_bottom_sheet = getBottomSheetDialog(this@SinglePageCheckoutActivity)
                        payment_bottom_sheet?.dismiss()
                    }
                }

                override fun onTaskFailed(response: Any) {
                    // A non-empty failure message is shown as a coupon field error. An empty one
                    // just dismisses the payment sheet.
                    if (!TextUtils.isEmpty(response.toString())) {
                        val message: CharSequence = response.toString()
                        if (!TextUtils.isEmpty(message)) {
                            val errorMessage: Spannable = SpannableString(message)
                            errorMessage.setSpan(
                                ErrorSpan(AppConfig.errorColor), 0, errorMessage.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            couponLayout?.setError(errorMessage)
                            couponLayout?.setErrorEnabled(true)
                        }
                    } else {
                        var payment_bottom_sheet = getBottomSheetDialog(this@SinglePageCheckoutActivity)
                        payment_bottom_sheet?.dismiss()
                    }
                    // The progress indicator, apply text and input are restored whatever the
                    // failure.
                    progressBarRef?.setVisibility(View.GONE)
                    applyTextRef?.setVisibility(View.VISIBLE)
                    couponDataRef?.setEnabled(true)

                }
            },
        ).execute()
    }

    private fun buildDiscountBundle(tag: String, code: String, removeDiscount: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("TAG", tag)
        bundle.putString(getString(R.string.tag_code), code)
        // The removal flag is added only when it is true, so applying a code never sends the key.
        if (removeDiscount) {
            bundle.putBoolean(getString(R.string.need_to_remove_discount), removeDiscount)
        }
        return bundle
    }

    private fun applyDiscountCode(code: String) {
        val tag = getString(R.string.tag_apply)
        val bundle = buildDiscountBundle(tag, code, false)
        val discountHandler = CartDiscountHandler(
            taskId, null,
            applicationContext, bundle, null
        )
        discountHandler.applyDiscount()
    }

    private fun removeDiscountCode() {
        val tag = getString(R.string.tag_apply)
        // Removal uses the apply tag with an empty code, together with the removal flag.
        val bundle = buildDiscountBundle(tag, "", true)
        val discountHandler = CartDiscountHandler(
            taskId, null,
            applicationContext, bundle, null
        )
        discountHandler.applyDiscount()
    }


    private fun updateDiscountPrice() {
        val checkout = sdkUtility!!.checkoutNew
        val price = checkout.price
        val allocations = checkout.discountAllocations
        if (allocations != null && allocations.size > 0) {
            // Only the first allocation is subtracted, in float math. For example, price 500 with
            // allocation 120 gives 380.0, and 100 with 150 gives -50, which is shown as free.
            val amout = price!!.amount.toFloat() - allocations[0].amount.toFloat()
            if (amout <= 0) {
                binding!!.descriptionText.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.green
                    )
                )
                binding!!.descriptionText.text = getString(R.string.label_free)
            } else {
                binding!!.descriptionText.text = Analytics.formatPrice(
                    amout.toString()
                )
            }
        } else {
            try {
                // compareTo ignores scale, so 0.00 also counts as free; equals would not.
                if (BigDecimal.ZERO.compareTo(price!!.amount) == 0) {
                    binding!!.descriptionText.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.green
                        )
                    )
                    binding!!.descriptionText.text = getString(R.string.label_free)
                } else {
                    binding!!.descriptionText.setTextColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.black
                        )
                    )
                    binding!!.descriptionText.text = Analytics.formatPrice(price.amount.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        displayLineItems()
        displayOrderDetails()
    }

    /**
     * Only the value sets are compared, so keys, order and duplicate values are ignored. A null
     * local map never counts as a change.
     */
    private fun attributesChanged(
        checkoutAttrs: HashMap<String, String>?,
        attributes: HashMap<String, String>?
    ): Boolean {
        // An empty checkout map with no local attributes counts as unchanged.
        if (checkoutAttrs != null && checkoutAttrs.isEmpty() && attributes == null) return false

        return if (attributes != null && HashSet(checkoutAttrs?.values) != HashSet(attributes.values)) {
            true
        } else false
    }

    /**
     * Any exception, including a null checkout line item list, counts as changed.
     */
    private val isCartChanged: Boolean
        get()  {
            var isCartChanged = false
            val listCheckout = sdkUtility?.checkoutNew?.lineItems
            val cartLineItems = SDKUtility.CartLineItemList
            try {
                // A different item count is a change without any further checks.
                if (listCheckout!!.size != cartLineItems.size) {
                    return true
                }
                for (cartItem in cartLineItems) {
                    var isCartItemFound = false
                    if (listCheckout != null) {
                        for (checkoutItem in listCheckout) {
                            if (cartItem.id.equals(checkoutItem.id)) {
                                if (cartItem.quantity != checkoutItem.quantity) {
                                    isCartItemFound = false
                                    continue
                                }
                            } else if (HashSet(
                                    cartItem.attributes.values
                                ) == HashSet(
                                    cartItem.attributes.values
                                )
                            ) {
                                continue
                            }
                            isCartItemFound = true
                        }
                    }
                    if (!isCartItemFound) {
                        return true
                    }
                }
            } catch (e: Exception) {
                return true
            }
            return isCartChanged
        }

    private fun isAddressChanged(
        whichAddress: Checkout.CheckoutAddress?,
        whichAddress1: AddressModel?
    ): Boolean {
        // Nullable equals is true only when both sides are null or equal, so a missing address on
        // either side counts as changed. Each field is compared with its counterpart, such as
        // phone with mobile, zip with pincode and province with state.
        return (!whichAddress?.address1.equals(whichAddress1?.address1)
                || !whichAddress?.address2.equals(whichAddress1?.address2)
                || !whichAddress?.phone.equals(whichAddress1?.mobile)
                || !whichAddress?.zip.equals(whichAddress1?.pincode)
                || !whichAddress?.country.equals(whichAddress1?.country)
                || !whichAddress?.province.equals(whichAddress1?.state)
                || !whichAddress?.city.equals(whichAddress1?.city))
    }

    private fun setPlaceOrderEnabled(canPlaceOrder: Boolean) {
        binding!!.addToCartButton.isEnabled = canPlaceOrder
        // A disabled button is drawn with alpha 41 out of 255, about 16% opacity.
        if (canPlaceOrder) binding!!.addToCartButton.background.alpha =
            255 else binding!!.addToCartButton.background.alpha = 41
    }



    companion object {
    }
}
