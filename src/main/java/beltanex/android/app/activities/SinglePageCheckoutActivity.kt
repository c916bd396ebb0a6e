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
import privaza.android.baselib.interfaces.ShippingHostListener
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem

/*
 * Single-page checkout screen. It holds the checkout state, reads the launch intent,
 * wires the click and touch handlers, loads the order items and counts cart items.
 */
class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {
    private val localCart: LocalCart? = LocalCart.getInstance()
    private val cartRequestCode = 203
    private val taskId: Int = -1

    private lateinit var appHelper: SharedPreferenceUtility
    private var sdkUtility: SDKUtility? = null
    private var dataHelper: AppDetailsHelper? = null

    private var integrations: java.util.ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: java.util.HashMap<String, String>? = null
    private var attributes: HashMap<String, String>? = null
    private var layoutInflater: LayoutInflater? = null

    private var hideBackButton = false
    private var checkoutLoaded = false

    override fun sendLogoutMessage() = binding

    /**
     * The flag set here is the value openLiveStreamingList returns.
     */
    override fun setAddressEnabled(value: Boolean) {
        this.addressEnabled = value
    }

    override fun openLiveStreamingList(): Boolean = addressEnabled

    /**
     * The flag set here is the value startLiveStreamPolling returns.
     */
    override fun setPaymentEnabled(value: Boolean) {
        this.paymentEnabled = value
    }

    override fun startLiveStreamPolling(): Boolean = paymentEnabled

    override fun setGiftCardApplied(value: Boolean) {
        this.isGiftCardApplied = value
    }

    private var isFromBuyNow: Boolean = false
    private var listener: CheckoutListener? = null

    private lateinit var buyNowHelper: ShoppingCartStore

    private var isGuestCheckout: Boolean = false
    private var binding: ProductDetailFragmentBinding? = null
    private var guestEmail: String = ""
    private var addressEnabled: Boolean = true
    private var paymentEnabled: Boolean = true
    private var isGiftCardApplied: Boolean = false
    private var isCreditCardSelected: Boolean = false
    private var billingSameAsShipping: Boolean = true


    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardJson: JSONObject? = null

    private var cartSynced = false
    private var creditCardSaved: Boolean = false
    private var checkoutSynced = false
    private var shopifyCheckout: com.shopify.buy3.CreditCard? = null

    private var lastClickTime:Long=0

    private var orderTotal: Float = 0f
    private var couponCode: String? = null
    private var couponCode2: String?=null
    private var hasCurrencyMatch = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var paymentInProgress = false

    private var orderItems: java.util.ArrayList<OrderDetailsItemModel>?=null

    var isCouponApplied: Boolean = false
    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ProductDetailFragmentBinding>(this, R.layout.activity_single_page)
        buyNowHelper = ShoppingCartStore.getInstance(this@SinglePageCheckoutActivity)

        val intent = intent
        if (intent != null) {

            // A missing extra falls back to a non-buy-now checkout with a zero total.
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false)
            orderTotal = intent.getFloatExtra("payment_amount", 0.0f)

