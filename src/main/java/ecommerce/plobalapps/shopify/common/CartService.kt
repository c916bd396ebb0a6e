package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import ecommerce.plobalapps.shopify.AppResourceIds
import ecommerce.plobalapps.shopify.buy3.model.CartLineItem
import ecommerce.plobalapps.shopify.buy3.model.DiscountCode
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.account.CustomerAccountLoader
import ecommerce.plobalapps.shopify.handlers.DiscountSyncTask
import ecommerce.plobalapps.shopify.remote.ProductLoader
import ecommerce.plobalapps.shopify.remote.UserAuthenticator
import ecommerce.plobalapps.shopify.related.RelatedProductsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Handles all the operation part of the SDK */
class CartService() {
    private var localCart: LocalCart? = null
    private lateinit var mContext: Context
    lateinit var context: Context
    private var sdkUtility:SDKUtility? = null
    private lateinit var scope: CoroutineScope
    private lateinit var plobalFunctions: AnalyticsTracker

    suspend fun productRecommendationIntegrationRequest(integrationsModel: IntegrationsModel, inputId:String): Pair<ArrayList<ProductModel>?, IntegrationsModel> {
        val bundle = Bundle()
        bundle.putString("ID", inputId)
        // If the integration has no type, nothing is fetched and the product list in the pair is
        // null.
        if(null != integrationsModel.type) {
            val integrationType = integrationsModel.type

            // Only the four built-in recommendation types and "nosto" have a loader. Any other
            // type gives no request, and the caller gets a null product list with its model
            // returned unchanged.
            val productRecommendationRequest = when (integrationType) {
                "Upsell", "Related", "CrossSell", "BoughtTogether" -> ProductLoader(mContext,
                    bundle, integrationType)

                "nosto" -> RelatedProductsRequest(context,
                    Bundle(), "", inputId, integrationsModel.getExtra_details(), integrationsModel.getValue())
                else -> null
            }

            return if (null != productRecommendationRequest) {
                return Pair(getNetworkRepository().fetchProducts(productRecommendationRequest), integrationsModel)
            } else {
                Pair(null, integrationsModel)
            }
        } else {
            return Pair(null, integrationsModel)
        }

    }

    fun handleLimeSpotAuthenticationRequest() {
        UserAuthenticator(context).authenticateUser()
    }

    /**
     * Send Analytics Requests to RequestHandler*/
    fun sendAnalytics(
        shoppingCartItem: ShoppingCartItem,
        bundle: Bundle,
        requestCode: Int
    ) {
        // The message is created with no target handler and what code 9, and is only passed on to
        // the add-to-cart analytics call.
        val message = Message.obtain(null, 9)
        // sending analytics event
        val requestHandler = RequestHandler.getInstance(mContext)
        // When the bundle has no "is_added_to_cart" flag, the request counts as an add, so the
        // add-to-cart event is sent.
        if (requestCode == AppResourceIds.StringIds.request_add_to_cart) {
            val isAddedToCart: Boolean
            if (bundle.containsKey("is_added_to_cart")) {
                isAddedToCart = bundle.getBoolean("is_added_to_cart")
            } else {
                isAddedToCart = true
            }
            if(isAddedToCart) {
                requestHandler.sendCleverTapAddToCartAnalytics(
                    message,
                    bundle,
                    shoppingCartItem,
                    Utility.getInstance(mContext).getVariantByVariantId(
                        shoppingCartItem.getVariant_id(),
                        shoppingCartItem.product.getVariantList()
                    )
                )
            }
        } else {
            if (requestCode == AppResourceIds.StringIds.request_update_cart) {
                // Edit events report the item's current quantity along with the "ID" int from the
                // bundle.
                val cartItems1: Int = shoppingCartItem.quantity
                requestHandler.sendCleverTapEditCartAnalytics(shoppingCartItem, bundle.getInt("ID"), cartItems1)
            } else if (requestCode == AppResourceIds.StringIds.request_remove_from_cart) {
                requestHandler.sendCleverTapRemoveCartAnalytics(bundle, shoppingCartItem)
            }
        }
    }
    /**
     * The customer bundle is loaded with the public context field, not mContext.
     */
    fun handleStoreCustomerAccountRequest(): Bundle {
        val customerAccountLoader = CustomerAccountLoader(context)
        return customerAccountLoader.fetchCustomer()
    }

