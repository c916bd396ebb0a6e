package beltanex.android.app.activities

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.account.CheckoutRequest2
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import beltanex.android.app.fragments.ShippingRatesFragment
import beltanex.android.app.helpers.CheckoutListener
import org.json.JSONObject
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.cart.SharedPreferenceUtility

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {

    companion object

    var binding: ProductDetailFragmentBinding? = null

    private var appHelper: SharedPreferenceUtility? = null

    private var sdkUtility: SDKUtility? = null

    private val taskId = 0

    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var email: String? = null

    private val cartRequestCode = 0

    private var checkoutLoaded = false
    private var isGuestCheckout = false
    private var isFromBuyNow = false

    private var listener: CheckoutListener? = null

    private var billingSameAsShipping = true

    var hasShippingRates = false
    var hasBillingRates = false

    private var guestEmail = ""

    private val localCart = LocalCart.getInstance()

    private fun loadCheckoutConfig() {
        val context = applicationContext
        val paramsObj = JSONObject()
        GetConfigHandler(context, "checkout_summary_page", paramsObj).sendRequest()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : io.reactivex.observers.DisposableObserver<Any>() {
                override fun onComplete() {}

                override fun onNext(object1: Any) {
                    handleConfig(object1 as ConfigModel)
                }

                override fun onError(e: Throwable) {
                }

                // Each flag of the summary page config shows or hides its own section.
                private fun handleConfig(configModel: ConfigModel) {
                    // object1 controls billing rates and object2 controls shipping rates. A null
                    // flag leaves that section as it is. Either flag being false hides the shared
                    // separator, even if the other section stays visible.
                    if (configModel.object1 != null) {
                        hasBillingRates = configModel.object1 as Boolean

                        if (hasBillingRates) {
                            binding!!.billingRatesView.setVisibility(View.VISIBLE)

                        }else{
                            binding!!.billingRatesView.setVisibility(View.GONE)
                            binding!!.ratesSeparator.setVisibility(View.GONE)
                        }
                    }
                    if (configModel.object2 != null) {
                        hasShippingRates = configModel.object2 as Boolean
                        if(hasShippingRates){
                            binding!!.shippingRatesView.setVisibility(View.VISIBLE)
                        }else {
                            binding!!.shippingRatesView.setVisibility(View.GONE)
                            binding!!.ratesSeparator.setVisibility(View.GONE)
                        }

                    }
                }
            })
    }

    private fun submitOrder(mediaId: String, additionalAttributes: String) {
        try {

            // With this behaviour present, the order is treated as ready without creating a
            // checkout. Place-order is enabled, the shipping section is hidden and only the
            // summary is refreshed.
            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {

                checkoutLoaded = true
                setPlaceOrderEnabled(true)
                binding!!.shippingLayout!!.visibility = View.GONE
                refreshOrderSummary()
                return

            } else {
                val loginText = getString(R.string.login)
                // A guest email, when set, is sent as the sender; otherwise the login string is
                // passed in its place.
                val from = if (!TextUtils.isEmpty(guestEmail)) {
                    guestEmail
                } else loginText
                binding!!.checkoutProgressLayout.visibility = View.VISIBLE
                binding!!.shippingMessage.visibility = View.GONE
                binding!!.shippingDetailsLayout.visibility = View.GONE
                binding!!.shippingOptionsLayout.visibility = View.GONE
                // Stays false until a later step marks the checkout ready. A failed request leaves
                // it false as well.
                checkoutLoaded = false
                val checkoutRequest2Source = CheckoutRequest2(
                    taskId,
                    null,
                    this,
                    shippingAddress,
                    from,
                    integrations,
                    attributes,
                    mediaId,
                    additionalAttributes,
                    object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            setInteractive(false)
                        }

                        override fun onTaskFailed(response: Any) {
                            checkoutLoaded = false
                            binding!!.checkoutProgressLayout.visibility = View.GONE
                            binding!!.shippingLayout!!.visibility = View.GONE
                            // With no connection, the user sees only the connectivity message.
                            // Otherwise the response text is shown when it is non-empty, and the
                            // loading state is cleared.
                            if (!networkChecker.isConnected()) {
                                val string = getString(R.string.check_internet)
                                showMessage(string)
                            } else {
                                if (!TextUtils.isEmpty(response.toString())) {
                                    showToast(response.toString())
                                }
                                setLoadingState(false)
                                checkoutLoaded = false
                            }
                        }
                    })
                checkoutRequest2Source.checkout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateCheckoutUi(isCouponOnly: Boolean) {
        if (isCouponOnly) {
            applyCoupon()
        }
        binding!!.checkoutProgressLayout.visibility = View.GONE
        // The rates title and section are hidden only when both rate kinds are off.
        if (!hasShippingRates && !hasBillingRates) {
            binding!!.ratesTitle.visibility = View.GONE
            binding!!.ratesSection.visibility = View.GONE
        } else {
            binding!!.ratesTitle.visibility = View.VISIBLE
            binding!!.ratesSection.visibility = View.VISIBLE
        }
        // Guest checkouts must load and choose a shipping rate before the order is ready. Other
        // checkouts are marked loaded and can place the order at once.
        isGuestCheckout = sdkUtility!!.checkoutNew.isGuestCheckout
        if (isGuestCheckout) {
            binding!!.shippingLayout!!.visibility = View.VISIBLE
            binding!!.shippingProgressBar!!.visibility = View.VISIBLE
            binding!!.shippingMessage.visibility = View.GONE
            binding!!.shippingDetailsLayout.visibility = View.GONE
            loadShippingRates()
        } else {
            binding!!.shippingLayout!!.visibility = View.GONE
            checkoutLoaded = true
            setPlaceOrderEnabled(true)

        }
        resetPaymentFlag()
    }

    /**
     * Picks the rate to preselect from a non-empty list, which the caller guarantees by checking
     * the size first. An empty list would throw at the final index access.
     */
    private fun selectShippingRate(shippingRates: List<Checkout.ShippingRate>): Checkout.ShippingRate {
        //check shipping rate from checkout
        val appliedRate = sdkUtility!!.checkoutNew.shippingRate
        // A rate already applied on the checkout takes priority over any stored default. Handles
        // match case-insensitively, so "Standard" equals "standard".
        if (appliedRate != null) {
            val count = shippingRates.size
            for (i in 0 until count) {
                val shippingRate = shippingRates[i]
                if (shippingRate.handle.equals(appliedRate.handle, true)) {
                    return shippingRates[i]
                }
            }
        }
        // Check from default settings
        val defValue = ""
        val defaultPayment =
            appHelper!!.getString(applicationContext, packageName, getString(R.string.tag_default_shipping), defValue)

        if (!TextUtils.isEmpty(defaultPayment)) {
            try {
                // The stored default is a comma-separated list of rate titles, tried in order. For
                // "Express,Standard", an "Express" rate wins over "Standard" even when "Standard"
                // comes first in the rate list. Titles are not trimmed, so "Express, Standard"
                // looks for " Standard" with a leading space.
                val applicableMethods = defaultPayment.split(",")
                for (method in applicableMethods) {
                    val count = shippingRates.size
                    for (i in 0 until count) {
                        val shippingRate = shippingRates[i]
                        if (shippingRate.title.equals(method, true)) {
                            return shippingRates[i]
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // fall back to the first rate
        return shippingRates[0]
    }

    private var checkoutBehaviours: HashMap<String, String>? = null

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var attributes: HashMap<String, String>? = null

    /**
     * autoSelectTop is passed through unchanged to updateCheckoutState with the chosen rate.
     */
    private fun loadShippingRates(autoSelectTop: Boolean = false) {
        if (networkChecker.isConnected()) {
            val orderDetails = sdkUtility!!.orderDetailsFromCheckOut
            ShippingRatesRequest(
                taskId,
                null,
                applicationContext,
                getString(R.string.list),
                orderDetails,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        val shippingRates = response as List<Checkout.ShippingRate>
                        // An empty rate list is treated as "no shipping to this address", not as
                        // an error, and the order stays not ready.
                        if (shippingRates.size > 0) {
                            binding!!.shippingContainer!!.setVisibility(View.VISIBLE)
                            val selectedShippingRate = selectShippingRate(shippingRates)
                            updateCheckoutState(selectedShippingRate, autoSelectTop)
                        } else {
                            checkoutLoaded = false
                            binding!!.shippingProgressBar!!.setVisibility(View.GONE)
                            binding!!.shippingMessage.setVisibility(View.VISIBLE)
                            binding!!.shippingOptionsLayout.setVisibility(View.GONE)
                            binding!!.shippingMessage.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        }
                    }

                    // A failure shows the same no-shipping message as an empty list, and adds a
                    // connectivity message only when offline.
                    override fun onTaskFailed(response: Any) {
                        checkoutLoaded = false
                        binding!!.shippingContainer!!.setVisibility(View.VISIBLE)
                        binding!!.shippingProgressBar!!.setVisibility(View.GONE)
                        binding!!.shippingMessage.setVisibility(View.VISIBLE)
                        binding!!.shippingOptionsLayout.setVisibility(View.GONE)
                        binding!!.shippingMessage.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        if (!networkChecker.isConnected()) {
                            val string = getString(R.string.check_internet)
                            showMessage(string)
                        }
                    }
                }).fetch()
        } else {
            // When offline, no request is sent and a blocking dialog is shown instead.
            checkoutLoaded = false
            val string = getString(R.string.check_internet)
            showErrorDialog(string)
        }

    }

    fun showPaymentDetails(details: String) {
        val h1 = PaymentDetailsFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }

        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        bundle.putBoolean("single_page_checkout", true)

        // Card data is passed only when non-empty, so the fragment can tell a new entry from a
        // prefilled one.
        if (!TextUtils.isEmpty(details)) {
            bundle.putString("card_data", details)
        }
        h1.arguments = bundle
        h1.show(supportFragmentManager, h1.tag)
    }

    fun showAddressSheet(address_type: String, addressValidation: Boolean) {
        val v1 = AddressFragment2()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }

        // Only "billing_address" selects the billing address. Any other type prefills the shipping
        // address, and nothing is prefilled when that address is null.
        if (address_type == "billing_address") {
            billingAddress?.let {
                bundle.putParcelable(getString(R.string.selected_address), it)
            }
        } else {
            shippingAddress?.let {
                bundle.putParcelable(getString(R.string.selected_address), it)
            }
        }

        // The fragment asks for an email only when the user is not logged in, there is no
        // customer, and the current email is non-empty and does not contain the "required" text.
        if (!TextUtils.isEmpty(email)
            && !email!!.contains(getString(R.string.required))
            && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null
        ) {
            bundle.putBoolean("add_email", true)
        }

        bundle.putString("source_screen", "checkout_single_page")
        bundle.putString("address_type", address_type)
        bundle.putBoolean("address_validation", addressValidation)
        bundle.putBoolean("is_from_buy_now", isFromBuyNow)

        v1.arguments = bundle
        v1.show(supportFragmentManager, v1.tag)

    }

    fun showCreditCardPage() {
        val aj1 = ShippingRatesFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")

        aj1.arguments = bundle
        aj1.show(supportFragmentManager, aj1.tag)
    }

    private fun showErrorDialog(message: String) {
        try {
            val builder = AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            // OK retries the address view only when online. If still offline, a new copy of this
            // non-cancelable dialog is shown, so the user cannot leave until the connection
            // returns.
            builder.setPositiveButton(getString(R.string.Ok)
			) { dialog, which ->
                if (networkChecker.isConnected()) {
                    updateAddressView()
                    dialog.dismiss()
                } else {
                    val msg1 = getString(R.string.check_internet)
                    showErrorDialog(msg1)
                }
            }
            builder.create().show()
        } catch (e: Exception) {
            // A failure to build or show the dialog is reported rather than rethrown.
            ErrorReportTask(
                applicationContext,
                e,
                ApiCredentials.app_info,
                ApiCredentials.app_key,
                javaClass.simpleName
            ).execute()
        }
    }
}
