/*
 * Keeps a LocalCart's line items in two maps, synced and not yet synced, each keyed by a line id
 * and holding a list of ShoppingCartItem entries. addItem derives that id with generateLineItemId
 * when the item lacks one. It then either files a new list under notSyncedCartItems or hands the
 * change to updateQuantity, which edits an entry and moves a synced list into the not-synced map.
 * removeItem deletes matching entries from both maps, and the count, lookup and quantity helpers
 * read both maps. Most methods force-unwrap the cart and its maps, so callers must pass a cart
 * whose two maps exist.
 */
package privaza.android.baselib.cart

import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import java.math.BigInteger
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * Holds no state of its own; every method works only on the cart or map passed in.
 */
object CartHelper {

    /**
     * Counts entries, not units: each ShoppingCartItem in either map adds one whatever its
     * quantity, so a list of two items with quantities 3 and 1 counts as 2.
     */
    fun countLines(cart: LocalCart?): Int {
        // The !! makes a null cart or a missing syncedCartItems map throw; after it the compiler
        // treats cart as non-null, which is why the next line uses plain dot access.
        val list: Collection<MutableList<ShoppingCartItem>> = cart?.syncedCartItems?.values!!
        val list2: Collection<MutableList<ShoppingCartItem>> = cart.notSyncedCartItems?.values!!
        return list.sumOf { it.size } + list2.sumOf { it.size }
    }

    /**
     * Totals units across both maps; the list above with quantities 3 and 1 gives 4.
     */
    fun sumQuantities(cart: LocalCart?): Int {
        val list: Collection<MutableList<ShoppingCartItem>> = cart?.syncedCartItems?.values!!
        val list2: Collection<MutableList<ShoppingCartItem>> = cart.notSyncedCartItems?.values!!
        return list.sumOf { it.sumOf { it.quantity } } + list2.sumOf { it.sumOf { it.quantity } }
    }

    /**
     * newQuantity is passed on to updateQuantity as its replace flag: true overwrites the stored
     * quantity with item.quantity, false adds item.quantity to it.
     */
    fun addItem(
        cart: LocalCart?,
        item: ShoppingCartItem?,
        newQuantity: Boolean,
        options: String?
    ) {
        // A null item also enters this branch and then throws at item!!; an item that already has
        // an id keeps it unchanged.
        if (item?.line_item_unique_id == null) {
            item!!.line_item_unique_id = generateLineItemId(
                item.variant_id!!, item.customAttributes,
                item.product, item.selling_plan_id, options
            )
        }
        val lineItemUniqueId: String = item.line_item_unique_id
        // Marks the item unsynced whether it goes in as a new line or only feeds a quantity
        // change.
        item.isSync = 0
        // New only if the id is absent from both maps; a hit in either map updates the existing
        // line instead of adding a second list.
        if (!cart?.syncedCartItems?.containsKey(lineItemUniqueId)!! && !cart.notSyncedCartItems?.containsKey(
                lineItemUniqueId
            )!!
        ) {
            val lineItemsList = arrayListOf<ShoppingCartItem>()
            lineItemsList.add(item)
            cart.notSyncedCartItems!!.put(lineItemUniqueId, lineItemsList)
        } else {
            // Taken from the first line-detail entry, or empty when there is none.
            val discountTitle = if (item.cartLineDetailsModel != null && item.cartLineDetailsModel.size > 0) {
                item.cartLineDetailsModel[0].discountTile
            } else {
                ""
            }
            // The incoming item is not stored in this branch; only its quantity and product are
            // copied onto an entry already in the cart.
            updateQuantity(cart, item.line_item_unique_id, item.quantity, discountTitle, newQuantity, item.product!!)
        }
    }

