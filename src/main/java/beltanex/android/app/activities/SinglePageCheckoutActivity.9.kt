package beltanex.android.app.activities

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.View
import com.google.gson.Gson
import com.shopify.buy3.CreditCard
import ecommerce.privaza.shopify.account.AccountTask
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.Payment
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.CheckoutListener
import org.json.JSONObject
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ShoppingCartItem

// Single page checkout screen: card details, billing and shipping address choices,
// order total and item count, and payment submission.
class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {
    protected var hideBackButton = false
    private var isFromBuyNow = false
    private var buyNowHelper: ShoppingCartStore? = null
    private var sdkUtility: SDKUtility? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null

    private var creditCardJson: JSONObject? = null
    private var creditCardSaved = false

    private var email: String? = null

    private var binding: ProductDetailFragmentBinding? = null

    /**
     * When hideBackButton is set, the navigation icon is cleared and the logo is swapped to the
     * back arrow but kept INVISIBLE, so no back affordance shows while the toolbar keeps its
     * space.
     */
    override fun onStart() {
        super.onStart()
        setHtmlTitle(Html.fromHtml(getString(R.string.title_checkout)))
        if (hideBackButton) {
            try {
                toolbar.navigationIcon = null
                appLogoView.setImageResource(R.drawable.back_arrow)
                appLogoView.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.localizedMessage
            }

        }
    }


    private var bottomSheetDialog: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    private var paymentInProgress = false
    private var shopifyCheckout: CreditCard? = null
    private val taskId: Int

    private var couponCode2: String? = null

    var hasCurrencyMatch = false

    /**
     * Only the "credit_card_details" feature with a non-empty message is handled. The message must
     * be a JSON object, and the saved-card views change only when it carries a "number".
     */
    override fun onFeatureResponse(feature_id: String, message: String) {
        if (feature_id == "credit_card_details" && !TextUtils.isEmpty(message)) {
            val cardJson = JSONObject(message)
            // The raw card JSON is kept so submitPayment can read its fields later.
            creditCardJson = cardJson
            creditCardSaved = true
            if (cardJson.has("number")) {
                val number = creditCardJson!!.getString("number")
                binding!!.cardNumberText.text = Analytics.maskCardNumber(number)
                binding!!.savedCardLayout.visibility = View.VISIBLE
                binding!!.addCardLayout.visibility = View.GONE
                binding!!.savedCardLayout.setOnClickListener { onEditCardClicked(this, message, it) }
                binding!!.billingToggleLayout.visibility = View.VISIBLE
                binding!!.billingToggleLayout.setOnClickListener { onBillingToggleClicked(this, it) }
                binding!!.changeBillingText.setOnClickListener { onChangeBillingClicked(this, it) }
            }
            // Billing falls back to the shipping address only when no billing address has been
            // chosen yet, so a separate billing choice survives a new card.
            if (billingAddress == null) {
                billingAddress = shippingAddress
            }
        }
    }

