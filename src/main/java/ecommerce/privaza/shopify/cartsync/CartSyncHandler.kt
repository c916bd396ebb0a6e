/*
 * Reconciles the cart saved in the local database with a cart array fetched from the server.
 * compareLocalAndServerCart loads the database items into ShoppingCartStore, gives every server
 * line a details.properties object, and sorts the pair into four cases: both empty, local only,
 * server only, or both present. For the last three it may broadcast "cart_sync_update_broadcast"
 * and returns a JSON payload of data, TYPE and version. mergeLocalANDServerCart takes such a
 * payload and folds the server lines into the local items. It then applies any pending edited item
 * from shared preferences and rewrites the database and LocalCart, and either pushes the result
 * through pushLocalCartToServer or reports completion to the TaskCallback. Lines count as the same
 * when product id, variant id and custom properties (compared with JsonComparator.areEqual) match,
 * and the "cart_syncversion" preference records the server version whenever no merge is needed.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.plobalapps.shopify.buy3.cart.CartRepositoryImpl
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.database.ShopifyDbHelper as ShoppingDbHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.JsonComparator
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

/**
 * Holds no state of its own; every method works on shared singletons (ShoppingCartStore,
 * LocalCart, the database helper) and on the shared preferences file named after the package, so
 * calls from different places see each other's changes.
 */
object CartSyncHandler {