    /**
     * Builds a string from the variant id, then the filtered custom attributes, then the selling
     * plan, and returns its MD5 as 32 hex characters. Equal inputs give an equal id, which is how
     * addItem spots a repeat add.
     */
    fun generateLineItemId(
        variantId: String,
        customAttributes: LinkedHashMap<String, String>?,
        product: ProductModel?,
        sellingPlanId: String?,
        lineItemPropertyKeys: String?
    ): String {
        val md = MessageDigest.getInstance("MD5")
        var str = variantId.replace("\\s", "")

        // Append custom attributes, excluding specified line item property keys
        if (!(product != null && product.product_type != null && product.product_type!!.isNotEmpty() && product.product_type == "hidden") && !customAttributes.isNullOrEmpty()) {
            // TreeMap orders attributes by key, so {size=M, color=red} and {color=red, size=M}
            // hash alike. Attributes are skipped entirely when product_type is hidden.
            val sortedAttributes = TreeMap(customAttributes)
            // Accepts a bracketed, comma-separated, quoted list: ["color", "note"] becomes color
            // and note; a null argument filters nothing.
            val propertyKeys = lineItemPropertyKeys?.let {
                val cleanedKeys =
                    if (it.startsWith("[") && it.endsWith("]")) it.removeSurrounding("[", "]") else it
                cleanedKeys.split(",").map { it.trim().removeSurrounding("\"") }
            } ?: emptyList()
            val filteredAttributes =
                sortedAttributes.filterNot { propertyKeys.contains(it.key) }
            // Worked example: variant 123, attributes {size=M, color=red} and keys ["color"] give
            // 123_size_x_M.
            str += StringBuilder().apply {
                filteredAttributes.forEach {
                    append("_")
                    append(it.key)
                    append("_x_")
                    append(it.value.replace("\\s", ""))
                }
            }
        }

        // Append selling plan ID
        val sellingPlanIdSuffix = if (sellingPlanId?.isNotEmpty() == true) {
            "_x_${sellingPlanId.replace("\\s", "")}"
        } else {
            ""
        }
        // With selling plan sp1 the example becomes 123_size_x_M_x_sp1; an empty or null plan adds
        // nothing.
        str += sellingPlanIdSuffix

        // Logs the full pre-hash string, custom attribute values included.
        AppLog.log("md5", str)
        val messageDigest = md.digest(str.toByteArray())
        // Signum 1 reads the digest as a non-negative number, so toString(16) has no minus sign.
        val no = BigInteger(1, messageDigest)
        val hashText = no.toString(16)

        // toString(16) drops leading zero digits, so a digest starting with byte 0x0a gives 31
        // characters; padding restores the fixed width of 32.
        return hashText.padStart(32, '0')
    }

    /**
     * Edits one entry under the id: isRemoveLineItemOperation true sets its quantity, false adds
     * to it, so stored 3 with quantity 2 gives 2 or 5. An id in neither map is ignored.
     */
    fun updateQuantity(
        cart: LocalCart?,
        localLineItemUniqueId: String?,
        quantity: Int,
        discountTitle: String,
        isRemoveLineItemOperation: Boolean,
        product: ProductModel
    ) {
        if (cart?.syncedCartItems?.containsKey(localLineItemUniqueId)!!) {
            val localLineItems = cart.syncedCartItems!![localLineItemUniqueId]
            // With several entries under one id, only the first one flagged isStepperClicked is
            // changed; if none is flagged, nothing in the list changes.
            if (localLineItems != null && localLineItems.size > 1) {
                for (item in localLineItems) {
                    if (!item.isStepperClicked) {
                        continue
                    }
                    item.product =product
                    if (isRemoveLineItemOperation) {
                        item.quantity = quantity
                    } else {
                        item.quantity += quantity
                    }
                    break
                }
            } else if (localLineItems != null) {
                // A single entry is updated without the stepper check; the break stops after it.
                for (item in localLineItems) {
                    item.product =product
                    if (isRemoveLineItemOperation) {
                        item.quantity = quantity
                    } else {
                        item.quantity += quantity
                    }
                    break
                }
            }
            // Put then remove moves the whole list into notSyncedCartItems, replacing any list
            // already there, so the line counts as unsynced; this happens even when no entry was
            // edited.
            cart.notSyncedCartItems!![localLineItemUniqueId ?: ""] =
                cart.syncedCartItems!![localLineItemUniqueId ?: ""]!!
            cart.syncedCartItems?.remove(localLineItemUniqueId)
        } else if (cart.notSyncedCartItems?.containsKey(localLineItemUniqueId)!!) {
            // Not-synced lists are updated in place and stay in their map.
            val localLineItems = cart.notSyncedCartItems!![localLineItemUniqueId]
            if (localLineItems != null && localLineItems.size > 1) {
                for (item in localLineItems) {
                    if (!item.isStepperClicked) {
                        continue
                    }
                    item.product=product
                    if (isRemoveLineItemOperation) {
                        item.quantity = quantity
                    } else {
                        item.quantity += quantity
                    }
                    break
                }
            } else if (localLineItems != null) {
                for (item in localLineItems) {
                    item.product = product
                    if (isRemoveLineItemOperation) {
                        item.quantity = quantity
                    } else {
                        item.quantity += quantity
                    }
                    break
                }
            }
        }
    }

