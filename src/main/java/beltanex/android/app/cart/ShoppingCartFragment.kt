/*
 * Runs the cart screen. It reads the device's lines from the database, sends them to the
 * Storefront cart through ShoppingCartPageViewModel, and redraws the list from the LiveData
 * answers that observeCart subscribes to. Actions from the adapter, the coupon sheet and each web
 * widget's CartJsBridge come in through ShoppingCartListener and go back to the view model, and
 * most of its results end in getCartItemsDetails and showCartItems. The adapter, the bridges and
 * checkout all work on the same cartItems, orderAttributes and dataValidateHashMap objects.
 * Checkout runs in this order: placeOrder, the stock check, CartCheckout's submit, then
 * onCheckoutReply on a main-looper handler.
 */
package beltanex.android.app.cart

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.account.CartCheckout
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.cartsync.CartSyncHandler
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.activities.MainActivityContainer
import beltanex.android.app.activities.OnePageCheckoutActivity
import beltanex.android.app.activities.SinglePageCheckoutActivity
import beltanex.android.app.binding.CartLocalDeliveryBinding
import beltanex.android.app.binding.ShoppingCartFooterBinding
import beltanex.android.app.binding.ShoppingCartFragmentBinding
import beltanex.android.app.binding.ShoppingCartIntegrationsBinding
import beltanex.android.app.binding.WebViewIntegrationsBinding
import beltanex.android.app.fragments.BaseAppFragment
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import privaza.android.ui.databinding.InputFieldBinding
import java.io.Serializable
import java.util.LinkedHashMap

/**
 * The cart screen (container 2): the lines kept on the device, synced with the shop's Storefront
 * cart, with their totals, the coupon, the cart's integrations and web widgets, and the way to
 * checkout. layoutId picks the row layout (the cart-2 rows have the quantity stepper).
 */
class ShoppingCartFragment(private val layoutId: String) : BaseAppFragment(), ShoppingCartListener {

    /**
     * Lets the system re-create the fragment with no arguments. In that case layoutId is empty,
     * and the adapter receives it as it is.
     */
    constructor() : this("")

    /**
     * Static state shared by every instance. Outside code sets it, and the next cart result that
     * onCartResult handles reads it.
     */
    companion object {
        /** Set by a web widget that changed the order attributes. */
        var isDataChanged = false
        // Shown once as a toast on the next successful cart result, then cleared. Any result that
        // is not a success or loading also clears it.
        private var cartChangeMessage = ""
        // When true and cart sync is on, a successful cart result pushes the local cart to the
        // server. Every success resets it to false.
        private var isCartChanged = false

        fun setCartChangeMessage(message: String) {
            cartChangeMessage = message
        }

        // This class sets it true before removing a line, adding a variant or applying a widget's
        // product update.
        fun setCartChanged(changed: Boolean) {
            isCartChanged = changed
        }

        // onCartResult also sets this flag to true on every successful cart result.
        fun setCartReloaded(fragment: ShoppingCartFragment, reloaded: Boolean) {
            fragment.isCartReloaded = reloaded
        }

        // Hides the progress bar; this does nothing once the view is gone, because
        // onLoadingChanged checks binding.
        fun hideCartLoading(fragment: ShoppingCartFragment) {
            fragment.onLoadingChanged(false)
        }
    }