    /*
    * compare the local cart with the fetched server cart to see if any changes are made in either/both local and server cart
    * if yes, initiate merging
     */
    @Throws(InterruptedException::class, JSONException::class)
    fun compareLocalAndServerCart(mContext: Context, cartJSONArray: JSONArray, source_screen: String, version: Int): String? {
        // Both counts stay 0 for an empty source, and the if/else chain below picks its case from
        // these two numbers alone.
        var serverCartCount = 0
        var isUserMerged: Boolean
        val appDataHandler = ShoppingCartStore.getInstance(mContext)
        // runBlocking holds the calling thread until the repository returns, and the store's
        // cartItems is replaced with the database contents so the comparison loops below read
        // fresh data.
        appDataHandler.cartItems = runBlocking {
            CartRepositoryImpl(ShoppingDbHelper.getInstance(mContext)).getCartItems() as ArrayList<ShoppingCartItem>
        }
        var localCartCount = 0
        // A null or empty local list leaves localCartCount at 0.
        if (appDataHandler.cartItems != null && appDataHandler.cartItems.size > 0) {
            localCartCount = appDataHandler.cartItems.size
        }

        if (cartJSONArray.length() > 0) {
            serverCartCount = cartJSONArray.length()
            val serverCartCount = cartJSONArray.length()
            // make sure every line item carries a details object with a properties object
            for (i in 0 until serverCartCount) {
                // Mutates cartJSONArray in place, so the payload returned or broadcast later
                // carries the normalized lines; e.g. {"product_id":"1"} becomes
                // {"product_id":"1","details":{"properties":{}}}.
                val lineItemObject = cartJSONArray.getJSONObject(i)
                var customProperties= JSONObject()
                var pDetails = JSONObject()
                if (!lineItemObject.isNull("details")) {
                    pDetails = lineItemObject.getJSONObject("details")
                    if (!pDetails.isNull("properties") && pDetails.get("properties") is JSONObject) {
                        customProperties = pDetails.getJSONObject("properties")
                    }
                }
                // Put unconditionally, so a properties value that is a string or array is replaced
                // by an empty object, matching how the comparison loops read properties.
                pDetails.put("properties",customProperties)
                lineItemObject.put("details",pDetails)
            }

        }

        // Nothing on either side: only the version is saved and the method falls through to return
        // null.
        if (serverCartCount == 0 && localCartCount == 0) {
            val sp = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
            val ed = sp.edit()
            ed.putInt("cart_syncversion", version)
            // commit writes synchronously, so the version is stored before this method returns.
            ed.commit()
        } else if (serverCartCount == 0 && localCartCount != 0) {
            val data = JSONObject()
            data.put("data", cartJSONArray)
            data.put("TYPE", "local")
            data.put("version", version)
            // When called from the cart sync screen, nothing is cleared or broadcast and the
            // caller works only from the returned string.
            if (source_screen != mContext.getString(AppResourceIds.StringIds.cartSyncScreen)) {
                // The local cart is wiped only when no pending edited item is stored under
                // pendingCartItemKey; with a pending item the local items survive.
                if (!mContext.getSharedPreferences(
                        mContext.packageName,
                        Context.MODE_PRIVATE
                    ).contains(AppConfig.ProgressFlags.pendingCartItemKey)
                ) {
                    clearLocalCart(mContext)
                }
                // The broadcast carries the same JSON string that the method returns.
                val intent1 = Intent("cart_sync_update_broadcast")
                intent1.putExtra("extra_details", data.toString())
                intent1.putExtra("TYPE", "local")
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1)
            }
            return data.toString()
        } else if (serverCartCount == 0 || localCartCount == 0) {
            val data = JSONObject()
            data.put("data", cartJSONArray)
            data.put("TYPE", "merge")
            data.put("version", version)

            if (source_screen != mContext.getString(AppResourceIds.StringIds.cartSyncScreen)) {
                val intent1 = Intent("cart_sync_update_broadcast")
                intent1.putExtra("extra_details", data.toString())
                intent1.putExtra("TYPE", "merge")
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1)
            }
            return data.toString()
        } else {
            //check if server cart differs from the local cart
            isUserMerged = false
            // The side with more items is scanned and each of its items needs an exact counterpart
            // on the other side (product id, variant id, properties and quantity); equal counts
            // take the else branch and scan the server lines. Example: local A×2 against server
            // A×1 finds no counterpart, so the carts count as changed.
            if (localCartCount > serverCartCount) {
                val cartSize = appDataHandler.cartItems.size
                for (i in 0 until cartSize) {
                    val item = appDataHandler.cartItems[i]
                    var hasItemPresence = false
                    val serverCartCount = cartJSONArray.length()
                    for (j in 0 until serverCartCount) {
                        val lineItemObject = cartJSONArray.getJSONObject(j)
                        var customProperties= JSONObject()
                        var quantity = 0
                        var productId = ""
                        var variantId = ""
                        if (lineItemObject.has("product_id")) productId =lineItemObject.getString("product_id")
                        if (lineItemObject.has("variant_id")) variantId =lineItemObject.getString("variant_id")
                        if (lineItemObject.has("quantity")) quantity=lineItemObject.getInt("quantity")
                        if (!lineItemObject.isNull("details")) {
                            val p_details = lineItemObject.getJSONObject("details")
                            if(!p_details.isNull("properties") && p_details.get("properties") is JSONObject){
                                customProperties= p_details.getJSONObject("properties")
                            }
                        }

                        if (item.product.product_id.equals(productId) && item.variant_id.equals(variantId)) {
                            // The local attribute map is turned into a JSONObject so it can be
                            // compared with the server properties object.
                            val itemCP = appDataHandler.toJsonObject(item.customAttributes)
                            if(JsonComparator.areEqual(itemCP,customProperties)){
                                // Quantity is part of the match, so a quantity change alone marks
                                // the cart as changed.
                                if (item.quantity == quantity) {
                                    hasItemPresence = true
                                    break
                                }
                            }
                        }
                    }
                    // The first local item without an exact server counterpart ends the scan.
                    if(!hasItemPresence){
                        isUserMerged = true
                        break
                    }
                }
            } else {
                // Mirror of the branch above: every server line must find an identical local item.
                val serverCartCount = cartJSONArray.length()
                for (j in 0 until serverCartCount) {
                    val lineItemObject = cartJSONArray.getJSONObject(j)
                    var customProperties= JSONObject()
                    var quantity = 0
                    var productId = ""
                    var variantId = ""
                    if (lineItemObject.has("product_id")) productId =lineItemObject.getString("product_id")
                    if (lineItemObject.has("variant_id")) variantId =lineItemObject.getString("variant_id")
                    if (lineItemObject.has("quantity")) quantity=lineItemObject.getInt("quantity")
                    if (!lineItemObject.isNull("details")) {
                        val p_details = lineItemObject.getJSONObject("details")
                        if(!p_details.isNull("properties") && p_details.get("properties") is JSONObject){
                            customProperties= p_details.getJSONObject("properties")
                        }
                    }
                    // Reset for each server line; one unmatched line is enough to flag a change.
                    var itemFound = false
                    val cartSize = appDataHandler.cartItems.size
                    for (i in 0 until cartSize) {
                        val item = appDataHandler.cartItems[i]
                        if (item.product.product_id.equals(productId) && item.variant_id.equals(variantId)) {
                            val itemCP = appDataHandler.toJsonObject(item.customAttributes)
                            if(JsonComparator.areEqual(itemCP,customProperties)){
                                if (item.quantity == quantity) {
                                    itemFound = true
                                    break
                                }
                            }

                        }
                    }
                    // The first server line with no identical local item ends the scan.
                    if (!itemFound) {
                        isUserMerged = true
                        break
                    }

                }
            }

            Log.d("##__test_sm", "is cart changed?$isUserMerged")

            // A difference yields a "merge" payload with the same broadcast rule as the other
            // branches.
            if (isUserMerged) {
                val data = JSONObject()
                data.put("data", cartJSONArray)
                data.put("TYPE", "merge")
                data.put("version", version)

                if (source_screen != mContext.getString(AppResourceIds.StringIds.cartSyncScreen)) {
                    val intent = Intent("cart_sync_update_broadcast")
                    intent.putExtra("extra_details", data.toString())
                    intent.putExtra("TYPE", "merge")
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                }
                return data.toString()
            } else {
                // Identical carts need no merge; saving the version marks this server state as
                // already synced.
                val sp = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
                val ed = sp.edit()
                ed.putInt("cart_syncversion", version)
                ed.commit()
            }
        }
        // Null tells the caller there is nothing to apply (both empty, or carts identical).
        return null
    }


    /*
   * merge the given server cart with the local cart
   * optionally push the merged cart back to the server
    */
    fun mergeLocalANDServerCart(
        mContext: Context,
        mainJSONObject: JSONObject,
        taskStatusCallback: TaskCallback,
        pushAfterMerge: Boolean?
    ) {
        // Any exception below, including a payload without a "data" array, ends in
        // onTaskFailed(null) and no completion call.
        try {
            Log.d("##__test_sm", "coming in merge")
            var mCartJSONArray = mainJSONObject.getJSONArray("data")
            val appDataHandler = ShoppingCartStore.getInstance(mContext)
            val utility = Utility.getInstance(mContext)
            val shoppingCartItems = runBlocking {
                CartRepositoryImpl(ShoppingDbHelper.getInstance(mContext)).getCartItems() as ArrayList<ShoppingCartItem>
            }
            // Captured before merging; later it decides whether a push is allowed, so a cart that
            // had no local items is never pushed.
            val iLocalItemsCount = shoppingCartItems.size
            appDataHandler.cartItems = shoppingCartItems
            var iCartCount = 0
            var iServCartCount = 0
            // A null local list is replaced with an empty one so the loops below can index it.
            if (appDataHandler.cartItems != null && appDataHandler.cartItems.size > 0) {
                iCartCount = appDataHandler.cartItems.size
            } else if (appDataHandler.cartItems == null) {
                appDataHandler.cartItems = ArrayList()
            }

            if (mCartJSONArray != null && mCartJSONArray.length() > 0) {
                iServCartCount = mCartJSONArray.length()
            } else if (mCartJSONArray == null) {
                mCartJSONArray = JSONArray()
            }
            // With nothing on either side the merge reports failure and leaves the database
            // untouched.
            if (iServCartCount == 0 && iCartCount == 0) {
                taskStatusCallback.onTaskFailed(null)
                return
            }

            val mergedCartList: ArrayList<ShoppingCartItem> = ArrayList()
            // Same preferences file that holds cart_syncversion, pendingCartItemKey and
            // excluded_attributes.
            val savedCache = mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
            var cachedItem:ShoppingCartItem?=null
            // The pending edited item is stored as Gson JSON; an empty string is treated as no
            // pending item.
            if(savedCache.contains(AppConfig.ProgressFlags.pendingCartItemKey) ) {
                val cacheString = savedCache.getString(AppConfig.ProgressFlags.pendingCartItemKey, "")
                if (cacheString?.isNotEmpty()!!) {
                    cachedItem=Gson().fromJson(cacheString, ShoppingCartItem::class.java)
                }
            }

            val localCartItemsCount = appDataHandler.cartItems.size
            var localCartItem: ShoppingCartItem
            // Every local item enters the merged list first, and its matching variant gets
            // isQuantityCheck = false.
            for (i in 0 until localCartItemsCount) {
                localCartItem = appDataHandler.cartItems[i]
                val cartVariant = utility.getVariantByVariantId(localCartItem.variant_id, localCartItem.product.variantList)
                cartVariant.isQuantityCheck = false
                mergedCartList.add(localCartItem)
            }
            val gson = Gson()
            // Each server line either updates the first merged item that matches it or is appended
            // as a new item.
            for (i in 0 until iServCartCount) {
                var isItemAddedToList = false
                val cartItemJSON = mCartJSONArray.getJSONObject(i)

                val product_id = if (cartItemJSON.has("product_id")) cartItemJSON.getString("product_id") else ""
                val variant_id = if (cartItemJSON.has("variant_id")) cartItemJSON.getString("variant_id") else ""
                val quantity =if (cartItemJSON.has("quantity")) cartItemJSON.getInt("quantity") else 0
                var customProperties = JSONObject()
                var productDetails = JSONObject()
                if (!cartItemJSON.isNull("details")) {
                    productDetails = cartItemJSON.getJSONObject("details")
                    if(!productDetails.isNull("properties")  && productDetails.get("properties") is JSONObject) {
                        customProperties = productDetails.getJSONObject("properties")
                    }
                }
                val mergedCartItemCount = mergedCartList.size
                for (j in 0 until mergedCartItemCount) {
                    val item = mergedCartList[j]
                    // The server quantity overwrites the local one; e.g. local A qty 2 and server
                    // A qty 5 with equal properties gives A qty 5.
                    if (item.product.product_id.equals(product_id) && item.variant_id.equals(variant_id)) {

                        val icc = appDataHandler.toJsonObject(item.customAttributes)

                        val areEqual = JsonComparator.areEqual(icc,customProperties)
                        if (areEqual) {
                            item.quantity=quantity
                            isItemAddedToList = true
                            break
                        }
                    }
                }
                // Second pass marks every matching item as present on the server, including
                // duplicates after the first match, which the pushAfterMerge == false filter
                // relies on.
                val mergedCartItemCount2 = mergedCartList.size
                for (j in 0 until mergedCartItemCount2) {
                    val item = mergedCartList[j]
                    if (item.product.product_id.equals(product_id) && item.variant_id.equals(variant_id)) {
                        val icc = appDataHandler.toJsonObject(item.customAttributes)
                        val areEqual = JsonComparator.areEqual(icc, customProperties)
                        if (areEqual) {
                            item.isItemAvailableOnServerCart = true
                        }
                    }
                }
                // No local match: build a minimal item from the server line's details.
                if (!isItemAddedToList) {
                    val mItem = ShoppingCartItem()
                    val prod = ProductModel()
                    prod.product_id = product_id
                    mItem.variant_id = variant_id
                    mItem.quantity =quantity
                    val variants = Variant()
                    variants.variants_Id = variant_id
                    if (!productDetails.isNull("variant_title")) {
                        variants.title = productDetails.getString("variant_title")
                    }
                    variants.isQuantityCheck = false
                    val variantList1: MutableList<Variant> = ArrayList()
                    variantList1.add(variants)
                    try {
                        if (!productDetails.isNull("product_title")) {
                            prod.title = productDetails.getString("product_title")
                        } else if (!productDetails.isNull("title")) {
                            prod.title = productDetails.getString("title")
                        }
                        if (!productDetails.isNull("final_price")) {
                            val final_price = productDetails.getString("final_price")
                            // The price is parsed as a float and divided by 100, e.g. "1999"
                            // becomes 19.99; an unparsable value throws inside the try, so the
                            // image fields after it are skipped while the item is still added.
                            if (!TextUtils.isEmpty(final_price)) variants.price = final_price.toFloat() / 100
                        }
                        if (!productDetails.isNull("image")) {
                            val image = productDetails.getString("image")
                            if (!TextUtils.isEmpty(image)) {
                                val imageInfo = ImageInfo()
                                imageInfo.src = image
                                val imageInfoList = java.util.ArrayList<ImageInfo>()
                                imageInfoList.add(imageInfo)
                                prod.imageInfo = imageInfo
                                prod.setImageInfoList(imageInfoList)
                                variants.setImageInfoArrayList(imageInfoList)
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Properties become the item's attribute map only when non-empty; otherwise
                    // customAttributes stays at its default.
                    if (customProperties.length() > 0) {
                        val customProperties = appDataHandler.toAttributeMap(customProperties)
                        mItem.customAttributes = customProperties
                    }
                    prod.published_at = "published_at"
                    prod.setVariantList(variantList1 as ArrayList<Variant>?)
                    // The product is serialized after its variant list is set, so the stored JSON
                    // includes that variant.
                    val prodJsonStr = gson.toJson(prod)
                    prod.jsonObject = prodJsonStr
                    mItem.product = prod
                    // Items built from server lines are always marked as present on the server.
                    mItem.isItemAvailableOnServerCart = true
                    mergedCartList.add(mItem)
                    Log.d("##__test_sm", "Item is getting added" + mItem.product.title)
                }
            }

            // Only an explicit false removes local items that no server line matched, leaving the
            // server's contents; null neither filters here nor pushes later.
            if (pushAfterMerge==false){
                val iterator = mergedCartList.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if(!item.isItemAvailableOnServerCart) {
                        Log.d("##__test_sm", "Removed Item:" + item.product.title)
                        iterator.remove()
                    }
                }
            }



            // The pending edit is applied after the server merge, so it overrides server
            // quantities.
            var isCachedItemUpdated = false
            if (cachedItem != null) {
                val iterator = mergedCartList.iterator()
                while (iterator.hasNext()) {
                    val s = iterator.next()
                    // The pending item overrides the merged quantity. A quantity of zero or less
                    // removes the line. Matching uses product, variant and custom properties, as
                    // the merge above does, so only the edited line is affected.
                    if(cachedItem.product.product_id.equals(s.product.product_id) && cachedItem.variant_id.equals(s.variant_id)
                        && JsonComparator.areEqual(appDataHandler.toJsonObject(cachedItem.customAttributes), appDataHandler.toJsonObject(s.customAttributes))){
                        if(cachedItem.quantity>0){
                            s.quantity=cachedItem.quantity;
                        } else {
                            Log.d("##__test_sm", "Item is getting removed.." + s.product.title)
                            iterator.remove()
                        }
                        // The loop does not break, so every matching line is updated or removed.
                        isCachedItemUpdated=true
                    }
                }
                // An unmatched pending item is added only if its quantity is at least 1; a
                // zero-quantity removal of a line that is absent does nothing.
                if (!isCachedItemUpdated) {
                    if(cachedItem.quantity>=1) {
                        Log.d("##__test_sm", "Item is getting added.." + cachedItem.product.title)
                        mergedCartList.add(cachedItem)
                    }
                }
            }




            // The in-memory LocalCart and store are reset only when the database clear succeeds;
            // the merged list is then rewritten below.
            if (ShoppingDbHelper.getInstance(mContext).clearCart()) {
                consolidateLocalCart()
                appDataHandler.clearCartItems()
            }

            // When skipCartUpdate is set, the merged list is not written and the flag is reset, so
            // exactly one merge is skipped; the callback is still invoked below.
            if (!AppConfig.ProgressFlags.skipCartUpdate) {
                val mergedCartItemCount = mergedCartList.size
                for (i in 0 until mergedCartItemCount) {

                    val item = mergedCartList[i]
                    if (item.quantity > 0) {
                        item.setAvailQuantity(-1)
                    }
                    // A null selling plan is normalized to "" before it feeds the line item id and
                    // the database write.
                    if (item.selling_plan_id == null) {
                        item.selling_plan_id = ""
                    }
                    item.setAvailableForSale(true)


                    // The id is built from variant, attributes, product, selling plan and the
                    // excluded_attributes preference, so items differing only in excluded
                    // attributes get the same id.
                    val lineItemId = CartHelper.generateLineItemId(
                        item.variant_id,
                        item.customAttributes,
                        item.product,
                        item.selling_plan_id,
                        savedCache.getString("excluded_attributes", null)
                    )
                    // A presence result of 1 updates the existing LocalCart entry's quantity; any
                    // other result adds the item as a new entry.
                    if (CartHelper.itemPresence(
                            LocalCart.getInstance()!!,
                            lineItemId
                        ) == 1
                    ) {
                        CartHelper.updateQuantity(
                            LocalCart.getInstance(), lineItemId, item.quantity, "",
                            true,
                            item.product
                        )
                    } else {
                        CartHelper.addItem(
                            LocalCart.getInstance(),
                            item,
                            true,
                            savedCache.getString(
                                "excluded_attributes",
                                null
                            )
                        )
                    }

                    // Each merged item is then written back to the database with its quantity
                    // under addToCartTag.
                    CartService(
                        mContext
                    )
                        .performDBOperation(
                            item,
                            AppResourceIds.StringIds.addToCartTag,
                            item.quantity
                        )
                }
            } else {
                AppConfig.ProgressFlags.skipCartUpdate = false
            }
            // A push happens only for pushAfterMerge == true with local items present before the
            // merge; the push reports to the same callback, so completion then arrives
            // asynchronously.
            if (pushAfterMerge==true && iLocalItemsCount != 0) {
                pushLocalCartToServer(mContext, taskStatusCallback)
            } else {
                taskStatusCallback.onTaskCompleted("Merging task completed")
            }
        } catch (e: Exception) {
            taskStatusCallback.onTaskFailed(null)
            e.printStackTrace()
        }
    }

    /*
     * helper method to consolidate local cart memory
     */
    private fun consolidateLocalCart() {
        // Zeroes the quantity of every item in both the synced and not-synced maps, then moves all
        // synced entries into the not-synced map and empties the synced map.
        val syncedCartItems = LocalCart.getInstance()!!.syncedCartItems
        if (syncedCartItems != null) {
            for ((_, value) in syncedCartItems) {
                for (itm in value) {
                    itm.quantity=0
                }
            }
        }
        val notSyncedCartItems = LocalCart.getInstance()!!.notSyncedCartItems
        if (notSyncedCartItems != null) {
            for ((_, value) in notSyncedCartItems) {
                for (itm in value) {
                    itm.quantity=0
                }
            }
        }
        // The !! assumes syncedCartItems is non-null here, as the null checks above do not cover
        // this line.
        if (LocalCart.getInstance()!!.syncedCartItems?.size!! > 0) {
            // move the synced items into the not synced items, then empty the synced items
            if (LocalCart.getInstance()!!.notSyncedCartItems != null) {
                // putAll replaces not-synced entries that share a key with a synced entry.
                LocalCart.getInstance()!!.notSyncedCartItems.putAll(LocalCart.getInstance()!!.syncedCartItems!!)
            }
            LocalCart.getInstance()!!.syncedCartItems?.clear()
        }
    }


    /*
   * push local cart data to server
    */
    fun pushLocalCartToServer(mContext: Context, taskStatusCallback:TaskCallback? ) {
        // With cart sync disabled the callback fails immediately with a plain Any().
        if(AppConfig.ProgressFlags.isCartSyncEnabled) {
            val utility=Utility.getInstance(mContext)
            // Reads the database at call time, so after a merge it pushes the rows just written by
            // mergeLocalANDServerCart.
            val shoppingCartItems = runBlocking {
                CartRepositoryImpl(ShoppingDbHelper.getInstance(mContext))
                        .getCartItems() as ArrayList<ShoppingCartItem>
            }
            Log.d("##__test_sm","pushLocalCartToServer..cart item count" + shoppingCartItems.size)
            // A push needs both a logged-in user and a loaded customer; otherwise the callback
            // fails with a "User is not logged in" Throwable.
            if(utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                val cartMetafieldUpdater = CartMetafieldUpdater(mContext, shoppingCartItems)
                // The metafield update runs on the io scheduler and delivers results on the main
                // thread; every onNext reports completion, an error reports failure, and a
                // completion without any emission calls neither.
                cartMetafieldUpdater.updateMetafields()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<String> {
                            override fun onSubscribe(d: Disposable) {}
                            // The emitted string is not passed on; the callback receives a new
                            // Any().
                            override fun onNext(s: String) {
                                taskStatusCallback?.onTaskCompleted(Any())
                            }

                            override fun onError(e: Throwable) {
                                taskStatusCallback?.onTaskFailed(Any())
                            }

                            override fun onComplete() {}
                        })
            } else {
                taskStatusCallback?.onTaskFailed(Throwable("User is not logged in"))
            }
        } else {
            taskStatusCallback?.onTaskFailed(Any())
        }
    }


    /*
   * fetch the server cart
    */
    fun fetchServerCart(mContext: Context, taskStatusCallback: TaskCallback?) {
        try {
        // Same scheduler pattern as the push: the fetch runs on io, results arrive on the main
        // thread, and the emitted string is not forwarded to the callback.
        val cartFetcher = CartFetcher(mContext,"init")
        cartFetcher.fetchMetafields()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: String) {
                    taskStatusCallback?.onTaskCompleted(Any())
                }

                override fun onError(e: Throwable) {
                    taskStatusCallback?.onTaskFailed(Any())
                }

                override fun onComplete() {}
            })
        }catch (e:Exception){}
    }

    /*
    * clear the local cart data and notify that the cart is empty
     */
    private fun clearLocalCart(context: Context) {
        // Every step below runs only when the database clear succeeds.
        if (ShoppingDbHelper.getInstance(context).clearCart()) {
            // Listeners are told the cart is empty before the store and LocalCart are reset.
            val emptyCartIntent = Intent("cart_empty_broadcast")
            LocalBroadcastManager.getInstance(context).sendBroadcast(emptyCartIntent)
            ShoppingCartStore.getInstance(context).clearCartItems()
            consolidateLocalCart()
            val instance = SDKUtility.getInstance(context)
            // Shows the "cart empty" notification with an empty second text.
            SharedPreferenceUtility.getInstance().showNotification(
                context, context.packageName, context.resources.getString(AppResourceIds.StringIds.cartempty), ""
            )
            instance.clearCart()
            // The saved sync version is dropped only when cart sync is enabled, so the next
            // comparison starts without a recorded version.
            if(AppConfig.ProgressFlags.isCartSyncEnabled) {
                val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                val ed = sp.edit()
                ed.remove("cart_syncversion")
                ed.commit()
            }
        }
    }
}
