package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

class CartService{

    private val mContext: Context
    private var plobalFunctions: AnalyticsTracker
    private val localCart: LocalCart?




    private fun getProductByUniqueID(uniqueID: String): ProductModel? {
        val syncedCartItems = localCart?.syncedCartItems
        val notSyncedCartItems = localCart?.notSyncedCartItems
        // Synced items are checked first; if the ID is in both maps, the synced product wins. Only
        // the first entry of the matching list is returned, and null comes back when that list is
        // empty.
        if (syncedCartItems!!.containsKey(uniqueID)) {
            syncedCartItems[uniqueID]?.forEach {
                return it.product
            }
        } else if (notSyncedCartItems!!.containsKey(uniqueID)) {
            notSyncedCartItems[uniqueID]?.forEach {
               return it.product
            }
        }
        return null
    }

    var context: Context? = null

    private fun setShoppingCartItemData(existingItem: ShoppingCartItem, item: CartLineItem, uniqueIdForLineItem: String): ShoppingCartItem {
        var quantity = existingItem.quantity
        val shoppingCartItemLineItem = ShoppingCartItem()
        shoppingCartItemLineItem.line_item_unique_id = uniqueIdForLineItem
        // The server quantity always replaces the existing item's quantity; existingItem only
        // supplies a value that is overwritten here.
        quantity = item.quantity
        shoppingCartItemLineItem.quantity = quantity
        shoppingCartItemLineItem.availQuantity = -1
        // Attributes are copied into a new LinkedHashMap, so later changes to item.attributes do
        // not alter the stored map and insertion order is kept.
        if (item.attributes != null && item.attributes.size > 0) {
            shoppingCartItemLineItem.tempCustomAttributes = LinkedHashMap(item.attributes as Map<*, *>)
            shoppingCartItemLineItem.customAttributes = item.customAttributes
        }
        val cartLineDetailsParser = CartLineDetailsParser(context)
        // A line with any discount allocations gets a parsed details model and flag 1; otherwise
        // both are cleared so stale discounts from an earlier sync are not kept.
        if (item.discountAllocations.size > 0) {
            shoppingCartItemLineItem.cartLineDetailsModel = cartLineDetailsParser.parse(JSONArray(item.discountAllocations.toString()))
            shoppingCartItemLineItem.has_discount_allocation = 1
        } else {
            shoppingCartItemLineItem.cartLineDetailsModel = null
            shoppingCartItemLineItem.has_discount_allocation = 0
        }
        shoppingCartItemLineItem.selling_plan_id = item.sellingPlanId
        shoppingCartItemLineItem.cartLineItemId = item.cartLineItemId
        shoppingCartItemLineItem.subscriptionString = item.subscriptionString
        shoppingCartItemLineItem.variantAvailableQuantity = item.quantityAvailable
        shoppingCartItemLineItem.isAvailableForSale = item.availableForSale
        shoppingCartItemLineItem.variant_id = item.variantId.replace("gid://shopify/ProductVariant/", "", true)
        setProductVariantData(shoppingCartItemLineItem, item, uniqueIdForLineItem)
        shoppingCartItemLineItem.isSync = 1
        // Runs after setProductVariantData so an unavailable line always ends up with
        // availQuantity 0, quantity 1 and isSync 0, overriding the server quantity set earlier.
        if (!item.availableForSale) {
            shoppingCartItemLineItem.availQuantity = 0
            shoppingCartItemLineItem.quantity = 1
            shoppingCartItemLineItem.isSync = 0
        } else {
            shoppingCartItemLineItem.availQuantity = -1
        }
        return shoppingCartItemLineItem
    }