    /**
     * Filled in onCreate from the application context. onCreateView hands it to the adapter with
     * !!, so onCreate must run first.
     */
    var sdkUtility: SDKUtility? = null
    private var isCartReloaded = false
    /**
     * Cleared in onDestroyView. Every method here that reads it returns early when it is null, so
     * late LiveData or broadcast callbacks touch no dead view.
     */
    private var binding: ShoppingCartFragmentBinding? = null
    /**
     * Inflated with the list as parent for layout params but not attached; the adapter receives it
     * and places it.
     */
    private lateinit var footerBinding: ShoppingCartFooterBinding
    private lateinit var integrationBinding: ShoppingCartIntegrationsBinding
    private lateinit var viewModel: ShoppingCartPageViewModel
    private lateinit var cartService: CartService
    private var adapter: ShoppingCartItemListAdapter? = null
    /**
     * The same list object is given to the adapter and to every CartJsBridge, so it is cleared and
     * refilled in place and never replaced.
     */
    private val cartItems = ArrayList<ShoppingCartItem>()
    /**
     * The singleton, captured when the fragment is constructed. The coupon, line and sync calls
     * pass it to the view model, while loadCart reads the cart returned by
     * fetchAllItemsFromDBToLocalCart.
     */
    private val localCart: LocalCart? = LocalCart.getInstance()
    /**
     * Filled by readIntegrations. The adapter, bindIntegrations and checkout (as an extra) read
     * this same list.
     */
    private val integrationList = ArrayList<IntegrationsModel>()
    /**
     * Holds the web widgets placed in the footer. It is filled by addWebWidgets after the adapter
     * already holds a reference to it.
     */
    private val footerIntegrationList = ArrayList<IntegrationsModel>()
    /**
     * Given to the adapter as it is; nothing in this class adds to it.
     */
    private val secondaryIntegrations = ArrayList<IntegrationsModel>()
    /**
     * Written by the widget bridges and by a chosen delivery slot. It is sent to checkout as
     * order_attributes and handed to onOrderAttributesChanged callbacks.
     */
    private val orderAttributes = HashMap<String, String>()
    /**
     * Shared with every widget bridge. While it holds any entry, placeOrder stops and shows its
     * first value.
     */
    private val dataValidateHashMap = HashMap<String, String>()
    /**
     * The open coupon sheet, if any. Coupon results use it to show an error or to dismiss the
     * sheet on success.
     */
    private var couponDialog: CouponDialogFragment? = null
    /**
     * The code from the last applyCouponCode call. onCouponResult looks for it, ignoring case,
     * among the cart's discount codes.
     */
    private var pendingCouponCode = ""
    /**
     * Set when the cart did not take the pending code. The next "removed" answer sends it to
     * matchDiscount and then clears it.
     */
    private var rejectedCouponCode = ""
    /**
     * The local-delivery integration whose request is pending. onDeliveryResult ignores answers
     * until a tap has set it.
     */
    private var deliveryIntegration: IntegrationsModel? = null
    /**
     * The footer's latest total from onTotalsRendered, sent to checkout as payment_amount.
     */
    private var cartTotal = 0f

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives a view that was
     * destroyed and re-created. The loadCart it calls returns early when there is no view.
     */
    private val cartSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without extra_details is ignored.
            val details = intent.getStringExtra("extra_details") ?: return
            // Whether the merge succeeds or fails, the cart is reloaded from the database
            // afterwards.
            if (intent.getStringExtra("TYPE") == "merge") {
                // A cart from another device: merge it into this one, then send the result back
                CartSyncHandler.mergeLocalANDServerCart(context.applicationContext, JSONObject(details), object : TaskCallback {
                    override fun onTaskCompleted(response: Any?) {
                        loadCart()
                    }

                    override fun onTaskFailed(response: Any?) {
                        loadCart()
                    }
                }, true)
            } else {
                loadCart()
            }
        }
    }

    /**
     * Bound to the main looper, so replies that CartCheckout sends through the Messenger run on
     * the UI thread. Returning true marks the message as handled.
     */
    private val checkoutHandler = Handler(Looper.getMainLooper()) { message -> onCheckoutReply(message); true }

    override fun onCreate(savedInstanceState: Bundle?) {
        // cartService must exist before the view model, because the view model's factory takes it.
        super.onCreate(savedInstanceState)
        // A coupon sheet the system re-created with this fragment gets the coupon's answer
        couponDialog = childFragmentManager.findFragmentByTag("coupon") as CouponDialogFragment?
        cartService = CartService(requireContext().applicationContext)
        // The SDK singleton, built from the application context so it does not hold the activity.
        sdkUtility = SDKUtility.getInstance(requireContext().applicationContext)
        // Scoped to this fragment, so the view model and its LiveData survive a re-created view.
        // observeCart binds the observers to each new view's lifecycle.
        viewModel = ViewModelProvider(this, ShoppingCartPageViewModel.ViewModelFactory(cartService))
            .get(ShoppingCartPageViewModel::class.java)
        // Sync updates arrive as local broadcasts on this action.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(cartSyncReceiver, IntentFilter("cart_sync_update_broadcast"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new binding for each view. The list uses a plain vertical LinearLayoutManager.
        val cartBinding: ShoppingCartFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_shopping_cart, container, false)
        binding = cartBinding
        cartBinding.shoppingCartItemsList.layoutManager = LinearLayoutManager(requireContext())
        // Both extra sections are inflated against the list for their layout params but left
        // unattached; the adapter shows them as rows.
        footerBinding = ShoppingCartFooterBinding.inflate(inflater, cartBinding.shoppingCartItemsList, false)
        integrationBinding = ShoppingCartIntegrationsBinding.inflate(inflater, cartBinding.shoppingCartItemsList, false)

        // The cart feature's settings. readIntegrations has to run before the adapter is built,
        // because the adapter and bindIntegrations read integrationList.
        val feature = utils.getFeatureByKey(getString(R.string.config_shop_cart))
        readIntegrations(feature)
        // The show flags default to true when the settings lack them; missing strings come through
        // as empty.
        adapter = ShoppingCartItemListAdapter(
            cartItems, feature.optString("footer_message"), feature.optString("footer_message_color"), this,
            HashMap(), feature.optBoolean("show_compare_price", true), feature.optBoolean("show_discount_percent", true),
            feature.optBoolean("show_footer_section", true), requireActivity(), sdkUtility!!,
            secondaryIntegrations, footerIntegrationList, integrationList, feature.optString("integration_title"),
            footerBinding, integrationBinding, layoutId
        )
        cartBinding.shoppingCartItemsList.adapter = adapter
        cartBinding.placeOrderButton.setOnClickListener { view ->
            performHapticFeedbackOnView(view)
            placeOrder()
        }
        // Retry runs the whole load again, including the network check.
        cartBinding.errorScreenBinding.retryButton.setOnClickListener { loadCart() }
        // The error screen's second button closes the host activity.
        cartBinding.errorScreenBinding.secondaryButton.setOnClickListener { requireActivity().finish() }
        // Placed after the adapter is built. Footer widgets are added to footerIntegrationList,
        // which is the same object the adapter already holds.
        addWebWidgets(inflater)
        // Observers are attached here, before the account request below is sent.
        observeCart()
        // The store's account mode, asked as the cart opens (the answer's ID is cart_api): enable_logout
        // signs a signed-in customer out, and the cart loads again as the guest's
        val signedIn = Utility.getInstance(requireContext()).IsUserLoggedIn()
        viewModel.bundleLiveData.observe(viewLifecycleOwner) { answer ->
            if (signedIn && answer?.getString("TAG") == getString(R.string.customer_account_enable_logout)) loadCart()
        }
        viewModel.storeCustomerAccountRequest()
        return cartBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lateinit footer and integration bindings keep pointing at the old views until the
        // next onCreateView replaces them.
        binding = null
    }

    override fun onDestroy() {
        // Unregistered here, not in onDestroyView, to match its registration in onCreate.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(cartSyncReceiver)
        super.onDestroy()
    }

    /**
     * Called by the host whenever the cart is shown again: reloads it, after the server's copy when
     * carts are synced (a copy to merge loads it through cartSyncReceiver, else the fetch's callback).
     */
    fun onFragmentVisible(visible: Boolean) {
        // Calls for hiding, and calls before the view exists, do nothing.
        if (!visible || binding == null) return
        // The server copy is fetched only when all three hold: sync is on, the user is signed in,
        // and a customer is known. Otherwise the device's cart loads directly.
        if (AppConfig.ProgressFlags.cartSyncEnabled && Utility.getInstance(requireContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            CartSyncHandler.fetchServerCart(requireContext().applicationContext, object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {}

                override fun onTaskFailed(response: Any?) {
                    // If the server fetch fails, the device's own cart loads as it is.
                    loadCart()
                }
            })
            return
        }
        loadCart()
    }

    /** The cart's integrations (note, checkbox, local delivery) from the cart feature's settings. */
    private fun readIntegrations(feature: JSONObject) {
        // Cleared first so a re-created view does not list each integration twice. With no
        // "integrations" array, the list stays empty.
        integrationList.clear()
        val integrations = feature.optJSONArray("integrations") ?: return
        for (i in 0 until integrations.length()) {
            // Each entry is parsed from its JSON text into an IntegrationsModel.
            val model = Gson().fromJson(integrations.getJSONObject(i).toString(), IntegrationsModel::class.java)
            // Local delivery gets a new CartLocalDeliveryModel carrying the entry's url.
            // bindIntegrations, requestDelivery and onDeliveryResult cast detailsObject to this
            // type.
            if (model.type == "local_delivery") {
                val deliveryModel = CartLocalDeliveryModel()
                deliveryModel.url = model.url
                model.detailsObject = deliveryModel
            }
            integrationList.add(model)
        }
    }

    /** The merchant's cart web widgets, each joined to the cart through CartJsBridge. */
    private fun addWebWidgets(inflater: LayoutInflater) {
        val cartBinding = binding ?: return
        // The widget list is read from preferences under the pref_cart string followed by
        // "cart_webviews". When it is missing or empty, no widgets are added.
        val webviews = prefs.getString(getString(R.string.pref_cart) + "cart_webviews", "")
        if (TextUtils.isEmpty(webviews)) return
        val list = org.json.JSONArray(webviews)
        for (i in 0 until list.length()) {
            // Entries that the config handler returns null for are skipped.
            val model = GetConfigHandlerNew.getIntegrationModel(requireContext(), list.getJSONObject(i)) ?: continue
            // Only "top" and "above_lineitem" go to fixed containers. Any other position, null
            // included, goes to the footer and is also recorded in footerIntegrationList.
            val parent: LinearLayout = when (model.position) {
                "top" -> cartBinding.topIntegrationLayout
                "above_lineitem" -> cartBinding.aboveLineItemLayout
                else -> {
                    footerIntegrationList.add(model)
                    footerBinding.footerIntegrationLayout
                }
            }
            // Attached to its container right away.
            val widget = WebViewIntegrationsBinding.inflate(inflater, parent, true)
            widget.webView.settings.javaScriptEnabled = true
            // Every widget gets its own bridge sharing dataValidateHashMap, cartItems and
            // orderAttributes, with this fragment as listener. Page scripts reach it as
            // AndroidBridge.
            widget.webView.addJavascriptInterface(
                CartJsBridge(requireContext(), dataValidateHashMap, "", "", requireActivity(), cartItems, this, orderAttributes),
                "AndroidBridge"
            )
            // Cached HTML is keyed by "cart_webviews" plus the integration id plus the version.
            // For example, id 7 at version 2 reads "cart_webviews72", so a new version misses the
            // cache and the URL loads instead.
            val cached = prefs.getString("cart_webviews" + model.integration_id + model.version, "")
            if (!TextUtils.isEmpty(cached)) {
                // The widget's URL serves as the base, so relative links in the cached page
                // resolve against it.
                widget.webView.loadDataWithBaseURL(model.value, cached!!, "text/html", "utf-8", null)
            } else {
                widget.webView.loadUrl(model.value)
            }
            // The progress bar is hidden as soon as loading starts, not when the page finishes.
            widget.progressBar.visibility = View.GONE
        }
    }

    /**
     * The device's cart is read from the database, then sent to the shop: a new Storefront cart when
     * none is known yet, else the lines not synced yet are added or updated.
     */
    fun loadCart() {
        val cartBinding = binding ?: return
        // Any earlier error or empty screen is hidden before the reload.
        cartBinding.errorScreenBinding.errorContainer.visibility = View.GONE
        // Lines come from both the synced and not-synced maps, so the cart shows every line the
        // device has.
        val cart = cartService.fetchAllItemsFromDBToLocalCart()
        val items = ArrayList<ShoppingCartItem>()
        cart?.syncedCartItems?.values?.forEach { items.addAll(it) }
        cart?.notSyncedCartItems?.values?.forEach { items.addAll(it) }
        // An empty cart is shown right away, with no network check and no server call.
        if (items.isEmpty()) {
            showCartItems(items)
            return
        }
        if (!sessionManager.isNetworkAvailable()) {
            showError(getString(R.string.internet_unavailble))
            return
        }
        // cart cannot be null here, because the non-empty items came from it. The previous user
        // error is cleared before the new request.
        cart!!.userError = null
        // With no cart ID, a new Storefront cart is created from every line. Otherwise only the
        // not-synced lines, read from the localCart singleton, are sent to the known cart.
        if (TextUtils.isEmpty(cart.cartID)) {
            viewModel.createCart(items)
        } else {
            viewModel.cartAddUpdate(notSyncedItems(), cart.cartID)
        }
    }

    private fun notSyncedItems(): ArrayList<ShoppingCartItem> {
        val list = ArrayList<ShoppingCartItem>()
        localCart?.notSyncedCartItems?.values?.forEach { list.addAll(it) }
        return list
    }

    private fun observeCart() {
        // Creating and updating the cart share one handler.
        viewModel.getCartCreateLiveData().observe(viewLifecycleOwner) { onCartResult(it) }
        viewModel.getCartUpdateLiveData().observe(viewLifecycleOwner) { onCartResult(it) }
        viewModel.getUserErrorsLiveData().observe(viewLifecycleOwner) {
            // The shop no longer knows the cart: start a new one from the device's lines
            val prefsEditor = prefs.edit()
            // Removing the saved ID and emptying cartID makes the loadCart below take the
            // createCart branch.
            prefsEditor.remove(getString(R.string.cart_id_key)).apply()
            localCart?.cartID = ""
            loadCart()
        }
        viewModel.getStockStatusLiveData().observe(viewLifecycleOwner) {
            // A stock answer shows its message, or the generic out-of-stock text, and then asks
            // for the cart's details again.
            onErrorShown(it.message ?: getString(R.string.outOfStock))
            viewModel.getCartItemsDetails()
        }
        viewModel.getCartItemsLiveData().observe(viewLifecycleOwner) { res ->
            when (res.status) {
                // A success with no data keeps the current list and only shows the message, if
                // there is one.
                RequestStatus.SUCCESS -> if (res.data != null) showCartItems(ArrayList(res.data)) else if (!TextUtils.isEmpty(res.message)) showMessageToast(res.message!!)
                // An empty answer shows the empty-cart screen.
                RequestStatus.EMPTY -> showCartItems(ArrayList())
                RequestStatus.ERROR -> showError(res.message ?: "")
                RequestStatus.LOADING -> onLoadingChanged(true)
            }
        }
        viewModel.getSyncedItemsLiveData().observe(viewLifecycleOwner) { res ->
            if (res.status == RequestStatus.ERROR) {
                onLoadingChanged(false)
                showMessageToast(getString(R.string.product_not_available_onstore))
            }
        }
        viewModel.getCouponUpdateLiveData().observe(viewLifecycleOwner) { onCouponResult(it) }
        viewModel.getCouponLiveData().observe(viewLifecycleOwner) { res ->
            if (res.status == RequestStatus.SUCCESS) {
                // A shipping discount: the cart can't take it, the checkout applies it
                onCouponAccepted(pendingCouponCode)
            } else {
                // Anything other than success counts as a rejected code: the sheet shows its error
                // and loading stops.
                couponDialog?.showCouponError()
                onLoadingChanged(false)
            }
        }
        // The answer to placeOrder's stock check, validateProductsRequest.
        viewModel.getLineItemsLiveData().observe(viewLifecycleOwner) { res ->
            when (res.status) {
                RequestStatus.SUCCESS -> {
                    val lineItems = res.data?.data
                    // When no lines come back, the shop's cart no longer matches: loading stops,
                    // the user is told, and the cart reloads.
                    if (lineItems.isNullOrEmpty()) {
                        onLoadingChanged(false)
                        onErrorShown(getString(R.string.cart_items_changed))
                        loadCart()
                    } else {
                        // When lines do come back, the current lines are submitted for checkout.
                        // The reply arrives through checkoutHandler at onCheckoutReply.
                        CartCheckout(0, Messenger(checkoutHandler), requireContext(), cartItems, null, "").submitCart()
                    }
                }
                RequestStatus.ERROR -> {
                    onLoadingChanged(false)
                    onErrorShown(res.message ?: "")
                }
                else -> onLoadingChanged(true)
            }
        }
        // Delivery dates and time slots both arrive here; deliveryIntegration tells
        // onDeliveryResult which integration they belong to.
        viewModel.getIdsLiveData().observe(viewLifecycleOwner) { res -> onDeliveryResult(res) }
    }

    private fun onCartResult(res: Resource<Any>) {
        when (res.status) {
            RequestStatus.LOADING -> onLoadingChanged(true)
            RequestStatus.SUCCESS -> {
                // Set on every success; nothing in this class reads it.
                isCartReloaded = true
                // The pending change message is shown only once, then cleared.
                if (!TextUtils.isEmpty(cartChangeMessage)) {
                    showMessageToast(cartChangeMessage)
                    cartChangeMessage = ""
                }
                // A change made on this device is pushed to the server only after the shop has
                // taken it.
                if (isCartChanged && AppConfig.ProgressFlags.cartSyncEnabled) {
                    CartSyncHandler.pushLocalCartToServer(requireContext().applicationContext, null)
                }
                isCartChanged = false
                val cart = res.data
                // The discount amount is recalculated only when the returned cart carries discount
                // codes.
                if (cart is CartModel && cart.discountCodes.isNotEmpty()) sdkUtility?.calculateDiscountAmount(cart)
                viewModel.getCartItemsDetails()
                DiscountApplyListener(this).onTaskCompleted(res.data)
            }
            else -> {
                // Failures and any other status drop the pending message, show the error, and
                // still refresh the lines. A message of exactly "Notify" shows no dialog.
                cartChangeMessage = ""
                if (res.message != "Notify" && !TextUtils.isEmpty(res.message)) onErrorShown(res.message!!)
                viewModel.getCartItemsDetails()
            }
        }
    }

    private fun showCartItems(items: ArrayList<ShoppingCartItem>) {
        val cartBinding = binding ?: return
        onLoadingChanged(false)
        // Refilled in place, because the adapter and the bridges hold this same list.
        cartItems.clear()
        cartItems.addAll(items)
        adapter?.notifyDataSetChanged()
        if (items.isEmpty()) {
            // An empty list hides the order bar and the totals, and shows the empty message
            // without a retry button.
            cartBinding.placeOrderLayout.visibility = View.GONE
            cartBinding.itemRupeesLayout.visibility = View.GONE
            cartBinding.errorScreenBinding.messageText.text = getString(R.string.cart_empty_message)
            cartBinding.errorScreenBinding.retryButton.visibility = View.GONE
            cartBinding.errorScreenBinding.errorContainer.visibility = View.VISIBLE
        } else {
            cartBinding.placeOrderLayout.visibility = View.VISIBLE
            cartBinding.itemRupeesLayout.visibility = View.VISIBLE
            // The count adds up quantities, not lines: lines of 3 and 1 show 4, with the plural
            // chosen for 4.
            var count = 0
            items.forEach { count += it.quantity }
            cartBinding.itemCountText.text = resources.getQuantityString(R.plurals.cart_item_count, count, count)
        }
    }

    /** The no-internet and error state, with a retry that loads the cart again. */
    private fun showError(message: String) {
        val cartBinding = binding ?: return
        // Unlike the empty screen, this state keeps its retry button.
        onLoadingChanged(false)
        cartBinding.errorScreenBinding.messageText.text = message
        cartBinding.errorScreenBinding.retryButton.visibility = View.VISIBLE
        cartBinding.errorScreenBinding.errorContainer.visibility = View.VISIBLE
    }

    // ---- the coupon ----

    private fun onCouponResult(res: Resource<Any>) {
        // The coupon flow runs as follows: applyCouponCode stores the code and sends it; the
        // answer lands here. A rejected code is then removed, and the "removed" answer tries it as
        // a shipping discount.
        when (res.status) {
            RequestStatus.SUCCESS -> {
                // Removal answers are marked by the message "removed". They clear the app's coupon
                // state whether the user removed the code or the code was rejected.
                if (res.message == "removed") {
                    AppConfig.applied_coupon_code = ""
                    AppConfig.couponCode = ""
                    sdkUtility?.localDiscount = null
                    CartModel.clearDiscount()
                    // For example, if "SHIP10" is not applicable, the cart's codes are cleared and
                    // the "removed" answer sends "SHIP10" to matchDiscount; getCouponLiveData then
                    // accepts or rejects it.
                    if (rejectedCouponCode.isNotEmpty()) {
                        // Not a code the cart takes: it may still be a shipping discount of the shop
                        viewModel.matchDiscount(rejectedCouponCode)
                        rejectedCouponCode = ""
                    }
                    // After any removal, the lines and totals are fetched again.
                    onLoadingChanged(true)
                    viewModel.getCartItemsDetails()
                    return
                }
                // A non-removal success is expected to carry the updated CartModel.
                val cart = res.data as CartModel
                sdkUtility?.calculateDiscountAmount(cart)
                // The code is matched ignoring case, so "save10" finds "SAVE10"; the cart's own
                // spelling is the one saved.
                val code = cart.discountCodes.firstOrNull { it.code.equals(pendingCouponCode, true) }
                if (code != null && code.applicable) {
                    onCouponAccepted(code.code)
                } else {
                    rejectedCouponCode = pendingCouponCode
                    // An empty list clears every code from the cart, so a rejected code does not
                    // stay attached.
                    viewModel.cartCouponCodeUpdate(localCart?.cartID, localCart, ArrayList())
                }
            }
            RequestStatus.ERROR -> {
                // A failed request shows the error in the open sheet and stops loading.
                couponDialog?.showCouponError()
                onLoadingChanged(false)
            }
            else -> {}
        }
    }

    private fun onCouponAccepted(code: String) {
        // Both AppConfig fields receive the code; the removal branch clears both.
        AppConfig.applied_coupon_code = code
        AppConfig.couponCode = code
        // The discount held by CartModel is kept as the local discount that sdkUtility holds.
        sdkUtility?.localDiscount = CartModel.getDiscount()
        // The sheet closes only when a code has been accepted.
        couponDialog?.dismissOnSuccess()
        onLoadingChanged(true)
        viewModel.getCartItemsDetails()
    }

    /** The code the coupon sheet (or the saved discount) hands over: applied to the Storefront cart. */
    override fun applyCouponCode(code: String) {
        pendingCouponCode = code
        // Clearing the previous user error keeps an old error from showing against this request.
        localCart?.userError = null
        viewModel.cartCouponCodeUpdate(localCart?.cartID, localCart, arrayListOf(code))
    }

    /** The footer's coupon row: opens the coupon sheet. */
    override fun openCouponDialog() {
        val dialog = CouponDialogFragment(this)
        couponDialog = dialog
        // The "coupon" tag is the one onCreate looks up, so a sheet re-created by the system is
        // found again.
        dialog.show(childFragmentManager, "coupon")
    }

    /** The footer's remove-coupon button: asks, then removes every code from the cart. */
    override fun confirmRemoveCoupon(confirmMessage: String) {
        AlertDialog.Builder(requireActivity())
            .setMessage(confirmMessage)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                localCart?.userError = null
                // An empty code list removes every code; the answer comes back to onCouponResult
                // as "removed".
                viewModel.cartCouponCodeUpdate(localCart?.cartID, localCart, ArrayList())
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    // ---- the lines ----

    override fun onItemQuantityChanged(item: ShoppingCartItem, newQuantity: Int, message: String, shouldOpenCartFront: Boolean) {
        localCart?.userError = null
        // Only the item and the new quantity are passed on; message and shouldOpenCartFront are
        // not used here.
        viewModel.updateCartItem(localCart?.cartID, item, newQuantity, localCart, true)
    }

    /** A line to remove (remove buttons, a quantity below one, a widget's removeFromCart). */
    override fun onRemoveItem(item: ShoppingCartItem) {
        localCart?.userError = null
        // Marking the change makes the next successful cart result push the cart to the server
        // when sync is on.
        setCartChanged(true)
        viewModel.removeItemFromCart(localCart?.cartID, item, localCart)
    }

    /** A widget's addToCart: the variant is fetched from the shop and added. */
    override fun addVariantToCart(variantId: String, customAttributes: LinkedHashMap<String, String>, quantity: Int, productType: String, isSync: Boolean) {
        localCart?.userError = null
        setCartChanged(true)
        // The variant's product is fetched first; customAttributes and quantity go with it into
        // the cart.
        viewModel.fetchProductByVariantId(variantId, customAttributes, quantity, productType, localCart, isSync)
    }

    override fun onProductUpdated(update: WebViewComplexCartUpdate, shouldOpenCartFront: Boolean) {
        localCart?.userError = null
        setCartChanged(true)
        // A widget's combined add, update or delete goes through a single view model call.
        viewModel.addUpdateDeleteProduct(update, localCart)
    }

    /** The sold-out row's second action: the product's page, to pick another variant or plan. */
    override fun openProductPage(item: ShoppingCartItem) {
        // The detail screen receives the line's product, which must be Parcelable, and the line's
        // variant ID.
        val intent = Intent(requireContext(), beltanex.android.app.activities.ProductDetailsActivity::class.java)
        intent.putExtra("TAG", item.product as android.os.Parcelable)
        intent.putExtra("ID", item.variant_id)
        startActivity(intent)
    }

    /**
     * title is the text shown. message picks the retried action: "remove" removes the line, and
     * anything else retries the quantity change.
     */
    override fun showNoInternetPopup(title: String, message: String, item: ShoppingCartItem, position: Int, source: String, isDismissible: Boolean) {
        AlertDialog.Builder(requireActivity())
            .setMessage(title)
            .setCancelable(isDismissible)
            .setPositiveButton(R.string.retry) { _, _ ->
                if (!sessionManager.isNetworkAvailable()) {
                    // While still offline, retry shows the same popup again instead of acting.
                    showNoInternetPopup(title, message, item, position, source, isDismissible)
                } else if (message == "remove") {
                    onRemoveItem(item)
                } else {
                    // position is passed as the new quantity and source as the change's message.
                    onItemQuantityChanged(item, position, source, true)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // ---- messages and loading ----

    override fun showMessageToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    override fun onErrorShown(message: String) {
        // Callers pass "" when they have no message; no dialog opens for it.
        if (TextUtils.isEmpty(message)) return
        AlertDialog.Builder(requireActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // The progress bar is the only loading signal. After the view is gone, calls do nothing.
        val cartBinding = binding ?: return
        cartBinding.cartProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun performHapticFeedbackOnView(view: View, isStrong: Boolean) {
        // A strong request uses the long-press pattern; otherwise the lighter key pattern is used.
        view.performHapticFeedback(if (isStrong) HapticFeedbackConstants.LONG_PRESS else HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /** The footer's total, shown again beside the item count. */
    override fun onTotalsRendered(orderTotal: Float, footerBinding: ShoppingCartFooterBinding) {
        // Kept for checkout's payment_amount.
        cartTotal = orderTotal
        // The footer's already formatted text is copied, so both places show the same string.
        this.binding?.totalText?.text = footerBinding.totalAmountText.text
    }

    /** A tap on the total: the list scrolls to the price details. */
    override fun onTotalClicked(orderTotal: Float) {
        // The target position equals the line count, which is the first row after the lines.
        binding?.shoppingCartItemsList?.smoothScrollToPosition(cartItems.size)
    }

    /** A widget's message for the cart: shown above the lines. */
    override fun showWidgetMessage(type: String, messageJson: JSONObject, message: String) {
        val cartBinding = binding ?: return
        // Bridge methods are called on the WebView's own thread, not the UI thread, so view
        // changes are posted to the UI thread.
        requireActivity().runOnUiThread {
            cartBinding.extraMessageText.text = message
            // An empty message hides the banner.
            cartBinding.extraMessageLayout.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        }
    }

    /** A widget changed the order attributes: they go to checkout with the cart. */
    override fun onOrderAttributesChanged(source: String, callback: TaskCallback?) {
        // The flag a widget set is reset, and the callback receives the live attribute map, not a
        // copy.
        isDataChanged = false
        callback?.onTaskCompleted(orderAttributes)
    }

    /** A widget's in-app link: opened in the app's web page container. */
    override fun openInAppPage(featureDetails: JSONObject) {
        val intent = Intent(requireContext(), MainActivityContainer::class.java)
        // The widget's feature JSON is passed as text for the container to open.
        intent.putExtra("feature_details", featureDetails.toString())
        startActivity(intent)
    }

    /** A widget's place-order button. */
    override fun onPlaceOrderRequested() {
        // Posted to the UI thread, because widget calls arrive on another thread.
        requireActivity().runOnUiThread { placeOrder() }
    }

    // ---- integrations: note, checkbox, local delivery ----

    /** Fills the integration row once with a view per integration, each tagged with its model. */
    override fun bindIntegrations(binding: ShoppingCartIntegrationsBinding) {
        val layout = binding.integrationLinearLayout
        // Filled only once per view. Later changes to integrationList are not shown until the view
        // is re-created.
        if (layout.childCount > 0) return
        val inflater = LayoutInflater.from(requireContext())
        for (model in integrationList) {
            // Types other than note, checkbox and local_delivery are skipped and get no view.
            val view: View = when (model.type) {
                "note" -> {
                    val field = InputFieldBinding.inflate(inflater, layout, false)
                    field.inputLayout.hint = model.label
                    field.input.setText(model.value)
                    // The watcher receives both the field and the model, so edits reach the
                    // integration's model.
                    field.input.addTextChangedListener(ErrorClearingTextWatcher(field, model))
                    field.root
                }
                "checkbox" -> {
                    val checkBox = CheckBox(requireContext())
                    checkBox.text = model.label
                    // Checked stores "true"; unchecked stores an empty value.
                    checkBox.setOnCheckedChangeListener { _, checked -> model.value = if (checked) "true" else "" }
                    checkBox
                }
                "local_delivery" -> {
                    val delivery = CartLocalDeliveryBinding.inflate(inflater)
                    // The model was set up by readIntegrations, so this cast matches the type it
                    // created.
                    delivery.setModel(model.detailsObject as CartLocalDeliveryModel)
                    delivery.executePendingBindings()
                    // A tap on the date field asks for dates; a tap on the time field asks for
                    // slots of the chosen date.
                    delivery.dateEditText.setOnClickListener { requestDelivery(model, true) }
                    delivery.timeEditText.setOnClickListener { requestDelivery(model, false) }
                    delivery.root
                }
                else -> continue
            }
            // The tag lets code that walks these views find each one's integration.
            view.tag = model
            layout.addView(view)
        }
    }

    /** Asks the delivery service for the free dates, or for the free slots of the chosen date. */
    private fun requestDelivery(model: IntegrationsModel, forDate: Boolean) {
        val deliveryModel = model.detailsObject as CartLocalDeliveryModel
        // The date field clears selected_date, so onDeliveryResult treats the answer as dates. The
        // time field keeps it, so the answer is read as time slots.
        if (forDate) deliveryModel.selected_date = ""
        // The result handler uses this to know which integration asked.
        deliveryIntegration = model
        viewModel.localDeliveryIntegrationRequest(model)
    }

    private fun onDeliveryResult(res: Resource<ArrayList<String>>) {
        val model = deliveryIntegration ?: return
        val deliveryModel = model.detailsObject as CartLocalDeliveryModel
        when (res.status) {
            RequestStatus.SUCCESS -> {
                val choices = res.data ?: ArrayList()
                // An empty selected_date means the answer lists dates; otherwise it lists slots
                // for that date.
                val choosingDate = TextUtils.isEmpty(deliveryModel.selected_date)
                // Slot lists are stored on the model; date lists are only shown.
                if (!choosingDate) deliveryModel.timeListArrayList = choices
                AlertDialog.Builder(requireActivity())
                    .setTitle(if (choosingDate) R.string.select_date_text else R.string.select_time_text)
                    .setItems(choices.toTypedArray()) { _, which ->
                        if (choosingDate) {
                            // Choosing a date stores it, clears any old time and value, and at
                            // once asks again; selected_date is now set, so the answer is read as
                            // slots.
                            deliveryModel.selected_date = choices[which]
                            deliveryModel.selected_display_date = choices[which]
                            deliveryModel.selected_time = ""
                            model.value = ""
                            viewModel.localDeliveryIntegrationRequest(model)
                        } else {
                            deliveryModel.selected_time = choices[which]
                            // The value joins date and slot with a space: date D and slot S give
                            // "D S".
                            model.value = deliveryModel.selected_date + " " + choices[which]
                            // Stored under the integration's label, or under "Delivery" when there
                            // is none, so it reaches checkout with the other order attributes.
                            orderAttributes[model.label ?: "Delivery"] = model.value
                        }
                    }
                    .show()
            }
            // A failed lookup shows the error and leaves the model as it was.
            RequestStatus.ERROR -> onErrorShown(res.message ?: "")
            else -> {}
        }
    }

    // ---- checkout ----

    /** Checks the integrations and the lines, then the shop's stock, before checkout opens. */
    private fun placeOrder() {
        // An empty cart does nothing.
        if (cartItems.isEmpty()) return
        // The adapter, created in onCreateView, checks the integration views first.
        if (!adapter!!.validateIntegrations()) return
        // Any message a widget left in the shared map blocks the order; the first one is shown.
        if (dataValidateHashMap.isNotEmpty()) {
            onErrorShown(dataValidateHashMap.values.first())
            return
        }
        if (!sessionManager.isNetworkAvailable()) {
            onErrorShown(getString(R.string.internet_unavailble))
            return
        }
        // The stock answer comes back through getLineItemsLiveData, which submits the cart or
        // reloads it.
        viewModel.validateProductsRequest()
    }

    private fun onCheckoutReply(message: Message) {
        // A reply that arrives after the fragment is detached is dropped.
        if (!isAdded) return
        onLoadingChanged(false)
        val data = message.data
        // REQUEST_STATUS tells a submitted cart from a failed one.
        if (data.getBoolean("REQUEST_STATUS")) {
            // The checkout the store's settings choose: the single-page one, paid with the store's
            // first payment option (the web one only while web checkout is on), or the multi-step one
            val native = prefs.getBoolean(getString(R.string.pref_is_native_checkout), false)
            // The native-checkout preference picks between the two checkout screens; it defaults
            // to the multi-step one.
            val intent = Intent(requireContext(), if (native) SinglePageCheckoutActivity::class.java else OnePageCheckoutActivity::class.java)
            intent.putExtra("payment_amount", cartTotal)
            intent.putExtra("order_attributes", orderAttributes as Serializable)
            intent.putExtra(getString(R.string.integrations), integrationList as Serializable)
            // The saved payment options, read as an empty array when none are saved.
            val options = JSONArray(prefs.getString(getString(R.string.pref_payment_options), "[]"))
            for (i in 0 until options.length()) {
                val option = options.getJSONObject(i)
                // Disabled options are skipped, and so is "web" unless web checkout is on. The
                // first remaining option is attached and the loop stops; if none remains, no
                // option is sent.
                if (!option.optBoolean("enabled", true) || option.optString("id") == "web" && !prefs.getBoolean(getString(R.string.pref_is_web_checkout), false)) continue
                val model = PaymentOptionsModel()
                model.id = option.optString("id")
                model.name = option.optString("label")
                intent.putExtra("payment_option_selected", model as Parcelable)
                break
            }
            // Sign-in is optional where the store lets guests check out; a guest who signed in with
            // an email checks out with it
            val guestLogin = prefs.contains(getString(R.string.login_register) + getString(R.string.pref_guest_login))
            // Checkout receives "optional" when a guest-login preference exists, and "required"
            // otherwise.
            intent.putExtra(getString(R.string.is_user_loged_in), getString(if (guestLogin) R.string.optional else R.string.required))
            // A known guest email marks the checkout as a guest checkout and carries the email.
            if (!sdkUtility?.guestEmail.isNullOrEmpty()) {
                intent.putExtra(getString(R.string.is_guest_login), true)
                intent.putExtra(getString(R.string.guest_email), sdkUtility?.guestEmail)
            }
            startActivity(intent)
        } else {
            // The failure's message is shown when there is one.
            onErrorShown(data.getString(getString(R.string.error_message_key)) ?: "")
            // The shop may have changed the lines (a quantity cut to the stock): the cart reloads
            loadCart()
        }
    }
}