    /**
     * Removes the entry matching item.cartLineItemId under item.line_item_unique_id, checking the
     * synced map first and then the not-synced map, since the id may sit in both.
     */
    fun removeItem(
        cart: LocalCart?,
        item: ShoppingCartItem?,
        discountTitle: String
    ) {
        //sync data
        if (cart?.syncedCartItems!!.containsKey(item?.line_item_unique_id)
        ) {
            // A list of several entries loses at most one: the first whose stepper was clicked or
            // that is not for sale, and whose cartLineItemId matches.
            if (cart.syncedCartItems!![item?.line_item_unique_id]!!.size > 1) {
                val localLineItemList = cart.syncedCartItems!![item?.line_item_unique_id]
                if (localLineItemList != null) {
                    if (localLineItemList.size > 1) {
                        var index = 0
                        // if this is true then remove the selected index item
                        run removeLoop@{
                            localLineItemList.forEach { lineItemData ->
                                if ((lineItemData.isStepperClicked() || !lineItemData.isAvailableForSale)
                                    && lineItemData.cartLineItemId == item?.cartLineItemId
                                ) {
                                    // return@removeLoop leaves only the run block right after
                                    // removeAt, so iteration never continues over the shortened
                                    // list and the not-synced section below still runs.
                                    localLineItemList.removeAt(index)
                                    return@removeLoop
                                }
                                index++
                            }
                        }
                    } else {
                        var index = 0
                        run removeLoop@{
                            localLineItemList.forEach { lineItemData ->
                                if ((lineItemData.isStepperClicked() || !lineItemData.isAvailableForSale) && lineItemData.cartLineItemId == item?.cartLineItemId
                                ) {
                                    localLineItemList.removeAt(index)
                                    return@removeLoop
                                }
                                index++
                            }
                        }
                    }
                }
            } else {
                //remove all the item with this uniqueid id
                val localCartItems = cart.syncedCartItems!![item?.line_item_unique_id]
                // A list of one entry or none drops every entry with the matching cartLineItemId,
                // with no stepper or sale check.
                localCartItems?.removeAll { localCart -> localCart.cartLineItemId == item!!.cartLineItemId }
                if (localCartItems?.size == 0) {
                    // remove(key, value) deletes the key only while it still maps to this list,
                    // which it does here, so an emptied list never stays in the map.
                    cart.syncedCartItems?.remove(
                        item!!.line_item_unique_id,
                        cart.syncedCartItems?.get(item.line_item_unique_id)
                    )
                } else {
                    // Re-puts the same list object; removeAll already changed its contents in
                    // place.
                    cart.syncedCartItems!![item!!.line_item_unique_id!!] = localCartItems!!
                }
            }
        }
        //non sync data
        if (cart.notSyncedCartItems!!.containsKey(item?.line_item_unique_id)
        ) {
            // Same rules as the synced section, applied to the not-synced map.
            if (cart.notSyncedCartItems!![item?.line_item_unique_id]!!.size > 1) {
                val localLineItemList = cart.notSyncedCartItems!![item?.line_item_unique_id]
                if (localLineItemList != null) {
                    if (localLineItemList.size > 1) {
                        var index = 0
                        localLineItemList.forEach { lineItemData ->
                            if ((lineItemData.isStepperClicked() || !lineItemData.isAvailableForSale)
                                && lineItemData.cartLineItemId == item?.cartLineItemId
                            ) {
                                localLineItemList.removeAt(index)
                                // Plain return exits removeItem itself; nothing follows this
                                // section, so the effect matches the labelled return above.
                                return
                            }
                            index++
                        }
                    } else {
                        var index = 0
                        localLineItemList.forEach { lineItemData ->
                            if ((lineItemData.isStepperClicked() || !lineItemData.isAvailableForSale) && lineItemData.cartLineItemId == item?.cartLineItemId) {
                                localLineItemList.removeAt(index)
                                return
                            }
                            index++
                        }
                    }
                }
            } else {
                //remove all the item with this uniqueid id
                val localCartItems = cart.notSyncedCartItems!![item?.line_item_unique_id]
                localCartItems?.removeAll { localCart -> localCart.cartLineItemId == item!!.cartLineItemId }
                if (localCartItems?.size == 0) {
                    cart.notSyncedCartItems?.remove(
                        item!!.line_item_unique_id,
                        cart.notSyncedCartItems?.get(item.line_item_unique_id)
                    )
                } else {
                    cart.notSyncedCartItems!![item!!.line_item_unique_id!!] = localCartItems!!
                }
            }
        }
    }