    /**Validate Cart line items with Stored LineItems TO Discount Line Items**/
    fun validateWithShopify(
            tempShoppingCartItems: ArrayList<ShoppingCartItem>,
            cartLineItems: List<CartLineItem>
    ): List<LineItem> {

        var lineItemList = ArrayList<LineItem>()
        var isCompletedExecution = true
        try {
            for (cartItem in tempShoppingCartItems) {
                var customAttributes = mutableMapOf<String, String>()
                val product =  cartItem.getProduct()
                var customAttributesReplacementMap: MutableMap<String,String>? = null
                var itemProcessed = false
                // Attribute keys that equal the product's exclude-properties string, ignoring
                // case, are dropped. Example: with "Engraving", the keys "engraving" and
                // "ENGRAVING" are both removed.
                if(product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                    val newMapOfAttributes = cartItem.customAttributes.filterKeys { !product.getExcludeProperties().equals(it,true) }
                    customAttributesReplacementMap = newMapOfAttributes as MutableMap<String, String>
                    itemProcessed = true
                }

                if(!itemProcessed) {
                    customAttributesReplacementMap = cartItem.customAttributes
                }

                var customAttributesReplacements  = customAttributesReplacementMap

                if (customAttributesReplacements != null && customAttributesReplacements.size > 0) {
                    // "pa_linked_products" holds a JSON array of {product_id, variant_id} objects.
                    // For each one, the first cart line with the same ids and this item's selling
                    // plan is added as an extra line item with no custom attributes.
                    if(customAttributesReplacements.containsKey("pa_linked_products")) {

                        var linkedProducts:String?
                        linkedProducts = customAttributesReplacements.get("pa_linked_products")
                        var jsonarray =  JSONArray(linkedProducts)
                        for(i in 0 until jsonarray.length()) {
                            var jsonobject = jsonarray.getJSONObject(i);
                            var productID = jsonobject.getString("product_id");
                            var variantID = jsonobject.getString("variant_id");

                            for(lineItem in cartLineItems) {
                                var lineItemProductId = lineItem.productId.replace("gid://shopify/Product/", "")
                                var lineItemVariantId = lineItem.variantId.replace("gid://shopify/ProductVariant/", "")
                                var lineItemSellingPlanId = lineItem.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
                                if(lineItemProductId == productID && variantID == lineItemVariantId && lineItemSellingPlanId == cartItem.getSelling_plan_id()) {
                                    lineItemList.add(LineItem(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", lineItemVariantId).trim(), lineItem.productId, lineItem.title, lineItem.price, lineItem.quantity, null, lineItem.image, null, null))
                                    break
                                }

                            }
                        }

                    }

                    // These two keys are internal markers and are not sent as attributes of the
                    // line item.
                    customAttributes = customAttributesReplacements.filter {
                        it.key != "hide_from_display" && it.key != "pa_linked_products"
                    } as MutableMap<String, String>
                }

                // -1 means no cart line matched this item. That stops the loop, and the method
                // returns an empty list.
                var lineItemId = -1
                for ((position, item) in cartLineItems.withIndex()) {
                    var itemProductId =
                            item.productId.replace("gid://shopify/Product/", "")

                    var itemVariantId = item.variantId.replace("gid://shopify/ProductVariant/", "")
                    var itemSellingPlanId = item.sellingPlanId.replace("gid://shopify/SellingPlan/", "")

                    if (itemProductId == product.product_id) {
                        // a line with discount allocations marks the cart item as discounted
                        var hasDiscountAllocation = 0
                        // has_discount_allocation on the cart item is only ever set to 1 here and
                        // never reset. After any line of the same product has allocations, a later
                        // line without them cannot match this item.
                        if (item.discountAllocations.size > 0) {
                            cartItem.has_discount_allocation = 1
                            hasDiscountAllocation = 1
                        }

                        // The variant, the selling plan and the discount flag must all agree.
                        // Otherwise a discounted and an undiscounted line of the same variant
                        // could be taken for each other.
                        if (cartItem.getVariant_id() == itemVariantId && itemSellingPlanId == cartItem.getSelling_plan_id() && cartItem.has_discount_allocation == hasDiscountAllocation) {

                            lineItemId = position
                            break
                        }
                    }
                }

                if (lineItemId == -1) {
                    isCompletedExecution = false
                    break
                }
                var availableLineItem = cartLineItems[lineItemId]

                val variantId = cartItem.getVariant_id()
                // The item is still added so the loop goes on, but the flag set here makes the
                // whole result empty.
                if (!availableLineItem.availableForSale || cartItem.quantity > availableLineItem.quantity) {
                    isCompletedExecution = false
                }
                // The variant id is rebuilt into its full gid form from the stored cart item.
                // Price, title, quantity and image come from the matched cart line.
                lineItemList.add(LineItem(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim(), availableLineItem.productId, availableLineItem.title, availableLineItem.price, availableLineItem.quantity, null, availableLineItem.image, null, customAttributes as HashMap<String, String>))
            }
            if (isCompletedExecution && lineItemList.size > 0) {
                SDKUtility.CartLineItemList = lineItemList
                return lineItemList
            } else {
                return ArrayList()
            }
        } catch (e: Exception) {
            // Any parse or lookup failure, such as malformed linked-products JSON, is reported as
            // a cart API failure, and the method then returns an empty list.
            sendCartAPIFailed(mContext.getString(AppResourceIds.StringIds.exceptions), localCart?.cartID!!, "", "", 0, e.message!!)
        }

        return ArrayList()
    }

    /**
     * clear all the coroutine jobs first then scope and all child*/
    fun clearService() = scope.coroutineContext.cancel()


    fun sendWebviewFailedToLoadAnalytics(eventName: String, url: String, statusCode: String, reasonPhrase: String) {
        // An empty string stands in for the cart id when no local cart is loaded.
        val cartId = localCart?.cartID ?: ""
        val gaDataObject = LinkedHashMap<String, String>()
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_webview_url)] = url
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message)] = reasonPhrase
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_response_code)] = statusCode
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id)] = cartId

        val bundle = Bundle()
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id), cartId)
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_webview_url), url)
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message), reasonPhrase)
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_response_code), statusCode)
        val attributes = JSONObject()
        attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_screen_name), mContext.getString(AppResourceIds.StringIds.analytics_cart_screen))
        attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_event_name), eventName)

        // Only the map of event fields is sent to the tracker.
        plobalFunctions.logEvent(eventName, gaDataObject)
    }

    fun sendDBOperationFailedAnalytics(eventName: String, message: String) {

        val cartId = localCart?.cartID ?: ""
        val gaDataObject = LinkedHashMap<String, String>()
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message)] = message
        gaDataObject[mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id)] = cartId
        val bundle = Bundle()
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id), cartId)
        bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message), message)
        val attributes = JSONObject()
        attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_screen_name), mContext.getString(AppResourceIds.StringIds.analytics_cart_screen))
        attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_event_name), eventName)

        plobalFunctions.logEvent(eventName, gaDataObject)
    }

    fun sendCleverTapDiscountCouponAnalytics(discount: DiscountCode, isApplied: Boolean) {
        try {
            // This uses the tracker's shared instance from the application context, not the class
            // field.
            val plobalFunctions = AnalyticsTracker.getInstance(mContext.applicationContext)
            val discountPropertiesList = HashMap<String, Any>()
            discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_discount_code)] = discount.code
            discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_coupon_discount_price)] = discount.amount
            // isApplied only chooses the action label; the code and amount are sent either way.
            if (isApplied) {
                discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_action)] = mContext.getString(AppResourceIds.StringIds.clever_tap_favourite_added)
            } else {
                discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_action)] = mContext.getString(AppResourceIds.StringIds.clever_tap_favourite_removed)
            }
            val attributes = JSONObject()
            attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_screen_name), mContext.getString(AppResourceIds.StringIds.analytics_discount_screen))
            attributes.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_event_name), mContext.getString(AppResourceIds.StringIds.analytics_discount_coupon_event))
            plobalFunctions.pushEvent(discountPropertiesList, attributes)
        } catch (e: Exception) {
            // Failures are reported through the error task instead of being thrown to the caller.
            ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "",this.javaClass.simpleName)
        }

    }

    fun removeDiscountFromCheckout() {
        try{
            val bundle = Bundle()
            bundle.putSerializable("TAG", mContext.getString(AppResourceIds.StringIds.tag_remove_discount))
            // The code to remove is the one held by the local discount in sdkUtility.
            bundle.putString(mContext.getString(AppResourceIds.StringIds.key_discount_code), sdkUtility!!.getLocalDiscount().code)

            // The sync task runs with request code -1 and no callback, so the caller gets no
            // result.
            DiscountSyncTask(-1, null, mContext, bundle, null).execute()

        }catch (e:Exception){

        }

    }


}
