/*
 * Runs a one-page checkout. It reads the cart, or the single buy-now item, named by the launch
 * intent and draws a local order summary. Once a shipping address is known, it creates or updates
 * the shared remote checkout that SDKUtility holds as checkoutNew, and async task callbacks redraw
 * the address, shipping, offer and total sections from whatever checkout they leave behind. The
 * usual chain is onCreate, loadAddresses, updateAddressView, submitOrder or syncCheckoutState,
 * updateCheckoutUi, loadShippingRates and applyShippingCharge, which sets checkoutLoaded so that
 * proceedToPayment may run. Payment then goes to a container screen, a card request followed
 * through processPayment, a web payment or a free completion. Results come back through
 * onActivityResult and onSelectionChanged.
 */
package beltanex.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener
import org.json.JSONObject
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import android.text.Spannable
import android.text.SpannableString
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.account.AddressTask
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients
import ecommerce.plobalapps.shopify.buy3.mutation.CheckoutCompleteFreeMutation
import ecommerce.plobalapps.shopify.common.Utility
import beltanex.android.app.fragments.AddressFragment2 as AddressFragment
import beltanex.android.app.helpers.StoreHelper
import beltanex.android.app.view.ErrorSpan
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import java.util.ArrayList
import java.util.HashMap
import android.content.DialogInterface
import android.text.Spanned
import ecommerce.privaza.shopify.account.ApplyCouponTask
import ecommerce.privaza.shopify.account.DiscountSyncTask
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest as ListTask
import ecommerce.privaza.shopify.account.RemoveGiftCardTask
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.buy3.model.Payment
import privaza.android.baselib.model.ProductModel
import android.text.Html
import privaza.android.baselib.cart.AppLog
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import beltanex.android.app.databinding.ActivitySinglePageCheckoutBinding
import beltanex.android.app.fragments.OrderConfirmationFragment
import privaza.android.baselib.customView.FlowLayout
import privaza.android.baselib.model.GiftCard
import ecommerce.privaza.shopify.account.CartDiscountHandler
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest as CheckoutListTask
import ecommerce.privaza.shopify.account.ApplyCouponTask as CouponTask
import org.json.JSONArray
import java.math.BigDecimal
import java.util.HashSet
import ecommerce.privaza.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.account.CheckoutRequest2
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest
import beltanex.android.app.fragments.AddressFragment2
import beltanex.android.app.fragments.PaymentDetailsFragment
import beltanex.android.app.fragments.ShippingRatesFragment
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.ErrorReportTask
import ecommerce.privaza.shopify.buy3.model.Checkout.ShippingRate
import ecommerce.plobalapps.shopify.buy3.model.DiscountHelper
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask
import ecommerce.plobalapps.shopify.tasks.UpdateShippingLineTask
import beltanex.android.app.fragments.CheckoutWebViewFragment
import privaza.android.baselib.utils.ErrorReportConfig
import java.io.Serializable
import android.view.Menu
import com.shopify.buy3.CreditCard
import ecommerce.privaza.shopify.account.AccountTask
import android.content.Context
import android.os.Parcelable
import android.view.Gravity
import ecommerce.privaza.shopify.account.CreditCardPaymentTask
import android.graphics.Paint
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import java.net.URLDecoder
import kotlin.math.roundToInt
import beltanex.android.app.ViewIdHolder
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.Variant
import ecommerce.privaza.shopify.buy3.model.Checkout.DiscountAllocation

/*
 * Single-page checkout screen. It holds the checkout state, reads the launch intent,
 * wires the click and touch handlers, loads the order items and counts cart items.
 */
// Checkout activity; builds the order summary, listing each
// order item with its price and showing the applied discount and the total.
// Single page checkout screen: card details, billing and shipping address choices,
// order total and item count, and payment submission.
class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {
    /**
     * Shared cart instance. countCartItems walks its syncedCartItems map, and a null instance or a
     * null map simply adds nothing to the list being filled.
     */
    private val localCart: LocalCart? = LocalCart.getInstance()
    /**
     * Request code that onActivityResult checks. A result with this code and a non-empty email_id
     * extra becomes the guest email and the signed-in label.
     */
    private val cartRequestCode = 203
    /**
     * Passed as the first argument to the tasks and requests started here. Being a val, it stays
     * -1 for the whole life of the activity.
     */
    private val taskId: Int = -1

    /**
     * Set in onCreate before any callback can reach selectShippingRate, which reads the saved
     * default shipping titles from it. Reading it earlier throws for an uninitialised lateinit.
     */
    private lateinit var appHelper: SharedPreferenceUtility
    /**
     * Holds the shared checkout (checkoutNew), the cart and the local discount. onResume,
     * refreshCheckoutDetails and the web-payment result fetch it again, so methods read the
     * checkout through it each time rather than keeping their own copy.
     */
    private var sdkUtility: SDKUtility? = null
    /**
     * Fetches product details for the line items. loadRecommendations and saveCheckoutProducts
     * assume onCreate has already set it.
     */
    private var dataHelper: AppDetailsHelper? = null

    /**
     * Integration entries from the launch intent. isNoteChanged looks for one of type note,
     * CheckoutRequest2 receives the whole list, and the order page gets it only when it has at
     * least one entry.
     */
    private var integrations: java.util.ArrayList<IntegrationsModel>? = null
    /**
     * Checkout hooks from the launch intent. When the map holds the key
     * setCheckoutBehaviourWithAddress, submitOrder skips the remote checkout and proceedToPayment
     * hands the order to the container screen instead.
     */
    private var checkoutBehaviours: java.util.HashMap<String, String>? = null
    /**
     * Order attributes from the launch intent. They are sent with each checkout request, and
     * attributesChanged compares them by value set against the checkout's custom attributes.
     */
    private var attributes: HashMap<String, String>? = null
    /**
     * Assigned only inside onCreate's intent check. The order-row builders and the coupon sheet
     * inflate their views through it.
     */
    private lateinit var layoutInflater: LayoutInflater

    /**
     * When true, onStart removes the toolbar's navigation icon and hides the logo view.
     */
    private var hideBackButton = false
    /**
     * Gate for proceedToPayment. It turns true when a shipping rate is applied, when the checkout
     * needs no shipping, or on the container path. It turns false while a checkout request runs,
     * when rates fail or are empty, and when the device is offline.
     */
    private var checkoutLoaded = false

    /**
     * Returns the nullable binding. The card payment callbacks reach their views through it.
     */
    fun checkoutViews() = binding

    /**
     * The flag set here is the value isAddressEnabled returns.
     */
    override fun setAddressEnabled(value: Boolean) {
        this.addressEnabled = value
    }

    fun isAddressEnabled(): Boolean = addressEnabled

    /**
     * The flag set here is the value isPaymentEnabled returns.
     */
    override fun setPaymentEnabled(value: Boolean) {
        this.paymentEnabled = value
    }

    fun isPaymentEnabled(): Boolean = paymentEnabled

    /**
     * While this flag is true, the coupon area's click does not open the coupon dialog.
     * removeCoupon sets it true before its request and clears it through this method only on the
     * non-shipping success path, or on a failure that carries no message.
     */
    override fun setGiftCardApplied(value: Boolean) {
        this.isGiftCardApplied = value
    }

    /**
     * Chooses the item source for every count, total and row below. True means the single buy-now
     * item from buyNowHelper; false means every item in the synced local cart.
     */
    private var isFromBuyNow: Boolean = false
    /**
     * Only removeCoupon's failure path reaches it, calling hideProgress when a listener has been
     * set.
     */
    var listener: CheckoutListener? = null

    /**
     * Store that yields the buy-now item. It is set at the top of onCreate because getOrderDetails
     * and displayBuyNowItems read it later in that same call.
     */
    private lateinit var buyNowHelper: ShoppingCartStore

    /**
     * Starts as the is_guest_login extra. updateCheckoutUi later overwrites it with the checkout's
     * requiresShipping value and then branches on it to decide whether to load shipping rates.
     */
    private var isGuestCheckout: Boolean = false
    /**
     * View binding for activity_single_page, set first thing in onCreate. The many !! uses below
     * rely on onCreate having run.
     */
    var binding: ProductDetailFragmentBinding? = null
    /**
     * Empty means there is no guest. A non-empty value makes loadAddresses look up addresses by
     * this email, becomes the from argument of the checkout request, and marks the order page's
     * bundle as a guest login.
     */
    private var guestEmail: String = ""
    /**
     * Backing fields for the two setter and getter pairs above. Within this class only those
     * getters read them.
     */
    private var addressEnabled: Boolean = true
    private var paymentEnabled: Boolean = true
    private var isGiftCardApplied: Boolean = false
    /**
     * Set in onCreate when the launched payment option is the credit card. It only decides whether
     * the card info and shipping text start out visible.
     */
    private var isCreditCardSelected: Boolean = false
    /**
     * True means the checkout's shipping address also serves as the billing address in
     * submitPayment and proceedToPayment. The billing toggle and the billing address sheet change
     * it.
     */
    private var billingSameAsShipping: Boolean = true


    /**
     * While null, the review and options sections stay hidden, the place-order button is disabled,
     * and proceedToPayment opens the address sheet instead of paying.
     */
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    /**
     * The payment option chosen before this screen. proceedToPayment returns early without any
     * message while it is null.
     */
    private var paymentOption: PaymentOptionsModel? = null
    /**
     * Card fields as JSON from onFeatureResponse. submitPayment builds the card from its number,
     * firstName, lastName, expireMonth, expireYear and verificationCode keys.
     */
    private var creditCardJson: JSONObject? = null

    private var cartSynced = false
    /**
     * Both this flag and creditCardJson must be set before proceedToPayment sends a card payment.
     * Without them it opens the card details sheet.
     */
    private var creditCardSaved: Boolean = false
    /**
     * Loaded from the tag_shopify_currency preference in onCreate. It turns on the country
     * currency matching in updateAddressView, the recommendations fetch in displayLineItems, the
     * copying of the checkout's address in loadAddresses, and isCurrencyEnabled.
     */
    private var checkoutSynced = false
    /**
     * Built by submitPayment. openWebCheckout passes the last four digits of its number on to the
     * order page.
     */
    private var creditCard: com.shopify.buy3.CreditCard? = null

    /**
     * Shared by both address buttons, so a tap less than 1000 ms after the last accepted tap on
     * either button is dropped. Taps at 5000, 5600 and 6100 ms run the first and the third only.
     */
    private var lastClickTime:Long=0

    /**
     * Whichever method ran last sets the value. refreshOrderSummary sums its rows, calculateTotal
     * sums the cart, and updateItemCount and refreshOrderSummary2 copy the checkout's paymentDue.
     * The value is sent as payment_amount to the order page.
     */
    private var orderTotal: Float = 0f
    /**
     * Empty or null means no coupon is shown. The summary builders set it to the displayed code
     * with the mobile discount tag removed, and the remove-coupon click uses it when its view
     * carries no tag.
     */
    private var couponCode: String? = null
    // a gift card given before the address, for the checkout the address creates
    private var giftCardCode: String? = null
    // JSON map of country code to currency details
    private var countryListJson: String?=null
    /**
     * Set false before each currency matching pass and true when an entry for the address country
     * is found. Only then is the fallback pass skipped.
     */
    private var hasCurrencyMatch = false
    /**
     * The offer sheet opened last. Each dialog call replaces this reference, and the coupon and
     * gift card callbacks dismiss whichever sheet it points to at that moment.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Progress dialog for the free completion. It is built on first use and shown again on later
     * attempts.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Guard that stops a second card payment or free completion from being sent while one is
     * running. It is set true before each request and set back to false in their callbacks.
     */
    private var paymentInProgress = false

    /**
     * Local summary rows from getOrderDetails. The value is null when building them threw, and
     * refreshOrderSummary then does nothing.
     */
    private var orderItems: java.util.ArrayList<OrderDetailsItemModel>?=null

    /**
     * Set true after a reloaded checkout comes back with currency matching on. With it,
     * loadAddresses copies the checkout's shipping address into the current address object instead
     * of taking the customer's default address.
     */
    var isCouponApplied: Boolean = false
    /**
     * The launch extra stored under is_user_loged_in. It is compared with the required, optional
     * and disabled strings to decide whether login is forced, offered or hidden.
     */
    private var email: String? = null

