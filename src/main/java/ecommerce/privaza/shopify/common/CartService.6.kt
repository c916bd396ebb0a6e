package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cart.VariantData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Holds a single LocalCart that every method reads and mutates in place, so callers share one cart
 * state.
 */
class CartService {
    private var sharedPreferenceUtility: SharedPreferenceUtility? = null
    var context: Context? = null
    private lateinit var scope: CoroutineScope
    private val localCart: LocalCart?
    private lateinit var gson: Gson
    private lateinit var mContext: Context

    /*
    * function to fetch all items present in the DB*/
    fun fetchAllItemsFromDBToLocalCart(): LocalCart? {
        try {
            // The cart is emptied before reloading so rows from the database replace the in-memory
            // state rather than being merged into it.
            CartHelper.clearCart(localCart)
            // This blocks the calling thread until the database read finishes.
            val shoppingCartItemList = runBlocking {
                getDbRepository().getCartItems() as ArrayList<ShoppingCartItem>
            }
            val cartID =
                sharedPreferenceUtility?.getPreference(mContext, mContext.packageName,mContext.resources.getString(AppResourceIds.StringIds.cartIdKey),"")
            val variantExcludeProperty =
                sharedPreferenceUtility?.getPreference(mContext,mContext.packageName,"excluded_attributes",null)
            val notSyncedCartItems = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
            val syncedCartItems = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
            for (shoppingCartItem in shoppingCartItemList) {
                // Rows are grouped by this id. The same variant with different custom attributes
                // or selling plan gets a separate key, and attributes listed under
                // "excluded_attributes" do not affect the key.
                var lineItemUniqueId = CartHelper.generateLineItemId(shoppingCartItem.variant_id,
                    shoppingCartItem.customAttributes, null, shoppingCartItem.selling_plan_id,
                    variantExcludeProperty)
                // Only rows whose product has no product_type are loaded into the cart. Rows with
                // a type set are left out of both maps.
                if (shoppingCartItem.product.product_type == null) {
                    val map: LinkedHashMap<String, MutableList<ShoppingCartItem>>
                    // Only isSync == 1 counts as synced. Any other value puts the row in the
                    // not-synced map.
                    map=if (shoppingCartItem.isSync == 1) syncedCartItems else notSyncedCartItems
                    // Rows with an equal id stay together as one list, in database order, because
                    // LinkedHashMap keeps insertion order.
                    if (map.containsKey(lineItemUniqueId)) {
                        map[lineItemUniqueId]?.add(shoppingCartItem)
                    } else map[lineItemUniqueId] = mutableListOf(shoppingCartItem)
                }
            }
            localCart?.cartID = cartID
            localCart?.syncedCartItems = syncedCartItems
            localCart?.notSyncedCartItems = notSyncedCartItems

            return localCart
        } catch (ex: Exception) {
            // Any failure, including the cast of the repository result, yields null instead of a
            // partly filled cart.
            return null
        }
    }

    fun performDBOperation(
        shoppingCartItem: ShoppingCartItem,
        tag: Int,
        quantity: Int
    ): String? {
        // This blocks the caller until the scoped database operation completes, then returns its
        // result.
        return runBlocking {
            withContext(scope.coroutineContext) {
                performDbOperationInScope(tag,shoppingCartItem,quantity)
            }
        }
    }