    private fun setProductVariantData(shoppingCartItem: ShoppingCartItem, cartLineItem: CartLineItem, uniqueIdForLineItem: String) {
        shoppingCartItem.product = getProductByUniqueID(uniqueIdForLineItem)
        // Not in the local cart yet: load the product before merging the line item data
        if (shoppingCartItem.product == null) {
            // runBlocking blocks the calling thread until the product is fetched, so this path
            // must not run on the main thread.
            runBlocking {
                shoppingCartItem.product = HomeManager.getProductFromCollectionProductList(cartLineItem.productId, cartLineItem.variantId)
            }
        }
        shoppingCartItem.product?.product_type_new = cartLineItem.productType
        val productModel = shoppingCartItem.product
        var variant: Variant? = Variant()
        if (productModel.getVariantList() != null && productModel.getVariantList().size > 0) {
            val variantList: ArrayList<Variant?>? = shoppingCartItem.product?.variantList
            // Variant IDs are matched case-insensitively after stripping the gid prefix; if none
            // matches, the fresh Variant created above is filled in instead.
            val temp = variantList!!.find {
                it?.variants_Id.equals(cartLineItem.variantId.replace("gid://shopify/ProductVariant/", ""), true)
            }
            if(temp!=null){
                variant = temp
            }
            variant?.variants_Id = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "")
            variant?.price = cartLineItem.price.toFloat()
            variant?.title = cartLineItem.variantTitle
            productModel.product_id = cartLineItem.productId.replace("gid://shopify/Product/", "")
            productModel.title = cartLineItem.productTitle
            // indexOf is -1 when the variant was not found in the list, so set() is only valid
            // when a matching variant was found.
            productModel.getVariantList().set(productModel.getVariantList().indexOf(variant), variant as Variant)
        }
        // A non-empty product_type already on the product is kept; an empty one leaves
        // productModel's value unchanged.
        if (shoppingCartItem.product != null) {
            val productType = shoppingCartItem.product.product_type
            if (!TextUtils.isEmpty(productType)) {
                productModel.product_type = productType
            }
        }
        if(cartLineItem.imageInfo != null) {
            productModel.imageInfo = cartLineItem.imageInfo
        }
        shoppingCartItem.product = productModel
    }

    /**
     * Not-synced items that isItemAvailableForSaleInLocalCart reports true for are removed from
     * LocalCart first; the remaining not-synced items are then appended after all synced items.
     */
    fun getShoppingCartSanatizedItems(): ArrayList<ShoppingCartItem> {
        val shoppingCartItems: ArrayList<ShoppingCartItem> = ArrayList()
        val localCartItems = LocalCart.getInstance()?.syncedCartItems
        val syncedCartItems: MutableList<MutableList<ShoppingCartItem>?>? = localCartItems?.values?.toMutableList()

        val itemsToRemove: ArrayList<ShoppingCartItem> = ArrayList()
        if(!LocalCart.getInstance()?.notSyncedCartItems.isNullOrEmpty()){
            LocalCart.getInstance()?.notSyncedCartItems?.forEach {
                for (product in it.value) {
                    runBlocking {
                        if(isItemAvailableForSaleInLocalCart(product)){
                            itemsToRemove.add(product)
                        }
                    }
                }
            }
            // Removal happens after the loop so the notSyncedCartItems map is not modified while
            // it is being iterated.
            itemsToRemove.forEach {
                CartHelper.removeItem(LocalCart.getInstance(),it,"")
            }
        }

        // Reads the not-synced map again after the removals, so removed items are not returned.
        syncedCartItems?.addAll(LocalCart.getInstance()?.notSyncedCartItems?.values ?: mutableListOf())
        syncedCartItems?.forEach {
            it?.forEach {
                shoppingCartItems.add(it)
            }
        }
        return shoppingCartItems
    }

    /**
     * Synced items come first, then not-synced ones; only items whose product has a null
     * product_type are returned.
     */
    fun getShoppingCartItems(): ArrayList<ShoppingCartItem> {
        val shoppingCartItems: ArrayList<ShoppingCartItem> = ArrayList()
        val localCartItems = localCart?.syncedCartItems
        val syncedCartItems: MutableList<MutableList<ShoppingCartItem>?>? = localCartItems?.values?.toMutableList()
        syncedCartItems?.addAll(localCart?.notSyncedCartItems?.values ?: mutableListOf())
        syncedCartItems?.forEach {
            it?.forEach {
                if(it.product.product_type ==null) {
                    shoppingCartItems.add(it)
                }
            }
        }
        return shoppingCartItems
    }

   /**
    * Only the cart ID, read from the bundle and defaulting to "", is sent as an attribute; any
    * exception is printed and the event is dropped.
    */
   fun sendCartViewedAnalytics(bundle: Bundle) {
        try {
            val attr: MutableMap<String, Any?> = mutableMapOf()

            val cartIdEncoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id)
            attr[cartIdEncoded] = bundle.getString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id), "")

            //region Analytics
            val data = JSONObject()
            data.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_category), mContext.getString(AppResourceIds.StringIds.tag_analytics_cart))
            data.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_event_name), mContext.getString(AppResourceIds.StringIds.event_cart_viewed))
            plobalFunctions.trackEvent(mContext.getString(AppResourceIds.StringIds.event_cart_viewed), attr)
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attributes sent to trackEvent carry the cart ID, user error code and field, response code
     * and message, keyed by the analytics tag strings. Failures are printed and never thrown to
     * the caller.
     */
    fun sendCartAPIFailed(eventName:String,cartId: String, userErrorsCode: String, userErrorsFields: String, statusCode: Int, errorMsg: String) {
        try {
            val attr: MutableMap<String, Any?> = mutableMapOf()
            val cartId_encoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id)
            attr[cartId_encoded] = cartId

            val errorCodeEncoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_user_errors_code)
            attr[errorCodeEncoded] = userErrorsCode

            val errorFieldEncoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_user_errors_field)
            attr[errorFieldEncoded] = userErrorsFields

            val statusCodeEncoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_response_code)
            attr[statusCodeEncoded] = statusCode

            val errorMsgEncoded = mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message)
            attr[errorMsgEncoded] = errorMsg

            val bundle: Bundle?
            bundle = Bundle()
            bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_id), cartId)
            bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_user_errors_code), userErrorsCode)
            bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_user_errors_field), userErrorsFields)
            bundle.putInt(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_response_code), statusCode)
            bundle.putString(mContext.getString(AppResourceIds.StringIds.tag_analytics_cart_error_message), errorMsg)

            //region Analytics
            val data = JSONObject()
            data.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_category), mContext.getString(AppResourceIds.StringIds.tag_analytics_cart))
            data.put(mContext.getString(AppResourceIds.StringIds.tag_analytics_event_name), eventName)
            plobalFunctions.trackEvent(eventName,attr)
            //endregion
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