    /**
     * Order matters here. Both bindings and buyNowHelper are set before anything reads them,
     * intent extras fill the fields that later steps use, and the closing calls draw the local
     * summary before loadAddresses starts the remote checkout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ProductDetailFragmentBinding>(this, R.layout.activity_single_page)
        // A second binding over the same root view. displayOrderDetails draws the payment, coupon,
        // gift card and row sections through it.
        checkoutBinding = ActivitySinglePageCheckoutBinding.bind(binding!!.root)
        buyNowHelper = ShoppingCartStore.getInstance(this@SinglePageCheckoutActivity)

        val intent = intent
        if (intent != null) {

            // The buy-now extra defaults to false, so a missing extra means the whole synced cart
            // is checked out.
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            // Starts from the payment_amount extra, or 0 when it is absent. calculateTotal and
            // refreshOrderSummary replace it further down in onCreate.
            orderTotal = intent.getFloatExtra("payment_amount", 0.0f)

            val extras = intent.extras
            if (extras != null) {
                isGuestCheckout = extras.getBoolean(getString(R.string.is_guest_login), false)
                // Bundle.getString with a default returns "" when the key is missing or mapped to
                // null, so guestEmail stays non-null.
                guestEmail = extras.getString(getString(R.string.guest_email), "")
            }
            if (intent.hasExtra("hooks"))
                // These are unchecked casts. An extra of another type under one of these keys
                // throws ClassCastException and ends onCreate.
                checkoutBehaviours = intent.getSerializableExtra("hooks") as java.util.HashMap<String, String>
            if (intent.hasExtra("order_attributes"))
                attributes = intent.getSerializableExtra("order_attributes") as java.util.HashMap<String, String>
            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations = intent.getSerializableExtra(getString(R.string.integrations)) as java.util.ArrayList<IntegrationsModel>
            }
            if (intent.hasExtra(getString(R.string.is_user_loged_in))) {
                email = intent.getStringExtra(getString(R.string.is_user_loged_in))
            }
            if (intent.hasExtra("payment_option_selected")) {
                paymentOption = intent.getParcelableExtra<PaymentOptionsModel>("payment_option_selected")
                // Only an exact, case-sensitive match with the credit_card string sets the flag.
                // The flag only controls the starting visibility of the card sections.
                if (paymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCardSelected = true
                }
            }

            layoutInflater = getLayoutInflater()
        }

        // Opens the login screen under request code 201 with isFromPlaceOrder set.
        // onActivityResult handles the 201 result either by refreshing the sign-in line or by
        // closing this screen after a failed cart merge.
        binding!!.optionsText.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            startActivityForResult(intent, 201)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        }
        sdkUtility = SDKUtility.getInstance(applicationContext)
        appHelper = SharedPreferenceUtility.getInstance()
        dataHelper = AppDetailsHelper.getInstance()
        // The card info and shipping text start visible only for a credit-card option.
        if (isCreditCardSelected) {
            binding!!.infoLayout.visibility = View.VISIBLE
            binding!!.shippingText!!.visibility = View.VISIBLE
        } else {
            binding!!.infoLayout.visibility = View.GONE
            binding!!.shippingText!!.visibility = View.GONE
        }

        // The email mode decides the login controls. Required shows only the login option,
        // optional shows the login option and the guest text, and disabled hides the login option.
        // An empty value leaves the layout's own visibility in place.
        if (!TextUtils.isEmpty(email)) {
            if (email.equals(getString(R.string.required))) {
                binding!!.pincodeText.visibility=View.GONE
                binding!!.optionsText.visibility=View.VISIBLE
            } else if (email.equals(getString(R.string.optional))) {
                binding!!.pincodeText.visibility=View.VISIBLE
                binding!!.optionsText.visibility=View.VISIBLE

            } else if (email.equals(getString(R.string.disabled))) {
                binding!!.optionsText.visibility=View.GONE
            }
        }

        // The icons in the offers section are tinted with the checkout offers icon colour.
        binding!!.brandImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.shareImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.zoomImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))

        binding!!.thumbnailOne.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        binding!!.thumbnailTwo.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        binding!!.thumbnailThree.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        // Country-to-currency JSON read from preferences. When it is null, updateAddressView skips
        // the currency matching.
        countryListJson = preferences.getString(getString(R.string.tag_shopify_country_list), null)
        checkoutSynced = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        // Starts the payment flow on ACTION_DOWN, that is, when the finger touches rather than on
        // release. The event is then passed to the view's own handling, and its result is returned
        // so the normal press feedback still runs.
        binding!!.addToCartButton.setOnTouchListener { v, event ->

            if (event?.action==MotionEvent.ACTION_DOWN){
                proceedToPayment()
            }

            v?.onTouchEvent(event) ?: true
        }

        // add click listeners
        binding!!.imageOne!!.setOnClickListener {

            // Drops a tap that comes within a second of the previous accepted address tap; see
            // lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            // Goes through openAddressDialog, which enforces login when the email mode is
            // required.
            openAddressDialog("shipping_address")
        }

        binding!!.imageTwo.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            // The change button goes straight to showAddressSheet with the current shipping
            // address preselected, skipping openAddressDialog's login check.
            showAddressSheet("shipping_address", false)
        }
        binding!!.badgeImage.setOnClickListener {

            // Payment details open only once an address exists. Otherwise a message dialog asks
            // for one, and its OK button also runs onShippingRateConfirmed.
            if (shippingAddress != null) {
                showPaymentDetails("")
            } else {
                showMessage(getString(R.string.add) + " " + getString(R.string.address))
            }

        }
        binding!!.closeImage.setOnClickListener {

            // The rates page (showShippingRatesSheet) opens only when the checkout already has at least
            // one shipping rate. Otherwise the tap does nothing.
            with(sdkUtility!!.getCheckoutNew().availableShippingRates) {
                if (shippingRates.size > 0)
                    showShippingRatesSheet()
            }
        }

        binding!!.ratingLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            // The coupon dialog opens only while no coupon is shown and the gift card flag is
            // false. In every other case the tap does nothing.
            if (TextUtils.isEmpty(couponCode)) {

                if (!isGiftCardApplied)
                    showCouponDialog()
            }
        }
        binding!!.videoLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCardDialog()
        }
        // Removes the shown coupon after confirmation. The view's tag, which refreshOrderSummary
        // sets to the raw code, is preferred over couponCode. When offline, a message is shown
        // instead.
        binding!!.thumbnailOne.setOnClickListener {

            if (networkChecker.isNetworkAvailable()) {
                var couponCode = couponCode
                try {
                    if (it.tag != null) {
                        couponCode = it.tag.toString()
                    }
                } catch (ignored: Exception) {
                }

                showRemoveCouponWarning(couponCode!!)
            } else {
                showMessage(getString(R.string.check_internet))
            }
        }
        // Horizontal strip of item cards. Both adapters set each card's width to 70 percent of the
        // screen.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding!!.reviewRecycler.layoutManager = linearLayoutManager
        binding!!.reviewRecycler.setHasFixedSize(true)

        // Any exception while building the local rows is swallowed and orderItems keeps its
        // previous value, so the screen still opens.
        try {
            orderItems = getOrderDetails(isFromBuyNow,this)
            if (orderItems!=null)
                if (orderItems!!.size>0)refreshOrderSummary()

        }catch (ne:Exception){}

        //updating shipping currency if shipping currency is disable of shopify
        if(SDKUtility.getCustomer()==null && checkoutSynced)
            // The shipping currency format is reset to the store's currency format.
            AppConfig.settings.shippingCurrency= AppConfig.settings.currency_format
        // loadCheckoutConfig answers later on the main thread. calculateTotal sets orderTotal from
        // the cart, and the following refreshOrderSummary replaces that with the sum of the rows
        // when rows exist. loadAddresses comes last because it can start the remote checkout.
        loadCheckoutConfig()
        calculateTotal()
        refreshOrderSummary()
        displayBuyNowItems()
        updateSignInView()
        loadAddresses()
        Analytics.logEvent(
            getString(R.string.tag_analytics_checkout),
            this
        )
    }

    /**
     * Appends every item of every entry in the synced cart to items and returns the list's new
     * size. The list is not cleared first, so callers pass a fresh one. For example, entries of 2
     * and 1 items added to an empty list give 3.
     */
    private fun countCartItems(items: ArrayList<ShoppingCartItem>): Int {
        with(localCart) {
            this?.syncedCartItems?.entries?.forEach {
                it.value.forEach { item ->
                    items.add(item)
                }
            }
        }
        return items.size
    }