    /*Used to create shopping cart item for a variant*/
    fun createShoppingCartItem(
        productModelArrayList: ArrayList<ProductModel>, attributes: LinkedHashMap<String, String>?,
        quantity: Int, productType: String
    ): ShoppingCartItem? {
        val shoppingCartItemList = ShoppingCartItem()
        try {
            // Each pass overwrites the same item, so the last model in the list decides the
            // result. An empty list returns an item with default fields.
            for (i in productModelArrayList.indices) {
                val productModel = productModelArrayList[i]
                if (!TextUtils.isEmpty(productType)) productModel.product_type = productType
                // This is serialized after product_type is overridden, so the stored JSON carries
                // the new type.
                productModel.jsonObject = gson.toJson(productModel)
                shoppingCartItemList.product = productModel
                shoppingCartItemList.quantity = quantity
                shoppingCartItemList.selling_plan_id = ""
                shoppingCartItemList.selling_plan_name = ""
                shoppingCartItemList.availQuantity = -1
                shoppingCartItemList.variantIndex = 0
                // Only the first variant is used. With isQuantityCheck false the item is always
                // available. With it true, quantity 0 marks it unavailable, e.g. check on and
                // quantity 0 gives false.
                shoppingCartItemList.availableForSale = !productModel.variantList[0].isQuantityCheck
                        || productModel.variantList[0].quantity != 0
                shoppingCartItemList.variant_id = productModel.variantList[0].variants_Id

                //add custom attributes to the order when given
                if (attributes != null && attributes.size > 0) shoppingCartItemList.customAttributes =
                    attributes
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return shoppingCartItemList
    }

    suspend fun webViewComplexCartUpdate(
        addItems: ArrayList<VariantData>?,
        updateItems: ArrayList<VariantData>?,
        removeItems: ArrayList<VariantData>?
    ): ArrayList<ShoppingCartItem>? {
        // Adds run first, then updates, then removals, so a variant listed in both add and remove
        // ends up removed.
        if (!addItems.isNullOrEmpty()) {
            for (variant in addItems) {
                val variantId = variant.variantId
                // Web view adds carry no custom attributes, so they match lines without
                // attributes.
                val attributes = LinkedHashMap<String, String>()
                val shoppingCartItem = fetchProductByVariantId(
                    variantId,
                    attributes,
                    variant.quantity,
                    ""
                )
                shoppingCartItem?.let { addItem(it, true) }
            }

        }

        if (!updateItems.isNullOrEmpty()) {
            for (variant in updateItems) {
                val variantId = variant.variantId
                // Updates look a line up by variant alone, with no attributes.
                val shoppingCartItem = fetchShoppingCartItem(variantId, null)
                shoppingCartItem?.let { updateCartItem(it, variant.quantity, true) }
            }
        }
        // A list is returned only when removeItems is non-null. It holds just the lines actually
        // found and removed, and is empty for an empty input.
        if (removeItems != null) {
            val item = ArrayList<ShoppingCartItem>()
            for (variant in removeItems) {
                val customAttributes = variant.customAttributes
                val shoppingCartItem = fetchShoppingCartItem(variant.variantId, customAttributes)
                if (shoppingCartItem != null) {
                    // Removal is an update to quantity 0, which takes the remove branch below.
                    updateCartItem(shoppingCartItem, 0, true)
                    item.add(shoppingCartItem)
                }
            }
            return item
        }
        return null
    }


    fun updateCartItem(
        shoppingCartItem: ShoppingCartItem,
        quantity: Int,
        fromWebView: Boolean
    ) {
        // Only the first line detail's discount title is passed on. Without details it is empty.
        val discountTitle = if (shoppingCartItem.cartLineDetailsModel != null
            && shoppingCartItem.cartLineDetailsModel.size > 0
        ) shoppingCartItem.cartLineDetailsModel[0].discountTile else ""
        // This is read before the quantity changes, so the update event can report the previous
        // amount as "ID".
        val realQuantity = shoppingCartItem.quantity // Original quantity
        // Unavailable items are zeroed directly. The remove branch still depends on the quantity
        // argument, not on this field.
        if (isNotAvailableProductToRemove(shoppingCartItem)) shoppingCartItem.quantity =
            0 else CartHelper.updateQuantity(
            localCart,shoppingCartItem.line_item_unique_id,quantity, discountTitle,
            fromWebView,shoppingCartItem.product)
        if (quantity == 0) {
            val bundle = Bundle()
            bundle.putBoolean("send_order_details", true)
            bundle.putString("TAG", context?.getString(AppResourceIds.StringIds.removeFromCartTag))
            // The flag is added only for items that are out of stock or never synced.
            if (shoppingCartItem.availQuantity == 0 || shoppingCartItem.isSync == 0) {
                bundle.putString(
                    context?.getString(AppResourceIds.StringIds.unavailableOrNotSyncedKey),
                    context?.getString(AppResourceIds.StringIds.unavailableOrNotSyncedKey)
                )
            }
            bundle.putParcelable(
                context?.getString(AppResourceIds.StringIds.shoppingCartItemKey),
                shoppingCartItem
            )
            bundle.putString(
                "source_screen",
                context?.getString(AppResourceIds.StringIds.sourceScreenName)
            )

            performDBOperation(
                shoppingCartItem, AppResourceIds.StringIds.removeFromCartTag,
               quantity
            )
            sendAnalytics(shoppingCartItem, bundle, AppResourceIds.StringIds.removeFromCartTag)
        } else {
            val bundle = Bundle()
            bundle.putString("TAG", context?.getString(AppResourceIds.StringIds.updateCartTag))
            bundle.putInt("ID", realQuantity)
            bundle.putBoolean("send_order_details", true)
            bundle.putParcelable(
                context?.getString(AppResourceIds.StringIds.shoppingCartItemKey),
                shoppingCartItem
            )
            bundle.putString(
                "source_screen",
                context?.getString(AppResourceIds.StringIds.sourceScreenName)
            )
            performDBOperation(
                shoppingCartItem, AppResourceIds.StringIds.updateCartTag,
                quantity
            )
            sendAnalytics(shoppingCartItem, bundle, AppResourceIds.StringIds.updateCartTag)
        }
    }

    //Method used to check whether a particular variant has more than one cart line in syncedItems or notSyncedItems
    fun isBuy1Get1ItemPresent(variantId: String): Boolean {
        // A variant with more than one row under one line id, e.g. a free copy next to a paid one,
        // returns true. Single-row lines never match.
        if (localCart?.notSyncedCartItems != null && localCart.notSyncedCartItems.size > 0) {
            for ((_, shoppingCartItemList) in localCart.notSyncedCartItems) {
                if (shoppingCartItemList.size > 1) if (variantId == shoppingCartItemList[0].variant_id) return true
            }
        }
        if (localCart?.syncedCartItems != null && localCart.syncedCartItems.size > 0) {
            for ((_, shoppingCartItemList) in localCart.syncedCartItems) {
                if (shoppingCartItemList.size > 1) if (variantId == shoppingCartItemList[0].variant_id) return true
            }
        }
        return false
    }

    /**
     * This sums every row in a line, e.g. rows of 2 and 1 give 3.
     */
    private fun getQuantityTotalForBxGy(shoppingCartItems: List<ShoppingCartItem>) : Int{
        var totalQuantity = 0
        for (item in shoppingCartItems) {
            totalQuantity += item.quantity
        }
        return totalQuantity
    }

    /**
     * Same sum, but rows whose stepper was clicked are skipped, e.g. 2 (clicked) and 1 gives 1.
     */
    private fun getNotUpdatedBxGyQuantity(shoppingCartItems: List<ShoppingCartItem>) : Int{
        var totalQuantity = 0
        for (item in shoppingCartItems) {
            if(!item.isStepperClicked){
                totalQuantity += item.quantity
            }
        }
        return totalQuantity
    }

    @JvmOverloads
    fun addItem(shoppingCartItem: ShoppingCartItem, fromWebView: Boolean = false) {
        CartHelper.addItem(localCart, shoppingCartItem, fromWebView,
            sharedPreferenceUtility?.getPreference(mContext,mContext.packageName,
                "excluded_attributes",null))
        val bundle: Bundle
        var source: Int
        bundle = Bundle()
        // The lookup runs after CartHelper.addItem. A result of -1 means not present and tags the
        // event as an add, otherwise as an update. localCart!! throws if the cart is null.
        source =
            if (CartHelper.itemPresence(
                    localCart!!,
                    shoppingCartItem.line_item_unique_id ?: ""
                ) == -1
            ) {
                bundle.putString("TAG", context?.getString(AppResourceIds.StringIds.addToCartTag))
                AppResourceIds.StringIds.addToCartTag
            } else {
                bundle.putString("TAG", context?.getString(AppResourceIds.StringIds.updateCartTag))
                AppResourceIds.StringIds.updateCartTag
            }
        bundle.putString(
            "SOURCE PAGE",
            context?.getString(AppResourceIds.StringIds.sourcePageName)
        )
        bundle.putBoolean("IS_FROM_SCRIPT", true)
        bundle.putParcelable(
            context?.getString(AppResourceIds.StringIds.shoppingCartItemKey),
            shoppingCartItem
        )
        // The database always receives the add tag, whatever tag the analytics event got.
        performDBOperation(
            shoppingCartItem,
            AppResourceIds.StringIds.addToCartTag,
            shoppingCartItem.quantity
        )
        sendAnalytics(shoppingCartItem, bundle, source)
    }
}
