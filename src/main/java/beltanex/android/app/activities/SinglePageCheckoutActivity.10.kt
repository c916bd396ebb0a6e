package beltanex.android.app.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.shopify.buy3.CreditCard
import ecommerce.privaza.shopify.account.CreditCardPaymentTask
import ecommerce.privaza.shopify.buy3.model.Payment
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.cart.ShoppingCartStore
import java.math.BigDecimal
import java.util.ArrayList

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {

    private var shopifyCheckout: CreditCard? = null
    private var isFromBuyNow: Boolean = false
    private var buyNowHelper: ShoppingCartStore? = null
    private var sdkUtility: SDKUtility? = null
    private var appHelper: SharedPreferenceUtility? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardJson: JSONObject? = null
    private var hasCurrencyMatch: Boolean = false
    private var checkoutSynced: Boolean = false
    var binding: ProductDetailFragmentBinding? = null
    private var orderTotal: Float = 0.toFloat()
    private var paymentInProgress: Boolean = false
    private var guestEmail: String = ""
    private var couponCode2: String? = null


    private var dataHelper: AppDetailsHelper? = null


    /**
     * The response must be a Payment, or the cast throws. Both callbacks handle their result the
     * same way, so a Payment result goes on to processPayment and a String is treated as a card
     * failure, whichever callback delivers it.
     */
    private fun startCardPayment(response: Any?) {
        val payment = response as Payment
        CreditCardPaymentTask(this, payment.details, getString(R.string.credit_card), object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                // The pay button and spinner are restored before dispatching, so the screen is
                // usable again even if processPayment or the error dialog fails.
                paymentInProgress = false
                binding!!.payButton.visibility = View.VISIBLE
                binding!!.progressBar.visibility = View.INVISIBLE
                if (response is Payment) {
                    processPayment(response)
                } else if (response is String) {
                    trackCardFailure(response)
                }
            }

            override fun onTaskFailed(response: Any) {
                paymentInProgress = false
                binding!!.payButton.visibility = View.VISIBLE
                binding!!.progressBar.visibility = View.INVISIBLE
                if (response is Payment) {
                    processPayment(response)
                } else if (response is String) {
                    trackCardFailure(response)
                }
            }

        }).process()
    }

    /**
     * This resets the same UI state as the callbacks, so it is also safe to call on its own.
     */
    private fun trackCardFailure(o1: Any?) {
        paymentInProgress = false
        binding!!.payButton.visibility = View.VISIBLE
        binding!!.progressBar.visibility = View.INVISIBLE
        var s = ""
        // The dialog is shown only for a non-empty message. The analytics event below is always
        // sent, with an empty "Message" when there is no text.
        if (o1 != null && !TextUtils.isEmpty(o1.toString())) {
            showErrorDialog(o1.toString())
            s = o1.toString()
        }

        analyticsTracker.trackEvent(
            "Credit Card Payment Failed",
            linkedMapOf<String, Any>("Message" to s, "Type" to "Shopify Validation")
        )
    }


    private fun openWebCheckout() {
        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", orderTotal)
        val data = Bundle()
        // The buy-now flag is stored in AppConfig and passed in the extras as well, so the web
        // checkout can read it from either place.
        AppConfig.isFromBuyNow = isFromBuyNow

        analyticsTracker.setWebCheckoutPayment(sdkUtility?.checkoutNew?.id, paymentOption)

        // The guest flag and email are added only when a guest email was set. An empty string
        // means the user is not a guest.
        if (guestEmail != "") {
            data.putBoolean(getString(R.string.is_guest_login), true)
            data.putString(getString(R.string.guest_email), guestEmail)
        }

        // A missing checkout or order turns into the text "null" here, because toString is called
        // on a nullable value.
        data.putString("orderId", sdkUtility?.checkoutNew?.order?.id.toString())
        data.putParcelable(getString(R.string.tag_payment_model), paymentOption)
        data.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", data)
        // The card_end extra is added only when the value is non-empty, so the receiver must cope
        // with it being absent.
        if (shopifyCheckout != null && shopifyCheckout!!.number.isNotEmpty())
            intent.putExtra(getString(R.string.card_end), shopifyCheckout!!.number)

        // When there is no billing address, the shipping address is sent under the billing key.
        if (billingAddress != null) {
            intent.putExtra(getString(R.string.billing_address), billingAddress)
        } else intent.putExtra(getString(R.string.billing_address), shippingAddress)

        intent.putExtra("FromNativeCheckout", true)
        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }



    fun showErrorDialog(message: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            // The dialog cannot be cancelled, so the user has to tap OK to close it. Any failure
            // while building or showing it is ignored.
            builder.setCancelable(false)
            builder.setMessage(message)

            builder.setPositiveButton(
                getString(R.string.Ok)
            ) { dialog, _ -> dialog.dismiss() }

            val alert = builder.create()
            alignDialogContent(alert?.window?.decorView, Gravity.CENTER)
            alert.show()

        } catch (e: Exception) {

        }
    }

    override fun onHostEvent(id: String, bundle: Bundle) {}
    override fun onHostConfig(appFeatureId: String, message: String, configModel: ConfigModel) {}
    override fun onHostStarted() {}
    override fun onHostStopped() {}

    /**
     * This builds the order summary rows: subtotal, an optional item-extras row, discount, and tax
     * only when it is positive. It returns null when setup fails outright. A failure in one item
     * is reported and the loop moves on.
     */
    fun getOrderDetails(isBuyNow: Boolean, context: Context): ArrayList<OrderDetailsItemModel>? {
        try {
            val mShoppingCartItems = ArrayList<ShoppingCartItem>()
            var discountTotal = 0f
            // Buy-now summarizes only the single buy-now item, not the cart.
            if (isBuyNow) {
                mShoppingCartItems.add(buyNowHelper!!.getBuyNowItem())
            } else {
                countCartItems(mShoppingCartItems)
            }

            val orderItemsList = ArrayList<OrderDetailsItemModel>()
            orderItemsList.clear()
            val totalItem = OrderDetailsItemModel()
            val disItem = OrderDetailsItemModel()
            val taxItem = OrderDetailsItemModel()

            totalItem.name = context.getString(R.string.sub_total_text)
            disItem.name = context.getString(R.string.discount)
            taxItem.name = context.getString(R.string.tax_title)
            disItem.setIsAdd(false)
            totalItem.setIsAdd(true)
            taxItem.setIsAdd(true)


            // An empty item list still yields the subtotal and discount rows, both set to zero.
            if (mShoppingCartItems.size > 0) {
                // Discounts already allocated to the cart's line items
                val mCart = SDKUtility.getInstance(context).cart
                if (mCart != null) {

                    if (mCart.lineItems.size > 0) {
                        for (i in mCart.lineItems.indices) {
                            val values = mCart.lineItems[i].discountAllocations
                            if (values != null && values.isNotEmpty()) {
                                for (j in values.indices) {
                                    discountTotal += values[j].amount.toFloat()
                                }
                            }
                        }
                    }
                }
                var subTotal = 0.0f
                var totalAmount = 0.0f
                var variantPrice: Float
                var vPrice: Float
                var custom_attr_amount = 0f
                // The item discount starts from the cart-level allocations, so both kinds add up
                // into one discount row.
                var discounCustomItemPrice = discountTotal
                val utility = Utility.getInstance(applicationContext)

                var i = 0
                val n = mShoppingCartItems.size
                while (i < n) {
                    try {
                        val productItem = mShoppingCartItems[i]
                        var compareAtPrice = 0f
                        vPrice = 0f
                        var discounCustomPrice =
                            0f
                        val product = productItem.getProduct()
                        val variableType = product.getProduct_type()
                        // Only items with no product type are priced from their variant. Typed
                        // items add their hidden price only to the extras total.
                        if (variableType == null) {
                            val varriant = utility.getVariantByVariantId(
                                productItem.getVariant_id(),
                                productItem.getProduct().getVariantList()
                            )
                            variantPrice = varriant.getPrice()
                            vPrice = productItem.getQuantity() * variantPrice
                            subTotal += vPrice

                            // The compare-at amount uses the original price only when it is above
                            // the selling price. Example: quantity 2, price 80, original 100 gives
                            // vPrice 160 and compareAtPrice 200.
                            if (varriant.getOriginal_price() > 0f && varriant.getOriginal_price() > varriant.getPrice())
                                compareAtPrice = varriant.getOriginal_price() * productItem.getQuantity()
                            else
                                compareAtPrice = varriant.getPrice() * productItem.getQuantity()

                            totalAmount += compareAtPrice

                            val customAttrMap = productItem.getCustomAttributes()
                            if (customAttrMap != null) {
                                var customAttrMaps = customAttrMap.toMutableMap()
                                // Only the one key named by excludeProperties is dropped, compared
                                // without case. Every other attribute is kept.
                                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(
                                        product.getExcludeProperties()
                                    )
                                ) {
                                    customAttrMaps = customAttrMaps.filterKeys {
                                        !it.equals(
                                            product.getExcludeProperties(),
                                            ignoreCase = true
                                        )
                                    }.toMutableMap()
                                }

                                // Malformed attribute values are ignored
                                try {
                                    // Each linked product with an id and a price adds price × qty
                                    // to the extras total. Example: price "50", qty "3" adds 150.
                                    // A bad JSON value stops the rest of this item's attribute
                                    // handling, but the item's prices are kept.
                                    if (customAttrMaps.containsKey("pa_linked_products")) {
                                        val pLill = customAttrMaps.get("pa_linked_products")
                                        val linked_products = JSONArray(pLill)
                                        for (k in 0 until linked_products.length()) {
                                            val itemsData = linked_products.getJSONObject(k)
                                            if (!TextUtils.isEmpty(itemsData.getString("product_id"))) {
                                                if (!itemsData.isNull("price")) {
                                                    val pPrice = itemsData.getString("price")
                                                    val pqty = itemsData.getString("qty")
                                                    if (!TextUtils.isEmpty(pPrice))
                                                        custom_attr_amount += pPrice.toFloat() * pqty.toFloat()

                                                }
                                            }
                                        }
                                    }
                                    // An explicit per-unit discount is multiplied by quantity.
                                    // Example: "10" with quantity 3 gives 30.
                                    if (customAttrMaps.containsKey("line_item_discounted_amount")) {
                                        val dAmount = customAttrMaps.get("line_item_discounted_amount")
                                        if (!TextUtils.isEmpty(dAmount))
                                            discounCustomPrice =
                                                productItem.getQuantity() * dAmount!!.toFloat()
                                    }
                                } catch (e: Exception) {
                                }
                            }

                        } else {
                            val variablePrice = product.getHiddenProductPrice()
                            val qty = productItem.getQuantity()
                            // The hidden price counts only for a positive quantity and a non-empty
                            // price string.
                            if (variablePrice != null && qty > 0) {
                                if (!TextUtils.isEmpty(variablePrice) && productItem.getQuantity() > 0) {
                                    custom_attr_amount += variablePrice.toFloat() * productItem.getQuantity()
                                }
                            }
                        }

                        // An explicit attribute discount takes precedence. Otherwise the
                        // compare-at gap counts as the discount, as in 200 − 160 = 40 from the
                        // example above.
                        if (discounCustomPrice > 0)
                            discounCustomItemPrice += discounCustomPrice
                        else if (compareAtPrice > vPrice) {
                            discounCustomItemPrice += (compareAtPrice - vPrice)
                        }
                    } catch (e: Exception) {
                        // A failing item is reported and skipped, and the summary goes on with the
                        // remaining items.
                        ErrorReportTask(
                            context,
                            e,
                            AppConfig.config.getApp_id(),
                            "",
                            this.javaClass.simpleName
                        ).execute()
                    }

                    i++
                }
                // The subtotal row shows the larger of the compare-at total and the selling total.
                // This lets the discount row account for the difference, for example 200 shown
                // with 40 off.
                totalItem.setAmount(if (totalAmount > subTotal) totalAmount else subTotal)
                disItem.setAmount(discounCustomItemPrice)
                orderItemsList.add(totalItem)
                // The extras row is added only when linked products or hidden prices contributed a
                // positive amount.
                if (custom_attr_amount > 0f) {
                    val cartItemTotal = OrderDetailsItemModel()
                    cartItemTotal.setName(context.getString(R.string.total_price_cart_item))
                    cartItemTotal.setIsAdd(true)
                    cartItemTotal.setAmount(custom_attr_amount)
                    orderItemsList.add(cartItemTotal)
                }

                orderItemsList.add(disItem)
                try {
                    var mTaxTotal = 0f

                    val sdkUtility = SDKUtility.getInstance(context)
                    if (sdkUtility.getCart() != null) {

                        val taxFromCheckout: BigDecimal = sdkUtility.getCart().totalTaxAmount

                        // Zero or negative tax is never shown, and a failure while reading tax is
                        // ignored so the other rows still return.
                        if (taxFromCheckout.toFloat() > 0f) mTaxTotal = taxFromCheckout.toFloat()
                        else mTaxTotal = 0.0f

                    }
                    if (mTaxTotal > 0) {
                        taxItem.setAmount(mTaxTotal)
                        orderItemsList.add(taxItem)
                    }
                } catch (e: Exception) {

                }
            } else {
                totalItem.setAmount(0.0f)
                disItem.setAmount(0.0f)
                orderItemsList.add(totalItem)
                orderItemsList.add(disItem)
            }

            return orderItemsList

        } catch (e: Exception) {

            ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", this.javaClass.simpleName).execute()

        }

        return null
    }


    fun loginGuest(id: String) {
        try {
            analyticsTracker.trackEvent(
                "Guest User Login",
                linkedMapOf<String, Any>(
                    "email" to id,
                    "Source" to "Addresses"
                )
            )
            showAlert(id,"Addresses")
        } catch (e: Exception) {

        }
    }

    private fun showAlert(id: String,checkoutSource : String) {
        try {
            Utility.getInstance(this)
        } catch (e: Exception) {
            ErrorReportTask(this,e,ApiCredentials.appId, ApiCredentials.apiKey,this.javaClass.simpleName).execute()
        }

    }

    fun loadRecommendations(productModels : ArrayList<ProductModel>) {
        val collectionId: List<*> = sdkUtility!!.checkoutNew.lineItems
        dataHelper!!.fetchProducts(this,productModels,requestId,false,true,null,object : TaskCallback {
            override fun onTaskCompleted(response: Any?) {

            }

            override fun onTaskFailed(response: Any?) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This broadcast is sent every time the activity is destroyed, whether or not a payment
        // happened.
        val intent = Intent("payment_polling_broadcast")
        sendBroadcast(intent)

    }

    override fun onBackPressed() {
        // Back is ignored while the spinner is visible, so the user cannot leave during a payment.
        if (binding!!.progressBar.visibility != View.GONE && binding!!.progressBar.visibility != View.INVISIBLE) {
        } else
            super.onBackPressed()
    }

    companion object
}
