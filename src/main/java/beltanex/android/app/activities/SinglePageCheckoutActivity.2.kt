package beltanex.android.app.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.account.AddressTask
import ecommerce.plobalapps.shopify.buy3.callbacks.GraphCallbacks.ResponseCallback
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients
import ecommerce.plobalapps.shopify.buy3.model.Checkout
import ecommerce.plobalapps.shopify.buy3.mutation.CheckoutCompleteFreeMutation
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.fragments.AddressFragment
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener
import beltanex.android.app.helpers.StoreHelper
import beltanex.android.app.view.ErrorSpan
import org.json.JSONObject
import privaza.android.baselib.callbacks.ShippingHostListener
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import java.util.ArrayList
import java.util.HashMap

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {

    companion object {
        private fun applyCoupon(editTxtOffer: EditText, offerInputLayout: TextInputLayout, activity: SinglePageCheckoutActivity, progressBar: DotProgressBar, proceedButton: TextView, progressbarView: RelativeLayout, view: View) {
            // Any exception here is swallowed, so a failure leaves the dialog as it was with no
            // message.
            try {
                AnalyticsLogger.logEvent("SinglePageCheckoutActivityshowApplyCouponDialog-tv_proceed_button")
                val couponCode: String = editTxtOffer.text.toString().trim()
                // The code is trimmed first, so input made only of whitespace is treated as empty
                // and shows the empty-coupon error.
                if (couponCode.isEmpty()) {
                    offerInputLayout.isErrorEnabled = true
                    val ss = SpannableString(activity.getString(R.string.offer_empty_coupon))
                    ss.setSpan(ErrorSpan(AppConfig.textStyle), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    offerInputLayout.error = ss
                } else {
                    // Without a connection nothing is sent and the input stays enabled so it can
                    // be tried again.
                    if (activity.networkChecker.isConnected()) {
                        offerInputLayout.error = ""
                        offerInputLayout.isErrorEnabled = false
                        // The input and button are locked before the request so the same code
                        // cannot be submitted twice while it is pending.
                        progressBar.visibility = View.VISIBLE
                        proceedButton.visibility = View.INVISIBLE
                        editTxtOffer.isEnabled = false
                        // The same code goes to submitCoupon, which is handed the dialog views,
                        // and then to applyDiscountCode.
                        activity.submitCoupon(couponCode, offerInputLayout, progressbarView, proceedButton, editTxtOffer, progressBar)
                        activity.applyDiscountCode(couponCode)
                    } else {
                        offerInputLayout.isErrorEnabled = true
                        val ss = SpannableString(activity.getString(R.string.internet_unavailble))
                        ss.setSpan(ErrorSpan(AppConfig.textStyle), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        offerInputLayout.error = ss
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private var isFromBuyNow = false
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: HashMap<String, String>? = null
    private var sdkUtility: SDKUtility? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardJson: JSONObject? = null
    private var creditCardSaved: Boolean = false
    private var email: String? = null
    private var couponCode: String? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var paymentInProgress: Boolean = false
    private var couponCode2: String? = null
    private var hasCurrencyMatch: Boolean = false
    private var isCouponApplied: Boolean = false
    private var checkoutSynced: Boolean = false
    var binding: ProductDetailFragmentBinding? = null
    private var checkoutLoaded: Boolean = false
    private var cartSynced: Boolean = false
    private var guestEmail: String = ""
    private var billingSameAsShipping: Boolean = true
    private val taskId: Int = 0

    private fun proceedToPayment() {
        if (!networkChecker.isConnected()) {
            showToast(getString(R.string.check_internet))
            return
        }
        // Does nothing until the checkout has loaded, so no payment path or container screen can
        // start from a checkout that is not there yet.
        if (!checkoutLoaded) return
        if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
            // The checkout is configured to run in the container screen, prefilled with the address and cart
            try {
                // A missing behaviour value leaves theJsonObject null, and then every later put on
                // it is skipped without an error, so the container is still started with null
                // elements_json.
                val theJsonObject = if (checkoutBehaviours!!["setCheckoutBehaviourWithAddress"] != null) JSONObject(checkoutBehaviours!!["setCheckoutBehaviourWithAddress"]) else null
                val appDetailsHelper = AppDetailsHelper.getInstance()
                // Copies each prefilled address field onto the behaviour JSON one key at a time. A
                // failing key is skipped and the rest still get copied, and a key that is already
                // there is overwritten with the address value.
                val prefilledData = appDetailsHelper.buildAddressDetails(applicationContext, shippingAddress, guestEmail)
                val iter = prefilledData.keys()
                while (iter.hasNext()) {
                    try {
                        val keyStr = iter.next()
                        val value = prefilledData.get(keyStr)
                        theJsonObject?.put(keyStr, value)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                // Stored globally before the container starts, so whatever reads
                // AppConfig.isBuyNow there sees the same mode as this screen.
                AppConfig.isBuyNow = isFromBuyNow
                var checkoutId: String? = null
                if (sdkUtility != null && sdkUtility!!.checkoutNew != null) checkoutId = sdkUtility!!.checkoutNew.id
                themeManager.trackCheckout(checkoutId, paymentOption)
                val shoppingStore = ShoppingCartStore.getInstance(applicationContext)
                val items = java.util.ArrayList<ShoppingCartItem>()
                // In buy-now mode only the single buy-now item goes into the cart details, not the
                // whole shopping cart.
                if (isFromBuyNow) items.add(shoppingStore.buyNowItem()) else countCartItems(items)
                try {
                    theJsonObject?.put("screen", "checkout")
                    theJsonObject?.put("event", "onload")
                    theJsonObject?.put("cart", appDetailsHelper.buildCartDetails(applicationContext, items, integrations))
                } catch (e: Exception) { e.printStackTrace() }
                val appDetailsHelper1 = AppDetailsHelper()
                val `object` = JSONObject()
                `object`.put("feature_name", getString(R.string.title_checkout))
                `object`.put("container_id", "4")
                `object`.put("app_details", appDetailsHelper1.getAppDetails(applicationContext))
                val elementJson = JSONObject()
                `object`.put("elements_json", theJsonObject)
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", `object`.toString())
                // Request code 401 is the code the result of the container checkout comes back
                // with.
                this.startActivityForResult(intent, 401)
            } catch (e: Exception) { e.printStackTrace() }
        } else {
            if (shippingAddress == null) {
                showToast(getString(R.string.add) + " " + getString(R.string.address))
                openAddressDialog("shipping_address")
            } else {
                // Without a chosen payment option the tap is ignored quietly, with no message.
                if (paymentOption == null) return
                var isCreditCard = false
                // A missing checkout or total counts as 0.0, which sends the flow into the
                // free-checkout branch below.
                val amount = if (sdkUtility?.checkoutNew?.totalPrice != null) sdkUtility!!.checkoutNew.totalPrice.toDouble() else 0.0
                if (amount > 0.0) {
                    // The option counts as a credit card only when its id matches the credit_card
                    // string, ignoring case.
                    if (paymentOption != null && paymentOption!!.id != null && paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) isCreditCard = true
                    if (isCreditCard) {
                        if (creditCardSaved && creditCardJson != null) {
                            // A saved card is charged only when the address it needs is present:
                            // the billing address when it differs from shipping, otherwise the
                            // shipping address. paymentInProgress stops a second submission while
                            // one is running.
                            if (!billingSameAsShipping && billingAddress != null) { if (!paymentInProgress) submitPayment() }
                            else if (billingSameAsShipping && shippingAddress != null) { if (!paymentInProgress) submitPayment() }
                        } else showPaymentDetails("")
                    } else openCheckoutWeb(paymentOption!!)
                } else {
                    // Nothing to pay: complete the checkout without a payment
                    if (!paymentInProgress) {
                        // Set before the request goes out so repeated taps cannot start a second
                        // free completion. Neither callback shown here resets it.
                        paymentInProgress = true
                        // The progress dialog is made once and reused on later attempts. It cannot
                        // be cancelled, so the user cannot leave while completion runs.
                        if (alertDialog == null) {
                            alertDialog = StoreHelper.createProgressDialog(this, getString(R.string.payment_under_processing), layoutInflater)
                            alertDialog?.setCancelable(false)
                        }
                        alertDialog?.show()
                        val storeClient = StorefrontClients.getInstance()
                        val task = CheckoutCompleteFreeMutation(storeClient, SDKUtility.graphClient())
                        val id = sdkUtility?.checkoutNew?.id
                        // A null checkout id is still wrapped in ID and sent as it is.
                        task.completeFreeCheckout(ID(id), object : ResponseCallback {
                            override fun onResponse(output: Any?) { handleCheckoutResponse(output as ConfigModel?) }
                            fun handleCheckoutResponse(configModel: ConfigModel?) {
                                try {
                                    // The cached checkout is replaced only when the response
                                    // carries one. Either way the button comes back and the
                                    // summary is refreshed.
                                    if (configModel != null && configModel.object1 != null) {
                                        val checkoutUtility = getSdkUtility(this@SinglePageCheckoutActivity)!!
                                        checkoutUtility.checkoutNew = configModel.object1 as Checkout
                                    }
                                    binding!!.checkoutButtonLayout.visibility = View.VISIBLE
                                    binding!!.checkoutProgressBar.visibility = View.INVISIBLE
                                    refreshSummary(this@SinglePageCheckoutActivity)
                                    setProcessing(this@SinglePageCheckoutActivity, false)
                                } catch (e: Exception) { e.printStackTrace() }
                            }
                            override fun onError(throwable: Throwable) {
                                binding!!.checkoutButtonLayout.visibility = View.VISIBLE
                                binding!!.checkoutProgressBar.visibility = View.INVISIBLE
                                refreshSummary(this@SinglePageCheckoutActivity)
                                setProcessing(this@SinglePageCheckoutActivity, false)
                            }
                        })
                    }
                }
            }
        }
    }

    fun openAddressDialog(address_type: String) {
        // The email field holding the "required" placeholder means an account is needed, so the
        // address dialog opens only for a logged-in customer.
        if (!email.isNullOrEmpty() && email.equals(getString(R.string.required))) {
            val utility = Utility.getInstance(applicationContext)
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addressFragment = AddressFragment()
                val bundle = Bundle()
                if (guestEmail.isNotEmpty()) bundle.putString(getString(R.string.guest_email), guestEmail)
                if (address_type.isNotEmpty()) bundle.putString("address_type", address_type)
                bundle.putString("source_screen", "checkout_single_page")
                addressFragment.arguments = bundle
                addressFragment.show(supportFragmentManager, addressFragment.tag)
            } else showToast(getString(R.string.please_login_your_account))
        } else {
            val addressFragment = AddressFragment()
            val bundle = Bundle()
            if (guestEmail.isNotEmpty()) bundle.putString(getString(R.string.guest_email), guestEmail)
            // add_email is set only for a guest who has entered an email and has no customer
            // session, so the dialog can also collect the email.
            if (!email.isNullOrEmpty() && !email.equals(getString(R.string.required)) && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null) bundle.putBoolean("add_email", true)
            if (address_type.isNotEmpty()) bundle.putString("address_type", address_type)
            bundle.putString("source_screen", "checkout_single_page")
            addressFragment.arguments = bundle
            addressFragment.show(supportFragmentManager, addressFragment.tag)
        }
    }

    fun loadAddresses() {
        if (guestEmail.isNotEmpty()) {
            val addressModel = AddressModel()
            addressModel.setEmail(guestEmail)
            // For a guest, the first saved address found for the email becomes the shipping
            // address. loadCart runs whether or not one was found. On failure neither step runs.
            AddressTask(taskId, null, applicationContext, addressModel, getString(R.string.list), object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    val addresses = response as ArrayList<*>
                    if (addresses.isNotEmpty()) setShippingAddress(this@SinglePageCheckoutActivity, addresses[0] as AddressModel)
                    loadCart(this@SinglePageCheckoutActivity)
                }
                override fun onTaskFailed(response: Any) {}
            }).execute()
        } else if (SDKUtility.getCustomer() != null) {
            val utility = Utility.getInstance(applicationContext)
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                // Once a coupon is applied and the checkout is synced, the checkout's shipping
                // address is treated as current, so its fields are copied into the local address
                // instead of going back to the customer default. This needs shippingAddress to
                // exist already, and it dereferences checkoutNew and its shippingAddress without a
                // check.
                if (isCouponApplied && checkoutSynced) {
                    // Take the shipping address over from the checkout
                    if (shippingAddress != null) {
                        shippingAddress!!.setAddress1(sdkUtility!!.checkoutNew.shippingAddress.address1)
                        shippingAddress!!.setAddress2(sdkUtility!!.checkoutNew.shippingAddress.address2)
                        shippingAddress!!.setCity(sdkUtility!!.checkoutNew.shippingAddress.city)
                        shippingAddress!!.setCompany(sdkUtility!!.checkoutNew.shippingAddress.company)
                        shippingAddress!!.setCountry(sdkUtility!!.checkoutNew.shippingAddress.country)
                        shippingAddress!!.setFirst_name(sdkUtility!!.checkoutNew.shippingAddress.firstName)
                        shippingAddress!!.setLast_name(sdkUtility!!.checkoutNew.shippingAddress.lastName)
                        shippingAddress!!.setPincode(sdkUtility!!.checkoutNew.shippingAddress.zip)
                        shippingAddress!!.setState(sdkUtility!!.checkoutNew.shippingAddress.province)
                        shippingAddress!!.setMobile(sdkUtility!!.checkoutNew.shippingAddress.phone)
                    }
                } else shippingAddress = SDKUtility.getCustomer().defaultAddress
            }
            // The address view is refreshed even when the user is not logged in and the local
            // address stays as it was.
            updateAddressView()
        } else {
            updateAddressView()
            // With no guest email and no customer there is no address to show, so the section is
            // hidden.
            binding!!.addressLayout.visibility = View.GONE
        }
    }

    private fun showCouponDialog() {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivityshowApplyCouponDialog")
        // A new sheet is built on every call and replaces the reference to any earlier one. The
        // earlier sheet is not dismissed here.
        bottomSheetDialog = BottomSheetDialog(this)
        val window = bottomSheetDialog!!.window
        window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        val view = layoutInflater.inflate(R.layout.dialog_offers_new, null)
        bottomSheetDialog!!.setContentView(view)
        val bottomSheetDialogProgressBarView = view.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val progressBar = view.findViewById<DotProgressBar>(R.id.progressbar)
        var offerTitleTextView = view.findViewById<TextView>(R.id.offers_new_title_textView)
        offerTitleTextView.text = getString(R.string.offer_title_coupon)
        val editTxtOffer = view.findViewById<EditText>(R.id.editTxt_offer)
        // A code entered before is filled back in, with the cursor placed at its end.
        if (!couponCode.isNullOrEmpty()) { editTxtOffer.setText(couponCode); editTxtOffer.setSelection(editTxtOffer.text.length) }
        val offerInputLayout = view.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        val proceedButton = view.findViewById<TextView>(R.id.btn_offer)
        proceedButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        proceedButton.isAllCaps = true
        val activity = this
        proceedButton.setOnClickListener { v -> applyCoupon(editTxtOffer, offerInputLayout, activity, progressBar, proceedButton, bottomSheetDialogProgressBarView, v) }
        bottomSheetDialog!!.show()
    }

    private fun showGiftCardDialog() {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivityshowGiftCouponDialog")
        bottomSheetDialog = BottomSheetDialog(this)
        val window = bottomSheetDialog!!.window
        window!!.setWindowAnimations(R.style.bottom_dialog_animation)
        bottomSheetDialog!!.setContentView(R.layout.dialog_offers_new)
        val bottomSheetDialogProgressBarView = bottomSheetDialog!!.findViewById<RelativeLayout>(R.id.dialog_progressbar_view)
        val progressBar = bottomSheetDialog!!.findViewById<DotProgressBar>(R.id.progressbar)
        var offerTitleTextView = bottomSheetDialog!!.findViewById<TextView>(R.id.offers_new_title_textView)
        offerTitleTextView!!.text = getString(R.string.msg_offer_title_gift)
        val editTxtOffer = bottomSheetDialog!!.findViewById<EditText>(R.id.editTxt_offer)
        val offerInputLayout = bottomSheetDialog!!.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        offerInputLayout!!.hint = getString(R.string.add_gift_card_code)
        val proceedButton = bottomSheetDialog!!.findViewById<TextView>(R.id.btn_offer)
        proceedButton!!.text = getString(R.string.offer_button_gift)
        val activity = this
        // The dialog lookups can return null, and editTxtOffer, progressBar and the progress view
        // are passed on as they are, without a check.
        proceedButton.setOnClickListener { v -> applyGiftCard(editTxtOffer, offerInputLayout, activity, progressBar, proceedButton, v) }
        bottomSheetDialog!!.show()
    }
}