    /**
     * The checks run in order: connection, then a loaded checkout, then the container path or the
     * native path. Each later step assumes the earlier checks passed.
     */
    private fun proceedToPayment() {
        if (!networkChecker.isConnected()) {
            showToast(getString(R.string.check_internet))
            return
        }
        if (!checkoutLoaded) return
        if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {
            // The checkout is configured to run in the container screen, prefilled with the address and cart
            try {
                // The hook's value is parsed as a JSON object. When the value is null,
                // theJsonObject stays null, every put below is skipped through ?., and
                // elements_json is sent as null.
                val theJsonObject = if (checkoutBehaviours!!["setCheckoutBehaviourWithAddress"] != null) JSONObject(checkoutBehaviours!!["setCheckoutBehaviourWithAddress"]) else null
                val appDetailsHelper = AppDetailsHelper.getInstance()
                // Prefilled address fields overwrite any key of the same name in the hook's JSON.
                val prefilledData = appDetailsHelper.buildAddressDetails(applicationContext, shippingAddress, guestEmail)
                val iter = prefilledData.keys()
                while (iter.hasNext()) {
                    try {
                        val keyStr = iter.next()
                        val value = prefilledData.get(keyStr)
                        theJsonObject?.put(keyStr, value)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                // Global flag set to this checkout's buy-now state before leaving for the
                // container screen.
                AppConfig.isBuyNow = isFromBuyNow
                var checkoutId: String? = null
                if (sdkUtility != null && sdkUtility!!.checkoutNew != null) checkoutId = sdkUtility!!.checkoutNew.id
                themeManager.trackCheckout(checkoutId, paymentOption)
                val shoppingStore = ShoppingCartStore.getInstance(applicationContext)
                val items = java.util.ArrayList<ShoppingCartItem>()
                // The cart JSON covers the buy-now item alone or all synced cart items, matching
                // what the summary showed.
                if (isFromBuyNow) items.add(shoppingStore.buyNowItem()) else countCartItems(items)
                try {
                    theJsonObject?.put("screen", "checkout")
                    theJsonObject?.put("event", "onload")
                    theJsonObject?.put("cart", appDetailsHelper.buildCartDetails(applicationContext, items, integrations))
                } catch (e: Exception) { e.printStackTrace() }
                val appDetailsHelper1 = AppDetailsHelper()
                // feature_details carries the feature name, the container id, the app details and
                // the merged elements JSON for the container screen.
                val `object` = JSONObject()
                `object`.put("feature_name", getString(R.string.title_checkout))
                `object`.put("container_id", "4")
                `object`.put("app_details", appDetailsHelper1.getAppDetails(applicationContext))
                val elementJson = JSONObject()
                `object`.put("elements_json", theJsonObject)
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", `object`.toString())
                this.startActivityForResult(intent, 401)
            } catch (e: Exception) { e.printStackTrace() }
        } else {
            // With no address yet, a toast and the address sheet take the place of payment.
            if (shippingAddress == null) {
                showToast(getString(R.string.add) + " " + getString(R.string.address))
                openAddressDialog("shipping_address")
            } else {
                if (paymentOption == null) return
                var isCreditCard = false
                // What is left to pay after the gift cards, as the summary shows it. A missing
                // checkout or amount counts as 0.0, which sends the flow into the free-checkout
                // branch below.
                val amount = if (sdkUtility?.checkoutNew?.paymentDue != null) sdkUtility!!.checkoutNew.paymentDue.toDouble() else 0.0
                // Above zero the buyer pays. Zero or less goes to the free completion, with no
                // card or web payment.
                if (amount > 0.0) {
                    // The credit-card test here ignores case.
                    if (paymentOption != null && paymentOption!!.id != null && paymentOption!!.id.equals(getString(R.string.credit_card), ignoreCase = true)) isCreditCard = true
                    if (isCreditCard) {
                        // Card path. A saved card sends the payment only if the matching billing
                        // source exists and no payment is running. With a separate billing choice
                        // but no billingAddress, the tap does nothing. Without a saved card, the
                        // card details sheet opens. Every other option goes to the web payment.
                        if (creditCardSaved && creditCardJson != null) {
                            if (!billingSameAsShipping && billingAddress != null) { if (!paymentInProgress) submitPayment() }
                            else if (billingSameAsShipping && shippingAddress != null) { if (!paymentInProgress) submitPayment() }
                        } else showPaymentDetails("")
                    } else openCheckoutWeb(paymentOption!!)
                } else {
                    // Nothing to pay: complete the checkout without a payment
                    if (!paymentInProgress) {
                        // Set before the request goes out so repeated taps cannot start a second
                        // free completion. Both callbacks reset it.
                        paymentInProgress = true
                        // Built once and kept. setCancelable(false) keeps the buyer on this dialog
                        // until a callback dismisses it.
                        if (alertDialog == null) {
                            alertDialog = StoreHelper.createProgressDialog(this, getString(R.string.payment_under_processing), layoutInflater)
                            alertDialog?.setCancelable(false)
                        }
                        alertDialog?.show()
                        val storeClient = StorefrontClients.getInstance()
                        // Completes the checkout with no payment, using the current checkout's id.
                        val task = CheckoutCompleteFreeMutation(storeClient, SDKUtility.graphClient())
                        val id = sdkUtility?.checkoutNew?.id
                        task.completeFreeCheckout(ID(id), object : ResponseCallback<ConfigModel?> {
                            override fun onResponse(output: ConfigModel?) { handleCheckoutResponse(output) }
                            fun handleCheckoutResponse(configModel: ConfigModel?) {
                                try {
                                    alertDialog?.dismiss()
                                    // Only a non-null result replaces the shared checkout and
                                    // opens the order page. In either case the button comes back,
                                    // the summary is redrawn and the guard is released.
                                    if (configModel != null && configModel.object1 != null) {
                                        val checkoutUtility = sdkUtility!!
                                        checkoutUtility.checkoutNew = configModel.object1 as Checkout
                                        // The order is placed: its page follows, as after a card payment
                                        openWebCheckout()
                                    }
                                    binding!!.checkoutButtonLayout.visibility = View.VISIBLE
                                    binding!!.checkoutProgressBar.visibility = View.INVISIBLE
                                    refreshOrderSummary()
                                    paymentInProgress = false
                                } catch (e: Exception) { e.printStackTrace() }
                            }
                            // A failed completion restores the same views and clears the guard, so
                            // the buyer can tap again.
                            override fun onError(throwable: Throwable) {
                                alertDialog?.dismiss()
                                binding!!.checkoutButtonLayout.visibility = View.VISIBLE
                                binding!!.checkoutProgressBar.visibility = View.INVISIBLE
                                refreshOrderSummary()
                                paymentInProgress = false
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * In required email mode, only a logged-in customer may open the sheet; everyone else gets a
     * login toast. In every other mode the sheet opens, and it asks for an email when a mode is
     * set, the mode is not required, and nobody is logged in.
     */
    fun openAddressDialog(address_type: String) {
        if (!email.isNullOrEmpty() && email.equals(getString(R.string.required))) {
            val utility = Utility.getInstance(applicationContext)
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val addressFragment = AddressFragment()
                val bundle = Bundle()
                // The guest email and the address type are added only when non-empty.
                // source_screen tells the fragment which screen opened it.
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
            if (!email.isNullOrEmpty() && !email.equals(getString(R.string.required)) && !Utility.getInstance(applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() == null) bundle.putBoolean("add_email", true)
            if (address_type.isNotEmpty()) bundle.putString("address_type", address_type)
            bundle.putString("source_screen", "checkout_single_page")
            addressFragment.arguments = bundle
            addressFragment.show(supportFragmentManager, addressFragment.tag)
        }
    }

    /**
     * Finds the starting shipping address. That is a guest's first saved address, the checkout's
     * or the default address for a logged-in customer, or none. Every branch that completes ends
     * in updateAddressView, which starts or syncs the remote checkout.
     */
    fun loadAddresses() {
        if (guestEmail.isNotEmpty()) {
            val addressModel = AddressModel()
            addressModel.setEmail(guestEmail)
            // For a guest, the first saved address found for the email becomes the shipping
            // address. updateAddressView runs whether or not one was found. On failure neither step runs.
            AddressTask(taskId, null, applicationContext, addressModel, getString(R.string.list), object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    val addresses = response as ArrayList<*>
                    // Only the first address in the list is used. An empty list leaves
                    // shippingAddress as it was.
                    if (addresses.isNotEmpty()) shippingAddress = addresses[0] as AddressModel
                    updateAddressView()
                }
                // A failed lookup leaves the screen without an address and without a checkout
                // request.
                override fun onTaskFailed(response: Any) {}
            }).execute()
        } else if (SDKUtility.getCustomer() != null) {
            val utility = Utility.getInstance(applicationContext)
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                // After a reloaded checkout, the checkout's address fields are copied into the
                // existing address object, which keeps its own id and email. When shippingAddress
                // is still null, nothing is copied and it stays null.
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
            // Runs even when the customer has no default address; the no-address state is then
            // drawn.
            updateAddressView()
        } else {
            // Neither a guest nor a customer: the no-address state is drawn and the address layout
            // is hidden.
            updateAddressView()
            binding!!.addressLayout.visibility = View.GONE
        }
    }

    /**
     * Builds a new coupon sheet on every call and stores it in bottomSheetDialog so the coupon
     * callbacks can dismiss it.
     */
    private fun showCouponDialog() {
        AnalyticsLogger.logEvent("SinglePageCheckoutActivityshowApplyCouponDialog")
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
        // A known code is prefilled, with the cursor placed at its end.
        if (!couponCode.isNullOrEmpty()) { editTxtOffer.setText(couponCode); editTxtOffer.setSelection(editTxtOffer.text.length) }
        val offerInputLayout = view.findViewById<TextInputLayout>(R.id.offer_TextInputLayout)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        offerInputLayout.hint = getString(R.string.offer_hint_coupon)
        val proceedButton = view.findViewById<TextView>(R.id.btn_offer)
        proceedButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        proceedButton.isAllCaps = true
        val activity = this
        // The companion applyCoupon receives the sheet's progress view as its discount layout, and
        // the view argument is the tapped button.
        proceedButton.setOnClickListener { v -> applyCoupon(editTxtOffer, offerInputLayout, activity, progressBar, proceedButton, bottomSheetDialogProgressBarView, v) }
        bottomSheetDialog!!.show()
    }

    /**
     * Gift card sheet, built like the coupon sheet except that its views are looked up on the
     * dialog after setContentView.
     */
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
        // are asserted non-null with !! when passed on.
        proceedButton.setOnClickListener { v -> applyGiftCard(editTxtOffer!!, offerInputLayout, activity, progressBar!!, proceedButton, v) }
        // Shown after the listener is attached. The listener's !! checks on the looked-up views
        // run only when the button is tapped.
        bottomSheetDialog!!.show()
    }

    private var isShippingDetailHandled = false
    private lateinit var selectedAddress: AddressModel
    var viewCache: MutableMap<Int, View>? = mutableMapOf<Int, View>()
    val TAG: String = "checkoutProcess"

    // Validates the entered code and applies it when the device is online.
    private fun applyGiftCard(tv_coupon: EditText, tl_coupon: TextInputLayout, activity: SinglePageCheckoutActivity,
                            circular_progress: DotProgressBar, tv_invalid_coupon: TextView,
                            tv_proceed_button: View
    ) {
        AnalyticsLogger.log("SinglePageCheckoutActivity" + "showGiftCouponDialog" + "-" + "tv_proceed_button")
        // Surrounding spaces are removed, so a code made only of spaces counts as empty.
        val code = tv_coupon.text.toString().trim()
        if (code.isEmpty()) {
            // An empty code shows the error in the input layout and keeps the sheet open.
            tl_coupon.setErrorEnabled(true)
            val error_msg = SpannableString(getString(R.string.offer_empty_gift))
            error_msg.setSpan(ErrorSpan(AppConfig.errorSpanStyle), 0, error_msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tl_coupon.setError(error_msg)
        } else if (sdkUtility?.checkoutNew == null) {
            // With no checkout yet, the code is kept. submitOrder's success callback applies it
            // once the checkout exists and then clears it.
            giftCardCode = code
            bottomSheetDialog?.dismiss()
        } else {
            // Online with a checkout: the input is locked, the progress bar is shown and the apply
            // task starts. The fifth parameter receives the sheet's apply button, which is hidden
            // while the task runs, and ValidationCallback gets all the views it may restore.
            if (networkChecker.isConnected()) {
                tl_coupon.setErrorEnabled(false)
                tl_coupon.setError("")
                circular_progress.setVisibility(View.VISIBLE)
                tv_invalid_coupon.setVisibility(View.INVISIBLE)
                tv_coupon.setEnabled(false)
                val data = Bundle()
                data.putSerializable("TAG", getString(R.string.tag_apply))
                data.putString(getString(R.string.tag_code), code)
                val mTask = ApplyCouponTask(taskId, null, applicationContext,
                    data, ValidationCallback(activity, tl_coupon, circular_progress,
                        tv_invalid_coupon, tv_coupon))
                mTask.execute()
            } else {
                // Offline, only the error is shown, and the sheet stays open with the input still
                // enabled.
                tl_coupon.setErrorEnabled(true)
                val error_msg = SpannableString(getString(R.string.internet_unavailble))
                error_msg.setSpan(ErrorSpan(AppConfig.errorSpanStyle), 0, error_msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tl_coupon.setError(error_msg)
            }

        }
    }

    /**
     * Confirmation dialog. Yes runs removeCoupon with the code, and no dismisses the dialog.
     * Failures while building it are swallowed.
     */
    private fun showRemoveCouponWarning(couponCode: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "showRemoveCouponWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_update_cart_alert))
                .setMessage(getString(R.string.msg_are_you_sure_coupon))
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which ->
                    onConfirmRemoveCoupon(activity, couponCode, dialog, which)
                }
                .setNegativeButton(
                    android.R.string.no
                ) { dialog, which ->
                    onDialogCancel(dialog, which)
                }
                .show()
        } catch (e: Exception) {
        }
    }

    private fun onConfirmRemoveCoupon(activity: SinglePageCheckoutActivity, couponCode: String, dialog: DialogInterface, which: Int) {
        activity.removeCoupon(couponCode)
    }

    /**
     * With a checkout, the code is removed remotely and the cart discount is cleared straight
     * away. Without a checkout, only the local rows are rebuilt. Exceptions are swallowed.
     */
    private fun removeCoupon(couponCode: String) {
        try {
            val checkoutTemp = sdkUtility!!.checkoutNew
            if (checkoutTemp != null) {
                val data = Bundle()
                // Set before the request so the coupon dialog stays closed while the removal runs;
                // see setGiftCardApplied for when it is cleared.
                isGiftCardApplied = true
                data.putSerializable("TAG", getString(R.string.remove))
                data.putString(getString(R.string.tag_code), couponCode)
                DiscountSyncTask(taskId, null, applicationContext, data, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        this@SinglePageCheckoutActivity.couponCode = ""
                        // Clears the cart discount so the summary builders stop showing the coupon
                        // row.
                        CartModel.reset()
                        binding!!.returnText.visibility = View.VISIBLE
                        binding!!.ratingBarLayout.visibility = View.GONE
                        binding!!.thumbnailOne.visibility = View.GONE
                        val checkoutTemp = sdkUtility!!.checkoutNew
                        val cartObject = checkoutTemp.shippingLine
                        // A checkout that requires shipping reloads its rates with the same
                        // bundle, and DiscountCodeCallback receives the shipping line read before
                        // the reload. Other checkouts redraw payment and offers and close the
                        // sheet.
                        if (checkoutTemp.requiresShipping) {
                            val mTask = ListTask(taskId, null, applicationContext,
                                getString(R.string.list),
                                data, DiscountCodeCallback(cartObject, this@SinglePageCheckoutActivity))
                            mTask.execute()
                        } else {
                            openPaymentSheet()
                            openOffers()
                            bottomSheetDialog?.dismiss()
                            setGiftCardApplied(false)
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        listener?.hideProgress()
                        // A non-empty message is shown as a toast and leaves the gift card flag
                        // set. An empty message closes the sheet and clears the flag.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val errorMsg = response.toString()
                            if (!TextUtils.isEmpty(errorMsg))
                                showToast(errorMsg)
                        } else {
                            bottomSheetDialog?.dismiss()
                            setGiftCardApplied(false)
                        }
                    }
                }).execute()
                // Runs right after the removal task starts, not after it finishes. It clears the
                // cart-level discount with an empty code.
                removeDiscountCode()
            } else {
                // Without a checkout the order items are rebuilt locally.
                CartModel.reset()
                // The rows are rebuilt from local data. An empty or null result leaves the summary
                // as it was.
                orderItems = getOrderDetails(isFromBuyNow, this)
                if (orderItems != null && orderItems!!.size > 0) {
                    refreshOrderSummary()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Web payment. The option is saved against the checkout id, then the container screen opens
     * with payment_amount 0 and orderId "0" under request code 301. onActivityResult treats an
     * orderId beginning with 0 as no order placed.
     */
    private fun openCheckoutWeb(paymentOption: PaymentOptionsModel) {
        try {
            AppConfig.isBuyNow = isFromBuyNow
            // Without a checkout this line throws, and the catch below leaves the screen as it is.
            themeManager.savePaymentOption(sdkUtility!!.checkoutNew.id, paymentOption)
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "callWebCheckOut")
            val plan_feature = JSONObject()
            plan_feature.put("feature_name", getString(R.string.title_checkout))
            plan_feature.put("container_id", "1")
            var intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", plan_feature.toString())
            intent.putExtra("payment_amount", 0f)
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable?)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the bank page from payment.webUrl in the container screen. The payment goes in the TAG
     * bundle with TYPE 3d-secure, and the result returns under the same request code 301 as the
     * web payment.
     */
    private fun open3dSecure(response: Payment) {
        try {
            val plan_feature = JSONObject()
            plan_feature.put("feature_name", getString(R.string.title_checkout))
            plan_feature.put("container_id", "1")

            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val element_json = JSONObject()
            element_json.put("webview_url", response.webUrl)
            plan_feature.put("elements_json", element_json)
            intent.putExtra("feature_details", plan_feature.toString())
            intent.putExtra("payment_amount", 0f)
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption as Parcelable?)
            val data = Bundle()
            data.putString("TYPE", "3d-secure")
            data.putParcelable("extra_details", response)
            intent.putExtra("TAG", data)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        } catch (e: Exception) {
        }
    }

    /**
     * Same confirmation as for coupons. Yes passes the gift card row's JSON to
     * onConfirmRemoveGiftCard.
     */
    private fun showRemoveGiftCardWarning(cardDetail: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "showRemoveGiftCardWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_update_cart_alert))
                .setMessage(getString(R.string.msg_are_you_sure_gift))
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which ->
                    onConfirmRemoveGiftCard(activity, cardDetail, dialog, which)
                }
                .setNegativeButton(
                    android.R.string.no
                ) { dialog, which ->
                    onDialogCancel(dialog, which)
                }
                .show()
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the gift card that cardDetail describes; cardDetail is the JSON text of the gift
     * card row. DismissCallback receives the dialog.
     */
    private fun onConfirmRemoveGiftCard(activity: SinglePageCheckoutActivity, cardDetail: String, dialog: DialogInterface, which: Int) {
        try {
            val data = Bundle()
            data.putSerializable("TAG", getString(R.string.remove))
            data.putString(getString(R.string.tag_model_json), cardDetail)
            RemoveGiftCardTask(taskId, null, applicationContext, data, DismissCallback(activity, dialog)).execute()
        } catch (e: Exception) {
        }
    }

    /**
     * Non-cancelable message. Its OK button always runs onShippingRateConfirmed, so dismissing an
     * add-address or connection message also applies or reloads shipping rates when a checkout
     * exists.
     */
    fun showMessage(message: String) {
        val activity = this
        val shippingRateDialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                onShippingRateConfirmed(activity, dialog, which)
            }.create()
        shippingRateDialog.show()
    }

    // Applies a shipping rate when rates are ready, otherwise reloads them, then refreshes the order details.
    private fun onShippingRateConfirmed(activity: SinglePageCheckoutActivity, dialog: DialogInterface, which: Int) {
        // Without a checkout, OK only closes the dialog.
        if (sdkUtility?.checkoutNew == null) return
        val hasRates = sdkUtility!!.checkoutNew.availableShippingRates.ready
        val rates = sdkUtility!!.checkoutNew.availableShippingRates.shippingRates
        // Ready rates with at least one entry are applied through selectShippingRate, and the
        // checkout is marked loaded before the shipping task answers. Otherwise the rates are
        // fetched again.
        if (hasRates && rates.size > 0) {
            activity.applyShippingCharge(activity.selectShippingRate(rates))
            activity.checkoutLoaded = true
        } else {
            activity.loadShippingRates()
        }
        // The rows are redrawn straight away, before any rate task answers.
        displayOrderDetails()
    }

    /**
     * Takes the shared instance again, since tasks may have replaced the checkout. Items, rows and
     * totals are redrawn only when a checkout exists.
     */
    override fun refreshCheckoutDetails() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        if (sdkUtility!!.checkoutNew != null) {
            displayLineItems()
            displayOrderDetails()
            refreshOrderSummary2()
        }
    }

    private fun displayLineItems() {
        var lineItemsTemp = sdkUtility!!.checkoutNew.lineItems
        // More than one line item picks the plural text; zero or one picks the singular.
        if (lineItemsTemp.size > 1) {
            binding!!.quantityText.text =  String.format(getString(R.string.msg_items_count_normal), lineItemsTemp.size)
        } else {
            binding!!.quantityText.text =  String.format(getString(R.string.msg_item_count_normal), lineItemsTemp.size)
        }
        // When product details must be fetched, the item strip is filled from the fetch callback
        // instead. With checkoutSynced false, no fetch for the strip starts, and the strip keeps
        // whatever adapter it already had.
        if (themeManager.shouldFetchProductDetails()) {
            val prodModel = ArrayList<ProductModel>()
            for (kk in lineItemsTemp) {
                val pm = ProductModel()
                // Each line item is cast to LineItem, and only its product id is kept for the
                // fetch.
                pm.product_id = (kk as LineItem).productId
                prodModel.add(pm)
            }
            if (prodModel.size > 0) {
                saveCheckoutProducts(prodModel)
                if (checkoutSynced) {
                    loadRecommendations(prodModel)
                }
            }
        } else {
            binding!!.reviewRecycler.visibility = View.VISIBLE
            binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsTemp)
        }
    }

    private fun loadRecommendations(prodModels: ArrayList<ProductModel>) {
        // The line items are read before the fetch starts, so the strip shows that list even if
        // the checkout changes in the meantime. Success and failure draw it the same way.
        val lineItemsFinal = sdkUtility!!.checkoutNew.lineItems
        dataHelper!!.fetchProductDetails(this, prodModels, "checkout", null, true,
            true, object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    binding!!.reviewRecycler.visibility = View.VISIBLE
                    binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsFinal)
                    binding!!.reviewRecycler.getAdapter()!!.notifyDataSetChanged()
                }

                override fun onTaskFailed(response: Any?) {
                    binding!!.reviewRecycler.visibility = View.VISIBLE
                    binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsFinal)
                    binding!!.reviewRecycler.getAdapter()!!.notifyDataSetChanged()
                }
            })
    }

    /**
     * Fills the item strip from local data before a checkout exists. With no items the adapter is
     * left as it was, and the count text uses the singular string with 0.
     */
    private fun displayBuyNowItems() {
        val cartItems = ArrayList<ShoppingCartItem>()
        if (isFromBuyNow) {
            cartItems.add(buyNowHelper!!.getBuyNowItem())
        } else
            countCartItems(cartItems)
        if (cartItems.size > 0) {
            binding!!.reviewRecycler.visibility = View.VISIBLE
            binding!!.reviewRecycler.adapter = CartAdapter2(applicationContext, cartItems)
        }
        if (cartItems.size > 1) {
            binding!!.quantityText.text = String.format(getString(R.string.msg_items_count_normal), cartItems.size)
        } else {
            binding!!.quantityText.text = String.format(getString(R.string.msg_item_count_normal), cartItems.size)
        }

    }

    /**
     * Redraws the local summary rows and their total. Rows with isAdd add their amount and the
     * others subtract it, so subtotal 50, discount 5 and tax 4 give 49.
     */
    private fun refreshOrderSummary(){
        orderItems?.let { order ->
            var item: OrderDetailsItemModel? = null
            var view: View? = null
            if (order.size != 0){
                binding!!.let {
                    it.infoLayout.visibility = View.VISIBLE

                    // Old rows are removed and orderTotal is reset, so each pass starts from zero.
                    it.actionsLayout.removeAllViews()
                    orderTotal = 0f
                    for (i in order.indices) {
                        item = order[i]
                        view = layoutInflater.inflate(R.layout.order_details_item, null)

                        val tv_name = view!!.findViewById(R.id.order_details_item_name_textview) as TextView
                        val tv_value = view!!.findViewById(R.id.order_details_item_value_textview) as TextView

                        val name = (item as OrderDetailsItemModel).name
                        val amount = (item as OrderDetailsItemModel).amount

                        tv_name.text = name

                        AppLog.debug ("RowName", name + "..." + amount)

                        // The shipping row, matched by name ignoring case, shows Free in green
                        // when its amount is exactly 0.
                        if (name.equals(getString(R.string.shipping_charges), true)) {
                            if (amount == 0f) {
                                tv_value.text = getString(R.string.label_free)
                                tv_value.setTextColor(resources.getColor(R.color.green))
                            } else
                                tv_value.text = Analytics.formatPrice((item as OrderDetailsItemModel).amount.toString())
                        } else
                            tv_value.text = Analytics.formatPrice((item as OrderDetailsItemModel).amount.toString())

                        if ((item as OrderDetailsItemModel).isAdd)
                            orderTotal += (item as OrderDetailsItemModel).amount
                        else
                            orderTotal -= (item as OrderDetailsItemModel).amount

                        it.actionsLayout.addView(view)
                    }


                    // The coupon section shows only for an applicable discount with a non-empty
                    // code and an amount above 0. Anything else shows the apply prompt and clears
                    // couponCode.
                    if(CartModel.discount != null && CartModel.discount?.applicable!! && CartModel.discount?.code!!.isNotEmpty() && CartModel.discount?.amount!!.toDouble()>0.0) {
                        it.contentBottomLayout!!.visibility = View.VISIBLE
                        it.returnText.visibility = View.GONE
                        it.ratingBarLayout.visibility = View.VISIBLE
                        it.thumbnailOne.visibility = View.VISIBLE
                        couponCode = CartModel.discount?.code!!
                        // The stored mobile discount tag is removed only from the shown code; with
                        // tag T, the code SAVE10T shows as SAVE10. The remove button's tag keeps
                        // the raw code.
                        val tagMobileDiscount = preferences.getString(getString(R.string.tag_mobile_discount), "")!!
                        if (!TextUtils.isEmpty(tagMobileDiscount) && couponCode!!.contains(tagMobileDiscount))
                            couponCode = couponCode!!.replace(tagMobileDiscount, "")
                        val text = Html.fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                        it.ratingText.text = text

                        val amount = Analytics.formatPrice(CartModel.discount?.amount!!)
                        // A message containing % is used as a format with the amount. A message
                        // without it gets the amount appended after a space.
                        if (getString(R.string.msg_coupon_code_applied_message).contains("%")) {
                            val string = String.format(getString(R.string.msg_coupon_code_applied_message, amount))
                            it.relatedText.text = string
                        } else
                            it.relatedText.text = getString(R.string.msg_coupon_code_applied_message) + " " + amount
                        it.thumbnailOne.tag = CartModel.discount?.code


                    }else{
                        couponCode = ""
                        it.contentBottomLayout!!.visibility = View.GONE
                        it.returnText.visibility = View.VISIBLE
                        it.ratingBarLayout.visibility = View.GONE
                        it.thumbnailOne.visibility = View.GONE
                    }
                    AppLog.debug("OrderItemTotal",orderTotal.toString() + "...")
                    // Both total views show the same summed value.
                    it.deliveryDateText.text = Analytics.formatPrice(orderTotal.toString())
                    it.reviewTitleText.text = Analytics.formatPrice(orderTotal.toString())
                }
            }
        }
    }

    private var checkoutId: String? = null
    private var graphClient: com.shopify.buy3.CreditCard? = null
    /**
     * Second binding over the same root, created in onCreate. displayOrderDetails reads its views
     * through it.
     */
    private var checkoutBinding: ActivitySinglePageCheckoutBinding? = null
    private var shippingRateHandle: String = ""
    private var isAddressSelected: Boolean = false
    private var isShippingSelected: Boolean = false
    private var isPaymentSelected: Boolean = false
    private var isCheckoutCreated: Boolean = false
    private var isOrderPlaced: Boolean = false

    /**
     * Redraws the payment state, summary rows, gift card chips, coupon section and total from the
     * bundle in sdkUtility.orderDetailsFromCheckOut. An empty bundle leaves the screen unchanged.
     */
    private fun displayOrderDetails() {
        val binding = checkoutBinding
        updateItemCount()
        AnalyticsLogger.logEvent("SinglePageCheckoutActivitydisplayOrderDetails")

        val orderDetailsBundle = sdkUtility!!.orderDetailsFromCheckOut

        if (orderDetailsBundle.isEmpty) {
            return
        }

        val orderDetailsModels = orderDetailsBundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!

        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (orderDetailsModels.size != 0) {
            var atLeastOneGiftCard = false
            if (sdkUtility!!.checkoutNew != null) {
                // With something to pay, the payment row shows the masked saved card, or the
                // add-payment prompt when there is no card JSON or no number in it. With nothing
                // to pay, a card option hides the payment sections behind a not-required message,
                // and any other option shows the free-order layout.
                if (sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0.0) {
                    binding!!.freeOrderLayout.visibility = View.GONE
                    if (creditCardJson != null) {
                        if (creditCardJson!!.has("number")) {
                            val cardNumber = creditCardJson!!.getString("number")
                            binding!!.paymentInfoTextview.text = Analytics.maskCard(cardNumber)
                        } else {
                            binding!!.savedCardLayout.visibility = View.GONE
                            binding!!.addPaymentLayout.visibility = View.VISIBLE
                            binding!!.paymentInfoTextview.text = getString(R.string.add_payment_info)
                        }
                    } else {
                        binding!!.savedCardLayout.visibility = View.GONE
                        binding!!.addPaymentLayout.visibility = View.VISIBLE
                        binding!!.paymentInfoTextview.text = getString(R.string.add_payment_info)
                    }
                } else {
                    if (paymentOption != null) {
                        if (paymentOption!!.getId().equals(getString(R.string.credit_card), ignoreCase = true)) {
                            binding!!.paymentMethodLayout.visibility = View.GONE
                            binding!!.paymentMethodDivider.visibility = View.GONE
                            binding!!.savedCardLayout.visibility = View.GONE
                            binding!!.addPaymentLayout.visibility = View.GONE
                            binding!!.paymentInfoTextview.text =
                                getString(R.string.order_free_payment_not_required)
                        } else {
                            binding!!.freeOrderLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The containers and the order page's static gift card list are emptied first, so a
            // redraw never duplicates chips, rows or cards.
            binding!!.orderDetailsContainer.removeAllViews()
            binding!!.giftCardFlowLayout.removeAllViews()
            OrderConfirmationFragment.giftCards.clear()
            // Running total of the drawn rows. It is shown only when the bundle has no
            // total_price.
            var total = 0.0f
            // Declared outside the loop, so once a coupon row or the local discount sets it, later
            // rows keep it. The coupon section left after the last row reflects any code found.
            var discountCode: DiscountCode? = null
            val gson = Gson()
            for (orderDetailsItemModel in orderDetailsModels) {
                AppLog.d("OrderItemDetail", orderDetailsItemModel.name)
                var itemName: String? = null
                var itemValueString: String? = null
                var giftCard: Checkout.GiftCard2? = null

                val layoutInflater = layoutInflater
                val orderDetailsItemView = layoutInflater.inflate(R.layout.order_details_item, null)

                // Rows are told apart by id. Gift card and coupon rows carry JSON in their name,
                // the shipping row carries its title, and rows with a null id are products.
                if (orderDetailsItemModel.id != null) {
                    if (orderDetailsItemModel.id == getString(R.string.tag_gift_card)) {
                        // The gift card JSON supplies the chip's last characters and the values
                        // copied to the order page.
                        giftCard = gson.fromJson(orderDetailsItemModel.name, Checkout.GiftCard2::class.java)
                        // for gift card
                        itemName = "${getString(R.string.msg_offer_title_gift)} : ****${giftCard.lastCharacters}"
                        // Any gift card row makes the add-card chip appear after the loop.
                        atLeastOneGiftCard = true

                        // The order page's list, filled afresh with the rows, lines up with the
                        // checkout's applied gift cards however often the rows are drawn.
                        OrderConfirmationFragment.giftCards.add(
                            GiftCard(
                                giftCard.amountUsed.toString(),
                                giftCard.balance.toString(),
                                giftCard.id,
                                giftCard.lastCharacters
                            )
                        )
                    } else if (orderDetailsItemModel.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        // The coupon row shows the generic discount label, and its JSON goes into
                        // discountCode.
                        itemName = getString(R.string.discount)
                        // for coupon
                        discountCode = gson.fromJson(orderDetailsItemModel.name, DiscountCode::class.java)
                    } else if (orderDetailsItemModel.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        // for shipping cost
                        itemName = orderDetailsItemModel.name
                    }

                    // fall back to the locally stored discount, otherwise collect the line items' discount allocations
                    if (discountCode == null && sdkUtility!!.localDiscount != null) {
                        // Only while no code is known yet is the locally stored discount taken for
                        // it.
                        discountCode = sdkUtility!!.localDiscount
                    } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                        // filled afresh, so each line's discount counts once however often the rows are drawn
                        OrderConfirmationFragment.discountAllocations.clear()
                        // Reached whenever the branch above did not take the local discount. That
                        // includes every row after a coupon row.
                        for (index in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                            OrderConfirmationFragment.discountAllocations.addAll(
                                sdkUtility!!.checkoutNew.lineItems[index].discountAllocations!!
                            )
                        }
                    }
                } else if (TextUtils.isEmpty(orderDetailsItemModel.id)) {
                    // product order
                    itemName = orderDetailsItemModel.name
                }

                val orderDetailsItemNameTV = orderDetailsItemView.findViewById<View>(
                    R.id.order_details_item_name_textview
                ) as TextView
                val orderDetailsItemValueTV = orderDetailsItemView.findViewById<View>(
                    R.id.order_details_item_value_textview
                ) as TextView

                val amount = orderDetailsItemModel.amount

                orderDetailsItemNameTV.text = itemName


                // A zero shipping row shows Free in green; every other row shows its formatted
                // amount.
                if (orderDetailsItemModel.id != null && (orderDetailsItemModel.id.equals(getString(R.string.tag_shipping_rate), true) && amount == 0f)) {
                    orderDetailsItemValueTV.text = getString(R.string.label_free)
                    orderDetailsItemValueTV.setTextColor(resources.getColor(R.color.green))
                } else {
                    itemValueString = Analytics.formatAmount(orderDetailsItemModel.amount.toString())

                    // for giftcard & discount code
                    if (!orderDetailsItemModel.isAdd) {
                        // Subtracted rows, that is gift cards and discounts, get a leading minus
                        // and green text.
                        itemValueString = "- $itemValueString"
                        // set color green
                        orderDetailsItemValueTV.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.green
                            )
                        )
                    }

                    orderDetailsItemValueTV.text = itemValueString
                }

                // set total amount after calculation..

                var totalChanged = false
                // A checkout-level discount reduces the shipping row by its first allocation only.
                // Shipping 10 less 4 shows 6, and less 10 or more shows Free. The reduced value is
                // what enters the total.
                if (discountAllocations != null && discountAllocations.isNotEmpty() && orderDetailsItemModel.id != null && orderDetailsItemModel.id == getString(R.string.tag_shipping_rate)) {
                    val amountAfterDiscount = orderDetailsItemModel.amount -
                            discountAllocations[0].amount.toFloat()
                    orderDetailsItemValueTV.text = Analytics.formatAmount(amountAfterDiscount.toString())

                    if (amountAfterDiscount <= 0.0f) {
                        orderDetailsItemValueTV.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.green
                            )
                        )
                        orderDetailsItemValueTV.text = getString(R.string.label_free)
                    }

                    total = if (orderDetailsItemModel.isAdd)
                        total + amountAfterDiscount
                    else
                        total - amountAfterDiscount
                    totalChanged = true
                }

                // Rows not adjusted above add or subtract their plain amount.
                if (!totalChanged) {
                    total = if (orderDetailsItemModel.isAdd)
                        total + orderDetailsItemModel.amount
                    else
                        total - orderDetailsItemModel.amount
                }

                // Each gift card row adds a chip whose remove button asks to remove that card,
                // passing the row's JSON. When offline, a message is shown instead.
                if (giftCard != null) {
                    binding!!.giftCardFlowLayout.visibility = View.VISIBLE
                    val flowView = layoutInflater.inflate(
                        R.layout.payment_options_gift_card_item_flow_layout,
                        null
                    )
                    val tvNumberGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_name
                    ) as TextView
                    val ivRemoveGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_remove_iv
                    ) as ImageView
                    ivRemoveGift.setColorFilter(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.green
                        )
                    )

                    tvNumberGift.text = "****${giftCard.lastCharacters}"
                    val rlRemoveGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_remove
                    ) as RelativeLayout
                    rlRemoveGift.setOnClickListener {
                        if (networkUtils.isNetworkAvailable()) {
                            // get gift code
                            val giftCardCode = orderDetailsItemModel.name
                            showRemoveGiftCardWarning(giftCardCode)
                        } else {
                            showMessage(getString(R.string.check_internet))
                        }
                    }

                    // add flowView to flow layout container
                    val layoutParams = FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Spacing between chips comes from the top_margin_10 dimension.
                    layoutParams.rightMargin = resources.getDimension(R.dimen.top_margin_10).toInt()
                    flowView.layoutParams = layoutParams
                    binding!!.giftCardFlowLayout.addView(flowView)
                }