    /**
     * Empties both maps and resets checkout URL, totals, discount codes and error, but keeps
     * cartID; a null cart does nothing.
     */
    fun clearCart(cart: LocalCart?) {
        cart?.syncedCartItems?.clear()
        cart?.notSyncedCartItems?.clear()
        cart?.checkoutUrl = ""
        cart?.cartTotal = 0.0
        cart?.subTotalAmount = 0.0
        cart?.discountCodes = arrayOf()
        cart?.userError = null
    }

    /**
     * Same as clearCart, with cartID cleared first.
     */
    fun resetCart(cart: LocalCart?) {
        cart?.cartID = ""
        clearCart(cart)
    }

    /**
     * Drops only the cart id and checkout URL; items and totals stay.
     */
    fun clearCartIdAndCheckoutUrl(cart: LocalCart?) {
        cart?.cartID = ""
        cart?.checkoutUrl = ""
    }

    fun clearUserError(cart: LocalCart?) {
        cart?.userError = null
    }

    /**
     * Returns the first entry under the id, preferring the synced map; null when the id is in
     * neither map or its list is empty. An id mapped to a null list throws.
     */
    fun findItem(
        localCart: LocalCart,
        localLineItemUniqueId: String
    ): ShoppingCartItem? {
        return when {
            localCart.syncedCartItems?.containsKey(localLineItemUniqueId)!! -> {
                localCart.syncedCartItems!![localLineItemUniqueId]!!.firstOrNull()
            }

            localCart.notSyncedCartItems!!.containsKey(localLineItemUniqueId) -> {
                localCart.notSyncedCartItems!![localLineItemUniqueId]!!.firstOrNull()
            }

            else -> {
                null
            }
        }
    }

    /**
     * Returns -1 when the id is in neither map and 1 otherwise; it never returns 0.
     */
    fun itemPresence(
        localCart: LocalCart,
        localLineItemUniqueId: String
    ): Int {
        if (!localCart.syncedCartItems?.containsKey(localLineItemUniqueId)!! &&
            !localCart.notSyncedCartItems!!.containsKey(localLineItemUniqueId)
        ) {
            return -1
        }
        return 1
    }

    /**
     * Returns the quantity of the first entry, synced before not-synced, whose product id and
     * variant id match product and its variant at index i, both ignoring case; later matches are
     * not added, and no match gives 0.
     */
    fun getVariantQuantity(localCart: LocalCart?, product: ProductModel?, i: Int): Int {
        var quantity = 0
        val cartItemsList = mutableListOf<ShoppingCartItem>()
        localCart?.syncedCartItems?.values!!.forEach { cartItemsList.addAll(it) }
        localCart.notSyncedCartItems?.values!!.forEach { cartItemsList.addAll(it) }
        for (index in cartItemsList.indices) {
            val item = cartItemsList[index]
            val variantId = item.variant_id
            val productId = item.product.product_id
            // product!! runs only inside the loop, so an empty cart returns 0 even for a null
            // product; i must be a valid index into variantList whenever that list is not empty.
            if (productId.equals(product!!.product_id, ignoreCase = true) && product.variantList !=null && product.variantList.size>0 &&variantId.equals(
                    product.variantList[i].variants_Id,
                    ignoreCase = true
                )
            ) {
                quantity = item.quantity
                break
            }
        }
        return quantity
    }

    /**
     * Sums quantities under one key, so entries with 3 and 1 give 4; a missing key gives 0.
     */
    fun countByKey(itemsHashmap: LinkedHashMap<String, MutableList<ShoppingCartItem>>, localLineItemUniqueId: Any): Int {
        return itemsHashmap[localLineItemUniqueId]?.sumOf { it.quantity } ?: 0
    }
}
