package ecommerce.privaza.shopify.common

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import privaza.android.baselib.R
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.InitModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.UserErrors
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class CartService(private val mContext: Context) {
    private var initJsonModel: InitModel? = null
    private lateinit var gson: Gson
    private var dataHelper: ShopifyDbHelper? = null
    private var sharedPreferenceUtility: SharedPreferenceUtility? = null
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private val localCart: LocalCart? = null

    /**
     * Reads the default line item and order attributes from the stored init json.
     * */
    private fun defaultAttributeConfig(context: Context): androidx.core.util.Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val init = sharedPreferences.getString(context.resources.getString(R.string.init_json), "")
        try {
            // A missing init json yields an empty string here, so the method falls through and
            // returns null.
            if (init!!.isNotEmpty()) {
                if (initJsonModel == null) {
                    initJsonModel = gson.fromJson<InitModel>(init, InitModel::class.java)
                }
                // Only an error code of 0 counts as a valid config; any other value returns null,
                // not an empty pair.
                var isSuccess = initJsonModel?.error != null && initJsonModel?.error?.toInt() == 0
                if (isSuccess) {
                    val defaultAttr = initJsonModel?.app?.dependencyJSON?.eComm?.settings?.global?.defaultAttribute
                    if (defaultAttr != null) {
                        val type = object : TypeToken<LinkedHashMap<String, Any>?>() {}.type
                        var defaultAttr1: LinkedHashMap<String, Any>? = null
                        var defaultAttr2: LinkedHashMap<String, String>? = null
                        if (defaultAttr.lineItemAttributes != null) {
                            defaultAttr1 = gson.fromJson<LinkedHashMap<String, Any>>(defaultAttr.lineItemAttributes.toString(), type)
                        }
                        if (defaultAttr.orderAttributes != null) {
                            defaultAttr2 = gson.fromJson<LinkedHashMap<String, String>>(defaultAttr.orderAttributes.toString(), type)
                        }
                        return androidx.core.util.Pair(defaultAttr1, defaultAttr2)
                    }
                    // A valid config without default attributes gives a pair of nulls, which
                    // callers can tell apart from a failed read.
                    return androidx.core.util.Pair(null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun updateInLocalCartAndDB(cart: CartModel?) {
        if (localCart != null) {
            if(localCart.cartID.isNullOrEmpty()) localCart.cartID = cart?.id
            AppLog.log("cartId", cart?.id)
            localCart.checkoutUrl = cart?.checkoutUrl
            localCart.cartTotal = cart?.total?.toDouble()
            localCart.subTotalAmount = cart?.subtotal?.toDouble()
            localCart.totalTaxAmount = cart?.tax?.toDouble()
            localCart.buyerIdentityCountryCode = cart?.countryCode
            localCart.notSyncedCartItems?.putAll(localCart.syncedCartItems!!)
            localCart.syncedCartItems?.clear()

            // The returned map is built before the database refresh below and is applied once that
            // refresh returns a local cart.
            var map = convertCartToShoppingCartItemList(cart, localCart.notSyncedCartItems!!)
            addDataToDB(cart)
            // addDataToDB only launches its work and returns, so the database may still be
            // mid-rewrite when it is read back after this pause.
            Thread.sleep(200)
            var localCartUpdated = fetchAllItemsFromDBToLocalCart()
            if(localCartUpdated!=null) {
                updateDataToLocalCart(map, localCartUpdated)
            }
        }
    }

    private fun addDataToDB(cart: CartModel?) {
        scope.launch {
            val attrMap = HashMap<String, Any?>()
            // The stored cart is cleared before the empty check, so a cart with no line items
            // leaves the database empty.
            dataHelper?.clearCart()
            // A null cart or null line item list throws on the comparison below, inside the
            // coroutine rather than in the caller.
            val cartLineItemCount = cart?.lineItems?.size
            if(cartLineItemCount!! > 0) {
                dataHelper?.prepareCartSave()
                // Each step is joined before the next starts, keeping the order lines, then items,
                // then sync, with all three sharing one attribute map.
                val job2 = scope.launch {
                    addCartLinesToDb(cart, attrMap)
                }
                job2.join()
                val jb1 = scope.launch {
                    addCartItemsToDb(cart, attrMap)
                }
                jb1.join()
                val job3 = scope.launch {
                    syncCartAfterDb()
                }
                job3.join()
            }
        }
    }


    internal fun removeDefaultAttributes(cartItem: CartLineItem): LinkedHashMap<String, String> {
        // When the stored config cannot be read, an empty map is used, so every attribute of the
        // item is kept.
        val defaultAttributeConfig = defaultAttributeConfig(mContext)?.first ?: LinkedHashMap<String, Any>()
        val attributesData = LinkedHashMap<String, String>()

        attributesData.putAll(cartItem.attributes as Map<String, String>)
        (defaultAttributeConfig)?.let { localConfig ->
            localConfig.keys.forEach { key ->
                if (key.equals("hide_from_display", true)) {
                    val type = object : TypeToken<ArrayList<Any?>?>() {}.type
                    // The item's hidden entries are parsed as a JSON array, and the configured
                    // ones are removed by value; the key is dropped when nothing remains.
                    val liAttributes : ArrayList<HashMap<String, String>> = gson.fromJson(JSONArray(attributesData["hide_from_display"]).toString(), type)
                    val configAttributes  = localConfig[key] as ArrayList<HashMap<String, String>>
                    run {
                        liAttributes.removeAll(configAttributes.toSet())
                        if(liAttributes.size > 0){
                            val res = JSONArray(liAttributes).toString()
                            attributesData[key] = res
                        }else{
                            attributesData.remove(key)
                        }
                    }
                } else {
                if (attributesData.containsKey(key)) {
                    attributesData.remove(key)
                }
            }
            }
        }
        return attributesData
    }


    @Throws(InterruptedException::class, JSONException::class)
    private fun convertCartToShoppingCartItemList(cart: CartModel?, notSyncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>): LinkedHashMap<String, MutableList<ShoppingCartItem>> {
        var map = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
        val cartLineItemCount = cart?.lineItems?.size
        if (cartLineItemCount!! > 0) {
            for (cartItem in cart!!.lineItems.orEmpty()) {
                // This call also rewrites the item's default attributes, so line items are mutated
                // while the map is built.
                val key = generateCartLineItemUniqueID(cartItem)
                var existingCartItem = ShoppingCartItem()
                if (notSyncedCartItems.containsKey(key)) {
                    val existingCartItemList = notSyncedCartItems[key]!!
                    existingCartItem = getPreviousShoppingCartItem(existingCartItemList, cartItem)
                }

                // Counted before the new entry is added, so it reflects only the local unsynced
                // entries for this key.
                val entryCount = CartHelper.countByKey(notSyncedCartItems, key)
                val shoppingCartItem = setShoppingCartItemData(existingCartItem, cartItem, key)
                if (map.containsKey(key)) {
                    map[key]?.add(shoppingCartItem)
                } else {
                    val list = mutableListOf<ShoppingCartItem>()
                    list.add(shoppingCartItem)
                    map[key] = list
                }

                if (map.containsKey(key)) {
                    val cartItemList = map[key]!!
                    val count = CartHelper.countByKey(map, key)
                    // Only runs when the server has fewer entries for a key than the local cart;
                    // every entry in that list then gets the server quantity.
                    if (count < entryCount) {
                        for (sci in cartItemList) {
                            if (sci.cartLineDetailsModel != null && sci.cartLineDetailsModel.size > 0 && cartItem.lineDetails.size > 0) {
                                sci.availQuantity = cartItem.quantity
                            } else {
                                sci.availQuantity = cartItem.quantity
                            }
                        }
                    }
                    map[key] = cartItemList
                }
            }
        }
        return map
    }

    @Throws(InterruptedException::class)
    private fun updateDataToLocalCart(map: LinkedHashMap<String, MutableList<ShoppingCartItem>>, localCart: LocalCart) {
        Thread.sleep(100)
        val finalMap = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
        val notSynced11 = localCart.notSyncedCartItems!!

        val synced = localCart.syncedCartItems!!

        /**updating line item in local cart
         * line items of the new cart that are not available for sale and have availQuantity == 0
         * are moved back to the not synced items and removed from the synced ones
         * */
        synced.clear()
        // This is the same map instance passed in, so the removals below also shrink what is later
        // put into the synced items.
        val allDbItemMap = map as MutableMap<String, MutableList<ShoppingCartItem>>
        val allCartLineItemsInServerCart = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
        allCartLineItemsInServerCart.putAll(allDbItemMap)
        for (lineItem in allCartLineItemsInServerCart) {
            if (notSynced11.containsKey(lineItem.key)) {
                for (item in lineItem.value) {
                    // An entry that is unavailable with no quantity left goes back to the unsynced
                    // items under its unique id and is dropped from the server map.
                    if (!item.isAvailableForSale && item.availQuantity == 0) {
                        notSynced11[item.line_item_unique_id] = map[item.line_item_unique_id] as MutableList<ShoppingCartItem>
                        map.remove(item.line_item_unique_id)
                    }
                }
            }
        }
        synced.putAll(allDbItemMap)
        val notSync = localCart.notSyncedCartItems!!

        // Any key still present in the server map counts as synced and is removed from the
        // unsynced items.
        for (lineItem in allDbItemMap) {
            if (notSync.containsKey(lineItem.key)) notSync.remove(lineItem.key)
        }
        finalMap.putAll(notSync)

        // finalMap is a copy of the remaining unsynced items, which this call sorts into deleted,
        // pending or unavailable.
        parseNotAvailableItems(finalMap, notSync)
    }

    private fun updateErrorInLocalCart(userErrors: List<Storefront.CartUserError>) {
        if (localCart != null) {
            // Only the first error is kept; an empty list leaves the previous error in place.
            if (userErrors.size>0) {
                localCart.userError = UserErrors(errorcode = userErrors[0].code, message = userErrors[0].message, field = userErrors[0].field)
            }
        }
    }

    private fun generateCartLineItemUniqueID(item: CartLineItem): String {
        item.defaultAttributes = removeDefaultAttributes(item)
        // Both global id prefixes are removed, so the unique id is built from the numeric parts.
        val id = item.variantId.replace("gid://shopify/ProductVariant/", "")
        val attb = item.defaultAttributes
        val subscriptionId = item.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
        val excludedAttributes: String? = sharedPreferenceUtility?.getString(mContext, mContext.packageName, "excluded_attributes", null)
        return CartHelper.generateLineItemId(id, attb, null, subscriptionId, excludedAttributes)
    }

    private fun getPreviousShoppingCartItem(existingCartItemList: MutableList<ShoppingCartItem>, cartItem: CartLineItem): ShoppingCartItem {
        var pos = 0
        for (item in existingCartItemList) {
            // An entry is matched by whether both sides do or do not have line details; the first
            // entry of the same kind wins.
            if (item.cartLineDetailsModel == null && cartItem.lineDetails.size == 0) return existingCartItemList[pos]
            if (item.cartLineDetailsModel != null && item.cartLineDetailsModel.size > 0 && cartItem.lineDetails != null && cartItem.lineDetails.size > 0) return existingCartItemList[pos]
            pos++
        }
        // A blank item is returned when nothing matches, so the caller fills it in as new.
        return ShoppingCartItem()
    }

    private fun parseNotAvailableItems(map: LinkedHashMap<String, MutableList<ShoppingCartItem>> , notSyncedMap : LinkedHashMap<String, MutableList<ShoppingCartItem>>?) {
        val removedKeys = mutableListOf<String>()
        for (key in map.keys) {
            for (item in map[key].orEmpty()) {
                // Zero quantity means the entry is deleted from the database and its whole key is
                // removed after the loop.
                if (item.quantity == 0) {
                    removedKeys.add(key)
                    dataHelper?.deleteItem(item)
                } else if (item.availQuantity == 0) {
                    item.isSync = 0
                } else {
                    item.isSync = 0
                    item.isAvailableForSale = false
                    dataHelper?.updateItemAvailability(
                        item.product.product_id,
                        item.variant_id,
                        gson.toJson(item.product),
                        item.isAvailableForSale,
                        item.customAttributes
                    )
                    item.isItemAvailableOnShopify = false
                    // A quantity of -1 with a blank line id marks an entry kept locally that is
                    // not on the server cart.
                    item.availQuantity = -1
                    item.cartLineItemId = ""
                }
            }
        }
        // Keys are removed after the loop so the map is not changed while it is being iterated.
        for (item in removedKeys) {
            if (map.containsKey(item)) map.remove(item)
        }
        // The surviving entries are written back into the unsynced items, which may be the same
        // map that was copied earlier.
        notSyncedMap?.putAll(map)
    }
}