                // Decided once per row with the latest known code, so the state after the last row
                // is what stays on screen.
                if (discountCode != null && discountCode.amount.isNotEmpty() && discountCode.amount.toDouble() > 0) {
                    binding!!.applyCouponLayout.visibility = View.GONE
                    binding!!.appliedCouponLayout.visibility = View.VISIBLE
                    binding!!.removeCouponView.visibility = View.VISIBLE
                    couponCode = discountCode.code
                    val tag = preferences.getString(
                        getString(R.string.tag_mobile_discount),
                        ""
                    )!!
                    // The mobile discount tag is stripped from the shown code, while the remove
                    // view's tag keeps the raw code.
                    if (!TextUtils.isEmpty(tag)) {
                        if (couponCode!!.contains(tag)) {
                            couponCode = couponCode!!.replace(tag, "")
                        }
                    }
                    val htmlString = "<font color=\"#0099cc\">$couponCode</font> " +
                            "${getString(R.string.msg_discount_applied)}</font>"
                    binding!!.couponAppliedTextview.text = Html.fromHtml(htmlString)
                    val discountValue = Analytics.formatAmount(discountCode.amount)
                    if (getString(R.string.msg_coupon_code_applied_message).contains(
                            '%'
                        )) {
                        // A format containing % gets the formatted amount as its argument; the
                        // empty array passes no further arguments.
                        binding!!.couponAppliedMessageTextview.text = String.format(
                            getString(R.string.msg_coupon_code_applied_message, discountValue), *arrayOfNulls(
                                0
                            )
                        )
                    } else {
                        binding!!.couponAppliedMessageTextview.text = "${getString(R.string.msg_coupon_code_applied_message)} $discountValue"
                    }
                    binding!!.removeCouponView.tag = discountCode.code
                } else {
                    couponCode = ""
                    binding!!.applyCouponLayout.visibility = View.VISIBLE
                    binding!!.appliedCouponLayout.visibility = View.GONE
                    binding!!.removeCouponView.visibility = View.GONE
                }
                // add the orderDetailsItemView in the container
                binding!!.orderDetailsContainer.addView(orderDetailsItemView)
            }

            // With no gift card, the chip area is hidden. Otherwise an add chip with height
            // top_margin_26 closes the row and opens the gift card sheet.
            if (!atLeastOneGiftCard) {
                binding!!.giftCardFlowLayout.visibility = View.GONE

            } else {
                val flowAddView = layoutInflater.inflate(
                    R.layout.payment_options_gift_card_add_sing,
                    null
                )
                flowAddView.setOnClickListener { showGiftCardDialog() }
                val height = resources.getDimension(R.dimen.top_margin_26).toInt()
                val layoutParams = FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height
                )
                layoutParams.rightMargin = 1
                flowAddView.layoutParams = layoutParams
                binding!!.giftCardFlowLayout.addView(flowAddView)
            }


            // The bundle's total_price, when present, is preferred over the sum of the drawn rows.
            if (orderDetailsBundle.containsKey(getString(R.string.total_price))) {
                binding!!.totalPriceTextview.text = Analytics.formatAmount(
                    orderDetailsBundle.getString(getString(R.string.total_price))
                )
            } else {
                binding!!.totalPriceTextview.text = Analytics.formatAmount(total.toString())
            }
        }
    }

    /**
     * With an address, this logs it, shows it, picks the shipping currency, and then creates or
     * syncs the checkout. Without one, it hides the order sections, disables ordering and, with
     * currency matching on, resets the shipping currency to the store format.
     */
    private fun updateAddressView() {
        if (shippingAddress != null) {
            eventLogger.sendSelectAddressAnalytics(
                applicationContext,
                shippingAddress,
                orderTotal.toFloat()
            )
            showAddress(shippingAddress!!)
            // countryListJson is read as a JSON object of country code to array; index 0 is the
            // country code, 2 the currency code, 3 an HTML currency format and 4 the decimal
            // setting.
            if (checkoutSynced && countryListJson != null) {
                // Reset before each pass, so a match from an earlier address does not skip the
                // fallback.
                hasCurrencyMatch = false
                val jsonObj1 = JSONObject(countryListJson!!)
                val keys1 = jsonObj1.keys()
                while (keys1.hasNext()) {
                    val key = keys1.next()
                    val jsonArray = jsonObj1.get(key) as JSONArray
                    // The key is compared with the address country exactly, case included.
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
                    // Fallback pass. The first entry whose currency code equals the store
                    // currency, ignoring case, supplies the format and the decimal setting. With
                    // no such entry, the shipping currency is left unchanged.
                    val keys2 = jsonObj1.keys()
                    while (keys2.hasNext()) {
                        val key = keys2.next()
                        val jsonArray = jsonObj1.get(key) as JSONArray
                        if (jsonArray.getString(2).equals(AppConfig.currencySettings.currency, ignoreCase = true)) {
                            AppConfig.currencySettings.setShippingCurrency(
                                Html.fromHtml(Analytics.prepareHtml(jsonArray.getString(3))).toString()
                            )
                            // The country code becomes the literal text invalid, marking that no
                            // entry matched the address country.
                            AppConfig.currencySettings.shippingCountryCode = "invalid"
                            AppConfig.currencySettings.shippingCurrencyCode = jsonArray.getString(2)
                            AppConfig.currencySettings.shippingCurrencyDecimal = jsonArray.getString(4)
                            break
                        }
                    }
                }
            }
            // With no checkout yet, a new one is created. Otherwise the existing checkout is
            // compared with the local state and then updated or replaced.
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
            // The place-order button stays dimmed and disabled until an address exists.
            setPlaceOrderEnabled(false)
            binding!!.optionsLayout.visibility = View.GONE
            binding!!.imageTwo.visibility = View.GONE
            binding!!.loadingProgressBar.visibility = View.GONE
            binding!!.oldPriceText.visibility = View.GONE
            binding!!.priceText.text = getString(R.string.no_address_added)
            binding!!.imageOne.visibility = View.VISIBLE
            binding!!.wishlistLayout.visibility = View.GONE
            binding!!.priceText.text = getString(R.string.no_address_added)
            if (checkoutSynced) {
                AppConfig.currencySettings.setShippingCurrency(AppConfig.currencySettings.currency_format)
            }
        }
    }

    /**
     * Decides, checking top to bottom, how to bring the checkout in line with the local state. The
     * checkout is replaced when it has any positive discount, when two of line items, address and
     * attributes changed, or when the note changed along with anything else. Otherwise the
     * existing id is updated with a flag naming the change. With no change, only the coupon and
     * the UI are refreshed.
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
        val allocations = sdkUtility!!.checkoutNew.discountAllocations
        // A first allocation above 0 always drops the checkout and creates a new one, whatever
        // else changed.
        if (allocations != null && allocations.size > 0) {
            val discountAmountValue = allocations[0].amount
            if (java.lang.Float.valueOf(discountAmountValue.toFloat()) > 0) {
                sdkUtility?.checkoutNew = null
                submitOrder("", "")
                return
            }
        }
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
                // Nothing changed, so updateCheckoutUi(true) reapplies the cart's coupon and
                // redraws.
                updateCheckoutUi(true)
            }
        } else {
            // Exactly one of line items or address changed. The flag is Y for the line items and N
            // for the address, and it is sent with the checkout id.
            val flag = if (isLineItemsChanged) "Y" else "N"
            sdkUtility?.checkoutNew?.let {
                submitOrder(it.id, flag)
            }
        }
    }

    /**
     * The last integration of type note with a non-empty value wins and is compared with the
     * checkout's note. A missing note against an empty checkout note counts as changed, since null
     * differs from "".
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

    /**
     * Brings the cart's discount to the checkout. A blank code with a local discount present
     * removes that discount; anything else is applied without any dialog views.
     */
    private fun applyCoupon() {
        val code =
            if (CartModel.discount != null) CartModel.discount.code else ""
        if (code.isNullOrBlank() && sdkUtility!!.localDiscount != null) {
            removeCoupon(code)
        } else {
            submitCoupon(code, null, null, null, null, null)
        }
    }

    /**
     * Applies the code through the coupon task. The view arguments may be null when no sheet is
     * open, in which case errors are not shown and nothing is restored.
     */
    private fun submitCoupon(
        code: String, couponLayout: TextInputLayout?, discountLayout: RelativeLayout?,
        applyTextRef: TextView?, couponDataRef: EditText?, progressBarRef: DotProgressBar?
    ) {
        val args = Bundle()
        // TAG and the code key are what the task reads, and the same bundle is passed on to the
        // rates request.
        args.putSerializable("TAG", getString(R.string.tag_apply))
        args.putString(getString(R.string.tag_code), code)

        CouponTask(
            taskId,
            null,
            applicationContext,
            args,
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    val checkout = sdkUtility?.checkoutNew
                    // The shipping line is read before the rates are reloaded and is handed to
                    // DiscountResultCallback.
                    val price = checkout!!.shippingLine
                    if (checkout.requiresShipping) {
                        val list = taskId
                        CheckoutListTask(list, null, applicationContext, getString(R.string.list), args,
                            DiscountResultCallback(progressBarRef, applyTextRef, price, this@SinglePageCheckoutActivity)
                        ).execute()
                    } else {
                        // With no shipping, payment and offers are redrawn and the sheet is
                        // closed.
                        openPaymentSheet()
                        openOffers()
                        var payment_bottom_sheet = bottomSheetDialog
                        payment_bottom_sheet?.dismiss()
                    }
                }

                override fun onTaskFailed(response: Any) {
                    // A message is shown in the input layout in the error colour, and an empty
                    // message closes the sheet. Either way the progress is hidden and the button
                    // and input come back.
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
                        var payment_bottom_sheet = bottomSheetDialog
                        payment_bottom_sheet?.dismiss()
                    }
                    progressBarRef?.setVisibility(View.GONE)
                    applyTextRef?.setVisibility(View.VISIBLE)
                    couponDataRef?.setEnabled(true)

                }
            },
        ).execute()
    }

    /**
     * The removal flag is added only when true, so an apply bundle carries just TAG and the code.
     */
    private fun buildDiscountBundle(tag: String, code: String, removeDiscount: Boolean): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("TAG", tag)
        bundle.putString(getString(R.string.tag_code), code)
        if (removeDiscount) {
            bundle.putBoolean(getString(R.string.need_to_remove_discount), removeDiscount)
        }
        return bundle
    }

    private fun applyDiscountCode(code: String) {
        val tag = getString(R.string.tag_apply)
        val bundle = buildDiscountBundle(tag, code, false)
        // The coupon row names the cart's code, which may come after the checkout's answer: the rows are drawn again with it
        val discountHandler = CartDiscountHandler(
            taskId, null,
            applicationContext, bundle, object : privaza.android.baselib.callback.TaskCallback {
                // Setting the checkout to itself and opening the offers redraws the rows, which
                // then pick up the cart's code.
                override fun onTaskCompleted(response: Any?) { sdkUtility!!.setCheckoutNew(sdkUtility!!.checkoutNew); openOffers() }
                override fun onTaskFailed(response: Any?) {}
            }
        )
        discountHandler.applyDiscount()
    }

    private fun removeDiscountCode() {
        val tag = getString(R.string.tag_apply)
        // An apply with an empty code and the removal flag set. It has no callback, so its result
        // is never observed.
        val bundle = buildDiscountBundle(tag, "", true)
        val discountHandler = CartDiscountHandler(
            taskId, null,
            applicationContext, bundle, null
        )
        discountHandler.applyDiscount()
    }


    /**
     * Shows the shipping price less the first checkout-level discount allocation. 8 less 10 gives
     * -2 and shows Free in green, and 8 less 3 shows 5. Without allocations, an exact zero price
     * shows Free. The items and rows are redrawn afterwards.
     */
    private fun updateDiscountPrice() {
        val checkout = sdkUtility!!.checkoutNew
        val price = checkout.shippingLine
        val allocations = checkout.discountAllocations
        if (allocations != null && allocations.size > 0) {
            // price!! assumes a shipping line exists; updateOrderSummary checks for one before
            // calling.
            val amout = price!!.price.toFloat() - allocations[0].amount.toFloat()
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
                // compareTo ignores scale, so 0.00 counts as zero.
                if (BigDecimal.ZERO.compareTo(price!!.price) == 0) {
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
                    binding!!.descriptionText.text = Analytics.formatPrice(price.price.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        displayLineItems()
        displayOrderDetails()
    }

    /**
     * Compares only the sets of values, not the keys. {a=1} and {b=1} count as equal, and
     * duplicates collapse, so {a=1, b=1} equals {c=1}. A null local map never counts as changed,
     * and neither does an empty checkout map with no local map.
     */
    private fun attributesChanged(
        checkoutAttrs: HashMap<String, String>?,
        attributes: HashMap<String, String>?
    ): Boolean {
        if (checkoutAttrs != null && checkoutAttrs.isEmpty() && attributes == null) return false

        return if (attributes != null && HashSet(checkoutAttrs?.values) != HashSet(attributes.values)) {
            true
        } else false
    }

    /**
     * True when the counts differ, when any lookup throws, or when a cart item has no matching
     * checkout line. A cart item matches when the last checkout line with its id has the same
     * quantity: cart A×2 against checkout A×2 is unchanged, and against A×3 it is changed.
     */
    private val isCartChanged: Boolean
        get()  {
            var isCartChanged = false
            val listCheckout = sdkUtility?.checkoutNew?.lineItems
            val cartLineItems = SDKUtility.CartLineItemList
            try {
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
        // True when any of address1, address2, phone against mobile, zip against pincode, country,
        // province against state, or city differs, compared case-sensitively. Names and company
        // are not compared. Two nulls count as equal, so a missing checkout address against a
        // filled local one counts as changed.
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
        // 255 is full opacity. The lower value dims the button's background while it is disabled.
        if (canPlaceOrder) binding!!.addToCartButton.background.alpha =
            255 else binding!!.addToCartButton.background.alpha = 41
    }

    /**
     * Set from the summary page config. While both are false, updateCheckoutUi hides the rates
     * title and section, which is also the state before the config arrives.
     */
    var hasShippingRates = false
    var hasBillingRates = false

    private fun loadCheckoutConfig() {
        val context = applicationContext
        val paramsObj = JSONObject()
        // The request runs on the io scheduler and its results are handled on the main thread.
        // Errors are dropped, so the flags keep their defaults.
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
                    // object1 carries the billing rates flag and object2 the shipping rates flag.
                    // A false flag hides its own view and the separator.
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

    /**
     * mediaId is the checkout id to update, empty for a new checkout, and additionalAttributes is
     * the flag chosen by syncCheckoutState. With the container hook, the remote checkout is
     * skipped and ordering is enabled at once.
     */
    private fun submitOrder(mediaId: String, additionalAttributes: String) {
        try {

            if (checkoutBehaviours != null && checkoutBehaviours!!.containsKey("setCheckoutBehaviourWithAddress")) {

                checkoutLoaded = true
                setPlaceOrderEnabled(true)
                binding!!.shippingLayout!!.visibility = View.GONE
                refreshOrderSummary()
                return

            } else {
                val loginText = getString(R.string.login)
                // A guest checkout passes the guest email; everyone else passes the login string.
                val from = if (!TextUtils.isEmpty(guestEmail)) {
                    guestEmail
                } else loginText
                // The progress layer covers the page, and the shipping parts stay hidden until the
                // callbacks redraw them. checkoutLoaded stays false meanwhile.
                binding!!.checkoutProgressLayout.visibility = View.VISIBLE
                binding!!.shippingMessage.visibility = View.GONE
                binding!!.shippingDetailsLayout.visibility = View.GONE
                binding!!.shippingOptionsLayout.visibility = View.GONE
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
                            // Without a pending gift card, the UI is redrawn at once. With one,
                            // the code is cleared before its apply task starts, so it is applied
                            // only once, and success or failure then redraws.
                            val code = giftCardCode ?: return setInteractive(false)
                            giftCardCode = null
                            val data = Bundle()
                            data.putSerializable("TAG", getString(R.string.tag_apply))
                            data.putString(getString(R.string.tag_code), code)
                            ApplyCouponTask(taskId, null, applicationContext, data, object : TaskCallback {
                                override fun onTaskCompleted(response: Any) = setInteractive(false)
                                override fun onTaskFailed(response: Any) {
                                    setInteractive(false)
                                    if (!TextUtils.isEmpty(response.toString())) showToast(response.toString())
                                }
                            }).execute()
                        }

                        override fun onTaskFailed(response: Any) {
                            // On failure the progress and shipping views are hidden. Offline gets
                            // the message dialog; online gets a toast with the error and a
                            // disabled button.
                            checkoutLoaded = false
                            binding!!.checkoutProgressLayout.visibility = View.GONE
                            binding!!.shippingLayout!!.visibility = View.GONE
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

    /**
     * isCouponOnly reapplies the cart's coupon first. The rates section shows when either config
     * flag is true. A checkout that requires shipping loads its rates and stays not loaded until
     * one is applied; otherwise ordering is enabled right away.
     */
    private fun updateCheckoutUi(isCouponOnly: Boolean) {
        if (isCouponOnly) {
            applyCoupon()
        }
        binding!!.checkoutProgressLayout.visibility = View.GONE
        if (!hasShippingRates && !hasBillingRates) {
            binding!!.ratesTitle.visibility = View.GONE
            binding!!.ratesSection.visibility = View.GONE
        } else {
            binding!!.ratesTitle.visibility = View.VISIBLE
            binding!!.ratesSection.visibility = View.VISIBLE
        }
        isGuestCheckout = sdkUtility!!.checkoutNew.requiresShipping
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
        refreshCheckoutDetails()
    }

    /**
     * Prefers the rate already on the checkout, matched by handle ignoring case, then the saved
     * default titles in their listed order, then the first rate. With defaults Express,Standard
     * and rates [Standard, Express], Express wins. Callers pass a non-empty list, since the last
     * step reads index 0.
     */
    private fun selectShippingRate(shippingRates: List<Checkout.ShippingRate>): Checkout.ShippingRate {
        //check shipping rate from checkout
        val appliedRate = sdkUtility!!.checkoutNew.shippingRate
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
                // The comma split keeps spaces, so in a default list Express, Standard the second
                // entry matches only a rate whose title has that leading space.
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

    /**
     * autoSelectTop is passed through unchanged to applyShippingCharge with the chosen rate.
     */
    private fun loadShippingRates(autoSelectTop: Boolean = false) {
        // Offline, the checkout is marked not loaded and a retry dialog is shown that reruns the
        // address flow.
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
                        // With non-empty rates, one is selected and applied. An empty list means
                        // no shipping to this address; a message says so and ordering stays
                        // blocked.
                        if (shippingRates.size > 0) {
                            binding!!.shippingContainer!!.setVisibility(View.VISIBLE)
                            val selectedShippingRate = selectShippingRate(shippingRates)
                            applyShippingCharge(selectedShippingRate, autoSelectTop)
                        } else {
                            checkoutLoaded = false
                            binding!!.shippingProgressBar!!.setVisibility(View.GONE)
                            binding!!.shippingMessage.setVisibility(View.VISIBLE)
                            binding!!.shippingOptionsLayout.setVisibility(View.GONE)
                            binding!!.shippingMessage.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address))
                        }
                    }

                    // A failed fetch shows the same no-shipping message, and offline also gets the
                    // connection dialog.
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
            checkoutLoaded = false
            val string = getString(R.string.check_internet)
            showOfflineRetryDialog(string)
        }

    }

    /**
     * Opens the card details sheet in single-page mode. A non-empty details argument is the saved
     * card JSON, passed as card_data; onFeatureResponse handles the card when it comes back.
     */
    fun showPaymentDetails(details: String) {
        val h1 = PaymentDetailsFragment()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }

        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        bundle.putBoolean("single_page_checkout", true)

        if (!TextUtils.isEmpty(details)) {
            bundle.putString("card_data", details)
        }
        h1.arguments = bundle
        h1.show(supportFragmentManager, h1.tag)
    }

    /**
     * Opens the address sheet with the current address of the given type preselected and
     * address_validation as passed. add_email is added when an email mode other than required is
     * set and nobody is logged in.
     */
    fun showAddressSheet(address_type: String, addressValidation: Boolean) {
        val v1 = AddressFragment2()
        val bundle = Bundle()
        if (!TextUtils.isEmpty(guestEmail)) {
            bundle.putString(getString(R.string.guest_email), guestEmail)
        }

        if (address_type == "billing_address") {
            billingAddress?.let {
                bundle.putParcelable(getString(R.string.selected_address), it)
            }
        } else {
            shippingAddress?.let {
                bundle.putParcelable(getString(R.string.selected_address), it)
            }
        }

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

    /**
     * Opens the rates sheet. onSelectionChanged applies a rate delivered under the key
     * selected_shipping_rate.
     */
    fun showShippingRatesSheet() {
        val aj1 = ShippingRatesFragment()
        val bundle = Bundle()
        bundle.putString("source_screen", "checkout_credit_card_page")

        aj1.arguments = bundle
        aj1.show(supportFragmentManager, aj1.getTag())
    }

    /**
     * OK rechecks the connection. Online, it reruns updateAddressView and closes; offline, it
     * opens a fresh copy of this dialog, so the dialog repeats until the device is online.
     */
    private fun showOfflineRetryDialog(message: String) {
        try {
            val builder = AlertDialog.Builder(this@SinglePageCheckoutActivity)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton(getString(R.string.Ok)
			) { dialog, which ->
                if (networkChecker.isConnected()) {
                    updateAddressView()
                    dialog.dismiss()
                } else {
                    val msg1 = getString(R.string.check_internet)
                    showOfflineRetryDialog(msg1)
                }
            }
            builder.create().show()
        } catch (e: Exception) {
            // A failure while building the dialog is reported through ErrorReportTask instead of
            // being shown.
            ErrorReportTask(
                applicationContext,
                e,
                ApiCredentials.app_info,
                ApiCredentials.app_key,
                javaClass.simpleName
            ).execute()
        }
    }

    private var address: AddressModel? = null
    private var paymentAmount: Float = 0f
    private var isBuyNowSession = false

    /**
     * Sets the chosen rate on the checkout. On success, the shipping row is shown, the checkout is
     * marked ready, and payment, totals and offers are redrawn. On failure, the progress and busy
     * layer are hidden and checkoutLoaded is left unchanged. isFromShippingPage true skips the
     * shipping analytics.
     */
    private fun applyShippingCharge(shippingRate: ShippingRate, isFromShippingPage: Boolean = false) {
        UpdateShippingLineTask(taskId, null, applicationContext, getString(R.string.set_shipping_charge), shippingRate, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                setShippingRequired(true)
                if (isBusy()) {
                    setBusy(false)
                }
                binding!!.discountLayout.visibility
                if (!isFromShippingPage) {
                    trackingUtil.sendSelectedShippingAnalytics(applicationContext, shippingRate, paymentAmount)
                }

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
                    // A zero price, scale ignored, shows Free in green. Any other price goes
                    // through updateOrderSummary, which shows it after any shipping discount.
                    if (shippingRate.price.compareTo(BigDecimal(0.0)) == 0) {
                        binding!!.shippingChargeText.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
                        binding!!.shippingChargeText.text = getString(R.string.label_free)
                    } else {
                        updateOrderSummary()
                    }
                    // Only once the rate is set does the place-order button become enabled.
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
     * Joins the address into text: company on its own line, then address1, address2, city and
     * state, the pincode after a dash, and the country, with the mobile number on the next line.
     * With fields A1, A2, C, S, P, X, M and no company, this gives A1, A2, C, S - P, X and then M
     * on the following line. Null hides the billing section.
     */
    private fun showBillingAddress(address: AddressModel?) {
        try {
            if (address != null) {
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

                street += ", " + address.country
                if (!TextUtils.isEmpty(address.mobile)) {
                    // trimIndent drops the first and last blank lines and the common indent, so
                    // this adds a single line break followed by the mobile number.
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
     * Builds the same text as showBillingAddress for the shipping views. A null address leaves the
     * views as they are, and errors are swallowed.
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


    /**
     * Routes results by request code: 201 from login, 202 from register, cartRequestCode for the
     * guest email, and 301 from the web or 3-D Secure payment. Errors hide the progress layer and
     * are reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityonActivityResult-requestCode-$requestCode")
            if (requestCode == 201) {
                // Only a login extra of 10 counts. A failed cart merge outside buy-now goes to
                // showConfirmDialog, whose callback closes this screen; otherwise the guest email
                // is cleared and the checkout is redrawn.
                if (data != null && data.getIntExtra("login", 0) == 10) {
                    var isCartSyncFailed = false
                    if (data.hasExtra("cart_sync")) {
                        isCartSyncFailed = !data.getBooleanExtra("cart_sync", true)
                    }
                    if (isCartSyncFailed && !isFromBuyNow) {
                        showConfirmDialog(getString(R.string.cart_merged_msg), false) { finishOnLoginSync(this) }
                    } else {
                        guestEmail = ""
                        updateSignInView()
                        refreshCheckoutDetails()
                    }
                }
            } else if (requestCode == 202) {
                if (data != null && data.getIntExtra("register", 0) == 10) {
                    guestEmail = ""
                    updateSignInView()
                    refreshCheckoutDetails()
                }
            } else if (requestCode == cartRequestCode) {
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
                // orderId stays "" when the extra is missing. This branch runs only while
                // CheckoutWebViewFragment reports itself active.
                if (data.hasExtra("orderId")) {
                    orderId = data.getStringExtra("orderId")
                }

                // An empty id, or one starting with 0, means no order was placed; openCheckoutWeb
                // sends "0". An id such as 123 opens the order page with the returned payment
                // option, or with the current one when none came back.
                if (!TextUtils.isEmpty(orderId) && !orderId!!.startsWith("0")) {
                    val bundle = Bundle()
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
                    // With no order, the checkout is fetched again, the coupon flag is cleared,
                    // and the progress layer shows until the fetch ends.
                    isCouponApplied = false
                    binding!!.progressLayout.visibility = View.VISIBLE
                    FetchCheckoutTask(taskId, null, applicationContext, null, false, "", object : TaskCallback {
                        override fun onTaskCompleted(response: Any) {
                            binding!!.progressLayout.visibility = View.GONE
                            sdkUtility = SDKUtility.getInstance(applicationContext)
                            if (sdkUtility?.getLocalDiscount() == null) {
                                DiscountHelper.getInstance()
                            }

                            try {
                                // With currency matching on, isCouponApplied is set and the
                                // details and offers are redrawn; otherwise only the offers are.
                                if (isCurrencyEnabled()) {
                                    isCouponApplied = true
                                    refreshCheckoutDetails()
                                    openOffers()
                                } else {
                                    openOffers()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // A url extra opens the order page at once with an Other payment
                            // option and the checkout's order id. The return then skips the rate
                            // reload below.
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
                                    bundle.putString("orderId", if (sdkUtility == null) null else sdkUtility!!.getOrderId())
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
                            // Without a url, the shipping row shows progress and the rates load
                            // again with auto-select. That passes true on to applyShippingCharge,
                            // which then skips its analytics.
                            binding!!.shippingProgressBar.visibility = View.VISIBLE
                            binding!!.shippingTitleText.visibility = View.GONE
                            binding!!.shippingChargeText.visibility = View.GONE
                            setPricesVisible(true)
                        }

                        // On a failed fetch, the offers are redrawn and, when there is a url
                        // extra, the order page opens with an Other payment option but no order
                        // id.
                        override fun onTaskFailed(response: Any) {
                            sdkUtility = SDKUtility.getInstance(applicationContext)
                            if (sdkUtility?.getLocalDiscount() == null && DiscountHelper.instance == null) {
                                DiscountHelper.getInstance()
                            }
                            openOffers()
                            binding!!.progressLayout.visibility = View.GONE
                            if (data != null && data.hasExtra("url")) {

                                val bundle = Bundle()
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
            binding!!.progressLayout.visibility = View.GONE
            ErrorReportTask(applicationContext, e, ErrorReportConfig.TAG, ErrorReportConfig.TYPE, javaClass.simpleName).execute()
        }

    }

    override fun onStart() {
        super.onStart()
        setHtmlTitle(Html.fromHtml(getString(R.string.title_checkout)))
        // When hideBackButton is true, the navigation icon is removed and the logo view holding
        // the back arrow is hidden.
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

    /**
     * Only a non-empty credit_card_details message counts. Its JSON becomes the saved card, and
     * when it has a number, the masked card, edit, billing toggle and change-billing controls
     * appear. Billing defaults to the shipping address when none is set.
     */
    override fun onFeatureResponse(feature_id: String, message: String) {
        if (feature_id == "credit_card_details" && !TextUtils.isEmpty(message)) {
            val cardJson = JSONObject(message)
            creditCardJson = cardJson
            creditCardSaved = true
            if (cardJson.has("number")) {
                val number = creditCardJson!!.getString("number")
                binding!!.cardNumberText.text = Analytics.maskCardNumber(number)
                binding!!.savedCardLayout.visibility = View.VISIBLE
                binding!!.addCardLayout.visibility = View.GONE
                // Tapping the saved card reopens the details sheet prefilled with the same JSON.
                binding!!.savedCardLayout.setOnClickListener { onEditCardClicked(this, message, it) }
                binding!!.billingToggleLayout.visibility = View.VISIBLE
                binding!!.billingToggleLayout.setOnClickListener { onBillingToggleClicked(this, it) }
                binding!!.changeBillingText.setOnClickListener { onChangeBillingClicked(this, it) }
            }
            if (billingAddress == null) {
                billingAddress = shippingAddress
            }
        }
    }

    /**
     * Handles selections from the sheets. A shipping rate is applied without analytics, a shipping
     * address replaces both addresses and triggers a redraw, and a billing address updates the
     * billing section. Exceptions are swallowed.
     */
    override fun onSelectionChanged(key: String, value: Any) {
        try {
            if (key == "selected_shipping_rate") {
                val shippingRate = value as Checkout.ShippingRate
                binding!!.cartProgressBar.visibility
                applyShippingCharge(shippingRate, true)
            } else if (key == "shipping_address") {
                val newAddress = value as AddressModel
                // An address without an id clears both addresses, which updateAddressView then
                // draws as the no-address state.
                if (newAddress.id != null) {
                    shippingAddress = newAddress
                    billingAddress = newAddress
                    // An address carrying an email makes that email the guest email. When
                    // non-empty, it is also set on the checkout holder and in the signed-in label.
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
                    // The flag is first flipped, then forced to true when the chosen billing
                    // address has the shipping address's id. With different ids it keeps the
                    // flipped value, and the billing section shows the new address.
                    if (!billingSameAsShipping) {
                        billingSameAsShipping = true
                        binding!!.wishlistImage.setImageResource(R.drawable.selected)
                    } else {
                        billingSameAsShipping = false
                        binding!!.wishlistImage.setImageResource(R.drawable.select_box)
                    }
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
        // The shared instance is taken again on each resume, since other screens may have replaced
        // it.
        sdkUtility = SDKUtility.getInstance(applicationContext)
    }

    /**
     * Counts the items and, when a checkout exists, shows its paymentDue as the total. Without a
     * checkout only the count changes, and the total view shows the current orderTotal. Buy-now
     * always counts 1. Exceptions are swallowed.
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
     * Sums the cart locally into orderTotal and shows the item count. For an item with price 20,
     * original_price 25, quantity 2 and a discounted-amount attribute of 3, total_amount 50 less
     * discount 6 adds 44. Without the attribute, the plain 40 is added.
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
            // These three variables are declared before the loop and are not reset per item, so an
            // item that does not set one of them keeps the previous item's value.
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
                    total_before_discount = cartItems.get(k).quantity * price
                    val original_price = variant.original_price
                    if (original_price > 0f && original_price > price) {
                        total_amount = original_price * cartItem.quantity
                    } else {

                        total_amount = price * cartItem.quantity
                    }

                    if (cartItem.customAttributes != null) {
                        try {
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
                    // Products with a type add their hidden price times quantity to total_amount.
                    val price = product.hiddenProductPrice
                    if (!TextUtils.isEmpty(price) && cartItem.quantity > 0) {
                        total_amount += java.lang.Float.parseFloat(price) * cartItem.quantity
                    }
                }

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
     * Produces the same count and total as updateItemCount and runs after the checkout changes.
     * The total is the checkout's paymentDue whenever a checkout exists.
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

    /**
     * For a logged-in customer, the login option hides and the text shows their email. Otherwise,
     * optional mode offers login with the guest text, disabled mode shows only the guest title,
     * and tapping the text opens the address sheet.
     */
    fun updateSignInView() {
        try {
            val isCustLoggedIn = Utility.getInstance(applicationContext).IsUserLoggedIn()
            if (isCustLoggedIn && SDKUtility.getCustomer() != null) {
                binding!!.optionsText.visibility = View.GONE
                var customerDetailsMesage = ""
                customerDetailsMesage =
                    getString(R.string.signed_in_as) + " " + SDKUtility.getCustomer().email
                binding!!.pincodeText.text = customerDetailsMesage
                binding!!.pincodeText.visibility = View.VISIBLE
            } else {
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

                binding!!.pincodeText.setOnClickListener { onShippingAddressClick(it) }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Copies the local address fields into a checkout address in the order the constructor takes
     * them. A null address gives null.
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
            // Both menu items must exist before either one is hidden.
            if (menu!!.findItem(R.id.action_product_grid_list_view) != null && menu!!.findItem(R.id.action_search) != null) {
                menu!!.findItem(R.id.action_product_grid_list_view).isVisible = false
                menu!!.findItem(R.id.action_search).isVisible = false
            }
        }
        return true
    }

    /**
     * Sends the saved card for the checkout. A missing card key makes a !! throw inside the try,
     * leaving creditCardDetails null, and the request is still sent.
     */
    fun submitPayment() {
        binding!!.addToCartButton.visibility = View.INVISIBLE
        binding!!.cartProgressBar.visibility = View.VISIBLE
        binding!!.brandLayout.visibility = View.VISIBLE
        var creditCardDetails: String? = null
        try {
            val card = creditCardJson
            var number: String? = null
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
            creditCard = CreditCard(
                number!!,
                firstName!!,
                lastName!!,
                expireMonth!!,
                expireYear!!,
                verificationCode!!
            )
            val gson = Gson()
            creditCardDetails = gson.toJson(creditCard)
        } catch (e: Exception) {
        }

        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.add))
        bundle.putString(getString(R.string.tag_model_json), creditCardDetails)
        // Set before the request, so proceedToPayment does not send a second one.
        paymentInProgress = true
        // Billing is the checkout's shipping address unless a separate billing address was chosen.
        var billingAddress = SDKUtility.getInstance(applicationContext).getCheckoutNew().shippingAddress
        if (!billingSameAsShipping && this.billingAddress != null) {
            billingAddress = toShopifyAddress(this.billingAddress)
        }
        AccountTask(taskId, null, applicationContext, bundle, billingAddress, object : TaskCallback {
            // Success clears the guard, restores the button and redraws the local summary.
            override fun onTaskCompleted(response: Any) {
                try {
                    paymentInProgress = false
                    checkoutViews()!!.brandLayout.visibility = View.GONE
                    checkoutViews()!!.addToCartButton.visibility = View.VISIBLE
                    checkoutViews()!!.cartProgressBar.visibility = View.INVISIBLE
                    refreshOrderSummary()
                } catch (e: Exception) {
                    paymentInProgress = false
                }

            }

            // A Payment arriving as a failure still needs a next step and goes to processPayment.
            // Anything else counts as a card failure.
            override fun onTaskFailed(response: Any) {
                checkoutViews()!!.brandLayout.visibility = View.GONE
                if (response is Payment) {
                    processPayment(response as Payment)
                } else {
                    trackCardFailure(response)
                }
            }
        }).execute()
    }

    /**
     * Asks again for the payment's state by id. Both callbacks treat a Payment as the next step
     * and a String as a failure, so processPayment keeps calling this until the payment is ready
     * or fails.
     */
    private fun startCardPayment(response: Any?) {
        val payment = response as Payment
        CreditCardPaymentTask(this, payment.id, getString(R.string.credit_card), object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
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
     * Restores the button, shows any non-empty message, and records the failure with that message,
     * which is empty when none came.
     */
    private fun trackCardFailure(o1: Any?) {
        paymentInProgress = false
        binding!!.payButton.visibility = View.VISIBLE
        binding!!.progressBar.visibility = View.INVISIBLE
        var s = ""
        if (o1 != null && !TextUtils.isEmpty(o1.toString())) {
            showErrorDialog(o1.toString())
            s = o1.toString()
        }

        analyticsTracker.trackEvent(
            "Credit Card Payment Failed",
            linkedMapOf<String, Any>("Message" to s, "Type" to "Shopify Validation")
        )
    }


    /**
     * Opens the order page for the placed order with the total, guest flag, payment option, last
     * card digits and billing address.
     */
    private fun openWebCheckout() {
        val intent = Intent(this, OnePageCheckoutActivity::class.java)
        intent.putExtra("payment_amount", orderTotal)
        val data = Bundle()
        AppConfig.isFromBuyNow = isFromBuyNow

        analyticsTracker.setWebCheckoutPayment(sdkUtility?.checkoutNew?.id, paymentOption)

        if (guestEmail != "") {
            data.putBoolean(getString(R.string.is_guest_login), true)
            data.putString(getString(R.string.guest_email), guestEmail)
        }

        // With no order on the checkout, toString on the null id gives the text null.
        data.putString("orderId", sdkUtility?.checkoutNew?.order?.id.toString())
        data.putParcelable(getString(R.string.tag_payment_model), paymentOption)
        data.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
        intent.putExtra(getString(R.string.type), "checkout_type_webview")
        intent.putExtra("EXTRA", data)
        if (creditCard != null && creditCard!!.number.isNotEmpty())
            intent.putExtra(getString(R.string.card_end), creditCard!!.number.takeLast(4))

        // Billing falls back to the shipping address.
        if (billingAddress != null) {
            intent.putExtra(getString(R.string.billing_address), billingAddress as Parcelable?)
        } else intent.putExtra(getString(R.string.billing_address), shippingAddress as Parcelable?)

        intent.putExtra("FromNativeCheckout", true)
        startActivity(intent)
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }



    /**
     * Non-cancelable message dialog, centered, whose only button closes it.
     */
    fun showErrorDialog(message: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivityshowDialogWithMessage")
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.dialog_update_cart_alert))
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

    /**
     * Host events are ignored on this screen.
     */
    override fun onHostEvent(id: String, bundle: Bundle) {}
    override fun onHostConfig(appFeatureId: String, message: String, configModel: ConfigModel) {}
    override fun onHostStarted() {}
    override fun onHostStopped() {}

    /**
     * Builds the local summary rows: subtotal, an optional cart item total, discount, and an
     * optional tax row. For one item priced 20 with original_price 25 and quantity 2, the subtotal
     * row is max(50, 40) = 50 and the discount row gains 10, so refreshOrderSummary shows 40.
     * Returns null if the whole build throws.
     */
    fun getOrderDetails(isBuyNow: Boolean, context: Context): ArrayList<OrderDetailsItemModel>? {
        try {
            val mShoppingCartItems = ArrayList<ShoppingCartItem>()
            var discountTotal = 0f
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


            if (mShoppingCartItems.size > 0) {
                // Discounts already allocated to the cart's line items
                val mCart = SDKUtility.getInstance(context).cart
                // The discount starts from the amounts already allocated to the remote cart's
                // lines.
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
                // The discount row starts from those cart allocations, and each item then adds its
                // own discount.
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
                        if (variableType == null) {
                            val varriant = utility.getVariantByVariantId(
                                productItem.getVariant_id(),
                                productItem.getProduct().getVariantList()
                            )
                            variantPrice = varriant.getPrice()
                            vPrice = productItem.getQuantity() * variantPrice
                            subTotal += vPrice

                            // The compare price is original_price when that exceeds the price,
                            // otherwise the price itself. totalAmount sums these compare prices.
                            if (varriant.getOriginal_price() > 0f && varriant.getOriginal_price() > varriant.getPrice())
                                compareAtPrice = varriant.getOriginal_price() * productItem.getQuantity()
                            else
                                compareAtPrice = varriant.getPrice() * productItem.getQuantity()

                            totalAmount += compareAtPrice

                            val customAttrMap = productItem.getCustomAttributes()
                            if (customAttrMap != null) {
                                var customAttrMaps = customAttrMap.toMutableMap()
                                // One attribute key, named by the product's excluded property and
                                // matched ignoring case, is removed before the checks.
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
                                    // Linked products add price times qty each to the cart item
                                    // total, so [{product_id:p, price:5, qty:2}] adds 10. Entries
                                    // with a null price or an empty product id are skipped.
                                    // Malformed values end the checks for this item only.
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
                                    // A discounted-amount attribute makes the item's discount
                                    // quantity times that amount.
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
                            // Products with a type add their hidden price times quantity to the
                            // cart item total instead of to the subtotal.
                            val variablePrice = product.getHiddenProductPrice()
                            val qty = productItem.getQuantity()
                            if (variablePrice != null && qty > 0) {
                                if (!TextUtils.isEmpty(variablePrice) && productItem.getQuantity() > 0) {
                                    custom_attr_amount += variablePrice.toFloat() * productItem.getQuantity()
                                }
                            }
                        }

                        // A positive attribute discount is used when present. Otherwise the gap
                        // between the compare price and the price is used.
                        if (discounCustomPrice > 0)
                            discounCustomItemPrice += discounCustomPrice
                        else if (compareAtPrice > vPrice) {
                            discounCustomItemPrice += (compareAtPrice - vPrice)
                        }
                    } catch (e: Exception) {
                        // An item that throws is reported and skipped, and the loop goes on with
                        // the next item.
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
                // The subtotal row shows the larger of the compare total and the price total, and
                // the discount row brings it back down.
                totalItem.setAmount(if (totalAmount > subTotal) totalAmount else subTotal)
                disItem.setAmount(discounCustomItemPrice)
                orderItemsList.add(totalItem)
                // The cart item total row appears only when it is above zero.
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

                        if (taxFromCheckout.toFloat() > 0f) mTaxTotal = taxFromCheckout.toFloat()
                        else mTaxTotal = 0.0f

                    }
                    // The tax row appears only for a positive tax on the cart.
                    if (mTaxTotal > 0) {
                        taxItem.setAmount(mTaxTotal)
                        orderItemsList.add(taxItem)
                    }
                } catch (e: Exception) {

                }
            } else {
                // An empty cart still gets zero subtotal and discount rows.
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


    /**
     * Records a guest login from the address sheet, then calls showAlert.
     */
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
            // Only obtains the Utility instance; a failure is reported.
            Utility.getInstance(this)
        } catch (e: Exception) {
            ErrorReportTask(this,e,ApiCredentials.appId, ApiCredentials.apiKey,this.javaClass.simpleName).execute()
        }

    }

    /**
     * Fetches the product details for the given products. Both callbacks are empty.
     */
    fun saveCheckoutProducts(productModels : ArrayList<ProductModel>) {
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
        // Sends the payment_polling_broadcast intent every time the activity is destroyed.
        val intent = Intent("payment_polling_broadcast")
        sendBroadcast(intent)

    }

    override fun onBackPressed() {
        // Back is ignored while the progress bar is visible.
        if (binding!!.progressBar.visibility != View.GONE && binding!!.progressBar.visibility != View.INVISIBLE) {
        } else
            super.onBackPressed()
    }

    private var paymentSynced=false

    // ---- state and steps the pieces call by name ----

    /** The payment and its totals as the current checkout has them. */
    fun openPaymentSheet() {
        // Shows the features layout and refreshes the count and total.
        binding!!.featuresLayout.visibility = View.VISIBLE
        refreshOrderSummary2()
    }

    /** The offers (coupon, gift cards) and the order rows as the current checkout has them. */
    fun openOffers() {
        // Needs a checkout; without one nothing is redrawn.
        if (sdkUtility?.checkoutNew != null) displayOrderDetails()
    }

    /** The shipping charge, less a shipping discount, after the rate or a discount changed. */
    fun updateOrderSummary() {
        // Runs only with a shipping line, because updateDiscountPrice reads its price.
        if (sdkUtility?.checkoutNew?.shippingLine != null) updateDiscountPrice()
    }

    /** Busy while the checkout is being worked on: the progress layer covers the page. */
    fun isBusy(): Boolean = binding!!.checkoutProgressLayout.visibility == View.VISIBLE

    fun setBusy(busy: Boolean = false) {
        // isBusy and setBusy both use the checkout progress layer. Calling setBusy() with no
        // argument hides it.
        binding!!.checkoutProgressLayout.visibility = if (busy) View.VISIBLE else View.GONE
    }

    /**
     * Called with no argument on failure, so it hides the busy layer.
     */
    private fun setProcessing(processing: Boolean = false) = setBusy(processing)

    private fun setShippingRequired(required: Boolean) {
        binding!!.shippingContainer.visibility = if (required) View.VISIBLE else View.GONE
    }

    /** Ready to place the order or not: the place-order button follows. */
    private fun setLoadingState(ready: Boolean) {
        // The gate and the button change together, so they always agree.
        checkoutLoaded = ready
        setPlaceOrderEnabled(ready)
    }

    /** The checkout was created or updated: its shipping, coupon and totals are shown. */
    private fun setInteractive(isCouponOnly: Boolean) = updateCheckoutUi(isCouponOnly)

    /** Prices come back once the reloaded checkout has its shipping rate again. */
    private fun setPricesVisible(visible: Boolean) {
        // false does nothing, and true reloads the rates with auto-select on.
        if (visible) loadShippingRates(true)
    }

    /**
     * Returns the same flag as checkoutSynced.
     */
    private fun isCurrencyEnabled(): Boolean = checkoutSynced

    private fun onDialogCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /** A guest's email, entered with the address, is the one the checkout is made for. */
    private fun syncGuestEmail(email: String) {
        // Sets the email on the checkout holder and in the signed-in label.
        sdkUtility?.setGuestEmail(email)
        binding!!.signedInText.text = getString(R.string.signed_in_as) + " " + email
    }

    /** Checking out as a guest starts with the address, which asks for the email. */
    private fun onShippingAddressClick(view: View) {
        openAddressDialog("shipping_address")
    }

    /**
     * What a card payment asks for next: the bank's page when it needs the buyer (3-D Secure),
     * another look while the shop is still working on it, the message of a declined card, or the
     * order page once the checkout became an order.
     */
    private fun processPayment(payment: Payment) {
        // The checks run in order. A next-action URL wins even over an error message; a payment
        // that is not ready is asked again; an error message fails; and only a ready payment
        // without an error fetches the checkout and opens the order page.
        if (!TextUtils.isEmpty(payment.nextActionUrl)) {
            paymentInProgress = false
            binding!!.addToCartButton.visibility = View.VISIBLE
            binding!!.cartProgressBar.visibility = View.INVISIBLE
            open3dSecure(payment)
        } else if (!payment.ready) {
            startCardPayment(payment)
        } else if (!TextUtils.isEmpty(payment.errorMessage)) {
            trackCardFailure(payment.errorMessage)
        } else {
            // The order page opens whether the checkout fetch succeeds or fails.
            FetchCheckoutTask(taskId, null, applicationContext, null, false, "", object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    openWebCheckout()
                }

                override fun onTaskFailed(response: Any) {
                    openWebCheckout()
                }
            }).start()
        }
    }


    companion object {
        /**
         * Apply button of the coupon sheet. An empty code shows an error and offline shows a
         * connection error. Online locks the input and starts both the checkout coupon task and
         * the cart discount, in that order, without waiting between them.
         */
        private fun applyCoupon(editTxtOffer: EditText, offerInputLayout: TextInputLayout, activity: SinglePageCheckoutActivity, progressBar: DotProgressBar, proceedButton: TextView, progressbarView: RelativeLayout, view: View) {
            try {
                AnalyticsLogger.logEvent("SinglePageCheckoutActivityshowApplyCouponDialog-tv_proceed_button")
                val couponCode: String = editTxtOffer.text.toString().trim()
                if (couponCode.isEmpty()) {
                    offerInputLayout.isErrorEnabled = true
                    val ss = SpannableString(activity.getString(R.string.offer_empty_coupon))
                    ss.setSpan(ErrorSpan(AppConfig.textStyle), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    offerInputLayout.error = ss
                } else {
                    if (activity.networkChecker.isConnected()) {
                        offerInputLayout.error = ""
                        offerInputLayout.isErrorEnabled = false
                        progressBar.visibility = View.VISIBLE
                        proceedButton.visibility = View.INVISIBLE
                        editTxtOffer.isEnabled = false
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

        /**
         * Closes the checkout after the buyer confirms the cart-merge message.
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
         * When billing equals shipping, a tap opens the billing sheet to pick another address.
         * Otherwise the tap switches billing back to the shipping address, and for a logged-in
         * customer the shipping address is then reset to the default, after billing has already
         * copied the previous one.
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
                if (SDKUtility.getCustomer() == null || !Utility.getInstance(activity.applicationContext).IsUserLoggedIn()) {
                    return
                }

                if (SDKUtility.getCustomer() != null) {
                    activity.shippingAddress = SDKUtility.getCustomer().defaultAddress
                }
            }
        }

        private fun onChangeBillingClicked(activity: SinglePageCheckoutActivity, view: View) {
            // Opens the billing sheet without address validation.
            activity.showAddressSheet("billing_address", false)
        }
    }

    // -------------------------------------------------------------------------
    // Adapter for the cart items shown on the checkout page
    // -------------------------------------------------------------------------
    class CartAdapter2(private val mContext: Context, mShoppingCartItems: ArrayList<ShoppingCartItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Local cart items drawn before a checkout exists. A null or empty list gives no rows.
         */
        private val cartItems: ArrayList<ShoppingCartItem>? = mShoppingCartItems
        /**
         * Every row uses this single view type.
         */
        private val viewType = 1; private val plobalFunctions: AnalyticsTracker
        private var halfScreenWidth = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.shopping_cart_item_checkout_new, parent, false)
            )
        }

        /**
         * Runs after the field initialisers above. The tracker supplies the screen width used for
         * the card width.
         */
        init {
            plobalFunctions = AnalyticsTracker.getInstance(mContext.applicationContext)
            halfScreenWidth = plobalFunctions.getScreenWidth() / 2
        }

        override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {
            // getItemViewType always returns this same type, so every position binds.
            if (getItemViewType(position) == viewType) {
                val viewholder = holders as CartItemViewHolder
                viewholder.bind(cartItems!![position], position, mContext)
            }
        }

        override fun getItemCount() = if (cartItems != null && cartItems.size > 0) {
            cartItems.size
        } else 0

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        /**
         * Builds one line per discount: the URL-decoded title, then the formatted amount with a
         * minus in parentheses. Lines are joined by line breaks, with none after the last.
         */
        private fun buildDiscountText(shi: ShoppingCartItem): String {
            var discountDetails = ""
            val size = shi.cartLineDetailsModel.size
            for (i in 0 until size) {
                val cartLineDetailsModel = shi.cartLineDetailsModel[i]
                discountDetails += URLDecoder.decode(cartLineDetailsModel.discountTile) + " (-" + plobalFunctions.formatPriceWithFormat(cartLineDetailsModel.discountedAmount.toString(), "product.compare_at_price") + ")"
                if (i < shi.cartLineDetailsModel.size - 1) discountDetails += "\n"
            }
            return discountDetails
        }

        inner class CartItemViewHolder(cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            private val cartView: View = cartViewHolder

            /**
             * Sets the card to 70 percent of the screen width, which is 756 px on a 1080 px
             * screen, then draws the image, prices, discounts and titles.
             */
            fun bind(shi: ShoppingCartItem, position: Int, context: Context) {
                val params = cartView.layoutParams
                val factor = 0.70
                params.width = (plobalFunctions.getScreenWidth() * factor).roundToInt()
                val variant_id = shi.variant_id
                val m_product = shi.product
                var product_image_src = ""; var tempImageInfo: ImageInfo? = null
                // Image search order: the selected variant's first image id matched against the
                // product's images by id; with no variant image id, the product's first image;
                // failing both, a product image with the same file name. With none of these, a
                // grey placeholder is shown.
                if (m_product.imageInfoList != null && m_product.imageInfoList.size > 0) {
                    if (m_product.variantList != null && m_product.variantList.size > 0) {
                        val variants = m_product.variantList; val variantLength = variants.size
                        for (x in 0 until variantLength) {
                            // Every matching variant overwrites the earlier choice, so the last
                            // match supplies the image.
                            if (!TextUtils.isEmpty(variants[x].variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id.equals(variants[x].variants_Id, ignoreCase = true)) {
                                if (variants[x].imageInfoArrayList != null && variants[x].imageInfoArrayList.size > 0) {
                                    val imagePghList = variants[x].imageInfoArrayList
                                    val imageListSize = imagePghList.size
                                    if (imageListSize > 0) {
                                        if (imagePghList[0].imageId != null) {
                                            product_image_src = imagePghList[0].imageId
                                        }
                                        tempImageInfo = imagePghList[0]
                                    }
                                }
                            }
                        }

                    }

                    var imagePgh: ImageInfo? = null
                    if (!TextUtils.isEmpty(product_image_src)) {
                        val allImages = m_product.imageInfoList
                        for (k in 0 until allImages.size) {
                            val id = allImages[k].imageId

                            if (!TextUtils.isEmpty(id)) {
                                if (id.equals(product_image_src, true)) {
                                    imagePgh = m_product.imageInfoList[k]
                                    break
                                }
                            }

                        }

                    } else imagePgh = m_product.imageInfoList[0]

                    // No image with the variant's id: match the variant image by its file name
                    if (imagePgh == null && tempImageInfo != null) {

                        // Only images with a null type take part in the file-name match.
                        try {
                            val img_src = tempImageInfo.src
                            val allImages = m_product.imageInfoList
                            val path = Uri.parse(img_src).lastPathSegment

                            if (!TextUtils.isEmpty(path)) {
                                for (k in 0 until allImages.size) {
                                    val temp_img_src = allImages[k]

                                    var tempPath: String? = ""
                                    if (temp_img_src.type == null) {
                                        tempPath = Uri.parse(temp_img_src.src).lastPathSegment

                                        if (path.equals(tempPath, ignoreCase = true)) {
                                            imagePgh = temp_img_src
                                            break
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // With no usable image source, the no-image icon shows on grey and the loader
                    // is hidden.
                    if (imagePgh == null || TextUtils.isEmpty(imagePgh.src)) {
                        cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                        cartView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb).visibility = View.GONE
                        cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                    } else {

                        try {
                            StoreHelper.loadImageWithProgress(mContext, itemView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image), imagePgh.src, itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb))
                        } catch (e: Exception) {
                            try {
                                e.printStackTrace()

                            } catch (ignored: Exception) {
                                ignored.printStackTrace()
                            }
                        }
                    }
                } else {
                    cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    cartView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb).visibility = View.GONE
                    cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                }

                var variant: Variant? = null; var priceV: Float
                if (m_product.variantList != null && m_product.variantList.size > 0) {
                    val variants = m_product.variantList
                    for (x in variants.indices) {
                        // The last variant whose id matches, ignoring case, is the one used.
                        if (!TextUtils.isEmpty(variants[x].variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id.equals(variants[x].variants_Id, ignoreCase = true)) {
                            variant = variants[x]
                        }
                    }
                }

                // priceV is the variant's original_price times the quantity, while priceV1 is the
                // unit price shown. A missing variant gives 0 for both.
                priceV = if (variant != null) variant.original_price else 0f
                var priceV1 = if (variant != null) variant.price else 0f; var discountDetails: String

                // Discount text shows only when the item has cart line details.
                if (shi.cartLineDetailsModel != null && shi.cartLineDetailsModel.size > 0) {
                    discountDetails = buildDiscountText(shi)
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).text = discountDetails

                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).visibility = View.GONE

                if (shi.quantity > 1) {
                    priceV *= shi.quantity
                }

                var show_percentage_offer = false
                if (AppConfig.storeConfig != null && AppConfig.storeConfig.percentageConfigJsonObject != null && !AppConfig.storeConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        show_percentage_offer = AppConfig.storeConfig.percentageConfigJsonObject.getBoolean("show")
                    } catch (e: Exception) {
                    }
                }

                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_price).visibility = View.VISIBLE
                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_price).text = plobalFunctions.formatPrice(priceV1.toString())
                val discount_amount = if (variant != null) variant.total_discount else 0.0f

                // The struck-through compare price shows for a positive original_price, but it is
                // hidden again below unless the variant has a total discount. The percentage label
                // also needs the show flag.
                if (priceV > 0) {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).paintFlags = cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).text = plobalFunctions.formatPriceWithFormat(priceV.toString(), "product.compare_at_price")
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.VISIBLE
                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.GONE

                if (discount_amount > 0) {
                    if (show_percentage_offer) {
                        val offer = plobalFunctions.formatPercentage(discount_amount.toString())
                        cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).visibility = View.VISIBLE
                        cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).text = String.format(context.resources.getString(R.string.msg_percentage_off), offer)
                    }
                } else {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.GONE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).visibility = View.GONE
                }

                // The title may contain HTML, and an empty title shows nothing.
                val title = if (!TextUtils.isEmpty(m_product.title)) Html.fromHtml(m_product.title) else ""
                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_product_title).text = title
                val variant_title = if (variant != null) variant.title ?: "" else ""
                // The variant title hides when it is empty or equal to the default title string.
                if (variant_title.isNotEmpty() && variant_title != context.resources.getString(R.string.default_title_value)) {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).text = variant_title
                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).visibility = View.GONE
            }
        }
    }

    // Lists the checkout's line items with their prices and discounts.
    class CartAdapter(mContext: Context, productList: List<LineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val context: Context = mContext
        private val items: List<LineItem> = productList
        private val viewType: Int = 1
        /**
         * Holder whose local discount code getDiscountText passes along.
         */
        private var sdkUtility: SDKUtility? = SDKUtility.getInstance(mContext)
        private val functions:AnalyticsTracker
        private var itemWidth:Int

        init {
            // The tracker supplies the screen width and the price formatting.
            functions= AnalyticsTracker.instance(mContext.applicationContext)
            itemWidth=functions.getScreenWidth()/2
        }
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            return  CartViewHolder(view)
        }


        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            if (getItemViewType(i) === viewType) {
                val cartViewHolder: CartViewHolder = viewHolder as CartViewHolder
                cartViewHolder.bind(items.get(i),i, context)

            }
        }



        override fun getItemCount(): Int {
            // An empty list gives zero rows.
            return if (items.size > 0) items.size else 0
        }

        override fun getItemViewType(i: Int): Int {
            return viewType
        }

        // One line per discount: its title followed by the discounted amount.
        private fun getDiscountText(item : LineItem): String {
            // Allocations without applications add no text, but they still get a line break after
            // them unless they are last.
            var t=""
            if (item.discountLineItem.size>0){
                for(i in 0 until item.discountLineItem.size){
                    val allocation=item.discountLineItem[i]
                    if(allocation.discountApplications != null && allocation.discountApplications.isNotEmpty()) {
                        t+= URLDecoder.decode(getDiscountTitle(allocation, sdkUtility?.localDiscount?.code ?: ""))
                        val price: String? = functions.formatAmount(allocation.amount, "product.compare_at_price")
                        t += " (-" + price + ")"
                    }
                    if (i<item.discountLineItem.size-1){
                        t+="\n"
                    }
                }
            }

            return t
        }

        private fun getDiscountTitle(allocation: DiscountAllocation, s: String?): String {
            // Always returns the first application's title; the second parameter is not read.
            var title=allocation.discountApplications[0].title

            return title
        }

        inner class CartViewHolder(private val cartView: View) : RecyclerView.ViewHolder(cartView) {
            fun bind(cartItem: LineItem,i: Int, context: Context) {
                // Card width is 70 percent of the screen, as in CartAdapter2.
                cartView.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()

                val imgInfo: ImageInfo? = cartItem.image
                // An image with a source loads with its progress view. Otherwise the grey no-image
                // placeholder shows.
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.src)) {
                    try {
                        StoreHelper.loadImageWithProgress(this@CartAdapter.context, cartView.findViewById(R.id.imgView_product_image) as ImageView
                                , imgInfo.src, (cartView.findViewById(R.id.imgView_product_image_pb) as DotProgressBar))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    cartView.findViewById<ImageView>(R.id.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                    cartView.findViewById<DotProgressBar>(R.id.imgView_product_image_pb).setVisibility(View.GONE)
                    cartView.findViewById<ImageView>(R.id.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                }

                if (!TextUtils.isEmpty(cartItem.title)) {
                    cartView.findViewById<TextView>(R.id.txtTitle).setText(Html.fromHtml(cartItem.title))
                } else {
                    cartView.findViewById<TextView>(R.id.txtTitle).setText("")
                }
                // A line with allocations shows its price struck through and the price less all
                // allocations, so 30 with allocations of 5 and 2 shows 23. A price of zero or less
                // shows as plain text.
                var price = cartItem.price.toFloat()
                var disc=0f
                if (price > 0) {
                    if(cartItem.discountLineItem!=null && cartItem.discountLineItem.size>0) {
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.VISIBLE
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).text =functions.formatPrice(price.toString())
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).paintFlags=cartView.findViewById<TextView>(R.id.txt_price_mrp).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        cartView.findViewById<TextView>(R.id.txtPrice).visibility=View.VISIBLE
                        for(d in cartItem.discountLineItem){
                            disc+=d.amount.toFloat()
                        }
                                cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice((price-disc).toString())


                            if (cartItem.discountLineItem[0].discountApplications!=null &&cartItem.discountLineItem[0].discountApplications.size>0 && cartItem.discountLineItem[0].discountApplications[0].title!=null){
                                // Discount text shows only when the first allocation's type
                                // contains Automatic or Script and its first application has a
                                // title.
                                if(cartItem.discountLineItem[0].discountType.contains("Automatic") || cartItem.discountLineItem[0].discountType.contains("Script")) {
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).visibility = View.VISIBLE
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).text = getDiscountText(cartItem)
                                }else{
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).visibility=View.GONE

                                }
                            } else{
                                cartView.findViewById<TextView>(R.id.txtDiscountText).visibility=View.GONE
                            }



                    }else{
                        cartView.findViewById<TextView>(R.id.txtPrice).visibility = View.VISIBLE
                        cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice(price.toString())
                    }
                    // The struck price hides when it reads the same as the final price, ignoring
                    // case, for example when the allocations add up to 0.
                    if (cartView.findViewById<TextView>(R.id.txt_price_mrp).text.length>0 && cartView.findViewById<TextView>(R.id.txt_price_mrp).text.toString().equals(cartView.findViewById<TextView>(R.id.txtPrice).text.toString(),true)){
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.GONE
                    }else{
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.VISIBLE
                    }

                }else{
                    cartView.findViewById<TextView>(R.id.txtPrice).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice(price.toString())
                }
                val variant = cartItem.variantTitle
                // The variant title hides when it is empty or equal to the default title string.
                if (variant.isNotEmpty() && variant != context.getResources().getString(R.string.default_title_value)) {
                    cartView.findViewById<TextView>(R.id.txtVariant).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(R.id.txtVariant).text = variant
                } else {
                    cartView.findViewById<TextView>(R.id.txtVariant).visibility = View.GONE
                }

            }

        }
    }
}
