/*
 * Shows one customer order passed in through the intent: a header with date, total and payment and
 * fulfillment status, the ordered items grouped by fulfillment, and rows of configurable action
 * buttons. onCreate reads the intent extras and subscribes to the my-order config, and both the
 * success and error paths call showOrder, which draws everything from the `order` field. Action
 * buttons come from JSON arrays filtered by per-action conditions and bound by the inner
 * OrderButtonsAdapter. A click can copy the items into the local cart, run a cancel,
 * refund-calculate and refund-create chain of shop requests, or open a web view container with
 * placeholders filled into its URL. The static layout id "2" switches the visual style throughout,
 * and a reload flag set by buttons makes onResume fetch the order again and redraw it.
 */
package beltanex.android.app.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.account.orders.CancelOrderRequest
import ecommerce.plobalapps.shopify.account.orders.RefundCalculateRequest
import ecommerce.plobalapps.shopify.account.orders.RefundCreateRequest
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi as ApiCallbacks
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients
import ecommerce.plobalapps.shopify.buy3.mutation.OrderFetcher as FetchOrderRequest
import ecommerce.privaza.shopify.buy3.model.Customer.Order
import ecommerce.privaza.shopify.buy3.model.Fulfillment
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.common.LibConstants
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.fragments.MyOrdersFragment
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.OrderDetailsPageLoader
import beltanex.android.app.helpers.StoreHelper
import beltanex.android.app.helpers.toTitleCase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

/**
 * Activity for one order's details; most methods dereference `order` with !!, so it must be set
 * from the intent extra or by reloadOrder before showOrder, onStart or any button click runs.
 */
class MyOrdersDetailsActivity : BaseShopActivity() {
    /**
     * Positions in the unfulfilled-items list whose quantity one fulfillment fully covers.
     * renderFulfillments clears it first, renderLineItems fills it while drawing each fulfillment,
     * and the last unfulfilled group is drawn with isFilterForRemoval so these rows are hidden.
     */
    private var hiddenItemIndexes: ArrayList<Int>? = null

    /**
     * Passed as is to fetchProducts when product titles are fetched for the item rows.
     */
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>? = null

    /**
     * RecyclerView for the order-level action buttons; onCreate gives it a three-column grid, and
     * showOrder replaces that with a grid whose column count matches the visible actions.
     */
    private var optionsList: RecyclerView? = null

