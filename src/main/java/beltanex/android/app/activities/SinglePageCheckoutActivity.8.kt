package beltanex.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import ecommerce.plobalapps.shopify.buy3.model.Checkout.ShippingRate
import ecommerce.plobalapps.shopify.buy3.model.DiscountHelper
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask
import ecommerce.plobalapps.shopify.tasks.UpdateShippingLineTask
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.fragments.CheckoutWebViewFragment
import beltanex.android.app.utils.BreadcrumbLogger
import beltanex.android.app.helpers.CheckoutListener
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.ErrorReportConfig
import privaza.android.baselib.cart.ErrorReportTask
import java.io.Serializable
import java.math.BigDecimal

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {


    private var isFromBuyNow: Boolean = false
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var address: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var couponCode2: String? = null
    private var hasCurrencyMatch = false
    private var isCouponApplied = false
    private var checkoutSynced = false
    private var binding: ProductDetailFragmentBinding? = null
    private var cartSynced = false
    private var paymentAmount: Float = 0f
    private var isBuyNowSession = false
    private val localCart = LocalCart.getInstance()
    private var guestEmail: String = ""

    private val cartRequestCode: Int
    private val taskId: Int


    /**
     * Applies the chosen rate to the checkout; on success the summary, payment sheet and offers
     * are refreshed, on failure the title is shown again and processing state is reset.
     */
    private fun applyShippingCharge(shippingRate: ShippingRate, isFromShippingPage: Boolean) {
        UpdateShippingLineTask(taskId, null, applicationContext, getString(R.string.set_shipping_charge), shippingRate, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                setShippingRequired(true)
                if (isBusy()) {
                    setBusy(false)
                }
                binding!!.discountLayout.visibility
                // Analytics are sent only when the rate was picked here, not when it came back
                // from the shipping page, so one selection is not counted twice.
                if (!isFromShippingPage) {
                    trackingUtil.sendSelectedShippingAnalytics(applicationContext, shippingRate, paymentAmount)
                }

                // The shipping views are first hidden and the placeholder shown, then the block
                // below swaps them back, so the row is rebuilt from a known state.
                binding!!.shippingProgressBar!!.visibility = View.GONE
                binding!!.shippingChargeText.visibility = View.GONE
                binding!!.shippingTitleText.visibility = View.GONE
                binding!!.shippingLabelView.visibility = View.GONE
                binding!!.shippingPlaceholder.visibility = View.VISIBLE
                try {
                    binding!!.shippingPlaceholder.visibility = View.GONE
                    binding!!.shippingLayout!!.visibility = View.VISIBLE
                    binding!!.shippingLabelView.visibility = View.VISIBLE
                    binding!!.shippingTitleText.visibility = View.VISIBLE
                    binding!!.shippingTitleText.text = shippingRate.title
                    binding!!.shippingChargeText.visibility = View.VISIBLE
                    // compareTo is used rather than equals so a zero price with any scale, such as
                    // 0.00, is treated as free.
                    if (shippingRate.price.compareTo(BigDecimal(0.0)) == 0) {
                        binding!!.shippingChargeText.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                        binding!!.shippingChargeText.text = getString(R.string.label_free)
                    } else {
                        // Paid rates get their amount through the order summary update, not by
                        // writing the charge text here.
                        updateOrderSummary()
                    }
                    setLoadingState(true)
                    openPaymentSheet()
                    refreshOrderSummary2()
                    openOffers()
                } catch (e: Exception) {
                }
            }

            override fun onTaskFailed(response: Any) {
                binding!!.shippingPlaceholder.visibility = View.GONE
                binding!!.shippingProgressBar!!.visibility = View.GONE
                binding!!.shippingTitleText.visibility = View.VISIBLE
                setProcessing()
            }
        }).start()
    }

    /**
     * Formats the billing address as "company\naddress1, address2, city, state - pincode, country"
     * plus the mobile on its own line; blank optional parts and their separators are left out. A
     * null address hides the whole billing block.
     */
    private fun showBillingAddress(address: AddressModel?) {
        try {
            if (address != null) {
                var street = ""
                if (!TextUtils.isEmpty(address.company)) {
                    street = street + address.company
                }

                // The line break is added only after a company name, so addresses without one
                // start directly with address1.
                if (!TextUtils.isEmpty(street)) {
                    street = "$street\n"
                }
                street = street + address.address1

                if (!TextUtils.isEmpty(address.address2)) {
                    street = street + ", " + address.address2
                }

                val city: String
                // Without a state the city stands alone, avoiding a dangling ", ".
                city = if (!TextUtils.isEmpty(address.state)) {
                    address.city + ", " + address.state
                } else {
                    address.city
                }

                street = street + ", " + city
                if (!TextUtils.isEmpty(address.pincode)) {
                    street = street + " - " + address.pincode
                }

                street += ", " + address.country
                if (!TextUtils.isEmpty(address.mobile)) {
                    // trimIndent strips the surrounding blank lines and indentation, so this
                    // appends just the mobile number with no separator before it.
                    street += "\n\n     ${address.mobile}\n     ".trimIndent()
                }
                binding!!.billingAddressText!!.text = street
                binding!!.billingNameText.text = address.first_name + " " + address.last_name
            } else {
                binding!!.billingAddressLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Same layout as the billing address, but a null address leaves the shipping block as it is
     * instead of hiding it.
     */
    private fun showAddress(address: AddressModel?) {
        if (address != null) {
            try {
                var street = ""
                if (!TextUtils.isEmpty(address.company)) {
                    street = street + address.company
                }

                if (!TextUtils.isEmpty(street)) {
                    street = "$street\n"
                }
                street = street + address.address1

                if (!TextUtils.isEmpty(address.address2)) {
                    street = street + ", " + address.address2
                }

                val city: String
                city = if (!TextUtils.isEmpty(address.state)) {
                    address.city + ", " + address.state
                } else {
                    address.city
                }

                street = street + ", " + city
                if (!TextUtils.isEmpty(address.pincode)) {
                    street = street + " - " + address.pincode
                }

                street = street + ", " + address.country
                if (!TextUtils.isEmpty(address.mobile)) {
                    street += "\n\n     ${address.mobile}\n     ".trimIndent()
                }
                binding!!.shippingAddressText!!.text = street
                binding!!.shippingNameText.text = address.first_name + " " + address.last_name
                binding!!.shippingNameText.visibility = View.VISIBLE
            } catch (e: Exception) {
            }

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            BreadcrumbLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-$requestCode")
            if (requestCode == 201) {
                // Login and register screens report success with the value 10; any other value, or
                // no result data, leaves the screen unchanged.
                if (data != null && data.getIntExtra("login", 0) == 10) {
                    var isCartSyncFailed = false
                    if (data.hasExtra("cart_sync")) {
                        isCartSyncFailed = !data.getBooleanExtra("cart_sync", true)
                    }
                    // A failed cart merge after login only prompts the user when this is a cart
                    // checkout; a buy-now session has no cart to merge and continues as signed in.
                    if (isCartSyncFailed && !isFromBuyNow) {
                        showConfirmDialog(getString(R.string.cart_merged_msg), false, this::finishOnLoginSync)
                    } else {
                        // Signing in replaces any guest email entered earlier, so it is cleared
                        // before the signed-in view is refreshed.
                        guestEmail = ""
                        updateSignInView()
                        resetPaymentFlag()
                    }
                }
            } else if (requestCode == 202) {
                if (data != null && data.getIntExtra("register", 0) == 10) {
                    guestEmail = ""
                    updateSignInView()
                    resetPaymentFlag()
                }
            } else if (requestCode == cartRequestCode) {
                // A guest email only replaces the current one when it is non-empty; an empty
                // result keeps the previous value.
                if (data != null && data.hasExtra("email_id")) {
                    val emailId = data.getStringExtra("email_id")
                    if (!TextUtils.isEmpty(emailId)) {
                        guestEmail = emailId.toString()
                        binding!!.signedInText.text = getString(R.string.signed_in_as) + " " + emailId
                    }
                }
            } else if (requestCode == 301 && data != null && CheckoutWebViewFragment.isActive()) {
                // Back from the web payment: open the order page when an order id came back, else reload the checkout
                var orderId: String? = ""
                if (data.hasExtra("orderId")) {
                    orderId = data.getStringExtra("orderId")
                }

                // An order id counts as placed only when non-empty and not starting with "0"; a
                // null, empty or "0"-prefixed id falls through to reloading the checkout instead
                // of opening the order page.
                if (!TextUtils.isEmpty(orderId) && !orderId!!.startsWith("0")) {
                    val bundle = Bundle()
                    // A payment model returned by the web flow takes precedence over the one held
                    // by this activity, so the order page shows what was actually used to pay.
                    if (data.hasExtra(getString(R.string.tag_payment_model))) {
                        val extras = data.extras
                        val paymentModel = extras!!.getParcelable<PaymentOptionsModel>(getString(R.string.tag_payment_model))
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel)
                    } else {
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
                    }
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                    bundle.putString("orderId", orderId)
                    val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
                    intent.putExtra("payment_amount", paymentAmount)
                    if (integrations != null) {
                        if (integrations!!.size > 0) {
                            intent.putExtra(getString(R.string.integrations), integrations as Serializable)
                        }
                    }
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                    intent.putExtra(getString(R.string.type), "checkout_type_webview")
                    intent.putExtra("EXTRA", bundle)
                    startActivity(intent)
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                } else {
                    // The reloaded checkout may carry a different discount state, so the local
                    // coupon flag is cleared before the fetch and set again only if the currency
                    // check passes.
                    isCouponApplied = false
                    binding!!.progressLayout.visibility = View.VISIBLE
                    // The progress layout shown above is hidden in both callbacks and in the outer
                    // catch, so every path out of this fetch removes it.
                    FetchCheckoutTask(taskId, null, applicationContext, null, false, "", object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            binding!!.progressLayout.visibility = View.GONE
                            setSdkUtility(SDKUtility.getInstance(applicationContext))
                            if (getSdkUtility()?.getLocalDiscount() == null) {
                                DiscountHelper.getInstance()
                            }

                            try {
                                if (isCurrencyEnabled()) {
                                    setCouponApplied(true)
                                    resetPaymentFlag()
                                    openOffers()
                                } else {
                                    openOffers()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // When the web view returned a "url", the flow still ends on the order
                            // page with a generic "other" payment, and the early return skips
                            // restoring the shipping views below.
                            if (data != null && data.hasExtra("url")) {
                                try {
                                    val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)
                                    intent.putExtra("payment_amount", paymentAmount)
                                    if (integrations != null) {
                                        if (integrations!!.size > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations as Serializable)
                                        }
                                    }
                                    val bundle = Bundle()
                                    val payment = PaymentOptionsModel()
                                    payment.setName("Other")
                                    payment.setId("other")
                                    bundle.putParcelable(getString(R.string.tag_payment_model), payment)
                                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                    // The order id comes from the refreshed SDK state rather than
                                    // the result intent, and is null when no SDK instance is
                                    // available.
                                    bundle.putString("orderId", if (getSdkUtility() == null) null else getSdkUtility()!!.getOrderId())
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                    intent.putExtra(getString(R.string.type), "checkout_type_webview")

                                    intent.putExtra("EXTRA", bundle)
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                                    return
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // Only reached when no "url" came back: shipping is shown as loading
                            // again because the refreshed checkout has not yet had its rate
                            // re-applied.
                            binding!!.shippingProgressBar.visibility = View.VISIBLE
                            binding!!.shippingTitleText.visibility = View.GONE
                            binding!!.shippingChargeText.visibility = View.GONE
                            setPricesVisible(true)
                        }

                        // On failure the screen is not reset, but if a "url" was returned the
                        // order page is still opened so the user is not left on a stale checkout.
                        override fun onTaskFailed(response: Any) {
                            setSdkUtility(SDKUtility.getInstance(applicationContext))
                            if (getSdkUtility()?.getLocalDiscount() == null && DiscountHelper.instance == null) {
                                DiscountHelper.getInstance()
                            }
                            openOffers()
                            binding!!.progressLayout.visibility = View.GONE
                            if (data != null && data.hasExtra("url")) {

                                val bundle = Bundle()
                                // This bundle is built but the intent carries the separate bundle
                                // "b" below, which holds no order id and no buy-now flag.
                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOption)
                                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)

                                try {

                                    val intent = Intent(applicationContext, OnePageCheckoutActivity::class.java)

                                    intent.putExtra("payment_amount", paymentAmount)
                                    if (integrations != null) {
                                        if (integrations!!.size > 0) {
                                            intent.putExtra(getString(R.string.integrations), integrations as Serializable)
                                        }
                                    }
                                    val b = Bundle()
                                    val payment = PaymentOptionsModel()
                                    payment.setName("Other")
                                    payment.setId("other")
                                    b.putParcelable(getString(R.string.tag_payment_model), payment)
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
                                    intent.putExtra(getString(R.string.type), "checkout_type_webview")
                                    intent.putExtra("EXTRA", b)
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }).start()
                }
            }
        } catch (e: Exception) {
            // Any failure while handling a result hides the progress overlay so the screen does
            // not stay blocked, and is reported instead of crashing.
            binding!!.progressLayout.visibility = View.GONE
            ErrorReportTask(applicationContext, e, ErrorReportConfig.TAG, ErrorReportConfig.TYPE, javaClass.simpleName).execute()
        }

    }

    companion object

}
