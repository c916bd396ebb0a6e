/*
 * Builds the order-confirmation page shown after a checkout, from the fragment's arguments and the
 * checkout held in SDKUtility. onCreateView reads the arguments, sets up helpers and starts
 * fetchOrderDetails and loadCheckoutFromServer. The callbacks of those two requests share
 * paymentSuccess, orderId and orderNumber, and both may log success analytics and reset the cart;
 * resetCart lets only the first reset through. bindCheckout draws totals, discounts, tax,
 * shipping, the paid card, the order number, the email and the addresses. When the payment is not
 * seen yet, showOrderWhenPaid waits for the polling worker to publish the checkout. onDestroy
 * clears cached checkout data and the shared gift-card and discount lists.
 */
package beltanex.android.app.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.WorkManager

import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask as AccountRequest
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.mutation.OrderFetcher
import ecommerce.privaza.shopify.checkout.CartResetter
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

import io.reactivex.observers.DisposableObserver
import java.math.BigDecimal

import beltanex.android.app.MainMenuTypeSeven
import beltanex.android.app.MainMenuTypeThree
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.activities.ContactUsActivity
import beltanex.android.app.activities.MyOrdersDetailsActivity
import beltanex.android.app.adapter.LineItemsAdapter as LineItemAdapter
import beltanex.android.app.binding.FragmentOrderConfirmationBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener as FragmentCommunication
import beltanex.android.app.helpers.OrderDetailsPageLoader
import beltanex.android.app.helpers.withLeadingComma
import beltanex.android.app.workmanager.PendingDataHolder
import beltanex.android.app.workmanager.PollingWorkManager

import org.json.JSONObject

import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.cart.SharedPreferenceUtility