    /**
     * The value is cast according to the key. A value of the wrong type throws, and the catch
     * below drops the whole selection without changing any state.
     */
    override fun onSelectionChanged(key: String, value: Any) {
        try {
            if (key == "selected_shipping_rate") {
                val shippingRate = value as Checkout.ShippingRate
                binding!!.cartProgressBar.visibility
                applyShippingCharge(shippingRate)
            } else if (key == "shipping_address") {
                // An address without an id clears both shipping and billing, so billing never
                // points at an address that no longer exists.
                val newAddress = value as AddressModel
                if (newAddress.id != null) {
                    shippingAddress = newAddress
                    // Choosing a shipping address also resets billing to it. Any separate billing
                    // choice must be made again afterwards.
                    billingAddress = newAddress
                    if (newAddress.email != null) {
                        guestEmail = shippingAddress!!.email
                        if (guestEmail.isNotEmpty()) {
                            syncGuestEmail(guestEmail)
                        }
                    }
                } else {
                    shippingAddress = null
                    billingAddress = null
                }
                updateAddressView()
            } else if (key == "billing_address") {
                billingAddress = value as AddressModel
                if (billingAddress != null) {
                    // This toggle is provisional. The id comparison below always decides the final
                    // flag and icon.
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.wishlistImage.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.wishlistImage.setImageResource(R.drawable.select_box)
                    }
                    // If the billing address has the same id as shipping, it counts as "same as
                    // shipping" and the separate billing block is hidden. A null shippingAddress
                    // throws here and the change is dropped by the catch.
                    if (billingAddress!!.id.equals(shippingAddress!!.id)) {
                        billingSameAsShipping = true
                        binding!!.optionsLayout.visibility = View.GONE
                        binding!!.wishlistImage.setImageResource(R.drawable.selected)
                    } else {
                        binding!!.optionsLayout.visibility = View.VISIBLE
                        binding!!.wishlistImage.setImageResource(R.drawable.select_box)
                        showBillingAddress(billingAddress!!)
                    }
                } else {
                    billingAddress = null
                }

            }
        } catch (e: Exception) {
            e.localizedMessage
        }

    }

    override fun onResume() {
        super.onResume()
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    /**
     * When a checkout exists, the total comes from its paymentDue. Otherwise orderTotal keeps
     * whatever value it had. Buy-now always counts as one item.
     */
    fun updateItemCount() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var size = 0
            if (sdkUtility!!.getCheckoutNew() != null) {
                val checkout = sdkUtility!!.getCheckoutNew()
                if (isFromBuyNow) {
                    size = 1
                } else {
                    val cartItems = ArrayList<ShoppingCartItem>()
                    size = countCartItems(cartItems)
                }
                orderTotal = checkout.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                buyNowHelper!!.buyNowItem
                size = 1
            } else {
                val cartItems = ArrayList<ShoppingCartItem>()
                size = countCartItems(cartItems)
            }
            var message: String? = null
            // Only a count above 1 uses the plural string, so 0 and 1 both use the singular text.
            if (size > 1) {
                message =
                    String.format(getString(R.string.msg_items_count_normal), size.toString())
            } else {
                message =
                    String.format(getString(R.string.msg_item_count_normal), size.toString())
            }
            binding!!.reviewCountText.text = message
            binding!!.reviewTitleText.text = Analytics.formatPrice(java.lang.Float.toString(orderTotal))
        } catch (e: Exception) {
        }

    }


    /**
     * Builds the total from local cart lines instead of the checkout. The first branch covers
     * lines whose product has no product_type. The second covers lines with a hidden price string
     * and a positive quantity.
     */
    fun calculateTotal() {
        try {
            var cartItems: ArrayList<ShoppingCartItem>? = null

            cartItems = ArrayList()
            if (isFromBuyNow) {
                cartItems!!.add(buyNowHelper!!.buyNowItem)
            } else {
                countCartItems(cartItems)
            }


            val utility = Utility.getInstance(applicationContext)
            val size = cartItems!!.size
            var total_amount = 0f
            var total_before_discount = 0f
            var discount = 0f
            orderTotal = 0f
            for (k in 0 until size) {
                val cartItem = cartItems.get(k)
                val product = cartItem.product
                if (product.product_type == null) {
                    val variant = utility.getVariantByVariantId(
                        cartItems.get(k).variant_id,
                        cartItems.get(k).product.variantList
                    )
                    val price = variant.price
                    // Example: quantity 2 and price 10 give 20 before discount. With
                    // original_price 12, total_amount is 24.
                    total_before_discount = cartItems.get(k).quantity * price
                    val original_price = variant.original_price
                    if (original_price > 0f && original_price > price) {
                        total_amount = original_price * cartItem.quantity
                    } else {

                        total_amount = price * cartItem.quantity
                    }

                    if (cartItem.customAttributes != null) {
                        try {
                            // A "line_item_discounted_amount" attribute is the discount per unit.
                            // If it is not a valid float, the inner catch ignores it and the line
                            // gets no discount from it.
                            if (cartItem.customAttributes.containsKey("line_item_discounted_amount")) {
                                val discount_amount =
                                    cartItem.customAttributes.get("line_item_discounted_amount")
                                if (!TextUtils.isEmpty(discount_amount)) {
                                    val d_amount = java.lang.Float.parseFloat(discount_amount!!)
                                    discount = cartItem.quantity * d_amount
                                }
                            }
                        } catch (e: Exception) {

                        }

                    }
                } else if (product.hiddenProductPrice != null && cartItem.quantity > 0) {
                    val price = product.hiddenProductPrice
                    if (!TextUtils.isEmpty(price) && cartItem.quantity > 0) {
                        total_amount += java.lang.Float.parseFloat(price) * cartItem.quantity
                    }
                }

                // When a discount is set, the line adds total_amount minus discount, otherwise the
                // plain price times quantity. Example: 24 - 2 × 1.5 = 21 is added, or 20 with no
                // discount.
                if (discount > 0f) {
                    orderTotal += total_amount - discount
                } else {
                    orderTotal += total_before_discount
                }
            }
            var message: String? = null
            if (size > 1) {
                message =
                    String.format(getString(R.string.msg_items_count_normal), size.toString())
            } else {
                message =
                    String.format(getString(R.string.msg_item_count_normal), size.toString())
            }
            binding!!.reviewCountText.text = message
        } catch (e: Exception) {
        }
    }

    /**
     * Same logic as updateItemCount: the checkout's paymentDue wins when a checkout exists, and
     * buy-now always counts as one item.
     */
    fun refreshOrderSummary2() {
        try {
            val sdkUtility = SDKUtility.getInstance(applicationContext)
            var size = 0
            var message: String? = null
            if (sdkUtility!!.getCheckoutNew() != null) {
                val checkout = sdkUtility!!.getCheckoutNew()
                if (isFromBuyNow) {
                    size = 1
                } else {
                    val cartItems = ArrayList<ShoppingCartItem>()
                    size = countCartItems(cartItems)
                }
                orderTotal = checkout.paymentDue.toFloat()
            } else if (isFromBuyNow) {
                buyNowHelper!!.buyNowItem
                size = 1
            } else {
                val cartItems = ArrayList<ShoppingCartItem>()
                size = countCartItems(cartItems)
            }

            if (size > 1) {
                message =
                    String.format(getString(R.string.msg_items_count_normal), size.toString())
            } else {
                message =
                    String.format(getString(R.string.msg_item_count_normal), size.toString())
            }
            binding!!.reviewCountText.text = message
            binding!!.reviewTitleText.text = Analytics.formatPrice(java.lang.Float.toString(orderTotal))
        } catch (e: Exception) {
        }

    }

    fun updateSignInView() {
        try {
            val isCustLoggedIn = Utility.getInstance(applicationContext).IsUserLoggedIn()
            // A customer object alone is not enough. The user must also be logged in before
            // "signed in as" is shown.
            if (isCustLoggedIn && SDKUtility.getCustomer() != null) {
                binding!!.optionsText.visibility = View.GONE
                var customerDetailsMesage = ""
                customerDetailsMesage =
                    getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email
                binding!!.pincodeText.text = customerDetailsMesage
                binding!!.pincodeText.visibility = View.VISIBLE
            } else {
                // The email setting is matched by text. If it contains the "optional" string, the
                // guest option is offered alongside sign-in. If it contains the "disabled" string,
                // only the guest title is shown.
                if (!TextUtils.isEmpty(email) && email!!.contains(
                        getString(R.string.optional),
                        false
                    )
                ) {
                    binding!!.optionsText.visibility = View.VISIBLE
                    var customerDetailsMesage = ""
                    customerDetailsMesage =
                        getString(R.string.or) + " " + getString(R.string.title_checkout_as_guest)
                    binding!!.pincodeText.text = customerDetailsMesage
                } else if (!TextUtils.isEmpty(email) && email!!.contains(
                        getString(R.string.disabled),
                        false
                    )
                ) {
                    binding!!.pincodeText.text = getString(R.string.title_checkout_as_guest)
                }

                binding!!.pincodeText.setOnClickListener { onLiveStreamTap(it) }
            }
        } catch (e: Exception) {
        }

    }


    var cartSynced = false
        protected set

    private var orderTotal = 0f
    private var isCouponApplied = false

    /**
     * Maps the app address model to the checkout address field by field. A null input gives null.
     */
    fun toShopifyAddress(address: AddressModel?): Checkout.CheckoutAddress? {
        var checkoutAddress: Checkout.CheckoutAddress? = null
        if (address != null) {
            checkoutAddress = Checkout.CheckoutAddress(
                address.id,
                address.address1,
                address.address2,
                address.mobile,
                address.company,
                address.first_name,
                address.last_name,
                address.pincode,
                address.country,
                address.city,
                address.state
            )
        }
        return checkoutAddress
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // Both menu items must exist before either is hidden. A menu holding only one of them
            // is left unchanged.
            if (menu!!.findItem(R.id.action_product_grid_list_view) != null && menu!!.findItem(R.id.action_search) != null) {
                menu!!.findItem(R.id.action_product_grid_list_view).isVisible = false
                menu!!.findItem(R.id.action_search).isVisible = false
                invalidateOptionsMenu()
            }
        }
        return true
    }

    var checkoutSynced = false
        protected set
    private var guestEmail = ""
    var billingSameAsShipping = true

    /**
     * The progress views are shown before the card is read, so they stay up even if building the
     * card details fails.
     */
    fun submitPayment() {
        binding!!.addToCartButton.visibility = View.INVISIBLE
        binding!!.cartProgressBar.visibility = View.VISIBLE
        binding!!.brandLayout.visibility = View.VISIBLE
        var creditCardDetails: String? = null
        try {
            val card = creditCardJson
            var number: String? = null
            // Number, both names, expiry month and year, and verification code are all required.
            // If any one is missing, the !! below throws, and creditCardDetails stays null but is
            // still placed in the bundle.
            if (card!!.has("number")) number = card.getString("number")
            var firstName: String? = null
            if (card.has("firstName")) firstName = card.getString("firstName")
            var lastName: String? = null
            if (card.has("lastName")) lastName = card.getString("lastName")
            var expireMonth: String? = null
            var expireYear: String? = null
            if (card.has("expireMonth") && card.has("expireYear")) {
                expireMonth = card.getString("expireMonth")
                expireYear = card.getString("expireYear")
            }
            var verificationCode: String? = null
            if (card.has("verificationCode")) verificationCode = card.getString("verificationCode")
            shopifyCheckout = CreditCard(
                number!!,
                firstName!!,
                lastName!!,
                expireMonth!!,
                expireYear!!,
                verificationCode!!
            )
            val gson = Gson()
            creditCardDetails = gson.toJson(shopifyCheckout)
        } catch (e: Exception) {
        }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), creditCardDetails)
        paymentInProgress = true
        // The checkout's shipping address is the default billing address. The locally chosen
        // billing address replaces it only when it is marked different and is not null.
        var billingAddress = SDKUtility.getInstance(applicationContext).getCheckoutNew().shippingAddress
        if (!billingSameAsShipping && this.billingAddress != null) {
            billingAddress = toShopifyAddress(this.billingAddress)
        }
        AccountTask(taskId, null, applicationContext, bundle, billingAddress, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                try {
                    setProcessing(this@SinglePageCheckoutActivity, false)
                    sendLogoutMessage()!!.brandLayout.visibility = View.GONE
                    sendLogoutMessage()!!.addToCartButton.visibility = View.VISIBLE
                    sendLogoutMessage()!!.cartProgressBar.visibility = View.INVISIBLE
                    refreshSummary(this@SinglePageCheckoutActivity)
                } catch (e: Exception) {
                    setProcessing(this@SinglePageCheckoutActivity, false)
                }

            }

            // A Payment response is passed to processPayment. Any other response is treated as a
            // plain failure.
            override fun onTaskFailed(response: Any) {
                sendLogoutMessage()!!.brandLayout.visibility = View.GONE
                if (response is Payment) {
                    processPayment(this@SinglePageCheckoutActivity, response as Payment)
                } else {
                    handleFailure(this@SinglePageCheckoutActivity, response)
                }
            }
        }).execute()
    }

    companion object {

        /**
         * Logs the login/cart-sync event before closing the screen.
         */
        private fun finishOnLoginSync(activity: SinglePageCheckoutActivity) {
            AnalyticsLogger.logEvent("Checkout-login-cartSync")
            activity.finish()
        }

        private fun onEditCardClicked(
            activity: SinglePageCheckoutActivity,
            cardDetails: String,
            view: View
        ) {
            activity.showPaymentDetails(cardDetails)
        }

        /**
         * If billing currently matches shipping, this opens the sheet to pick a different billing
         * address. Otherwise it reverts billing to the shipping address.
         */
        private fun onBillingToggleClicked(activity: SinglePageCheckoutActivity, view: View) {

            if (activity.billingSameAsShipping) {
                activity.showAddressSheet("billing_address", false)
            } else {
                activity.billingSameAsShipping = true
                val binding: ProductDetailFragmentBinding
                binding = activity.binding!!
                binding.wishlistImage.setImageResource(R.drawable.selected)
                binding.optionsLayout.visibility = View.GONE
                activity.billingAddress = activity.shippingAddress
                // Guests stop here. For a logged-in customer, the shipping address is then
                // replaced by the customer's default address, after billing has already copied the
                // old shipping address.
                if (SDKUtility.getCustomer() == null || !Utility.getInstance(activity.applicationContext).IsUserLoggedIn()) {
                    return
                }

                if (SDKUtility.getCustomer() != null) {
                    activity.shippingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
        }

        private fun onChangeBillingClicked(activity: SinglePageCheckoutActivity, view: View) {
            activity.showAddressSheet("billing_address", false)
        }
    }
}