            val extras = intent.extras
            if (extras != null) {
                isGuestCheckout = extras.getBoolean(getString(R.string.is_guest_login), false)
                guestEmail = extras.getString(getString(R.string.guest_email), "")
            }
            // Each extra is read only when present, so these fields stay null when the caller does
            // not send them.
            if (intent.hasExtra("hooks"))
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
                // Only the credit-card option sets this flag. It decides below whether infoLayout
                // and shippingText are shown.
                if (paymentOption!!.id.equals(getString(R.string.credit_card))) {
                    isCreditCardSelected = true
                }
            }

            layoutInflater = getLayoutInflater()
        }

        binding!!.optionsText.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitybtn_myprofile_login-setOnClickListener")
            val intent = Intent(applicationContext, LoginActivity::class.java)
            intent.putExtra("isFromPlaceOrder", true)
            intent.putExtra(
                applicationContext.getString(R.string.tag_analytics_macro_source_screen),
                getString(R.string.title_checkout)
            )
            intent.putExtra("is_guest_login", false)
            // Request code 201 marks the result as coming back from login started at checkout. The
            // screen-change animation is set right after the activity starts.
            startActivityForResult(intent, 201)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        }
        sdkUtility = SDKUtility.getInstance(applicationContext)
        appHelper = SharedPreferenceUtility.getInstance()
        dataHelper = AppDetailsHelper.getInstance()
        if (isCreditCardSelected) {
            binding!!.infoLayout.visibility = View.VISIBLE
            binding!!.shippingText!!.visibility = View.VISIBLE
        } else {
            binding!!.infoLayout.visibility = View.GONE
            binding!!.shippingText!!.visibility = View.GONE
        }

        // This extra carries a mode word rather than an address. "required" shows only
        // optionsText, "optional" shows both views, and "disabled" hides optionsText. Any other
        // value, or no value, keeps the layout's defaults.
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

        binding!!.brandImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.shareImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))
        binding!!.zoomImage.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color))

        binding!!.thumbnailOne.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        binding!!.thumbnailTwo.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        binding!!.thumbnailThree.setColorFilter(resources.getColor(R.color.checkout_offers_section_icon_color));
        // These values come from stored preferences rather than the intent, so they survive
        // between checkouts.
        couponCode2 = preferences.getString(getString(R.string.tag_shopify_country_list), null)
        checkoutSynced = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        // Payment starts on ACTION_DOWN, before the finger lifts, so one press starts it once
        // however long it is held. The event is still passed on to the view's own onTouchEvent so
        // its pressed state and click handling keep working; with no view the touch is consumed.
        binding!!.addToCartButton.setOnTouchListener { v, event ->

            if (event?.action==MotionEvent.ACTION_DOWN){
                proceedToPayment()
            }

            v?.onTouchEvent(event) ?: true
        }

        // add click listeners
        binding!!.imageOne!!.setOnClickListener {

            // Taps less than 1000 ms apart are dropped. elapsedRealtime counts time since boot, so
            // changing the wall clock cannot open or close this window. lastClickTime is shared
            // with imageTwo, so a tap on either view blocks the other for a second too.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            syncCart("shipping_address")
        }

        binding!!.imageTwo.setOnClickListener {
            // Uses the same lastClickTime and 1000 ms window as imageOne.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            showAddressSheet("shipping_address", false)
        }
        binding!!.badgeImage.setOnClickListener {

            // Payment details need a shipping address first. Without one, the user gets an "add
            // address" prompt instead.
            if (shippingAddress != null) {
                showPaymentDetails("")
            } else {
                showMessage(getString(R.string.add) + " " + getString(R.string.address))
            }

        }
        binding!!.closeImage.setOnClickListener {

            // The saved-card page opens only when the checkout already holds at least one card.
            // Otherwise the tap does nothing.
            with(sdkUtility!!.getCheckoutNew().payment) {
                if (cards.size > 0)
                    showCreditCardPage()
            }
        }

        binding!!.ratingLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_coupon_code-setOnClickListener")
            // The coupon dialog opens only when no coupon is applied and no gift card is applied,
            // so the two discounts are never offered together.
            if (TextUtils.isEmpty(couponCode)) {

                if (!isGiftCardApplied)
                    showCouponDialog()
            }
        }
        binding!!.videoLayout.setOnClickListener {
            AnalyticsLogger.log("SinglePageCheckoutActivitylayout_gift_card-setOnClickListener")
            showGiftCardDialog()
        }
        binding!!.thumbnailOne.setOnClickListener {

            if (networkChecker.isNetworkAvailable()) {
                // A local copy that hides the field. A tag on the tapped view takes priority, so
                // the coupon shown on that view is the one removed. Without a tag the currently
                // applied coupon is used.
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
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding!!.reviewRecycler.layoutManager = linearLayoutManager
        binding!!.reviewRecycler.setHasFixedSize(true)

        try {
            // A failure while loading is ignored, which leaves orderItems null. The summary is
            // refreshed here only when there is at least one item.
            orderItems = loadOrderItems(isFromBuyNow,this)
            if (orderItems!=null)
                if (orderItems!!.size>0)refreshOrderSummary()

        }catch (ne:Exception){}

        //updating shipping currency if shipping currency is disable of shopify
        if(SDKUtility.getCustomer()==null && checkoutSynced)
            AppConfig.settings.shippingCurrency= AppConfig.settings.currency_format
        loadCheckoutConfig()
        calculateTotal()
        refreshOrderSummary()
        displayBuyNowItems()
        updateSignInView()
        stopLiveStreamPolling()
        Analytics.logEvent(
            getString(R.string.tag_analytics_checkout),
            this
        )
    }

    /**
     * Adds every synced item from every cart entry to the given list and returns the list's new
     * size. Items already in the list are counted too. If there is no local cart, the list is
     * unchanged and its current size is returned.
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

    companion object

}