class OrderConfirmationFragment : BaseAppFragment() {
    private lateinit var binding: FragmentOrderConfirmationBinding
    private var paymentModel: PaymentOptionsModel? = null
    private var billingAddress: AddressModel? = null
    /**
     * Holds the card text for the payment row. It is assigned in onCreateView only when arguments
     * are present, and bindCheckout reads it.
     */
    lateinit var cardNo: String
    private lateinit var fragmentCommunication: FragmentCommunication
    /**
     * Singleton from SDKUtility.getInstance, set in onCreateView before either request starts.
     * Every binding method reads checkout, address, tax, shipping and discount values through it.
     * Outside code can read it but not replace it.
     */
    lateinit var sdkUtility: SDKUtility
        private set
    /**
     * Amount from the arguments; it is used only as text in payment-failure analytics.
     */
    private var paymentAmount = 0f
    /**
     * Shared by all request callbacks. Each callback may overwrite it, and sendPaymentResult and
     * the binding decisions use whatever value was set last.
     */
    private var paymentSuccess = false
    /**
     * Handed to OrderDetailsPageLoader so the page-content subscriptions are collected in one
     * place.
     */
    private lateinit var compositeDisposable: io.reactivex.disposables.CompositeDisposable
    private lateinit var sessionManager2: AppDetailsHelper
    /**
     * Set when openOrderDetails receives the order, then passed as a Parcelable to the order
     * details screen.
     */
    lateinit var orderItem: Customer.Order
    /**
     * Comes from the arguments. When it is empty, fetchOrderDetails uses the checkout task instead
     * of the order fetcher. loadCheckoutFromServer, showOrderWhenPaid and openOrderDetails may
     * replace it.
     */
    private var orderId: String? = null
    private var isWebCheckout: Boolean = false
    private var fromNativeCheckout: Boolean = false
    private var shopifyCurrency = false
    private lateinit var baseConfig: SharedPreferenceUtility
    private var isOrderPlaced = false
    /**
     * Guard for resetCart, so the cart is cleared at most once per fragment instance.
     */
    private var isCartReset = false
    /**
     * Last fallback for the order-number text in bindCheckout, used when neither the checkout's
     * order nor SDKUtility has an order name.
     */
    private var orderNumber: String? = null
    /**
     * When non-empty, bindCheckout shows this email and hides both view-order buttons.
     */
    private var guestEmail: String? = null
    /**
     * Passed to CartResetter whenever this page or its callbacks reset the cart.
     */
    private var isFromBuyNow = false
    /**
     * Prefix for AnalyticsLogger entries; for example, the thank-you case logs
     * SuccessFailPg-title_thank_you.
     */
    private val logTag = "SuccessFailPg-"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_order_confirmation,
                container,
                false,
            )
        // The host activity must implement CheckoutListener, imported here as
        // FragmentCommunication, or this cast throws. sendPaymentResult reports through it.
        fragmentCommunication = fragmentActivity as FragmentCommunication
        // Each key is read only when it is present, so any field whose key the caller left out
        // keeps its default.
        if (arguments != null) {
            if ((arguments as Bundle).containsKey(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow =
                    (arguments as Bundle).getBoolean(getString(R.string.tag_is_from_buy_now))
            }
            if ((arguments as Bundle).containsKey(getString(R.string.guest_email))) {
                guestEmail = (arguments as Bundle).getString(getString(R.string.guest_email))
            }
            if ((arguments as Bundle).containsKey("orderId")) {
                orderId = (arguments as Bundle).getString("orderId")
            }
            if ((arguments as Bundle).containsKey("payment_amount")) {
                paymentAmount = (arguments as Bundle).getFloat("payment_amount", 0.0f)
            }
            if ((arguments as Bundle).containsKey(getString(R.string.billing_address))) {
                billingAddress = (arguments as Bundle).getParcelable(getString(R.string.billing_address))
            }
            if ((arguments as Bundle).containsKey("isWebCheckout")) {
                isWebCheckout = (arguments as Bundle).getBoolean("isWebCheckout", false)
            }
            if ((arguments as Bundle).containsKey("fromNativeCheckout")) {
                fromNativeCheckout = (arguments as Bundle).getBoolean("fromNativeCheckout")
            }
            if ((arguments as Bundle).containsKey(getString(R.string.card_end))) {
                cardNo = (arguments as Bundle).getString(getString(R.string.card_end), "")
                // The card text is passed through cardStringStarts here, and bindCheckout passes
                // it through cardStringStarts again when it shows it.
                cardNo = utils.cardStringStarts(cardNo)
            } else {
                cardNo = ""
            }
            if ((arguments as Bundle).containsKey(getString(R.string.billing_address))) {
                billingAddress = (arguments as Bundle).getParcelable(getString(R.string.billing_address))
            }
            if ((arguments as Bundle).containsKey(getString(R.string.tag_payment_model))) {
                paymentModel =
                    (arguments as Bundle).getParcelable(getString(R.string.tag_payment_model))
            }
            shopifyCurrency =
                prefs.getBoolean(
                    getString(R.string.tag_shopify_currency),
                    false,
                )
        }
        // These helpers must be ready before the requests below start, because the request
        // callbacks use sdkUtility and the binding code.
        compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        sessionManager2 = AppDetailsHelper.getInstance()
        baseConfig = SharedPreferenceUtility.getInstance()
        sdkUtility = SDKUtility.getInstance(fragmentActivity)
        // Both requests start here, and their callbacks may arrive in either order. Only the cart
        // reset is guarded against running twice.
        fetchOrderDetails()
        loadCheckoutFromServer()
        setupOrderHistoryToggle()
        setupClickListeners()
        return binding.root
    }

    /**
     * Decides whether the payment succeeded and logs analytics, but does not draw the summary.
     * With no orderId, it runs the checkout task and reads the title of its JSON answer. With an
     * orderId, it fetches that order, and receiving any order counts as success.
     */
    private fun fetchOrderDetails() {
        if (TextUtils.isEmpty(orderId)) {
            AccountRequest(
                -1,
                null,
                fragmentActivity.applicationContext,
                JSONObject(),
                true,
                "",
                object : TaskCallback {
                    // The title decides the outcome. A title containing the thank-you text means
                    // success; one containing the failure text means failure. Any other title
                    // leaves paymentSuccess as it was, and a missing title counts as success.
                    override fun onTaskCompleted(response: Any) {
                        // Non-JSON answers skip this block entirely. paymentSuccess then keeps its
                        // current value, and the failure check below runs.
                        if (response is JSONObject) {
                            try {
                                if (response.has(getString(R.string.title))) {
                                    if (response
                                            .getString(getString(R.string.title))
                                            .contains(getString(R.string.title_thank_you), false)
                                    ) {
                                        AnalyticsLogger.log("${logTag}title_thank_you")
                                        paymentSuccess = true
                                    } else if (response
                                            .getString(getString(R.string.title))
                                            .contains(getString(R.string.tag_payment_failure), false)
                                    ) {
                                        AnalyticsLogger.log("${logTag}title_payment_failure")
                                        paymentSuccess = false
                                    }
                                } else {
                                    paymentSuccess = true
                                }
                                // On success: keep the order number, send the general success
                                // event and the order-id success event, clear the saved payment
                                // model, and reset the cart.
                                if (paymentSuccess) {
                                    if (response.has(getString(R.string.order_id)))
                                        orderNumber = response.getString(getString(R.string.order_id))
                                    // Must be read before clearSavedPaymentModel runs, because
                                    // that call empties the stored JSON whose name and id this
                                    // copies onto the model.
                                    val model = loadPaymentModel()
                                    Log.d("##_task_completed", model?.getName() + "," + model?.getId())
                                    eventLogger.sendPaymentSuccessAnalytics(
                                        fragmentActivity.applicationContext,
                                        response,
                                        model,
                                        getString(R.string.action_payment_success), buildLineItemBundles(),
                                    )
                                    eventLogger.sendPaymentSuccessAnalytics(
                                        fragmentActivity.applicationContext,
                                        response,
                                        model,
                                        getString(R.string.payment_success_order_id), buildLineItemBundles(),
                                    )
                                    clearSavedPaymentModel()
                                    // The result goes to CartEmptySubscriber, which holds this fragment.
                                    resetCart(CartEmptySubscriber())
                                }
                            } catch (_: Exception) {
                            }
                        }
                        // Also runs after an exception in the block above, whenever paymentSuccess
                        // is false at that point.
                        if (!paymentSuccess) {
                            eventLogger.sendPaymentFailAnalytics(
                                fragmentActivity.applicationContext,
                                paymentAmount.toString(),
                                paymentModel,
                            )
                        }
                    }

                    // Only JSON errors report a failed page status to the host and send failure
                    // analytics; errors of any other type are ignored.
                    override fun onTaskFailed(err: Any) {
                        if (err is JSONObject) {
                            sendPaymentResult()
                            isOrderPlaced = true
                            eventLogger.sendPaymentFailAnalytics(
                                fragmentActivity.applicationContext,
                                paymentAmount.toString(),
                                paymentModel,
                            )
                        }
                    }
                },
            ).run()
        } else {
            val orderFetcher = OrderFetcher(StorefrontClients.get(), SDKUtility.graphClient(), fragmentActivity, getString(R.string.tag_analytics_checkout))
            orderFetcher.fetchOrder(
                orderId!!,
                object : ResponseCallback<Customer.Order?> {
                    // Receiving an order counts as success. The JSON built here carries the
                    // order_id and title keys that the checkout task's answer is read by, so the
                    // same analytics calls can be used.
                    override fun onResponse(order: Customer.Order?) {
                        try {
                            paymentSuccess = true
                            val jsonObject = JSONObject()
                            // A null order throws at the !! and the catch ends the callback
                            // silently, after paymentSuccess was already set to true.
                            orderNumber = order!!.orderNumber.toString()
                            jsonObject.put(getString(R.string.order_id), order.orderNumber)
                            jsonObject.put(getString(R.string.tag_analytics_macro_cart_amount), order.getTotalPrice().toFloat())
                            jsonObject.put(getString(R.string.message), getString(R.string.payment_success))
                            jsonObject.put(getString(R.string.title), getString(R.string.title_thank_you))
                            val model = loadPaymentModel()
                            Log.d("##_fetch_order", model?.getName() + "," + model?.getId())
                            eventLogger.sendPaymentSuccessAnalytics(
                                fragmentActivity.applicationContext,
                                jsonObject,
                                model,
                                getString(R.string.action_payment_success), buildLineItemBundles(),
                            )
                            eventLogger.sendPaymentSuccessAnalytics(
                                fragmentActivity.applicationContext,
                                jsonObject,
                                model,
                                getString(R.string.payment_success_order_id), buildLineItemBundles(),
                            )
                            clearSavedPaymentModel()
                            // Does the same work as CartEmptySubscriber. resetCart ignores it if
                            // the other request has already reset the cart.
                            resetCart(CartEmptySubscriberSecond())
                        } catch (e: Exception) {
                        }
                    }

                    // An order-fetch error reports to the host with the current paymentSuccess and
                    // logs failure analytics.
                    override fun onError(throwable: Throwable) {
                        try {
                            sendPaymentResult()
                            isOrderPlaced = true
                            eventLogger.sendPaymentFailAnalytics(
                                fragmentActivity.applicationContext,
                                paymentAmount.toString(),
                                paymentModel,
                            )
                        } catch (e: Exception) {
                        }
                    }
                },
            )
        }
    }

    /**
     * Toggles the order-history section. The label text and the arrow icon are swapped to match
     * the new visibility.
     */
    private fun setupOrderHistoryToggle() {
        binding.imgOrderHistoryArrow.setOnClickListener { view ->
            if (binding.layoutOrderHistory.visibility == View.VISIBLE) {
                binding.layoutOrderHistory.visibility = View.GONE
                binding.txtOrderHistory.text = requireContext().getString(R.string.show_oder_history)
                binding.imgOrderHistoryArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                binding.txtOrderHistory.text = requireContext().getString(R.string.hide_oder_history)
                binding.imgOrderHistoryArrow.setImageResource(R.drawable.ic_patharr_up)
                binding.layoutOrderHistory.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs the checkout task without a request body. Unlike fetchOrderDetails, this draws the
     * page. On success it binds the checkout and loads the content block for the first line's
     * product. Otherwise it logs failure analytics and waits for the polling worker.
     */
    private fun loadCheckoutFromServer() {
        AccountRequest(
            -1,
            null,
            context,
            null,
            false,
            "",
            object : TaskCallback {
                override fun onTaskCompleted(response: Any) {
                    try {
                        // An empty answer counts as success. A non-empty answer that is not JSON
                        // fails the cast below and ends in the catch, with nothing drawn.
                        if (response.toString().isNotEmpty()) {
                            // Marked completed before the title is checked, so it is also set when
                            // the title reports a payment failure.
                            AppConfig.checkoutCompleted = true
                            performHaptic(view, 16)
                            val jsonObject: JSONObject = response as JSONObject
                            // Same title rule as in fetchOrderDetails. A title matching neither
                            // text keeps the current paymentSuccess, which fetchOrderDetails may
                            // already have set.
                            if (jsonObject.has(getString(R.string.title))) {
                                if (jsonObject
                                        .getString(getString(R.string.title))
                                        .contains(getString(R.string.title_thank_you), false)
                                ) {
                                    paymentSuccess = true
                                } else if (jsonObject
                                        .getString(getString(R.string.title))
                                        .contains(getString(R.string.tag_payment_failure), false)
                                ) {
                                    paymentSuccess = false
                                }
                                if (jsonObject.has(getString(R.string.order_id)))
                                    orderNumber = jsonObject.getString(getString(R.string.order_id))
                                // When the response has a title and the checkout became an order,
                                // orderId is taken from that order, even if it came from the
                                // arguments; without an order trackPaymentSuccess is skipped.
                                val order = sdkUtility.getCheckoutNew()?.order
                                if (order != null) {
                                    orderId = order.orderId.toString()
                                    trackPaymentSuccess(jsonObject)
                                }
                            } else {
                                paymentSuccess = true
                            }
                        } else {
                            paymentSuccess = true
                        }
                        // Uses the new checkout when SDKUtility has one, otherwise the old one. If
                        // both are null the catch ends the callback and nothing is drawn.
                        if (paymentSuccess) {
                            val checkout: Checkout =
                                if (sdkUtility.getCheckoutNew() != null) {
                                    sdkUtility.getCheckoutNew()
                                } else {
                                    sdkUtility.getCheckoutOld()
                                }
                            binding.layoutOrderSummary.visibility = View.VISIBLE
                            bindCheckout(checkout)
                            val productId = checkout.lineItems.get(0).productId
                            val orderToBindFormatted =
                                if (productId.contains("gid://shopify/Product/", false)) {
                                    productId.replace("gid://shopify/Product/", "")
                                } else {
                                    productId
                                }
                            // Loads extra content for checkout_complete_page into
                            // layoutPageContent; its subscriptions are added to
                            // compositeDisposable.
                            val orderDetailsPageLoader =
                                OrderDetailsPageLoader(
                                    requireContext(), "checkout_complete_page", utils, binding.layoutPageContent,
                                    layoutInflater, orderToBindFormatted, compositeDisposable,
                                )
                            orderDetailsPageLoader.load()
                        } else {
                            // Covers a reported failure and a payment that is not settled. Failure
                            // analytics go out, and the page switches to the processing text until
                            // the poller reports an order.
                            eventLogger.sendPaymentFailAnalytics(
                                fragmentActivity.applicationContext,
                                paymentAmount.toString(),
                                paymentModel,
                            )
                            showOrderWhenPaid()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Same handling as the fetchOrderDetails error path: only JSON errors report
                // failure to the host and send analytics.
                override fun onTaskFailed(response: Any) {
                    if (response is JSONObject) {
                        sendPaymentResult()
                        isOrderPlaced = true
                        performHaptic(view, 17)
                        eventLogger.sendPaymentFailAnalytics(
                            fragmentActivity.applicationContext,
                            paymentAmount.toString(),
                            paymentModel,
                        )
                    }
                }
            },
        ).run()
    }

    /** The payment is not seen yet: the page says so, and shows the order once the payment poller reports it. */
    private fun showOrderWhenPaid() {
        binding.txtThankYou.text = getString(R.string.payment_under_processing)
        // Observes the unique work named PollingWorkManager.NAME for as long as the view lives.
        // The observer fires on each work-state change, but only a result of checkout_order binds
        // the order.
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(PollingWorkManager.NAME).observe(viewLifecycleOwner) { works ->
            if (works.any { it.outputData.getString("CHECKOUT_DATA") == "checkout_order" }) {
                // currentData throws if nothing was stored. The worker stores the checkout just
                // before it returns checkout_order.
                val checkout = PendingDataHolder.currentData as Checkout
                paymentSuccess = true
                // orderId is updated so that View order later fetches this order.
                orderId = checkout.order.orderId.toString()
                bindCheckout(checkout)
            }
        }
    }

    /**
     * Finds an order id, fetches that order, and opens the order details screen with it.
     */
    private fun openOrderDetails() {
        orderId =
            when {
                // A missing id, or one that starts with null (as orderId.toString() yields for a
                // null id), is replaced. The new checkout's order id is used when it is non-empty;
                // otherwise SDKUtility.getOrderId() is used.
                orderId == null || orderId!!.startsWith("null") -> {
                    if ((sdkUtility.getCheckoutNew() != null)) {
                        if (sdkUtility.getCheckoutNew().order != null) {
                            if ((sdkUtility.getCheckoutNew().order.orderId != null)) {
                                if (sdkUtility.getCheckoutNew().order.orderId.toString().isNotEmpty()
                                ) {
                                    sdkUtility.getCheckoutNew().order.orderId.toString()
                                } else {
                                    sdkUtility.getOrderId()
                                }
                            } else {
                                sdkUtility.getOrderId()
                            }
                        } else {
                            sdkUtility.getOrderId()
                        }
                    } else {
                        sdkUtility.getOrderId()
                    }
                }
                else -> {
                    orderId
                }
            }
        val orderToBind = OrderFetcher(StorefrontClients.get(), SDKUtility.graphClient(), fragmentActivity, getString(R.string.tag_analytics_checkout))
        orderToBind.fetchOrder(
            orderId!!,
            object : ResponseCallback<Customer.Order> {
                override fun onResponse(order: Customer.Order) {
                    try {
                        paymentSuccess = true
                        orderItem = order
                        orderNumber = order.orderNumber.toString()
                        if (orderItem != null) {
                            val orderDetailsPage = Intent(fragmentActivity, MyOrdersDetailsActivity::class.java)
                            // The order goes to the details screen as a Parcelable extra, which
                            // requires Customer.Order to implement Parcelable.
                            orderDetailsPage.putExtra("extra_details", orderItem as Parcelable)

                            orderDetailsPage.putExtra("source_screen", requireContext().getString(R.string.order_confirmation_screen))
                            startActivity(orderDetailsPage)
                            // A slide animation replaces the default activity transition.
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A fetch error reports to the host with whatever paymentSuccess is at this point,
                // so after an earlier success it still reports success.
                override fun onError(throwable: Throwable) {
                    try {
                        sendPaymentResult()
                        isOrderPlaced = true
                        eventLogger.sendPaymentFailAnalytics(
                            fragmentActivity.applicationContext,
                            paymentAmount.toString(),
                            paymentModel,
                        )
                    } catch (e: Exception) {
                    }
                }
            },
        )
    }

    /**
     * Performs the same success steps as the success branch of fetchOrderDetails. It is called
     * when loadCheckoutFromServer finds an order on the checkout. resetCart skips the reset if the
     * cart was already reset.
     */
    private fun trackPaymentSuccess(jsonObject: JSONObject) {
        val model = loadPaymentModel()
        eventLogger.sendPaymentSuccessAnalytics(
            fragmentActivity.applicationContext, jsonObject, model, getString(R.string.action_payment_success), buildLineItemBundles(),
        )
        eventLogger.sendPaymentSuccessAnalytics(
            fragmentActivity.applicationContext, jsonObject, model, getString(R.string.payment_success_order_id), buildLineItemBundles(),
        )
        clearSavedPaymentModel()
        resetCart(ConfigSubscriber())
    }

    /**
     * Resets the cart once for the placed order, whichever of the page's requests reports it first:
     * a second reset would push the emptied cart again and could bring the ordered lines back.
     */
    private fun resetCart(observer: DisposableObserver<Any>) {
        // The flag is set before subscribing, so a second caller that arrives while the first
        // reset is still running is also turned away.
        if (isCartReset) return
        isCartReset = true
        // The clearing runs on an io thread, and its results are delivered on the main thread to
        // the given observer.
        CartResetter(fragmentActivity.applicationContext, isFromBuyNow).clearCheckout()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(observer)
    }

    /**
     * Returns the payment model from the arguments, with its name and id replaced by the JSON
     * stored under "checkout_payment_model" when that is present. It is null when no payment model
     * was passed in the arguments, even if the stored JSON is valid.
     */
    private fun loadPaymentModel(): PaymentOptionsModel? {
        val modelJson =
            prefs.getString(
                "checkout_payment_model",
                "",
            )
        if (!TextUtils.isEmpty(modelJson)) {
            try {
                val jsonObject: JSONObject = JSONObject(modelJson)
                if (jsonObject.has("name")) {
                    paymentModel?.setName(jsonObject.getString("name"))
                }
                if (jsonObject.has("id")) {
                    paymentModel?.setId(jsonObject.getString("id"))
                }
            } catch (e: Exception) {
            }
        }
        return paymentModel
    }

    /**
     * Empties the stored JSON, so later loadPaymentModel calls apply no overrides. paymentModel
     * keeps the name and id already copied onto it.
     */
    private fun clearSavedPaymentModel() {
        prefs.edit().putString("checkout_payment_model", "").apply()
    }

    /**
     * Process-wide lists shared by every instance. bindCheckout reads them, and clearCheckoutCache
     * empties them when any instance is destroyed.
     */
    companion object {
        var giftCards: ArrayList<GiftCard> = ArrayList()
        val discountAllocations: ArrayList<Checkout.DiscountAllocation> = ArrayList()
    }

    /**
     * Fills the whole summary from one checkout plus values cached in SDKUtility and the companion
     * lists. Later sections overwrite earlier total text in this order: the checkout total, the
     * web-discount subtotal, the gift-card total, then a shipping-adjusted total.
     */
    fun bindCheckout(cObj: Checkout) {
        binding.layoutOrderSummary.visibility = View.VISIBLE
        // Line items are laid out in a horizontal list.
        binding.recyclerLineItems.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false,
            )
        binding.recyclerLineItems.adapter =
            LineItemAdapter(cObj.lineItems as ArrayList<LineItem>, requireContext(), cObj.currency)
        // This text is replaced by the formatted subtotal further down.
        binding.txtSubtotal.text = cObj.currency + cObj.totalPrice.toString()
        val baseUtility = Utility.getInstance(context)
        // The cart total adds the line-item discount allocations back to the subtotal. For
        // example, subtotal 90 with allocations of 5 and 5 shows 100. Null allocations and null
        // amounts count as 0.
        var totalPrice = cObj.subtotalPrice
        val totalLineItemAmount =
            cObj.lineItems.sumOf { lineItem ->
                lineItem.discountLineItem.sumOf { discountAllocation ->
                    if (discountAllocation == null ||
                        discountAllocation.amount == null
                    ) {
                        BigDecimal.ZERO
                    } else {
                        discountAllocation.amount.toBigDecimal()
                    }
                }
            }
        if (totalLineItemAmount > BigDecimal.ZERO) {
            totalPrice += totalLineItemAmount
        }
        binding.txtCartTotal.text = (utils.getMoneyFormat(totalPrice.toString()))
        // Discount row source, in priority order: the local discount, then the web discount, then
        // the sum of the companion discountAllocations. A source counts only if its amount string
        // is non-empty.
        val discountFromCheckout: SDKUtility = sdkUtility
        if (discountFromCheckout.getLocalDiscount() != null && discountFromCheckout.getLocalDiscount().amount != null &&
            discountFromCheckout.getLocalDiscount().amount.length > 0
        ) {
            // A positive local amount is shown with a leading minus, and zero or a negative amount
            // hides the row. A non-numeric amount falls to the catch, which shows the web discount
            // amount instead.
            try {
                if (discountFromCheckout.getLocalDiscount().amount.toDouble() > 0) {
                    binding.txtDiscount?.text = "-" +
                        utils.getMoneyFormat(
                            "" + discountFromCheckout.getLocalDiscount().amount,
                        )
                } else {
                    binding.layoutDiscount.visibility = View.GONE
                }
            } catch (e: Exception) {
                binding.txtDiscount.text = "-" + utils.getMoneyFormat("" + discountFromCheckout.getDiscounfFromWeb().amount)
                utils.getMoneyFormat("" + discountFromCheckout.getLocalDiscount().amount)
            }
        } else if (discountFromCheckout.getDiscounfFromWeb() != null &&
            discountFromCheckout.getDiscounfFromWeb().amount != null &&
            discountFromCheckout.getDiscounfFromWeb().amount.length > 0
        ) {
            try {
                if (discountFromCheckout.getDiscounfFromWeb().amount.toDouble() > 0) {
                    binding.txtDiscount?.text = "-" +
                        utils.getMoneyFormat(
                            "" + discountFromCheckout.getDiscounfFromWeb().amount,
                        )
                } else {
                    binding.layoutDiscount.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                binding.txtDiscount.text = "-" + utils.getMoneyFormat("" + discountFromCheckout.getDiscounfFromWeb().amount)
            }
        } else {
            // Allocation amounts are summed as doubles; for example, 2.50 and 1.25 give 3.75.
            if (discountAllocations.isNotEmpty()) {
                val totalDiscount =
                    discountAllocations.sumOf {
                        it.amount.toFloat().toDouble()
                    }
                if (totalDiscount > 0) {
                    binding.txtDiscount?.text =
                        "-" +
                        utils.getMoneyFormat(totalDiscount.toString())
                } else {
                    binding.layoutDiscount.visibility = View.GONE
                }
            } else {
                binding.layoutDiscount.visibility = View.GONE
            }
        }
        binding.txtTotal.text = utils.getMoneyFormat(cObj.totalPrice.toString())
        prefs.getBoolean(
            getString(R.string.tag_isNativeCheckout),
            false,
        )
        // subtotalValue starts from SDKUtility's subtotal string and is the base for the
        // shipping-adjusted totals below.
        var subtotalValue = sdkUtility.getSubtotalprice().toDouble()
        var webDiscount: DiscountCode? = null
        var formattedTotal = ""
        // With a web discount, the shown total is the subtotal plus tax when the discount is not
        // subtotal-only and tax is not included; otherwise it is the subtotal alone. For example,
        // subtotal 50 and tax 4 give 54. formattedTotal is later reused as the paid amount.
        if ((discountFromCheckout.getDiscounfFromWeb() != null)) {
            try {
                webDiscount = sdkUtility.getDiscounfFromWeb()
                if (webDiscount != null) {
                    subtotalValue =
                        if (!webDiscount.subtotalOnly) {
                            if (!sdkUtility.getTaxIncluded()) {
                                sdkUtility.getTotalTax().toDouble() + sdkUtility.getSubtotalprice().toDouble()
                            } else {
                                sdkUtility.getSubtotalprice().toDouble()
                            }
                        } else {
                            sdkUtility.getSubtotalprice().toDouble()
                        }
                    formattedTotal = utils.getMoneyFormat(subtotalValue.toString())
                    binding.txtTotal.text = formattedTotal
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Without a web discount, subtotalValue becomes subtotal plus tax when tax is not
            // included, but the total text is not changed here. A subtotal string of exactly 0
            // skips this step.
            if (sdkUtility.getSubtotalprice() != "0") {
                subtotalValue =
                    if (!discountFromCheckout.getTaxIncluded()) {
                        (discountFromCheckout.getTotalTax().toDouble() + discountFromCheckout.getSubtotalprice().toDouble())
                    } else {
                        discountFromCheckout.getSubtotalprice().toDouble()
                    }
            }
        }
        binding.txtSubtotal.text = (utils.getMoneyFormat(cObj.subtotalPrice.toString()))
        binding.txtItemTotal.text = (utils.getMoneyFormat(cObj.subtotalPrice.toString()))
        // When the checkout does not include taxes, a positive checkout tax shows the tax row, and
        // with a web discount SDKUtility's tax can replace it. When the checkout includes taxes,
        // the row follows SDKUtility's included flag and amount instead.
        if (!cObj.taxesIncluded) {
            // toInt truncates, so a tax of 0.75 counts as 0 and hides the row.
            if (cObj.totalTax.toInt() > 0) {
                binding.layoutTax.visibility = View.VISIBLE
                binding.txtTax.text =
                    utils.getMoneyFormat(
                        "" + cObj.totalTax,
                    )
            } else {
                binding.layoutTax.visibility =
                    View.GONE
            }
            try {
                if (sdkUtility.getDiscounfFromWeb() != null && webDiscount != null) {
                    if (sdkUtility.getTotalTax().toFloat().toDouble() > 0) {
                        binding.layoutTax.visibility = View.VISIBLE
                        binding.txtTax.text =
                            utils.getMoneyFormat(
                                "" +
                                    sdkUtility.getTotalTax(),
                            )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val isTaxIncluded = sdkUtility.getTaxIncluded()
            if (isTaxIncluded) {
                if (sdkUtility.getTotalTax().toFloat() > 0) {
                    binding.layoutTax.visibility = View.VISIBLE
                    binding.txtTax.text =
                        utils.getMoneyFormat(
                            "" +
                                sdkUtility.getTotalTax(),
                        )
                } else {
                    binding.layoutTax.visibility = View.GONE
                }
            } else {
                binding.layoutTax.visibility = View.GONE
            }
        }
        // The card text from the arguments is used first, then SDKUtility's card end; with
        // neither, the whole payment section is hidden. The paid amount is the web-discount total
        // when one was computed, otherwise the checkout total with a leading minus.
        if (cardNo.isNotEmpty()) {
            if (cardNo == "1") {
                cardNo = "111111111111111$cardNo"
            }
            binding.txtCardEnding.text = getString(R.string.txt_ending_with) + " " + utils.cardStringStarts(cardNo)
            if (formattedTotal.isNotEmpty()) {
                binding.txtPaidAmount.text =
                    formattedTotal
            } else {
                binding.txtPaidAmount.text =
                    ("-" + utils.getMoneyFormat(cObj.totalPrice.toString()))
            }
        } else {
            if (sdkUtility.getCardEnd() != null && sdkUtility.getCardEnd().isNotEmpty()) {
                val toastLog =
                    if (sdkUtility.getCardEnd() == "1") {
                        "1111"
                    } else {
                        sdkUtility.getCardEnd()
                    }
                cardNo = "fdfdfdfdfdfd$toastLog"
                cardNo = utils.cardStringStarts(cardNo)
                binding.txtCardEnding.text = getString(R.string.txt_ending_with) + " " + cardNo
                if (formattedTotal.isNotEmpty()) {
                    binding.txtPaidAmount.text =
                        formattedTotal
                } else {
                    binding.txtPaidAmount.text = "-" + utils.getMoneyFormat("" + cObj.totalPrice)
                }
            } else {
                binding.layoutPayment.visibility = View.GONE
                binding.txtCardEnding.visibility = View.GONE
                binding.txtPaymentTitle.visibility = View.GONE
                binding.txtPaidAmount.visibility = View.GONE
            }
        }
        // Each applied gift card adds a row, and its amount used, taken from the companion
        // giftCards at the same index, is subtracted from the total. For example, total 80 with
        // one card using 30 shows 50. When giftCards is non-empty it needs at least as many
        // entries as appliedGiftCards.
        if (cObj.appliedGiftCards.size > 0) {
            var totalPrice = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in cObj.appliedGiftCards.indices) {
                    val inflatedView =
                        layoutInflater.inflate(
                            R.layout.layout_gift_card,
                            null,
                        )
                    binding.layoutGiftCards.addView(inflatedView)
                    val discountPrice = giftCards[i].amount_used.toBigDecimal()
                    totalPrice = totalPrice.subtract(discountPrice)
                    val textView =
                        inflatedView.findViewById<TextView>(
                            ViewIdHolder.Ids.txtGiftCardAmount,
                        )
                    textView.text = "-" +
                        utils.getMoneyFormat(
                            giftCards[i].amount_used.toString(),
                        )
                }
            }
            binding.txtTotal.text = utils.getMoneyFormat(totalPrice.toString())
            binding.txtPaidAmount.text =
                ("-" + utils.getMoneyFormat(totalPrice.toString()))
        }
        // With no shipping line on the checkout, SDKUtility's shipping rate is used instead. A
        // null or empty rate hides all shipping rows.
        if (cObj.shippingLine == null) {
            if (sdkUtility.getShippingRate() == null || sdkUtility.getShippingRate() == "") {
                binding.layoutShipping.visibility = View.GONE
                binding.txtShippingMethodLabel.visibility = View.GONE
                binding.txtShippingMethod.visibility = View.GONE
            } else {
                if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                    binding.layoutShipping.visibility = View.VISIBLE
                    // Shipping is the rate minus the first shipping discount allocation. For
                    // example, 10 minus 4 shows 6, and with a web discount the total becomes
                    // subtotalValue plus 6. toInt truncates, so a difference of 0.50 counts as 0
                    // and takes the free branch.
                    val shippingDiff = sdkUtility.getShippingRate().toBigDecimal()
                        .subtract(cObj.discountAllocationShipping[0].amount.toBigDecimal())
                    if (shippingDiff.toInt() > 0) {
                        binding.txtShippingPrice.text = utils.getMoneyFormat("" + shippingDiff)
                        if (webDiscount != null) {
                            val finalTotal = subtotalValue + shippingDiff.toString().toDouble()
                            binding.txtTotal.text =
                                utils.getMoneyFormat(finalTotal.toString())
                        }
                    } else {
                        // Shows the free label unless both the subtotal and the rate are positive.
                        // In that case the full rate is shown, and the total is subtotalValue plus
                        // the rate rounded to cents; for example, 20.004 plus 5 gives 25.0.
                        var shipping: String = getString(R.string.txt_free)
                        if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                            if ((sdkUtility.getShippingRate() != null)) {
                                if (sdkUtility.getShippingRate().toDouble() > 0) {
                                    val total = Math.round((subtotalValue + sdkUtility.getShippingRate().toDouble()) * 100.0) / 100.0
                                    binding.txtTotal.text = utils.getMoneyFormat(total.toString())
                                    shipping =
                                        utils.getMoneyFormat(sdkUtility.getShippingRate())
                                }
                            }
                        }
                        binding.txtShippingPrice.text = shipping
                    }
                } else {
                    // Without a shipping discount, a positive rate is shown and the total becomes
                    // subtotalValue plus the rate; for example, 54 plus 6 gives 60.
                    if (sdkUtility.getSubtotalprice().toFloat() > 0 &&
                        sdkUtility.getShippingRate() != null &&
                        sdkUtility.getShippingRate().toDouble() > 0
                    ) {
                        binding.txtShippingPrice.text =
                            utils.getMoneyFormat(
                                sdkUtility.getShippingRate().toString(),
                            )
                        if (webDiscount != null || sdkUtility.getShippingRate() != null && sdkUtility.getShippingRate().toDouble() > 0) {
                            val totalWithShipping = subtotalValue + sdkUtility.getShippingRate().toDouble()
                            binding.txtTotal.text =
                                (utils.getMoneyFormat(totalWithShipping.toString()))
                        }
                    } else {
                        var shipping: String = getString(R.string.txt_free)
                        if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                            if ((sdkUtility.getShippingRate() != null)) {
                                if (sdkUtility.getShippingRate().toDouble() > 0) {
                                    val total = Math.round((subtotalValue + sdkUtility.getShippingRate().toDouble()) * 100.0) / 100.0
                                    binding.txtTotal.text = utils.getMoneyFormat(total.toString())
                                    shipping = utils.getMoneyFormat(sdkUtility.getShippingRate())
                                }
                            }
                        }
                        binding.txtShippingPrice.text = shipping
                    }
                }
                if (sdkUtility.getShippingMethod().toString().isNotEmpty()) {
                    binding.txtShippingMethodLabel.visibility = View.VISIBLE
                    binding.txtShippingMethod.visibility = View.VISIBLE
                    binding.txtShippingMethod.text = sdkUtility.getShippingMethod().toString()
                }
            }
        } else {
            // With a shipping line, its title controls the shipping-method rows and its price
            // controls the shipping amount.
            binding.layoutShipping.visibility = View.VISIBLE
            if (cObj.shippingLine.title.isNotEmpty()) {
                binding.txtShippingMethodLabel.visibility = View.VISIBLE
                binding.txtShippingMethod.visibility = View.VISIBLE
                binding.txtShippingMethod.text = cObj.shippingLine.title
            } else {
                binding.txtShippingMethodLabel.visibility = View.GONE
                binding.txtShippingMethod.visibility = View.GONE
            }
            // The shipping amount is the shipping line's price minus the first shipping
            // allocation, truncated by toInt when deciding whether it is positive.
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                val finalPrice = cObj.shippingLine.price
                    .subtract(cObj.discountAllocationShipping[0].amount.toBigDecimal())
                if (finalPrice.toInt() > 0) {
                    binding.txtShippingPrice.text = utils.getMoneyFormat("" + finalPrice)
                    if (webDiscount != null) {
                        val total = subtotalValue - finalPrice.toString().toDouble()
                        binding.txtTotal.text =
                            (utils.getMoneyFormat(total.toString()))
                    }
                } else {
                    var shipping: String = getString(R.string.txt_free)
                    if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                        if ((sdkUtility.getShippingRate() != null)) {
                            if (sdkUtility.getShippingRate().toDouble() > 0) {
                                val total = Math.round((subtotalValue + sdkUtility.getShippingRate().toDouble()) * 100.0) / 100.0
                                binding.txtTotal.text = utils.getMoneyFormat(total.toString())
                                shipping = utils.getMoneyFormat(sdkUtility.getShippingRate())
                            }
                        }
                    }
                    binding.txtShippingPrice.text = shipping
                }
            } else {
                // Without a shipping discount, a positive price is shown, and with a web discount
                // the total becomes subtotalValue plus that price.
                val finalPrice = cObj.shippingLine.price
                if (finalPrice.toInt() > 0) {
                    binding.txtShippingPrice.text = utils.getMoneyFormat("" + finalPrice.toString())
                    if (webDiscount != null) {
                        val finalTotal = subtotalValue + finalPrice.toString().toDouble()
                        binding.txtTotal.text =
                            utils.getMoneyFormat(finalTotal.toString())
                    }
                } else {
                    var shipping: String = getString(R.string.txt_free)
                    if (sdkUtility.getSubtotalprice().toFloat() > 0) {
                        if ((sdkUtility.getShippingRate() != null)) {
                            if (sdkUtility.getShippingRate().toDouble() > 0) {
                                val total = Math.round((subtotalValue + sdkUtility.getShippingRate().toDouble()) * 100.0) / 100.0
                                binding.txtTotal.text = utils.getMoneyFormat(total.toString())
                                shipping = utils.getMoneyFormat(sdkUtility.getShippingRate())
                            }
                        }
                    }
                    binding.txtShippingPrice.text = shipping
                }
            }
        }
        // Order-number text comes from the checkout order's name first, then SDKUtility's order
        // name, then the orderNumber set by the callbacks. With none of these, the existing text
        // stays.
        if (cObj.order != null && cObj.order.orderName != null) {
            binding.txtOrderNumber.text = getString(R.string.txt_order_number) + " " + cObj.order.orderName
        } else {
            if ((sdkUtility.getOrderName() != null)) {
                binding.txtOrderNumber.text =
                    getString(R.string.txt_order_number) + " " + sdkUtility.getOrderName()
            } else if (!orderNumber.isNullOrEmpty()) {
                binding.txtOrderNumber.text = (getString(R.string.txt_order_number) + " " + orderNumber)
            }
        }
        // A guest email from the arguments hides the view-order buttons. A logged-in customer gets
        // their email and a greeting built from the shipping-address names. Anyone else goes
        // through setupBillingSummary.
        if (!guestEmail.isNullOrEmpty()) {
            binding.txtEmail.text = guestEmail
            binding.btnViewOrder.visibility = View.GONE
            binding.btnOrderDetails.visibility = View.GONE
            setupBillingSummary()
        } else if (baseUtility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            binding.txtEmail.text = SDKUtility.getCustomer().email
            val firstName = cObj.let {
                formatCustomerFirstName(it, true).trim()
            }
            val lastName = cObj.let {
                getCustomerLastName(it).trim()
            }
            binding.txtThankYou.text = getString(R.string.title_thank_you) + " " + firstName + " " + lastName + "!"
        } else {
            setupBillingSummary()
            // The stored guest email is cleared after it is shown, so a later bind does not show
            // it again.
            if (sdkUtility.getGuestEmail() != null && sdkUtility.getGuestEmail() != "") {
                binding.txtEmail.text = sdkUtility.getGuestEmail()
                sdkUtility.setGuestEmail("")
                binding.btnViewOrder.visibility = View.GONE
                binding.btnOrderDetails.visibility = View.GONE
            }
        }
        // Runs after setupBillingSummary, so its source order decides the final shipping-address
        // text: SDKUtility's address, then this checkout's, then the old checkout's.
        bindShippingAddress(cObj)
        // The billing address from the arguments takes priority over SDKUtility's; with neither,
        // the billing rows are hidden.
        if (billingAddress != null) {
            binding.txtBillingAddress.text =
                formatAddress(
                    billingAddress?.first_name ?: "",
                    billingAddress?.last_name ?: "",
                    billingAddress?.address1 ?: "",
                    billingAddress?.address2 ?: "",
                    billingAddress?.city ?: "",
                    billingAddress?.state ?: "",
                    billingAddress?.country ?: "",
                    billingAddress?.pincode ?: "",
                    billingAddress?.mobile ?: "",
                )
        } else if (sdkUtility.getBillingAddress() != null) {
            binding.txtBillingAddress.text =
                formatAddress(
                    sdkUtility.getBillingAddress().getFirstName(),
                    sdkUtility.getBillingAddress().getLastName(),
                    sdkUtility.getBillingAddress().getAddress1(),
                    sdkUtility.getBillingAddress().getAddress2() ?: "",
                    sdkUtility.getBillingAddress().getCity(),
                    sdkUtility.getBillingAddress().getProvince(),
                    sdkUtility.getBillingAddress().getCountry(),
                    sdkUtility.getBillingAddress().getZip(),
                    sdkUtility.getBillingAddress().getPhone() ?: "",
                )
        } else {
            binding.txtBillingLabel.visibility = View.GONE
            binding.txtBillingAddress.visibility = View.GONE
        }
    }

    /**
     * Builds the thank-you line from the old checkout's shipping-address name and binds a shipping
     * address from SDKUtility or the new checkout. getCheckoutOld() is read without a null check,
     * so an old checkout must exist.
     */
    private fun setupBillingSummary() {
        if (sdkUtility.getCheckoutOld().shippingAddress != null) {
            binding.layoutShippingAddress.visibility = View.VISIBLE
            val formattedName = StringBuilder()
            // Name parts are skipped when they are null, empty or the text null. For example,
            // first name " Ann " and last name "Lee" give the thank-you text, a space, Ann Lee and
            // an exclamation mark.
            if (sdkUtility.getCheckoutOld().shippingAddress.firstName != null &&
                sdkUtility.getCheckoutOld().shippingAddress.firstName.isNotEmpty() &&
                sdkUtility.getCheckoutOld().shippingAddress.firstName != "null"
            ) {
                formattedName.append(sdkUtility.getCheckoutOld().shippingAddress.firstName.trim())
            }
            if (sdkUtility.getCheckoutOld().shippingAddress.lastName != null &&
                sdkUtility.getCheckoutOld().shippingAddress.lastName.isNotEmpty() &&
                sdkUtility.getCheckoutOld().shippingAddress.lastName != "null"
            ) {
                // The last name follows the trimmed first name after a space.
                formattedName.append(" ").append(sdkUtility.getCheckoutOld().shippingAddress.lastName)
            }
            binding.txtThankYou.text =
                getString(R.string.title_thank_you) + " " + formattedName.trim() + "!"
        } else {
            binding.txtThankYou.text = getString(R.string.title_thank_you) + "!"
            binding.layoutShippingAddress.visibility = View.GONE
        }
        // SDKUtility's shipping address takes priority; the new checkout's address is used only
        // when that is null. With neither, the section keeps the visibility set above.
        if (sdkUtility.getShippingAddress() != null) {
            binding.layoutShippingAddress.visibility = View.VISIBLE
            binding.txtShippingAddress.text =
                formatAddress(
                    sdkUtility.getShippingAddress().firstName ?: "",
                    sdkUtility.getShippingAddress().lastName ?: "",
                    sdkUtility.getShippingAddress().address1,
                    sdkUtility.getShippingAddress().address2 ?: "",
                    sdkUtility.getShippingAddress().city,
                    sdkUtility.getShippingAddress().province ?: "",
                    sdkUtility.getShippingAddress().country,
                    sdkUtility.getShippingAddress().zip,
                    sdkUtility.getShippingAddress().phone ?: "",
                )
        } else if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().shippingAddress != null) {
            binding.txtShippingAddress.text =
                formatAddress(
                    sdkUtility.getCheckoutNew()?.shippingAddress?.firstName ?: "",
                    sdkUtility.getCheckoutNew().shippingAddress.lastName ?: "",
                    sdkUtility.getCheckoutNew().shippingAddress?.address1 ?: "",
                    sdkUtility.getCheckoutNew()?.shippingAddress?.address2 ?: "",
                    sdkUtility.getCheckoutNew().shippingAddress.city ?: "",
                    sdkUtility.getCheckoutNew()?.shippingAddress?.province ?: "",
                    sdkUtility.getCheckoutNew().shippingAddress.country,
                    sdkUtility.getCheckoutNew().shippingAddress.zip,
                    sdkUtility.getCheckoutNew()?.shippingAddress?.phone ?: "",
                )
        }
    }

    /**
     * Picks the first available address among SDKUtility's, this checkout's and the old
     * checkout's. With none, the shipping-address label and text are hidden.
     */
    private fun bindShippingAddress(checkout: Checkout) {
        if (sdkUtility.getShippingAddress() != null) {
            binding.txtShippingAddress.text =
                formatAddress(
                    sdkUtility.getShippingAddress().firstName,
                    sdkUtility.getShippingAddress().lastName,
                    sdkUtility.getShippingAddress().address1,
                    sdkUtility.getShippingAddress().address2 ?: "",
                    sdkUtility.getShippingAddress().city,
                    sdkUtility.getShippingAddress().province ?: "",
                    sdkUtility.getShippingAddress().country,
                    sdkUtility.getShippingAddress().zip,
                    sdkUtility.getShippingAddress().phone ?: "",
                )
        } else if (checkout.shippingAddress != null) {
            binding.txtShippingAddress.text =
                formatAddress(
                    checkout.shippingAddress.firstName,
                    checkout.shippingAddress?.lastName,
                    checkout.shippingAddress?.address1,
                    checkout.shippingAddress?.address2 ?: "",
                    checkout.shippingAddress?.city,
                    checkout.shippingAddress?.province ?: "",
                    checkout.shippingAddress.country,
                    checkout.shippingAddress.zip,
                    checkout.shippingAddress?.phone ?: "",
                )
        } else if (sdkUtility.getCheckoutOld() != null && sdkUtility.getCheckoutOld().shippingAddress != null) {
            binding.txtShippingAddress.text =
                formatAddress(
                    sdkUtility.getCheckoutOld().shippingAddress.firstName,
                    sdkUtility.getCheckoutOld()?.shippingAddress?.lastName,
                    sdkUtility.getCheckoutOld()?.shippingAddress?.address1,
                    sdkUtility.getCheckoutOld()?.shippingAddress?.address2 ?: "",
                    sdkUtility.getCheckoutOld()?.shippingAddress?.city,
                    sdkUtility.getCheckoutOld()?.shippingAddress?.province ?: "",
                    sdkUtility.getCheckoutOld().shippingAddress.country,
                    sdkUtility.getCheckoutOld().shippingAddress.zip,
                    sdkUtility.getCheckoutOld()?.shippingAddress?.phone ?: "",
                )
        } else {
            binding.txtShippingAddressLabel.visibility = View.GONE
            binding.txtShippingAddress.visibility = View.GONE
        }
    }

    /**
     * Joins the nine values in argument order. Callers pass first name, last name, address lines,
     * city, province, country, zip and phone. The first value is followed by a space, the second
     * is appended directly, and each later value goes through withLeadingComma. Values that are
     * null, empty or the text null are skipped.
     */
    private fun formatAddress(
        address: String?,
        address2: String?,
        city: String?,
        zip: String?,
        prov: String?,
        provCode: String?,
        country: String?,
        countryCode: String?,
        phone: String?,
    ): String {
        val addressBuilder = StringBuilder()
        if (address?.isNotEmpty() == true && address != "null") {
            addressBuilder.append("$address ")
        }
        if (address2 != null && address2.isNotEmpty() &&
            address2 != "null"
        ) {
            addressBuilder.append(address2)
        }
        if (city != null && city.isNotEmpty() && city != "null") {
            addressBuilder.append(withLeadingComma(city))
        }
        if (zip != null && zip.isNotEmpty() &&
            zip != "null"
        ) {
            addressBuilder.append(withLeadingComma(zip))
        }
        if (prov != null && prov.isNotEmpty() &&
            prov != "null"
        ) {
            addressBuilder.append(withLeadingComma(prov))
        }
        if (provCode != null && provCode.isNotEmpty() &&
            provCode != "null"
        ) {
            addressBuilder.append(withLeadingComma(provCode))
        }
        if (country != null && country.isNotEmpty() &&
            country != "null"
        ) {
            addressBuilder.append(withLeadingComma(country))
        }
        if (countryCode != null && countryCode.isNotEmpty() &&
            countryCode != "null"
        ) {
            addressBuilder.append(withLeadingComma(countryCode))
        }
        if (phone != null && phone.isNotEmpty() &&
            phone != "null"
        ) {
            addressBuilder.append(withLeadingComma(phone))
        }
        return addressBuilder.toString()
    }

    private fun setupClickListeners() {
        // Continue shopping clears the cached subtotal, the shipping rate and the local cart, then
        // closes every activity in the task. It opens MainMenuTypeSeven when the menu type is 7 in
        // any case, and MainMenuTypeThree otherwise.
        binding.btnContinueShopping.setOnClickListener { view ->
            performHaptic(view, 6)
            if (sdkUtility != null) {
                sdkUtility.setSubtotalprice("0")
                sdkUtility.setShippingRate(null)
            }
            CartHelper.resetCart(LocalCart.getInstance())
            // finishAffinity only schedules the activities to finish, so the startActivity call
            // below still runs from this one.
            fragmentActivity.finishAffinity()
            val main = Intent(fragmentActivity, MainMenuTypeThree::class.java)
            if (!TextUtils.isEmpty(
                    AppConfig.appSettings.getMenu_type(),
                ) &&
                AppConfig.appSettings.getMenu_type().equals("7", true)
            ) {
                startActivity(
                    Intent(
                        fragmentActivity,
                        MainMenuTypeSeven::class.java,
                    ),
                )
            } else {
                startActivity(main)
            }
            fragmentActivity.overridePendingTransition(
                R.anim.shopify_right_in, R.anim.shopify_left_out,
            )
        }
        binding.btnContactUs.setOnClickListener { view ->
            val contactUs = Intent(getActivity(), ContactUsActivity::class.java)
            startActivity(contactUs)
            requireActivity().overridePendingTransition(
                R.anim.shopify_right_in, R.anim.shopify_left_out,
            )
        }
        binding.layoutInfo.setOnClickListener { view ->
        }
        // Needs a connection because openOrderDetails fetches the order; when offline it only
        // shows a toast.
        binding.btnViewOrder.setOnClickListener { view ->
            if (sessionManager.isConnected()) {
                performHaptic(view, 6)
                openOrderDetails()
            } else {
                showToast(getString(R.string.check_internet))
            }
        }
        // Order details opens the same order page as View order
        binding.btnOrderDetails.setOnClickListener { binding.btnViewOrder.performClick() }
    }

    /**
     * With isShippingFirst true, an empty shipping first name is replaced by the logged-in
     * customer's first name, so the old-checkout branch runs only when isShippingFirst is false. A
     * non-empty shipping first name is returned with a trailing space, which the caller trims.
     */
    private fun formatCustomerFirstName(
        checkout: Checkout,
        isShippingFirst: Boolean,
    ): String {
        val firstName: String =
            if (isShippingFirst && checkout.shippingAddress?.firstName.isNullOrEmpty()) {
                SDKUtility.getCustomer().firstName
            } else if (checkout.shippingAddress?.firstName.isNullOrEmpty()) {
                if ((sdkUtility.getCheckoutOld().shippingAddress != null)) {
                    sdkUtility.getCheckoutOld().shippingAddress.firstName ?: ""
                } else {
                    ""
                }
            } else {
                "${checkout.shippingAddress?.firstName} "
            }
        return firstName
    }

    /**
     * Returns the checkout's shipping last name, else the old checkout's, else an empty string.
     */
    private fun getCustomerLastName(checkout: Checkout): String {
        return if (checkout.shippingAddress?.lastName.isNullOrEmpty()) {
            if ((sdkUtility.getCheckoutOld().shippingAddress != null)) {
                sdkUtility.getCheckoutOld().shippingAddress.lastName ?: ""
            } else {
                ""
            }
        } else {
            checkout.shippingAddress?.lastName ?: ""
        }
    }

    /**
     * Reports checkout_complete_page to the host with the success or fail action chosen by
     * paymentSuccess at call time. Error callbacks call it without changing paymentSuccess, so it
     * reflects whatever was set last, which is failure by default.
     */
    private fun sendPaymentResult() {
        val action =
            if (paymentSuccess) {
                getString(R.string.action_payment_success,)
            } else {
                getString(R.string.action_payment_fail)
            }
        fragmentCommunication.onPageStatus("checkout_complete_page", action)
    }

    private fun buildLineItemBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            val sdkUtility = SDKUtility.getInstance(
                fragmentActivity.applicationContext,
            )
            val lineItems = LinkedHashMap<Int, Bundle>()
            if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().lineItems.size > 0) {
                val itemList: MutableList<LineItem> = sdkUtility.getCheckoutNew().lineItems
                for ((count, item) in itemList.withIndex()) {
                    val bundle = Bundle()
                    var id = item.productId
                    if (id.contains("gid://shopify/Product/", false)) {
                        id = id.replace("gid://shopify/Product/", "")
                    }
                    bundle.putString(getString(R.string.tag_analytics_macro_product_id), id)
                    bundle.putString(getString(R.string.tag_analytics_macro_product_title), item.title)
                    bundle.putFloat(getString(R.string.tag_analytics_macro_product_price), item.price.toFloat())
                    var variantId = item.variantId
                    if (variantId.contains("gid://shopify/ProductVariant/", false)) {
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                    }
                    bundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantId)
                    bundle.putString(getString(R.string.tag_analytics_macro_variant_name), item.variantTitle)
                    bundle.putString(getString(R.string.tag_analytics_macro_quantity), "${item.quantity}.0")
                    lineItems[count] = bundle
                }
                return lineItems
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Clearing in onDestroy rather than onDestroyView drops the checkout data only when the
     * fragment itself goes away, not when only its view is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCheckoutCache()
    }

    /**
     * sdkUtility is set in onCreateView, so this check skips clearing when the fragment is
     * destroyed before its view was created. The companion lists are shared, so clearing them
     * affects every instance.
     */
    private fun clearCheckoutCache() {
        if (this::sdkUtility.isInitialized) {
            sdkUtility.clearCheckOut()
            sdkUtility.clearWebCheckoutdata()
        }
        try {
            giftCards.clear()
            discountAllocations.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Observer for the cart reset started by trackPaymentSuccess. onNext casts each emitted value
     * to ConfigModel.
     */
    class ConfigSubscriber internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {}
        override fun onError(e: Throwable) {}

        override fun onNext(o: Any) {
            onConfigReceived(o as ConfigModel)
        }

        private fun onConfigReceived(configModel: ConfigModel) {
        }
    }

    /**
     * Declared as an inner class so it can reach the fragment's activity. When the cart reset
     * emits, it clears CartModel and the local discount, but only if the cart store holds no
     * items. The activity cast fails if the fragment has already been detached.
     */
    inner class CartEmptySubscriber internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {

        }

        override fun onNext(configModel: Any) {
            clearCartIfEmpty(configModel as ConfigModel)
        }

        private fun clearCartIfEmpty(configModel: ConfigModel) {
            val cartItems = ShoppingCartStore.getInstance(activity as Context).cartItems
            // A null item list and an empty one are both treated as an empty cart.
            if (cartItems == null || cartItems.size == 0) {
                CartModel.clearCart()
                SDKUtility.getInstance(activity as Context).setLocalDiscount(null)
            }
        }

    }

    /**
     * Same steps as CartEmptySubscriber; this one is used by the order-fetch path in
     * fetchOrderDetails.
     */
    inner class CartEmptySubscriberSecond internal constructor() : DisposableObserver<Any>() {

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {

        }

        override fun onNext(configModel: Any) {
            clearCartIfEmpty(configModel as ConfigModel)
        }

        private fun clearCartIfEmpty(configModel: ConfigModel) {
            val cartItems = ShoppingCartStore.getInstance(activity as Context).cartItems
            if (cartItems == null || cartItems.size == 0) {
                CartModel.clearCart()
                SDKUtility.getInstance(activity as Context).setLocalDiscount(null)
            }
        }


    }
}