    /**
     * Reads the intent, starts the config load and sets up static views; the order itself is drawn
     * later by showOrder inside the config callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders_details_layout)
        if (intent != null) {
            if (intent.hasExtra("source_screen")) {
                // A source screen matching the order confirmation screen switches the shared
                // static layout id to "2", which every later layout branch here and in the adapter
                // reads. Calling toString on a missing extra would store the text "null".
                sourceScreen = intent.getStringExtra("source_screen").toString()
                if (sourceScreen == getString(R.string.order_confirmation_screen)) {
                    MyOrdersFragment.LayoutIdHolder.layoutId = "2"
                }
            }
            // The order arrives as a Parcelable; without this extra `order` stays null and the
            // later !! dereferences throw.
            if (intent.hasExtra("extra_details")) {
                this.order = intent.getParcelableExtra<Order>("extra_details")
            }
            // Kept only to hand back to the caller in onBackPressed, so it can update its entry;
            // -1 means no position was given.
            if (intent.hasExtra("Position")) {
                position = intent.getIntExtra("Position", -1)
            }
        }
        // The image config decides item image heights in renderLineItems, and only in layout "2";
        // if it is missing, the default image size stays.
        if (AppConfig.clientBasicInfo.imageConfigModel != null) {
            this.imageConfig = AppConfig.clientBasicInfo.imageConfigModel
        }


        // Created before the config subscription because showOrder reaches renderLineItems, which
        // uses this list with !!.
        hiddenItemIndexes = ArrayList()
        // The config is loaded on the io scheduler and delivered on the main thread. Since
        // onCreate is itself running on the main thread, the callback runs only after onCreate
        // returns, so the options list looked up below is already set when showOrder uses it.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<ConfigModel> {
                override fun onNext(configModel: ConfigModel) {
                    // object2 carries extra settings as a JSONObject: the "reorder" key only sets
                    // a flag, and "fulfillment_actions" gives the button definitions for each
                    // fulfillment row.
                    if (configModel.object2 != null && configModel.object2 is JSONObject) {
                        val extras = configModel.object2 as JSONObject?
                        if (extras!!.has("reorder")) {
                            reorderRequested = true
                        }
                        if (extras.has("fulfillment_actions")) {
                            fulfillmentActions = extras.getJSONArray("fulfillment_actions")
                        }
                    }
                    // object3 is the cancel permission; showOrder can still turn it off for
                    // refunded or voided orders, and the cancel button does nothing while it is
                    // false.
                    if (configModel.object3 is Boolean) {
                        cancelAllowed = configModel.object3 as Boolean
                    }
                    // object4 holds the order-level action definitions; if it is absent,
                    // orderActions stays an empty array and no order buttons show.
                    if (configModel.object4 != null && configModel.object4 is JSONArray) {
                        orderActions = configModel.object4 as org.json.JSONArray

                    }
                    // The screen view is logged only when the config loads; on error the order is
                    // still drawn, but with the default empty action arrays and cancelling
                    // disabled.
                    themeManager.logScreenView(
                        getString(R.string.tag_analytics_my_order_details),
                        this@MyOrdersDetailsActivity
                    )
                    showOrder()
                }

                override fun onError(e: Throwable) {
                    showOrder()
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
            })
        // In layout "2" the payment status is folded into the fulfillment status line by
        // showOrder, so its own text view is hidden there.
        if (findViewById<View?>(ViewIdHolder.Ids.paymentStatusText) != null && themeManager.isPaymentStatusEnabled()) {
            if (MyOrdersFragment.LayoutIdHolder.layoutId != "2") {
                (findViewById<View?>(ViewIdHolder.Ids.paymentStatusText) as TextView).visibility = View.VISIBLE
            } else {
                (findViewById<View?>(ViewIdHolder.Ids.paymentStatusText) as TextView).visibility = View.GONE
            }
        }
        // Shown only when the theme enables it; the text itself is filled in by showOrder.
        if (findViewById<View?>(ViewIdHolder.Ids.fulfillmentStatusText) != null && themeManager.isFulfillmentStatusEnabled()) {
            (findViewById<View?>(ViewIdHolder.Ids.fulfillmentStatusText) as TextView).visibility = View.VISIBLE
        }
        optionsList = findViewById(R.id.option_listview)

        // Initial three-column grid; showOrder sets the real column count once the visible actions
        // are known.
        val buttonsLayoutManager = GridLayoutManager(this, 3)
        optionsList!!.layoutManager = buttonsLayoutManager
        optionsList!!.setHasFixedSize(true)
        val margin = resources.getDimension(R.dimen.top_margin_1)
        // Layout "2" also loads extra page content keyed by the first line item's product id, so
        // the order must have at least one line item here.
        if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
            OrderDetailsPageLoader(
                this,
                "order_details_page",
                themeManager,
                findViewById<View?>(ViewIdHolder.Ids.orderDetailsPageLayout) as LinearLayout,
                layoutInflater,
                this.order!!.lineItems[0].productId.toString(),
                compositeDisposable
            ).load()
        }
    }

    /**
     * Redraws the whole screen from `order`, so it can run both after the config loads and after
     * reloadOrder swaps in a fresh order. Header texts come first, then the action buttons, then
     * the item groups chosen by the fulfillment status.
     */
    private fun showOrder() {
        val myOrder = this.order!!.getOrderDate()
        // The pattern gives a two-digit day, abbreviated month name and four-digit year in the
        // default locale.
        val date = SimpleDateFormat("dd MMM yyyy").format(myOrder)
        // These unfulfilled items supply the count in the header and the rows for orders that are
        // not yet fulfilled; the count is the number of entries, not the sum of their quantities.
        val items = this.order!!.getUnfulfilledLineItems()
        (findViewById<View?>(ViewIdHolder.Ids.itemCountText) as TextView).text = getString(R.string.item) + " " + items.size + " "
        // When the shop-currency preference is set, prices are formatted with the order's own
        // currency code; otherwise the theme's default price format is used.
        isShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        (findViewById<View?>(ViewIdHolder.Ids.orderDateText) as TextView).text = "   |   $date"
        // Layout "2" shows the date after a grey separator, the order name in bold black, and the
        // total in the secondary text view instead of the main one.
        if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
            val order = " <font color='#BEBEBE'><light>   |   </light></font><font color='#000000'> " + date + ("</font>")
            (findViewById<View?>(ViewIdHolder.Ids.orderDateText) as TextView).text = Html.fromHtml(order)
            (findViewById<View?>(ViewIdHolder.Ids.orderNumberText) as TextView).setTextColor(
                ContextCompat.getColor(this, R.color.black)
            )
            (findViewById<View?>(ViewIdHolder.Ids.orderNumberText) as TextView).text =
                getString(R.string.order_ID) + ": " + this.order!!.name
            (findViewById<View?>(ViewIdHolder.Ids.orderNumberText) as TextView).setTypeface(
                (findViewById<View?>(ViewIdHolder.Ids.orderNumberText) as TextView).typeface,
                Typeface.BOLD
            )
            (findViewById<View?>(ViewIdHolder.Ids.orderTotalText) as TextView).visibility = View.GONE
            (findViewById<View?>(ViewIdHolder.Ids.orderTotalSecondaryText) as TextView).visibility = View.VISIBLE
            (findViewById<View?>(ViewIdHolder.Ids.itemDetailsTitleText) as TextView).text = getString(R.string.item_details)
            if (isShopifyCurrency) {
                (findViewById<View?>(ViewIdHolder.Ids.orderTotalSecondaryText) as TextView).text =
                    themeManager.formatPriceWithCurrency(
                        this.order!!.getCurrencyCode(), this.order!!.getTotalPrice().toString()
                    )
            } else {
                (findViewById<View?>(ViewIdHolder.Ids.orderTotalSecondaryText) as TextView).text = themeManager.formatPrice(
                    this.order!!.getTotalPrice().toString()
                )
            }
        } else {
            (findViewById<View?>(ViewIdHolder.Ids.orderTotalText) as TextView).visibility = View.VISIBLE
            (findViewById<View?>(ViewIdHolder.Ids.orderTotalSecondaryText) as TextView).visibility = View.GONE
            isShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
            if (isShopifyCurrency) {
                (findViewById<View?>(ViewIdHolder.Ids.orderTotalText) as TextView).text =
                    themeManager.formatPriceWithCurrency(
                        this.order!!.getCurrencyCode(), this.order!!.getTotalPrice().toString()
                    )
            } else {
                (findViewById<View?>(ViewIdHolder.Ids.orderTotalText) as TextView).text = themeManager.formatPrice(
                    this.order!!.getTotalPrice().toString()
                )
            }
            (findViewById<View?>(ViewIdHolder.Ids.orderNumberText) as TextView).text = String.format(
                getString(R.string.myorders_tab_order_no),
                this.order!!.orderNumber
            )
        }
        // Refunded or voided orders can no longer be cancelled, whatever the config said. The
        // status is lowercased and passed to formatStatusLabel, then every underscore in the whole
        // HTML string becomes a space, so "PARTIALLY_REFUNDED" shows as words separated by spaces.
        if (this.order!!.getFinancialStatus() != null) {
            if (this.order!!.financialStatus == "REFUNDED" || this.order!!.financialStatus == "VOIDED") {
                cancelAllowed = false
            }
            val formattedText =
                (getString(R.string.payment_status) + " : <font color='#000000'><strong> " + themeManager.formatStatusLabel(
                    this.order!!.getFinancialStatus().lowercase(
                        Locale.getDefault()
                    )
                ) + ("</strong></font>")).replace("_".toRegex(), " ")
            // The text view is checked first because a layout may not contain a payment status
            // view.
            if (findViewById<View?>(ViewIdHolder.Ids.paymentStatusText) != null) {
                (findViewById<View?>(ViewIdHolder.Ids.paymentStatusText) as TextView).text = Html.fromHtml(formattedText)
            }
        }
        // Layout "2" merges payment and fulfillment status into one line separated by a grey bar;
        // here underscores are replaced before formatStatusLabel sees the fulfillment status.
        if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
            val status = this.order!!.getFulfillmentStatus().lowercase(Locale.getDefault()).replace("_", " ");
            val formatgwise = getString(R.string.payment) + ":" +
                    "<font color='#000000'><strong> " + themeManager.formatStatusLabel(
                this.order!!.getFinancialStatus().lowercase(
                    Locale.getDefault()
                )
            ) + "</strong></font><font color='#BEBEBE'><light> | </light></font>" + getString(R.string.fullfillment) +
                    "<font color='#000000'><strong> " + themeManager.formatStatusLabel(status) + "</strong></font>"
            (findViewById<View?>(ViewIdHolder.Ids.fulfillmentStatusText) as TextView).text = Html.fromHtml(formatgwise)
            (findViewById<View?>(ViewIdHolder.Ids.fulfillmentStatusText) as TextView).setTextColor(
                resources.getColor(R.color.black)
            )

        } else {
            // Other layouts show the fulfillment status on its own, only when the order has one.
            if (this.order!!.getFulfillmentStatus() != null) {
                (findViewById<View?>(ViewIdHolder.Ids.fulfillmentStatusText) as TextView).text =
                    Html.fromHtml(
                        (getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " +
                                themeManager.formatStatusLabel(
                                    this.order!!.getFulfillmentStatus().lowercase(
                                        Locale.getDefault()
                                    )
                                ) + "</strong></font>")
                            .replace("_".toRegex(), " ")
                    )
            }
        }
        // Clearing first keeps a redraw after reloadOrder from adding the item groups a second
        // time.
        if (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) != null) {
            (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout).removeAllViews()
        }
        if (findViewById<View?>(ViewIdHolder.Ids.orderButtonsLayout) != null) {
            (findViewById<View?>(ViewIdHolder.Ids.orderButtonsLayout) as RelativeLayout).visibility = View.VISIBLE
        }


        // Actions whose conditions fail are dropped before the grid is sized, so all visible
        // buttons fit in one row.
        if (optionsList != null) {
            val visibleActions = filterVisibleActions(orderActions)

            // GridLayoutManager needs a span count of at least one, so an empty action list still
            // gets one column, and the adapter then shows nothing.
            val buttonsLayoutManager = if (visibleActions.length() > 0) {
                GridLayoutManager(this, visibleActions.length())
            } else {
                GridLayoutManager(this, 1)
            }
            optionsList!!.layoutManager = buttonsLayoutManager

            optionsList!!.setHasFixedSize(true)

            // An order-level adapter: no status URL and no fulfillment, and clicks run reorder,
            // cancel, tracking or web view actions on the whole order.
            val buttonsAdapter = OrderButtonsAdapter(visibleActions, false, "", null, this.order!!)
            optionsList!!.adapter = buttonsAdapter
        }
        // When the order has no fulfillment status, no item rows are drawn at all.
        if (this.order!!.getFulfillmentStatus() != null) {
            // Orders that are neither fulfilled nor partially fulfilled show all unfulfilled items
            // in one container with its own button row hidden.
            if (this.order!!.fulfillmentStatus != "FULFILLED" &&
                this.order!!.fulfillmentStatus != "PARTIALLY_FULFILLED"
            ) {
                val orderContainterView = layoutInflater
                    .inflate(R.layout.order_items_container, null)
                val orderList =
                    orderContainterView.findViewById<View?>(R.id.linearLayout_order_list) as LinearLayout
                val optionLayout =
                    orderContainterView.findViewById<View?>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                optionLayout.visibility = View.GONE
                renderLineItems(items, orderList, this.order!!.fulfillmentStatus, null, false)
                (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout)
                    .addView(orderContainterView)
            } else {
                // With no fulfillment entries, renderFulfillments only clears the items layout and
                // returns, so the items area stays empty.
                if (this.order!!.fulfillmentItemList == null || this.order!!.fulfillmentItemList.size == 0) {
                    renderFulfillments(
                        this.order!!,
                        findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout
                    )
                    return
                }
                // Progress is shown and the item list hidden while the fulfillment data is
                // prepared; both are flipped back just before the fulfillment groups are drawn.
                if (findViewById<View?>(ViewIdHolder.Ids.fulfillmentProgressLayout) != null) {
                    (findViewById<View?>(ViewIdHolder.Ids.fulfillmentProgressLayout) as RelativeLayout).visibility =
                        View.VISIBLE
                }
                if (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) != null) {
                    (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout).visibility = View.GONE
                }

                productFetcher.prepare(this.applicationContext, null)

                // Any exception from price matching or rendering is caught and ignored, leaving
                // whatever had been drawn up to that point.
                try {
                    // Prices are copied only for fully fulfilled orders; for partially fulfilled
                    // ones the fulfillment line items keep the prices they came with.
                    if (this.order!!.fulfillmentStatus == "FULFILLED") {
                        val fullFilledLineItem = this.order!!.fulfillmentItemList
                        val orderItemsList = this.order!!.lineItems
                        // Copy each ordered item's price onto the matching fulfilled line item
                        for (l in orderItemsList) {
                            var found = false
                            for (fulFIllmentInner in fullFilledLineItem) {
                                val fullfiledItems = fulFIllmentInner.lineItems
                                for (fullFill in fullfiledItems) {
                                    if (fullFill.variantId == l.variantId) {
                                        fullFill.price = l.price
                                        found = true
                                        break
                                    }
                                    if (found) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    (findViewById<View?>(ViewIdHolder.Ids.fulfillmentProgressLayout) as RelativeLayout).visibility =
                        View.GONE
                    (findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout).visibility =
                        View.VISIBLE
                    renderFulfillments(
                        this.order!!,
                        findViewById<View?>(ViewIdHolder.Ids.orderItemsLayout) as LinearLayout
                    )
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * The caller's list position from the intent, returned unchanged on back.
     */
    private var position = -1
    /**
     * needsReload is set by a button whose config asks for a refresh; it is cleared before
     * reloading so that a later resume does not fetch again.
     */
    override fun onResume() {
        super.onResume()
        if (needsReload) {
            needsReload = false
            reloadOrder()
        }
    }

    /**
     * Layout "2" uses a fixed "order details" title; other layouts use the order's name, so
     * `order` must be set by this point.
     */
    override fun onStart() {
        super.onStart()
        if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
            setHtmlTitle(Html.fromHtml(getString(R.string.order_details)))
        } else {
            setHtmlTitle(Html.fromHtml(this.order!!.name))
        }
    }

    /**
     * The result carries the position and the current order, which may have been replaced by
     * reloadOrder, so the caller can update its list. setResult has to come before
     * super.onBackPressed, which finishes the activity.
     */
    override fun onBackPressed() {
        val i = Intent()
        i.putExtra("Position", position)
        i.putExtra("extra_details", this.order as Parcelable?)
        setResult(RESULT_OK, i)
        super.onBackPressed()
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out)
    }

    /**
     * Draws one container for each fulfillment, with that fulfillment's items and optionally its
     * own button row, then, for partially fulfilled orders, one more container with the items
     * still unfulfilled. hiddenItemIndexes is cleared first because the fulfillment passes refill
     * it and the last pass reads it.
     */
    fun renderFulfillments(orderItem: Order, linearLayout_order_list: LinearLayout) {
        linearLayout_order_list.removeAllViews()
        hiddenItemIndexes?.clear()
        if (orderItem.fulfillmentItemList == null || orderItem.fulfillmentItemList.size == 0) {
            return
        }
        // The unfulfilled list is given to each fulfillment pass as the list to search; for
        // partially fulfilled orders those passes change its quantities and prices before it is
        // drawn in the last container.
        val fullFilledLineItem: ArrayList<LineItem> = orderItem.getUnfulfilledLineItems()
        for (i in 0 until orderItem.fulfillmentItemList.size) {
            val orderContainterView =
                layoutInflater.inflate(R.layout.order_items_container, null)
            val orderList = orderContainterView
                .findViewById<View?>(R.id.linearLayout_order_list) as LinearLayout
            // A status URL holding the literal text "null" falls back to the order's customer URL.
            var orderStatusURL = orderItem.fulfillmentItemList[i].statusUrl
            if (!TextUtils.isEmpty(orderStatusURL) && orderStatusURL == "null") {
                orderStatusURL = orderItem.customerUrl
            }
            // Fulfillment buttons appear only with a usable URL and at least one configured
            // fulfillment action; otherwise the container's RecyclerView gets no adapter and shows
            // nothing.
            if (!TextUtils.isEmpty(orderStatusURL) && orderStatusURL != "null" && fulfillmentActions.length() > 0) {
                val buttons = orderContainterView.findViewById<View>(R.id.option_listview) as RecyclerView
                // Fulfillment buttons scroll in one horizontal row.
                buttons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                var lp = buttons.layoutParams as ViewGroup.LayoutParams
                val margin = resources.getDimensionPixelSize(R.dimen.top_margin_151)
                // The RecyclerView's own margins are set to zero; the first button's left margin
                // is applied later by the adapter.
                val params: ViewGroup.MarginLayoutParams = lp as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, 0)
                buttons.setHasFixedSize(true)

                // The same condition filter as the order-level buttons, evaluated against the
                // whole order rather than the single fulfillment.
                val filteredButtons = filterVisibleActions(fulfillmentActions)

                // A fulfillment-context adapter, which gets the status URL and this fulfillment so
                // its tracking and web view buttons can build their URLs and payloads.
                val scrollButtonsAdapter = OrderButtonsAdapter(
                    filteredButtons, true, orderStatusURL, orderItem.fulfillmentItemList[i], orderItem
                )
                buttons.adapter = scrollButtonsAdapter
                val marginHorError = resources.getDimension(R.dimen.top_margin_1)
            }

            // This fulfillment's items are drawn without the removal filter; for partially
            // fulfilled orders each pass also marks or reduces the matching unfulfilled entries.
            val removedItems: ArrayList<LineItem> = orderItem.fulfillmentItemList[i].lineItems
            renderLineItems(
                removedItems, orderList, orderItem.fulfillmentStatus, fullFilledLineItem,
                false
            )
            linearLayout_order_list.addView(orderContainterView)
        }
        // Example: unfulfilled [A quantity 2, B quantity 3] and one fulfillment shipping A×2 and
        // B×1. Index 0 is marked hidden and B drops to quantity 2, so this container shows only B
        // with quantity 2.
        if (orderItem.fulfillmentStatus == "PARTIALLY_FULFILLED" && fullFilledLineItem.size > 0) {
            val orderContainterView = layoutInflater
                .inflate(R.layout.order_items_container, null)
            val orderList = orderContainterView
                .findViewById<View?>(R.id.linearLayout_order_list) as LinearLayout
            val optionLayout = orderContainterView
                .findViewById<View?>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
            // The leftover unfulfilled group never gets action buttons.
            optionLayout.visibility = View.GONE
            renderLineItems(fullFilledLineItem, orderList, orderItem.fulfillmentStatus, null, true)
            linearLayout_order_list.addView(orderContainterView)
        }
    }

    /**
     * App-wide image settings; only image_view_type is read here.
     */
    private var imageConfig: ImageConfigModel? = null
    /**
     * Inflates one row per line item into the target layout. The extra list is used twice: as an
     * image source when an item has no image, and, for partially fulfilled orders, as the
     * unfulfilled entries to hide or reduce. An empty item list returns without touching the
     * layout.
     */
    fun renderLineItems(
        fullFilledLineItem: ArrayList<LineItem>, linearLayout_order_list: LinearLayout, fulfillmentStatus: String,
        fullfilledAroundLineitems: ArrayList<LineItem>?, isFilterForRemoval: Boolean
    ) {
        if (fullFilledLineItem.size == 0) {
            return
        }
        for (i in fullFilledLineItem.indices) {
            val view = layoutInflater.inflate(R.layout.order_new_item, null)
            val orderItemImage =
                view.findViewById<View?>(R.id.imageView_product) as ImageView
            val progressBar = view.findViewById<View?>(R.id.product_grid_item_image_progressBar) as DotProgressBar
            val productTitleTextView =
                view.findViewById<View?>(R.id.textview_product_name) as TextView
            val productVariantTextView =
                view.findViewById<View?>(R.id.textview_product_variant) as TextView
            val quantityTextView =
                view.findViewById<View?>(R.id.textview_quantity) as TextView
            val price = view.findViewById<View?>(R.id.textView_product_price) as TextView
            var itemHeight = 0

            // In layout "2", image_view_type "square" uses the order-list width dimension as the
            // image height and "vertical" uses the product list item height; any other value keeps
            // the height from the row layout.
            if (MyOrdersFragment.LayoutIdHolder.layoutId == "2" && imageConfig != null) {
                val screenwidth = resources.getDimension(R.dimen.product_listitem_height)
                itemHeight = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                val imageViewType = imageConfig!!.image_view_type

                if (imageViewType == "square") {
                    itemHeight = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                    orderItemImage.layoutParams.height = itemHeight
                } else if (imageViewType == "vertical") {
                    itemHeight =
                        resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                    itemHeight = resources.getDimension(R.dimen.product_listitem_height).toInt()
                    orderItemImage.layoutParams.height = itemHeight
                }
            }
            // The row is still inflated and added, just GONE, so indexes in hiddenItemIndexes
            // match positions in this list.
            if (isFilterForRemoval) {
                if (hiddenItemIndexes!!.contains(i)) {
                    view.visibility = View.GONE
                }
            }
            // The line item's title is set first; when title fetching is enabled it is hidden and
            // replaced once the product loads.
            productTitleTextView.text = fullFilledLineItem[i].title

            // INVISIBLE rather than GONE keeps the row's height while the fetched title is
            // pending.
            if (themeManager.isFetchProductTitleEnabled()) {
                productTitleTextView.visibility = View.INVISIBLE
                val productsList = ArrayList<ProductModel>()
                val prod = ProductModel()
                prod.product_id = fullFilledLineItem[i].productId
                productsList.add(prod)
                if (productsList.size > 0) {
                    loadProductTitle(productsList, productTitleTextView)
                }
            }

            orderItemImage.visibility = View.VISIBLE
            val imageInfo = fullFilledLineItem[i].imageInfo
            val varianId = fullFilledLineItem[i].variantId
            val qty = fullFilledLineItem[i].quantity
            // Image choice: the item's own image; otherwise the image of the first entry in the
            // extra list with the same variant id; otherwise the no-image icon. If the extra list
            // is empty, the image view keeps its layout default.
            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                val imgUrl = imageInfo.getSrc()

                StoreHelper.loadImage(this, orderItemImage, imgUrl)

            } else if (fullfilledAroundLineitems != null) {
                // Each entry that doesn't match sets the placeholder, and a match overwrites it
                // and stops, so the icon remains only when no variant id matches.
                for (j in fullfilledAroundLineitems.indices) {
                    val fVarianId = fullfilledAroundLineitems[j].variantId
                    if (fVarianId == varianId) {
                        val img = fullfilledAroundLineitems[j].imageInfo
                        if (img != null && !TextUtils.isEmpty(img.getSrc())) {
                            StoreHelper.loadImageWithProgress(
                                applicationContext, orderItemImage, img.getSrc(),
                                progressBar
                            )
                        } else {
                            orderItemImage.visibility = View.VISIBLE

                            orderItemImage.setImageResource(R.drawable.icon_product_no_image)
                        }
                        break
                    } else {
                        orderItemImage.visibility = View.VISIBLE
                        orderItemImage.setImageResource(R.drawable.icon_product_no_image)
                    }
                }
            } else {
                orderItemImage.visibility = View.VISIBLE
                orderItemImage.setImageResource(R.drawable.icon_product_no_image)
            }
            var variant: String =""
            // The variant line is hidden when the title is empty or equals the default-title
            // resource, and the variant text is reused for the combined quantity line in layout
            // "2".
            if (!TextUtils.isEmpty(fullFilledLineItem[i].variantTitle) && resources.getString(R.string.default_title_value) != fullFilledLineItem[i].variantTitle) {
                productVariantTextView.visibility = View.VISIBLE
                variant = fullFilledLineItem[i].variantTitle
                productVariantTextView.text = fullFilledLineItem[i].variantTitle
            } else {
                productVariantTextView.visibility = View.GONE
            }
            productVariantTextView.text = variant
            // The quantity message comes from the msg_quantity format string with the quantity as
            // text.
            var qtyMsg = String.format(
                getString(R.string.msg_quantity),
                fullFilledLineItem[i].quantity.toString()
            )
            quantityTextView.text = qtyMsg
            // The price shown is the line's stored price; for fully fulfilled orders showOrder has
            // already copied it from the matching ordered item.
            if (isShopifyCurrency) {
                price.text = themeManager.formatPriceWithCurrency(
                    order!!.getCurrencyCode(),
                    fullFilledLineItem[i].price.toString()
                )
            } else {
                price.text = themeManager.formatPrice(fullFilledLineItem[i].price.toString())
            }
            // Layout "2" hides the variant line and puts the variant in front of the quantity,
            // separated by a bar, when there is one.
            if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
                productTitleTextView.setTextColor(ContextCompat.getColor(this, R.color.black))
                productVariantTextView.visibility = View.GONE
                if (variant != "") {
                    qtyMsg = String.format(
                        getString(R.string.msg_quantity),
                        fullFilledLineItem[i].quantity.toString()
                    )
                    quantityTextView.text = variant +
                            "   |   " + qtyMsg
                } else {
                    qtyMsg = String.format(
                        getString(R.string.msg_quantity),
                        fullFilledLineItem[i].quantity.toString()
                    )
                    quantityTextView.text = qtyMsg
                }
            }

            // The row is added before the partial-fulfillment step below, which changes only the
            // entries in the extra list, and those rows are drawn later.
            linearLayout_order_list.addView(view)
            // Only the first unfulfilled entry with the same variant id is matched. When two
            // fulfillments ship the same variant, each pass reduces that entry in turn: quantity
            // 3, then 2 after one shipped, then 1.
            if (fulfillmentStatus == "PARTIALLY_FULFILLED" && fullfilledAroundLineitems != null) {
                var aroundIndex = -1
                var aroundIndexQuantity = -1

                for (j in fullfilledAroundLineitems.indices) {
                    val aroundLineItemVari = fullfilledAroundLineitems[j].variantId
                    if (aroundLineItemVari == varianId) {
                        aroundIndex = j
                        aroundIndexQuantity = fullfilledAroundLineitems[j].quantity
                        break
                    }
                }
                // Hide the unfulfilled entry when fully shipped, otherwise reduce it by the shipped quantity
                if (aroundIndexQuantity == qty) {
                    if (aroundIndex != -1) {
                        hiddenItemIndexes!!.add(aroundIndex)
                    }
                } else if (aroundIndex != -1 && aroundIndexQuantity != -1) {
                    // The entry's price is treated as a line total. Example: price 30.00 and
                    // quantity 3 give a unit price of 10.0; after one is shipped, the quantity
                    // becomes 2 and the price BigDecimal(20.0). BigDecimal(Double) keeps the
                    // double's exact binary value.
                    val aroundlineItem =
                        fullfilledAroundLineitems[aroundIndex]
                    var price = aroundlineItem.price.toDouble()
                    price = price / aroundlineItem.quantity.toDouble()
                    aroundlineItem.quantity = aroundIndexQuantity - qty
                    aroundlineItem.price = BigDecimal(price * aroundlineItem.quantity)
                }
            }
        }
    }

    /**
     * Shared helper for product title fetches and for the condition checks that decide which
     * actions are visible.
     */
    private val productFetcher = AppDetailsHelper()
    /**
     * Fetches the product asynchronously. On success the first product's title replaces the row
     * title and shows it; on failure the line item title set earlier is shown; an empty result
     * leaves the title invisible. Exceptions while starting the fetch are swallowed.
     */
    private fun loadProductTitle(orderItems: ArrayList<ProductModel>, textView: TextView) {
        try {
            productFetcher.fetchProducts(
                this,
                orderItems,
                compositeDisposable,
                false,
                true,
                this.metafieldIdentifiers,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        val productList = response as ArrayList<*>
                        if (productList.size > 0) {
                            val product = productList[0] as ProductModel
                            textView.text = product.title
                            textView.visibility = View.VISIBLE
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        textView.visibility = View.VISIBLE
                    }
                }
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Created on the first reorder or cancel click and shown by it; each step of those flows
     * dismisses it on success or error, so it must exist before reorderItems or cancelOrder runs.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Read from preferences in showOrder; chooses currency-coded or default price formatting for
     * the header and item rows.
     */
    private var isShopifyCurrency: Boolean = false

    /**
     * Set by a button with requires_refresh_after_action and consumed by onResume.
     */
    private var needsReload = false
    private var reorderRequested = false
    /**
     * Gates the cancel_order button; it comes from config object3 and is forced off for refunded
     * or voided orders.
     */
    private var cancelAllowed = false

    /**
     * Both default to empty arrays, so when the config fails no action buttons appear.
     */
    private var orderActions = JSONArray()
    private var fulfillmentActions = JSONArray()


    /**
     * The order on screen; reloadOrder replaces it and onBackPressed returns it.
     */
    var order: Order? = null

    /**
     * Adds the unfulfilled items and, for partially fulfilled orders, every fulfillment's items to
     * the cart, then opens the cart screen. The cart opens and the reorder analytics event is sent
     * only if at least one list was non-empty; the loading dialog is dismissed in both cases.
     */
    private fun reorderItems(order: Order) {

        val lineItems: List<LineItem> = order.getUnfulfilledLineItems()
        var hasAdded = false
        if (lineItems != null && lineItems.size != 0) {
            addAllToCart(lineItems)
            hasAdded = true
        }
        if (!TextUtils.isEmpty(order.fulfillmentStatus) && order.fulfillmentStatus == "PARTIALLY_FULFILLED") {
            if (order.fulfillmentItemList != null && order.fulfillmentItemList.size > 0) {
                for (i in 0 until order.fulfillmentItemList.size) {
                    val fullFilledItems: List<LineItem> = order.fulfillmentItemList[i].lineItems
                    if (fullFilledItems.size > 0) {
                        addAllToCart(fullFilledItems)
                        hasAdded = true
                    }
                }
            }
        }

        try {
            if (hasAdded) {
                eventLogger.sendReOrderAnalytics(this, order.name)
                val featureDetails = JSONObject()
                featureDetails.put(
                    "feature_name",
                    themeManager.getFeatureName(resources.getString(R.string.config_shop_cart))
                )
                // The container is opened on the cart feature with container id "2", the same pair
                // the cart menu action uses.
                featureDetails.put("container_id", "2")
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", featureDetails.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
            this.loadingDialog!!.dismiss()
        } catch (ex: Exception) {
        }
    }

    private var cartService2: CartService? = null
    private val localCart: LocalCart = LocalCart.getInstance()
    /**
     * Turns each order line into a one-variant product and a cart item. Lines without a variant id
     * are skipped. The variant's quantity check is off, and its price is the unit price: a line
     * price of 30 with quantity 3 gives 10.0, while a quantity of 0 gives an infinite or NaN float
     * instead of an exception.
     */
    private fun addAllToCart(fullFilledLineItem: List<LineItem>) {
        val gson = Gson()
        for (i in fullFilledLineItem.indices) {
            val lineItem: LineItem = fullFilledLineItem.get(i)
            if (!TextUtils.isEmpty(lineItem.variantId)) {
                val product: ProductModel = ProductModel()
                product.product_id = lineItem.productId
                product.setPublished_at("PublishedAt")
                product.title = lineItem.title
                val variant: Variant = Variant()
                variant.variants_Id = lineItem.variantId
                variant.title = lineItem.variantTitle
                variant.setQuantityCheck(false)

                // The order line's price is its total; the variant takes the unit price.
                variant.price = lineItem.price.toFloat() / lineItem.quantity
                val variantList = ArrayList<Variant>()
                variantList.add(variant)
                product.variantList = variantList

                product.imageInfo = lineItem.imageInfo
                val imageInfoList = ArrayList<ImageInfo?>()
                imageInfoList.add(lineItem.imageInfo)
                product.imageInfoList = imageInfoList
                // The Gson snapshot is taken after the variant and image fields are set, so the
                // stored JSON includes them.
                product.jsonObject = gson.toJson(product)
                val cartItem: ShoppingCartItem = ShoppingCartItem()
                cartItem.product = product
                cartItem.quantity = lineItem.quantity
                cartItem.setVariantIndex(0)
                cartItem.variant_id = lineItem.variantId
                // Custom attributes are copied into a LinkedHashMap, which keeps their iteration
                // order.
                if (lineItem.customAttributes != null && lineItem.customAttributes.size > 0) {
                    cartItem.setCustomAttributes(LinkedHashMap(lineItem.customAttributes))
                }
                val extra = Bundle()
                extra.putString("TAG", getString(R.string.add))
                extra.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))
                extra.putBoolean("is_added_to_cart", false)
                extra.putParcelable(getString(R.string.cart_item), cartItem as Parcelable?)
                addToCart(cartItem, extra)
            }
        }
    }

    override fun onServiceBound(name: ComponentName, service: IBinder) {
    }

    /**
     * Marks the item as available with an unknown stock of -1 and turns a null selling plan into
     * an empty string. It then adds the item to the in-memory cart, skipping the attributes named
     * in the excluded_attributes preference, and stores it through the cart service with the add
     * action.
     */
    private fun addToCart(cartItem: ShoppingCartItem, extra: Bundle) {
        cartItem.setAvailQuantity(-1)
        cartItem.setAvailableForSale(true)
        if (cartItem.getSelling_plan_id() == null) {
            cartItem.setSelling_plan_id("")
        }
        // A new cart service is built on each call; the field keeps only the latest one, which
        // onDestroy clears.
        cartService2 = CartService(this@MyOrdersDetailsActivity)
        CartHelper.addItem(
            LocalCart.getInstance(), cartItem, false, preferences.getString("excluded_attributes", null)
        )
        if (cartService2 != null) {
            cartService2!!.performDBOperation(
                cartItem, R.string.add, cartItem.quantity
            )
        }
    }


    /**
     * First step of the cancel chain: posts a cancel for the order and passes the parsed JSON
     * response to calculateRefund. The dialog is dismissed as soon as this call answers, so the
     * refund calls that follow run with no dialog shown.
     */
    private fun cancelOrder(order: Order) {
        try {

            // The endpoint is the shop URL plus the cancel path, with "{order_id}" replaced by the
            // order id.
            val call = "https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.ORDER_CANCEL_URL

            var request = call.replace("{order_id}", order.id)

            if (!TextUtils.isEmpty(request)) {

                CancelOrderRequest(
                    this,
                    request, getString(R.string.source_screen_search)
                )
                    .execute().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : Observer<String> {
                            override fun onError(e: Throwable) {
                                loadingDialog!!.dismiss()
                            }

                            override fun onComplete() {}
                            override fun onSubscribe(d: Disposable) {}

                            override fun onNext(cancel: String) {

                                loadingDialog!!.dismiss()

                                try {

                                    // An unparsable response is ignored, so the refund steps never
                                    // run.
                                    val res = JSONObject(cancel)
                                    calculateRefund(res, order)
                                } catch (ex: Exception) {
                                }
                            }
                        }
                    )
            } else {
                loadingDialog!!.dismiss()
            }
        } catch (e: Exception) {
            loadingDialog!!.dismiss()
        }


    }

    /**
     * Second step: builds a refund request with one entry per returned line item, giving its id,
     * its full quantity and no restock, plus a full shipping refund. The calculated refund in the
     * answer goes to createRefund. A response without "order" sends an empty body.
     */
    private fun calculateRefund(response: JSONObject, order: Order) {
        try {

            val call = "https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.REFUND_CALCULATE
            var updateUrl = call.replace("{order_id}", order.id)
            if (!TextUtils.isEmpty(updateUrl)) {

                val data = JSONObject()
                if (response.has("order")) {
                    val orderJson = response.getJSONObject("order")
                    val lineItems = orderJson.getJSONArray("line_items")
                    val lineItemsRefunds = JSONArray()
                    val n = lineItems.length()
                    for (i in 0 until n) {
                        val item = lineItems.getJSONObject(i)
                        val jsonItem = JSONObject()
                        if (item.has("id")) {
                            jsonItem.put("line_item_id", item.getString("id"))
                        }
                        if (item.has("quantity")) {
                            jsonItem.put("quantity", item.getInt("quantity"))
                        }
                        // Every line item is refunded without returning stock to inventory.
                        jsonItem.put("restock_type", "no_restock")
                        lineItemsRefunds.put(jsonItem)
                    }

                    val refund = JSONObject()
                    refund.put("refund_line_items", lineItemsRefunds)


                    val pm = JSONObject()
                    pm.put("full_refund", true)
                    refund.put("shipping", pm)
                    data.put("refund", refund)
                }


                RefundCalculateRequest(
                    this,
                    updateUrl,
                    getString(R.string.tag_source_screen_my_orders),
                    data
                ).execute().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : Observer<String> {
                            override fun onError(e: Throwable) {
                                loadingDialog!!.dismiss()
                            }

                            override fun onComplete() {}
                            override fun onSubscribe(d: Disposable) {}
                            // The dialog is already dismissed after the cancel call, so this
                            // dismiss repeats it.
                            override fun onNext(refundsCalculate: String) {
                                try {
                                    loadingDialog!!.dismiss()
                                    val res = JSONObject(refundsCalculate)
                                    createRefund(res, order)
                                } catch (ex: Exception) {
                                }
                            }
                        }
                    )
            } else {
                loadingDialog!!.dismiss()
            }
        } catch (e: Exception) {
            loadingDialog!!.dismiss()
        }


    }

    /**
     * Last step: sends the calculated line items and transactions back as a real refund with a
     * full shipping refund, customer notification, a fixed note and the calculated currency, then
     * reloads the order. A response without "refund" throws inside the try and only dismisses the
     * dialog.
     */
    private fun createRefund(response: JSONObject, order: Order) {
        try {

            val call = "https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.REFUND_CREATE
            var updateUrl = call.replace("{order_id}", order.id)
            if (!TextUtils.isEmpty(updateUrl)) {
                val data = JSONObject()
                val refund = JSONObject()
                val calculatedRefund = response.getJSONObject("refund")
                if (calculatedRefund.has("refund_line_items")) {
                    refund.put(
                        "refund_line_items",
                        calculatedRefund.getJSONArray("refund_line_items")
                    )
                }
                if (calculatedRefund.has("transactions")) {
                    val transactions = calculatedRefund.getJSONArray("transactions")
                    if (transactions.length() > 0) {


                        val length = transactions.length()
                        // Each transaction object is changed in place, so the array put into the
                        // refund already carries kind "refund".
                        for (i in 0 until length) {
                            val item = transactions.getJSONObject(i)
                            item.put("kind", "refund")
                        }
                    }

                    refund.put("transactions", transactions)
                }
                val pm = JSONObject()
                pm.put("full_refund", true)
                refund.put("shipping", pm)
                refund.put("notify", true)
                refund.put("note", "wrong size")
                if (calculatedRefund.has("currency")) {
                    refund.put("currency", calculatedRefund.getString("currency"))
                }
                data.put("refund", refund)

                RefundCreateRequest(
                    this,
                    updateUrl,
                    getString(R.string.tag_source_screen_my_orders),
                    data
                ).execute().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        object : Observer<String> {
                            override fun onError(e: Throwable) {
                                loadingDialog!!.dismiss()
                            }

                            override fun onComplete() {}
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(linkedHashMap: String) {
                                loadingDialog!!.dismiss()
                                // The order is read again, so the page shows its new state.
                                reloadOrder()
                            }
                        }
                    )
            } else {
                loadingDialog!!.dismiss()
            }
        } catch (e: Exception) {
            loadingDialog!!.dismiss()
        }


    }

    /**
     * Keeps the actions whose conditions pass, in their original order, in a new array; the input
     * array is left unchanged.
     */
    private fun filterVisibleActions(actions: JSONArray): JSONArray {

        val visibleActions = JSONArray()
        for (index in 0 until actions.length()) {
            val item = actions.getJSONObject(index)
            if (isActionVisible(item)) {
                visibleActions.put(item)
            }
        }

        return visibleActions
    }

    /**
     * An action with no "conditions" key, or a null value there, is always shown. Otherwise the
     * conditions are checked by the helper with the order placed in the config's object3, and a
     * JSON error while checking shows the action anyway.
     */
    private fun isActionVisible(actionItem: JSONObject): Boolean {
        if (actionItem.isNull("conditions")) return true

        return try {
            val conditions = actionItem.optJSONArray("conditions")
            val config = ConfigModel()
            config.object3 = this.order!!
            productFetcher.checkConditions(conditions, config)
        } catch (e: JSONException) {
            true
        }
    }

    /**
     * Hides search, shows the cart action with its line-count badge, and makes the cart's custom
     * view open the cart screen with container id "2".
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu?.findItem(R.id.action_search) != null)
            menu!!.findItem(R.id.action_search).setVisible(false)
        if (menu?.findItem(R.id.action_cart) != null) {
            val item: MenuItem = menu!!.findItem(R.id.action_cart)
            item.setVisible(true)
            val menu_custom_view: View? = item.getActionView()
            cartTextView = menu_custom_view?.findViewById<View>(R.id.cart_custom_menu_textView) as TextView
            updateCartBadge()
            if (menu_custom_view != null)
                menu_custom_view.setOnClickListener(
                    View.OnClickListener {
                        try {
                            val featureDetails = JSONObject()
                            featureDetails.put(
                                "feature_name",
                                themeManager.getFeatureName(getString(R.string.config_shop_cart))
                            )
                            featureDetails.put("container_id", "2")
                            val intent = Intent(applicationContext, MainActivityContainer::class.java)
                            intent.putExtra("feature_details", featureDetails.toString())
                            startActivity(intent)
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                )
        }
        return true
    }


    /**
     * Shows the number of cart lines, or empty text when the cart has none.
     */
    private fun updateCartBadge() {
        if (localCart != null) {
            val linesCount = CartHelper.countLines(localCart)
            if (linesCount > 0)
                cartTextView!!.setText(linesCount.toString() + "")
            else
                cartTextView!!.setText("")
        } else
            cartTextView!!.setText("")


    }

    /**
     * Set only when the intent has source_screen; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sourceScreen: String

    /**
     * Replaces each placeholder token that the URL contains; String.replace swaps every
     * occurrence. Customer email and id are filled in only for a logged-in user with a known
     * customer, otherwise those tokens stay in the URL as written. Only the order name is
     * URL-encoded, so "#1001" becomes "%231001"; the other values are inserted as they are.
     */
    @Throws(UnsupportedEncodingException::class)
    fun replaceUrlPlaceholders(urlParam: String): String {
        var reqUrl = urlParam
        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            if (reqUrl.contains("REPLACE_CUSTOMER_EMAIL")) {
                val customerDeatils = SDKUtility.getCustomer()
                reqUrl = reqUrl.replace(
                    "REPLACE_CUSTOMER_EMAIL",
                    customerDeatils!!.email
                )
            }
            if (reqUrl.contains("REPLACE_CUSTOMER_ID")) {
                val customerDeatils = SDKUtility.getCustomer()
                reqUrl = reqUrl.replace("REPLACE_CUSTOMER_ID", customerDeatils!!.id)
            }
        }
        if (reqUrl.contains("REPLACE_STATUS_URL")) {
            reqUrl = reqUrl.replace("REPLACE_STATUS_URL", order!!.orderStatusUrl)
        }
        if (reqUrl.contains("REPLACE_ORDER_ID")) {
            reqUrl = reqUrl.replace("REPLACE_ORDER_ID", order!!.id.toString())
        }
        if (reqUrl.contains("REPLACE_ORDER_NAME")) {
            val style = URLEncoder.encode(order!!.name, "utf-8")
            reqUrl = reqUrl.replace("REPLACE_ORDER_NAME", style)
        }
        if (reqUrl.contains("REPLACE_CUSTOMER_URL")) {
            reqUrl = reqUrl.replace("REPLACE_CUSTOMER_URL", order!!.customerUrl)
        }
        if (reqUrl.contains("REPLACE_SHOP_DOMAIN")) {
            reqUrl = reqUrl.replace(
                "REPLACE_SHOP_DOMAIN",
                AppConfig.clientBasicInfo.myshopify_domain
            )
        }
        if (reqUrl.contains("REPLACE_SHOP_URL")) {
            reqUrl = reqUrl.replace(
                "REPLACE_SHOP_URL",
                "https://" + Utility.getInstance(this).getShop_url()
            )
        }
        if (reqUrl.contains("REPLACE_TRACKING_URL")) {
            reqUrl = reqUrl.replace("REPLACE_TRACKING_URL", AppConfig.clientBasicInfo.myshopify_domain)
        }
        return reqUrl
    }

    /**
     * Results of the web view screens started with request code 301 get no handling here;
     * refreshing instead relies on needsReload in onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Fetches the order again by its graph id through the storefront client. Errors are ignored,
     * so the screen keeps the old order; a success replaces it and redraws the screen.
     */
    private fun reloadOrder() {

        val clients = FetchOrderRequest(
            StorefrontClients.getInstance(),
            SDKUtility.graphClient(),
            applicationContext,
            getString(R.string.tag_analytics_checkout)
        )

        clients.execute(
            ID(this.order!!.graphId),
            object : ApiCallbacks.ResponseCallback<Order> {
                override fun onError(error: Throwable?) {
                    try {
                        if (error != null)
                            error.localizedMessage
                    } catch (ex: Exception) {
                    }
                }

                override fun onResponse(order: Order) {
                    try {
                        // The fetched order replaces the current one, and showOrder redraws the
                        // whole screen from it.
                        this@MyOrdersDetailsActivity.order = order
                        this@MyOrdersDetailsActivity.showOrder()
                    } catch (ex: Exception){}
                }
            }
        )
    }

    /**
     * Binds one button per JSON action. isFulfillmentContext chooses between the per-fulfillment
     * row, which offers tracking and web view actions based on the status URL, and the order-level
     * grid, which offers reorder, cancel, tracking and web view. The `order` property shadows the
     * activity's field, so the order-level branch names the activity's order explicitly.
     */
    inner class OrderButtonsAdapter(
        private val buttons: JSONArray,
        private val isFulfillmentContext: Boolean,
        private var statusUrl: String,
        private var fulfillment: Fulfillment?,
        private var order: Order
    ) :
        RecyclerView.Adapter<OrderButtonsAdapter.ButtonViewHolder>() {
        /**
         * All buttons share one view type and layout.
         */
        override fun getItemViewType(position: Int) = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            // Inflated without a parent, so the root layout params from XML are not applied; the
            // first fulfillment button sets its own params below.
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_details_button, null)
            return ButtonViewHolder(itemView)
        }

        override fun onBindViewHolder(viewHolder: ButtonViewHolder, i: Int) {
            val currentButton = buttons.getJSONObject(i)

            // Labels are title-cased; order-level buttons in layout "2" are drawn in bold black
            // through Html. A button without a label shows empty text.
            if (currentButton.has("label")) {
                if (!this.isFulfillmentContext && MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
                    var currntOrderTxt = "<font color='#000000'><strong>" +
                            currentButton.getString("label")?.let { it.toTitleCase() } + "</strong></font>"
                    viewHolder.textView.text = Html.fromHtml(currntOrderTxt)
                } else {
                    viewHolder.textView.text = currentButton.getString("label")?.let { it.toTitleCase() }
                }
            } else {
                viewHolder.textView.text = ""
            }

            // Fulfillment buttons: the first gets a left margin of one sixth of the screen width,
            // for example 180 px on a 1080 px wide screen. The vw view shows after every button
            // except the last, and each button ends with the black-bordered background and 60/15
            // padding, which replace the white background and 30 padding set just before.
            if (isFulfillmentContext) {
                viewHolder.textView.setPadding(30, 0, 30, 0)
                if (i == 0) {
                    val displayMetrics = resources.displayMetrics
                    var rightMargin = displayMetrics.widthPixels / 6
                    val layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                    layoutParams.setMargins(rightMargin, 0, 30, 0)
                    viewHolder.relativeLay.layoutParams = layoutParams
                }

                viewHolder.relativeLay.setBackgroundResource(R.color.white)
                if (i < buttons.length() - 1) {
                    viewHolder.vw.visibility = View.VISIBLE
                } else {
                    viewHolder.vw.visibility = View.GONE
                }
                if (i <= buttons.length() - 1) {
                    viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_black_border)
                    viewHolder.textView.setPadding(60, 15, 60, 15)


                } else {
                    viewHolder.relativeLay.setBackgroundResource(R.color.white)
                }

            } else {
                // Order-level buttons in layout "2": the first gets a grey right border, the last
                // a black border, and any middle one a grey square border. With a single button
                // the first-button case wins.
                if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
                    if (i == 0) {
                        viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_right)
                    } else {
                        if (i == buttons.length() - 1) {
                            viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_black_border)
                        } else {
                            viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_square)
                        }
                    }
                }
            }
            // A present requires_refresh_after_action sets needsReload to its value, so a later
            // button with false clears an earlier true.
            viewHolder.itemView.setOnClickListener { v: View? ->
                if (currentButton.has("requires_refresh_after_action")) {
                    needsReload = currentButton.getBoolean("requires_refresh_after_action")
                }
                if (isFulfillmentContext) {
                    if (currentButton.has("link_type")) {
                        if (!TextUtils.isEmpty(currentButton.getString("link_type"))) {
                            // In the fulfillment row, "reorder" does nothing, and link types other
                            // than "tracking" and "webview" are ignored.
                            when (currentButton.getString("link_type")) {
                                "reorder" -> {}
                                "tracking" -> {
                                    // Tracking passes the order id, both statuses and, for each
                                    // fulfillment, its line items as Gson JSON. The URL is the
                                    // row's status URL unless the script gives one, and
                                    // placeholders are replaced before container "4" opens it for
                                    // result 301.
                                    val featureDetails = JSONObject()
                                    val data = JSONObject()
                                    data.put("order_id", order.id)
                                    data.put("financial_status", order.financialStatus)
                                    data.put("fulfilment_status", order.fulfillmentStatus)
                                    val fullfilmentList = JSONArray()

                                    for (fullFillemtInfo in order.fulfillmentItemList) {
                                        val jsonObjectfulFillment = JSONObject()
                                        val fullfilledItems = fullFillemtInfo.lineItems
                                        jsonObjectfulFillment.put(
                                            "fulfiled_lineitem",
                                            Gson().toJson(fullfilledItems)
                                        )
                                        fullfilmentList.put(jsonObjectfulFillment)
                                    }
                                    data.put("fulfilment_List", fullfilmentList)
                                    var buttonUrl = statusUrl




                                    val elements = JSONObject()
                                    if (!currentButton.isNull("script")) {
                                        val scriptObject = currentButton.getJSONObject("script")
                                        if (!scriptObject.isNull("url")) {
                                            buttonUrl = scriptObject.getString("url")
                                            if (scriptObject.has("request_method")) {
                                                elements.put(
                                                    "request_method",
                                                    scriptObject.getString("request_method")
                                                )
                                            }
                                        }
                                    }
                                    buttonUrl =
                                        replaceUrlPlaceholders(
                                            buttonUrl
                                        )


                                    try {
                                        if (currentButton.has("label")) {
                                            featureDetails.put(
                                                "feature_name",
                                                currentButton.getString("label")
                                            )
                                        }
                                        featureDetails.put("container_id", "4")
                                        elements.put("webview_url", buttonUrl)
                                        featureDetails.put("elements_json", elements)
                                        featureDetails.put("data_json", data)
                                        featureDetails.put(
                                            "SOURCE PAGE",
                                            getString(R.string.tag_analytics_my_order_details)
                                        )
                                        val intent = Intent(
                                            this@MyOrdersDetailsActivity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra(
                                            "feature_details",
                                            featureDetails.toString()
                                        )
                                        this@MyOrdersDetailsActivity.startActivityForResult(intent, 301)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }

                                "webview" -> {
                                    // This branch always loads the status URL; the script
                                    // contributes only its request method. The substituted URL is
                                    // stored back into statusUrl, so later clicks on this adapter
                                    // start from the already-substituted text.
                                    val featureDetails = JSONObject()
                                    val elements = JSONObject()
                                    if (!currentButton.isNull("script")) {
                                        val scriptObject = currentButton.getJSONObject("script")
                                        if (!scriptObject.isNull("url")) {
                                            if (scriptObject.has("request_method")) {
                                                elements.put(
                                                    "request_method",
                                                    scriptObject.getString("request_method")
                                                )
                                            }
                                        }
                                    }
                                        statusUrl =
                                            replaceUrlPlaceholders(
                                                statusUrl
                                            )


                                        try {
                                            if (currentButton.has("label")) {
                                                featureDetails.put(
                                                    "feature_name",
                                                    currentButton.getString("label")
                                                )
                                            }
                                            featureDetails.put("container_id", "4")
                                            elements.put("webview_url", statusUrl)
                                            featureDetails.put("elements_json", elements)
                                            featureDetails.put(
                                                "SOURCE PAGE",
                                                getString(R.string.tag_analytics_my_order_details)
                                            )
                                            val intent = Intent(
                                                this@MyOrdersDetailsActivity,
                                                MainActivityContainer::class.java
                                            )
                                            intent.putExtra(
                                                "feature_details",
                                                featureDetails.toString()
                                            )
                                            this@MyOrdersDetailsActivity.startActivityForResult(intent, 301)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                }
                            }
                        }
                    }
                } else {
                    if (currentButton.has("link_type")) {
                        if (!TextUtils.isEmpty(currentButton.getString("link_type"))) {
                            val linkType = currentButton.getString("link_type")
                            val label = currentButton.getString("label")

                            // Reorder shows the dialog and copies the items into the cart;
                            // reorderItems dismisses the dialog.
                            if (linkType == "reorder") {
                                if (loadingDialog == null) {
                                    loadingDialog = StoreHelper.createProgressDialog(
                                        this@MyOrdersDetailsActivity,
                                        getString(R.string.please_wait), layoutInflater
                                    )
                                }
                                this@MyOrdersDetailsActivity.loadingDialog!!.show()
                                this@MyOrdersDetailsActivity.reorderItems(this@MyOrdersDetailsActivity.order!!)
                            } else if (linkType == "cancel_order") {
                                // With cancelling not allowed, the click does nothing.
                                if (cancelAllowed) {
                                    if (this@MyOrdersDetailsActivity.loadingDialog == null) {
                                        this@MyOrdersDetailsActivity.loadingDialog =
                                            StoreHelper.createProgressDialog(
                                                this@MyOrdersDetailsActivity,
                                                getString(R.string.please_wait),
                                                layoutInflater
                                            )
                                    }
                                    this@MyOrdersDetailsActivity.loadingDialog!!.show()
                                    this@MyOrdersDetailsActivity.cancelOrder(this@MyOrdersDetailsActivity.order!!)
                                }
                            } else if (linkType == "tracking") {
                                // tracking_type picks the URL: "statusUrl" uses the order status
                                // URL, "customUrl" uses the script URL with placeholders replaced,
                                // and "customerUrl" or any other value keeps the customer URL. A
                                // missing tracking_type throws and is swallowed, so nothing opens.
                                try {
                                    val order = this@MyOrdersDetailsActivity.order
                                    val orderStatusUrl = order!!.customerUrl
                                    val trackingType = currentButton.getString("tracking_type")
                                    var customUrl = orderStatusUrl
                                    val featureDetails = JSONObject()
                                    val elements = JSONObject()
                                    when (trackingType) {
                                        "statusUrl" -> customUrl = order.orderStatusUrl
                                        "customerUrl" -> {}
                                        "customUrl" -> {
                                            if (!currentButton.isNull("script")) {
                                                val scriptObject =
                                                    currentButton.getJSONObject("script")
                                                if (!scriptObject.isNull("url")) {
                                                    customUrl = scriptObject.getString("url")
                                                    if (scriptObject.has("request_method")) {
                                                        elements.put(
                                                            "request_method",
                                                            scriptObject.getString("request_method")
                                                        )
                                                    }
                                                }
                                                customUrl =
                                                    replaceUrlPlaceholders(
                                                        customUrl
                                                    )
                                            }
                                        }
                                    }


                                    try {
                                        if (currentButton.has("label")) {
                                            featureDetails.put(
                                                "feature_name",
                                                currentButton.getString("label")
                                            )
                                        }
                                        // Container "4" shows elements_json.webview_url; this
                                        // tracking screen starts with startActivity, so no 301
                                        // result comes back.
                                        featureDetails.put("container_id", "4")
                                        elements.put("webview_url", customUrl)
                                        featureDetails.put("elements_json", elements)
                                        val intent = Intent(
                                            this@MyOrdersDetailsActivity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureDetails.toString())
                                        startActivity(intent)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                } catch (ex: Exception) {
                                }
                            } else if (linkType != this@MyOrdersDetailsActivity.getString(R.string.external_webview) &&
                                linkType == this@MyOrdersDetailsActivity.getString(R.string.webview)
                            ) {
                                val featureDetails = JSONObject()
                                val elements = JSONObject()
                                if (!currentButton.isNull("script")) {
                                    val scriptObject = currentButton.getJSONObject("script")
                                    if (!scriptObject.isNull("url")) {
                                        val webViewUrl = scriptObject.getString("url")
                                        val url = replaceUrlPlaceholders(webViewUrl)

                                        try {
                                            featureDetails.put(
                                                "feature_name",
                                                this@MyOrdersDetailsActivity.order!!.name
                                            )
                                            featureDetails.put("container_id", "4")
                                            elements.put("webview_url", url)
                                            featureDetails.put("elements_json", elements)
                                            val intent = Intent(
                                                this@MyOrdersDetailsActivity,
                                                MainActivityContainer::class.java
                                            )
                                            intent.putExtra("feature_details", featureDetails.toString())
                                            this@MyOrdersDetailsActivity.startActivity(intent)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return buttons.length()
        }

        /**
         * Holds the label, its container whose background and margins change per position, and the
         * vw view used between fulfillment buttons.
         */
        inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(
            view
        ) {
            val textView: TextView
            lateinit var relativeLay: RelativeLayout
            lateinit var vw: View

            init {
                textView = view.findViewById<View?>(R.id.textview_repeat_order) as TextView
                relativeLay =
                    view.findViewById<View?>(R.id.relative_order_repeat_order) as RelativeLayout
                vw = view.findViewById<View?>(R.id.vw) as View
            }
        }

    }


    /**
     * Clears the cart service made by the most recent addToCart call, if any, before the activity
     * is destroyed.
     */
    override fun onDestroy() {
        if (cartService2 != null)
            cartService2!!.clearService()
        super.onDestroy()
    }

}
