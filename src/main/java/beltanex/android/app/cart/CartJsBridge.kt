/*
 * Connects a cart page running in a WebView to the native cart screen. Each @JavascriptInterface
 * method takes a JSON string from the page, reads a few fields, and then calls the
 * ShoppingCartListener, starts an activity or Custom Tab, or changes a map it shares with its
 * creator. The constructor keeps the caller's validation map, cart item list and order-attribute
 * map by reference, so any change made here is seen by the screen that passed them in. The init
 * step must finish before the page calls anything, because it fills the lateinit fields and builds
 * the CartService that removeFromCart uses. Every entry point catches its own exceptions, so bad
 * page input only prints a stack trace.
 */
package beltanex.android.app.cart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import ecommerce.privaza.shopify.common.CartService
import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import beltanex.android.app.MyApplication
import beltanex.android.app.R
import beltanex.android.app.activities.LoginActivity
import beltanex.android.app.activities.LoginRegisterActivity
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.ContextBridge
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Standard JavaScript bridge to be used by the WebView.
 */
class CartJsBridge(
    requireContext: Context,
    dataValidateHashMap: HashMap<String, String>,
    bottomMessage: String,
    bottomMessageColor: String, fragmentActivity: FragmentActivity,
    mShoppingCartItems: ArrayList<ShoppingCartItem>,
    shoppingCartItemListener: ShoppingCartListener,
    orderAttributes: HashMap<String, String>?
) :
    ContextBridge(requireContext) {

    /**
     * Use this constructor when the cart is shown inside a Dialog. Storing the dialog makes the
     * "previousmenu" redirect dismiss that dialog instead of finishing the host activity.
     */
    constructor(
        requireContext: Context,
        dataValidateHashMap: HashMap<String, String>, bottomMessage: String,
        bottomMessageColor: String, fragmentActivity: FragmentActivity,
        mShoppingCartItems: ArrayList<ShoppingCartItem>,
        shoppingCartItemListener: ShoppingCartListener,
        orderAttributes: HashMap<String, String>?, dialog: Dialog
    ) : this(
        requireContext,
        dataValidateHashMap,
        bottomMessage,
        bottomMessageColor,
        fragmentActivity,
        mShoppingCartItems,
        shoppingCartItemListener,
        orderAttributes
    ) {
        init(
            requireContext,
            dataValidateHashMap,
            bottomMessage,
            bottomMessageColor,
            fragmentActivity,
            mShoppingCartItems,
            shoppingCartItemListener,
            orderAttributes
        );
        this.dialog = dialog
    }

    /**
     * These declarations come before the init block below, and Kotlin runs initializers and init
     * blocks in the order they are written. So the null defaults are set first and then replaced
     * by init; if these lines moved below the init block, the defaults would overwrite the
     * constructor values.
     */
    private lateinit var context: Context
    private var bottomMessage: String? = null
    private var bottomMessageColor: String? = null
    private lateinit var fragmentActivity: FragmentActivity
    private lateinit var dataValidateHashMap: HashMap<String, String>
    private lateinit var shoppingCartItemListener: ShoppingCartListener
    private lateinit var mShoppingCartItems: ArrayList<ShoppingCartItem>
    /**
     * Stays null when the primary constructor is used, and redirectTo then falls back to finishing
     * fragmentActivity.
     */
    private var dialog: Dialog? = null
    /**
     * When this is null, adding or removing order attributes changes nothing, but
     * addOrderAttributeProperty still marks the cart as changed and notifies the listener.
     */
    private var orderAttributes: HashMap<String, String>? = null

    /**
     * Created in init from the stored context; removeFromCart uses it to turn a variant id and
     * attribute map back into a cart line.
     */
    lateinit var cartService: CartService

    init {
        init(
            requireContext,
            dataValidateHashMap,
            bottomMessage,
            bottomMessageColor,
            fragmentActivity,
            mShoppingCartItems,
            shoppingCartItemListener,
            orderAttributes
        )
    }

    /**
     * Stores references to the caller's maps and list rather than copies. The validation map, cart
     * items and order attributes changed by the bridge methods are therefore the same objects the
     * cart screen reads.
     */
    private fun init(
        requireContext: Context,
        dataValidateHashMap: HashMap<String, String>,
        bottomMessage: String?,
        bottomMessageColor: String?,
        fragmentActivity: FragmentActivity,
        mShoppingCartItems: ArrayList<ShoppingCartItem>,
        shoppingCartItemListener: ShoppingCartListener,
        orderAttributes: HashMap<String, String>?
    ) {
        context = requireContext
        this.bottomMessage = bottomMessage
        this.bottomMessageColor = bottomMessageColor
        this.fragmentActivity = fragmentActivity
        this.dataValidateHashMap = dataValidateHashMap
        this.shoppingCartItemListener = shoppingCartItemListener
        this.mShoppingCartItems = mShoppingCartItems
        this.orderAttributes = orderAttributes
        cartService = CartService(context)
    }

    /**
     * The map holds the validation errors that are still open, keyed by field id. An invalid
     * report with a message adds or replaces an entry, and a valid report removes it. For example,
     * {"valid":false,"id":"note","message":"Required"} stores note→Required, and a later
     * {"valid":true,"id":"note"} removes it. An invalid report without a message leaves the map as
     * it is, and a missing "id" throws inside the try and is ignored.
     */
    @JavascriptInterface
    fun validateData(response: String) {
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("valid")) {
                val valid = jsonObject.getBoolean("valid")
                val id = jsonObject.getString("id")
                if (valid) {
                    if (dataValidateHashMap.size > 0) {
                        if (dataValidateHashMap.containsKey(id)) {
                            dataValidateHashMap.remove(id)
                        }
                    }
                } else {
                    if (jsonObject.has("message")) {
                        val message = jsonObject.getString("message")
                        dataValidateHashMap[id] = message
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Quantity arrives as a string and is turned into an Int by toInt(). A value such as "2x"
     * throws NumberFormatException, which the catch swallows.
     */
    @JavascriptInterface
    fun setQuantity(response: String) {
        //Receives the new quantity for a cart line item
        try {
            val jsonObject = JSONObject(response)
            if (!jsonObject.has("quantity")) return
            AppLog.log("TAG", "Quantity set Cart Request Sent")
            val quantity = jsonObject.getString("quantity")
            val lineItemId = jsonObject.getString("line_item_id")
            if (TextUtils.isEmpty(quantity) || TextUtils.isEmpty(lineItemId)) return
            val quantityInt = quantity.toInt()
            if (mShoppingCartItems.size > 0) {
                // The loop does not stop at the first match, so every line whose
                // line_item_unique_id equals lineItemId gets its own onItemQuantityChanged call
                // with the same quantity.
                for (i in 0 until mShoppingCartItems.size) {
                    val shoppingCartItem = mShoppingCartItems[i]
                    if (shoppingCartItem.line_item_unique_id.equals(lineItemId)) {
                        shoppingCartItemListener.onItemQuantityChanged(
                            shoppingCartItem,
                            quantityInt,
                            "FROM_CODE",
                            true
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The "type" field picks how the URL is opened: "dialog" shows the URL text through
     * onErrorShown, "in_app" asks the listener to open a native web page, and "browser" launches a
     * Custom Tab. An empty URL or any other type does nothing.
     */
    @JavascriptInterface
    fun openURLNew(response: String) {
        try {
            val jsonObject = JSONObject(response)
            var type = ""
            if (jsonObject.has("type")) type = jsonObject.getString("type")
            var urlString = ""
            if (jsonObject.has("url")) urlString = jsonObject.getString("url")
            if (!TextUtils.isEmpty(urlString)) {
                when (type) {
                    "dialog" -> fragmentActivity.runOnUiThread { shoppingCartItemListener.onErrorShown(urlString) }
                    "in_app" -> {
                        //webview
                        val data = AppDetailsHelper()
                        // Builds the page description the listener expects: feature_name,
                        // container_id, app_details, and an elements_json object that holds
                        // webview_url.
                        val webview_obj = JSONObject()
                        try {
                            var webViewTitle = ""
                            // An absent or JSON-null title leaves webViewTitle empty, so
                            // feature_name is always present and set to "" in that case.
                            if (!jsonObject.isNull("title")) webViewTitle =
                                jsonObject.getString("title")
                            if (!TextUtils.isEmpty(
                                    webViewTitle
                                )
                            ) webview_obj.put("feature_name", webViewTitle) else webview_obj.put(
                                "feature_name",
                                ""
                            )
                            webview_obj.put("container_id", "4")
                            webview_obj.put("app_details", data.getAppDetails(context))
                            val elements_json = JSONObject()
                            elements_json.put("webview_url", urlString)
                            webview_obj.put("elements_json", elements_json)
                            shoppingCartItemListener.openInAppPage(webview_obj)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    "browser" -> {
                        val uri = Uri.parse(urlString)
                        val builder = CustomTabsIntent.Builder()

                        // custom tab styled with the app colour and a back-arrow close icon
                        builder.setToolbarColor(AnalyticsTracker.getInstance(context).getThemeColor())
                        builder.setShowTitle(true)
                        builder.setCloseButtonIcon(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.back_arrow
                            )
                        )
                        builder.addDefaultShareMenuItem()
                        val customTabsIntent = builder.build()
                        customTabsIntent.launchUrl(fragmentActivity, uri)
                        // Called right after launchUrl so the slide-in/slide-out animation
                        // replaces the default transition into the tab.
                        fragmentActivity.overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun redirectTo(data: String?) {
        try {
            var redirectFeature = ""
            // A null argument throws at !!, and a missing app_feature_id leaves redirectFeature
            // empty, which matches no branch below; in both cases nothing happens.
            val jsonObject = JSONObject(data!!)
            if (jsonObject.has("app_feature_id")) redirectFeature =
                jsonObject.getString("app_feature_id")
            when (redirectFeature) {
                "registerscreen" -> {
                    val intentRegister = Intent(fragmentActivity, LoginRegisterActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginRegisterActivity in the task
                    // and clears the activities above it, instead of stacking a new copy.
                    intentRegister.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragmentActivity.startActivity(intentRegister)
                    fragmentActivity.overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                }
                "previousmenu" ->                 //closepage
                    if (dialog != null) dialog!!.dismiss() else fragmentActivity.finish()
                "loginscreen" -> {
                    //if not logged in
                    val app = MyApplication.getInstance()
                    // The login screen opens only for users who are not logged in; a logged-in
                    // user gets no response. If context is not an Activity, the cast throws and
                    // the outer catch swallows it.
                    if (!app.isLoggedIn(context as Activity?)) {
                        val intent = Intent(fragmentActivity, LoginActivity::class.java)
                        // These extras mark the login as a non-guest login that started from
                        // placing an order, with the cart named as the analytics source screen.
                        intent.putExtra("is_guest_login", false)
                        intent.putExtra("isFromPlaceOrder", true)
                        intent.putExtra(
                            context.getString(R.string.tag_analytics_macro_source_screen),
                            context.getString(R.string.tag_analytics_cart)
                        )
                        fragmentActivity.startActivity(intent)
                        fragmentActivity.overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing happens unless variant_id is present and not JSON null. The Triple holds (variant
     * id, quantity, attributes), but the listener takes id, attributes and then quantity, so
     * .third is passed before .second.
     */
    @JavascriptInterface
    fun addToCart(response: String) {
        try {
            AppLog.log("Addtocart", "addtocart....." + response)
            val jsonObject = JSONObject(response)
            var productType = ""
            if (!jsonObject.isNull("variant_id")) {
                if (!jsonObject.isNull("product_type")) productType =
                    jsonObject.getString("product_type")
                val cart_argument = parseVariantArgs(jsonObject)
                shoppingCartItemListener.addVariantToCart(
                    cart_argument.first,
                    cart_argument.third,
                    cart_argument.second,
                    productType,
                    true
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
    * remove from cart
    * */
    @JavascriptInterface
    fun removeFromCart(response: String) {
        try {
            AppLog.log("TAG", "addtocartRemove....." + response)
            val jsonObject = JSONObject(response)
            if (!jsonObject.isNull("variant_id")) {
                val cart_argument = parseVariantArgs(jsonObject)
                val refreshedItems: LinkedHashMap<String, String> = cart_argument.third
                val shoppingCartItem = cartService.fetchShoppingCartItem(
                    cart_argument.first,
                    refreshedItems
                )
                if (shoppingCartItem != null) shoppingCartItemListener.onRemoveItem(
                    shoppingCartItem
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun complexCartUpdate(response: String) {
        try {
            AppLog.log("Complexcart", "Complexcart....." + response)
            val gson = Gson()
            // Gson maps the whole payload onto WebViewComplexCartUpdate. Malformed JSON throws,
            // and the catch swallows the exception before the listener is called.
            val complexCartUpdate = gson.fromJson(response, WebViewComplexCartUpdate::class.java)
            shoppingCartItemListener.onProductUpdated(complexCartUpdate, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns (variant_id, quantity, attributes). Quantity defaults to 1 when it is absent or
     * null, and missing or null attributes give an empty map. For example,
     * {"variant_id":"42","attributes":{"gift":"yes"}} gives ("42", 1, {gift=yes}). A missing
     * variant_id throws to the caller.
     */
    private fun parseVariantArgs(jsonObject: JSONObject): Triple<String, Int, LinkedHashMap<String, String>> {
        val variant_id = jsonObject.getString("variant_id")
        val cartAttributesMap = LinkedHashMap<String, String>()
        var quantity = 1
        if (!jsonObject.isNull("quantity")) quantity = jsonObject.getInt("quantity")
        if (jsonObject.isNull("attributes")) return Triple(variant_id, quantity, cartAttributesMap)
        val attributes = jsonObject.getJSONObject("attributes")
        val attribKeysIterator = attributes.keys()
        while (attribKeysIterator.hasNext()) {
            val attributeKey = attribKeysIterator.next()
            // Each attribute is read in its own try, so a value that getString rejects is skipped
            // and the other attributes are still kept.
            try {
                val attribiteValue = attributes.getString(attributeKey)
                cartAttributesMap[attributeKey] = attribiteValue
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return  Triple(variant_id, quantity, cartAttributesMap)
    }

    @JavascriptInterface
    fun ctaClick(data: String?) {
        try {
            val jsonObject = JSONObject(data!!)
            // Acts only when cta_type is "place_order" and a non-null "type" is present. In that
            // case every branch below ends by calling onPlaceOrderRequested, which takes no
            // arguments.
            if (!TextUtils.isEmpty(data)
                && !jsonObject.isNull("cta_type")
                && jsonObject.getString("cta_type") == "place_order"
            ) {
                if (!jsonObject.isNull("type")) {
                    val type = jsonObject.getString("type")
                    if (type == "add_extra_product") {
                        var variantId = ""
                        var productId = ""
                        if (!jsonObject.isNull("variant_id")) variantId =
                            jsonObject.getString("variant_id")
                        if (!jsonObject.isNull("product_id")) productId =
                            jsonObject.getString("product_id")
                        if (!TextUtils.isEmpty(variantId)) {
                            val cartItem = ShoppingCartItem()
                            cartItem.setVariant_id(variantId)
                            val product =
                                ProductModel()
                            product.product_id = productId
                            cartItem.product = product
                            var quantity = 1
                            if (!jsonObject.isNull("quantity")){
                                quantity =jsonObject.getInt("quantity")
                            }
                            cartItem.setQuantity(quantity)
                            shoppingCartItemListener.onPlaceOrderRequested()
                        } else {
                            shoppingCartItemListener.onPlaceOrderRequested()
                        }
                    } else {
                        shoppingCartItemListener.onPlaceOrderRequested()
                    }
                }
            }
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Every top-level key in the payload is merged into orderAttributes, and an existing key takes
     * the new value. A value that getString rejects is skipped without being logged.
     */
    @JavascriptInterface
    fun addOrderAttributeProperty (data : String?) {
        try {
            val jsonObject = JSONObject(data!!)
            val keysIterator = jsonObject.keys()
            while(keysIterator.hasNext()){
                val key = keysIterator.next()
                try {
                    val value = jsonObject.getString(key)
                    orderAttributes?.put(key, value)
                }
                catch (e: Exception){

                }
            }
            // This static flag is set before the listener is notified, so the cart knows it has
            // unsaved attribute changes even if no keys were merged.
            ShoppingCartFragment.isDataChanged = true
            shoppingCartItemListener.onOrderAttributesChanged(
                "cart_update",
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun removeOrderAttributeProperty (keyToRemove : String?) {
        if (orderAttributes != null && orderAttributes!!.containsKey(
                keyToRemove
            )
        ) {
            orderAttributes?.remove(keyToRemove)
            ShoppingCartFragment.isDataChanged = true
            shoppingCartItemListener.onOrderAttributesChanged(
                "cart_update",
                null
            )
        }
    }
    /*
    * message to be displayed
    * */
    @JavascriptInterface
    fun setMessage(messageJsonData : String?) {
        try {
            // Both "type" and "message" are required; if either is missing, getString throws and
            // the message is dropped. The whole JSON object is also passed to showWidgetMessage so
            // it can read any other fields.
            val jsonObject = JSONObject(messageJsonData!!)
            val messageType = jsonObject.getString("type")
            var message = jsonObject.getString("message")
            if (message == null) message = ""
            shoppingCartItemListener.showWidgetMessage(
                messageType,
                jsonObject,
                message
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
