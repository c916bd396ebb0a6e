package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Pair
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.buy3.model.CartModel
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

class CartService {
    private var sdkUtility: SDKUtility? = null
    private var localCart: LocalCart? = null
    private var utility: Utility? = null
    internal var context: Context? = null
    private lateinit var mContext: Context

    fun handleOrderDetailRequest(list: ArrayList<ShoppingCartItem>?): ArrayList<OrderDetailsItemModel>? {
        val listToDisplay = ArrayList<OrderDetailsItemModel>()
        try {
            listToDisplay.clear()
            val subTotalModel = OrderDetailsItemModel()
            val totalModel = OrderDetailsItemModel()
            val totalTaxAmountModel = OrderDetailsItemModel()
            subTotalModel.name = mContext.getString(AppResourceIds.StringIds.subTotal)
            totalModel.name = mContext.getString(AppResourceIds.StringIds.total)
            totalModel.isAdd = false
            subTotalModel.isAdd = true
            totalTaxAmountModel.isAdd = true
            if (list != null && list.size > 0) {
                val cartListSize = list.size
                var every: ShoppingCartItem
                var mainTotal = 0.0f
                var subTotal = 0.0f
                var orginalPriceTotal = 0.0f
                var extraPriceAddon = 0.0f
                for (i in 0 until cartListSize) {
                    every = list[i]
                    val product = every.product
                    val variant = utility?.getVariantByVariantId(every.variant_id, every.product.variantList)
                    if (variant != null) {
                        val array = calculateTotalAndDiscountForOrderDetails(every, variant, product)
                        // array[0] is the line's discount, not its price, so mainTotal sums
                        // discounts and the external discount is added to that sum below, not
                        // taken off a price.
                        mainTotal += array[0]
                        orginalPriceTotal += array[1]
                        subTotal += array[2]
                        extraPriceAddon += array[3]
                    }
                }
                // The external discount is taken from the SDK cart when it has line items,
                // otherwise from CartModel; it is never taken from both.
                addOrderDetailsItem(mainTotal + getExternalDiscountApplied(), orginalPriceTotal,
                        subTotal, extraPriceAddon, subTotalModel, totalModel, listToDisplay, totalTaxAmountModel)
            } else {
                displayEmptyShoppingCartOrderDetails(subTotalModel, totalModel, listToDisplay)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return listToDisplay
    }

    private fun addOrderDetailsItem(mainTotal: Float, orginalPriceTotal: Float, subTotal: Float,
                                    extraPriceAddon: Float, subTotalModel: OrderDetailsItemModel,
                                    totalModel: OrderDetailsItemModel, listToDisplay: ArrayList<OrderDetailsItemModel>,
                                    totalTaxAmountModel: OrderDetailsItemModel) {
        // Both totals hold the same per-item sums, so this picks the larger only as a guard; the
        // subtotal shown is never below the variant-price total.
        if (orginalPriceTotal > subTotal)
            subTotalModel.amount = orginalPriceTotal
        else
            subTotalModel.amount = subTotal

        totalModel.amount = mainTotal
        listToDisplay.add(subTotalModel)
        // The add-on row sits between subtotal and total, and only when some linked products had a
        // price.
        if (extraPriceAddon > 0f) {
            listToDisplay.add(setExtraPriceOrderModel(extraPriceAddon))
        }
        listToDisplay.add(totalModel)
        // Tax is appended last and only when the cart reports a positive amount, so on an empty
        // cart the list holds just subtotal and total.
        createTotalTaxAmountForOrderDetails(totalTaxAmountModel, listToDisplay)
    }

    private fun calculateTotalAndDiscountForOrderDetails(every: ShoppingCartItem, variant: Variant,
                                                         product: ProductModel): Array<Float> {
        var mTotal = 0f
        var oPriceTotal = 0f
        var subTotal = 0f
        var extraPrice = 0f
        val varientPrice = variant.price
        mTotal += varientPrice * every.quantity
        var subscriptionDiscount = 0f

        /* Price total, taken at the original price when that one is higher */
        val originalPrice = variant.original_price
        if (originalPrice > 0 && originalPrice > varientPrice) {
            val price = originalPrice * every.quantity
            oPriceTotal += price
            // oPriceTotal starts at 0 and is set once, so this equals the price line; subTotal and
            // oPriceTotal hold the same value for a single item.
            subTotal += oPriceTotal
        } else {
            val price = varientPrice * every.quantity
            oPriceTotal += price
            subTotal += price
        }

        /* calculate discount for subscription cart item */
        subscriptionDiscount = fetchSubscriptionDiscount(every, variant)
        /* calculate discount and extra fee from the custom attributes */
        val swpAttPair = calculateExtraDiscount(every, product, 0f, extraPrice)
        val subscriptionDiscountNew = swpAttPair.first
        extraPrice = swpAttPair.second
        /* prefer the attribute discount, then the original price difference, then the subscription discount */
        subscriptionDiscount = if (subscriptionDiscountNew > 0) {
            subscriptionDiscountNew

        } else {
            // Only used when no attribute discount applies; quantity is already in both totals, so
            // e.g. original 12.0 vs price 10.0 at qty 3 gives 36.0 - 30.0 = 6.0.
            val dis = oPriceTotal - mTotal
            if (dis > 0f) {
                dis
            } else {
                subscriptionDiscount
            }
        }
        // The order is fixed: the caller reads index 0 as the discount, 1 as the undiscounted
        // subtotal, 2 as the total at variant price and 3 as the add-on fee. Reordering silently
        // swaps the sums in handleOrderDetailRequest.
        return arrayOf(subscriptionDiscount, subTotal, mTotal, extraPrice)
    }

    private fun createTotalTaxAmountForOrderDetails(totalTaxAmountModel: OrderDetailsItemModel,
                                                    listToDisplay: ArrayList<OrderDetailsItemModel>) {
        totalTaxAmountModel.name = mContext.getString(AppResourceIds.StringIds.totalTaxAmount)

        val totalTaxAmount = localCart?.totalTaxAmount
        if (totalTaxAmount != null && totalTaxAmount.toFloat() > 0f) {
            totalTaxAmountModel.amount = totalTaxAmount.toFloat()
            listToDisplay.add(totalTaxAmountModel)
        }
    }

    private fun displayEmptyShoppingCartOrderDetails(subTotalModel: OrderDetailsItemModel,
                                                     totalModel: OrderDetailsItemModel,
                                                     listToDisplay: ArrayList<OrderDetailsItemModel>) {

        subTotalModel.amount = 0f
        totalModel.amount = 0f
        listToDisplay.add(subTotalModel)
        listToDisplay.add(totalModel)
    }

    private fun setExtraPriceOrderModel(extraPriceAddon: Float): OrderDetailsItemModel {
        val model = OrderDetailsItemModel()
        if (extraPriceAddon > 0f) {
            model.name = mContext.getString(AppResourceIds.StringIds.extraPriceAddon)
            model.isAdd = true
            model.amount = extraPriceAddon
        }
        return model
    }

    private fun fetchSubscriptionDiscount(every: ShoppingCartItem, variant: Variant): Float {
        var subscriptionDiscount = 0f
        if (every.selling_plan_id != null && every.selling_plan_id.isNotEmpty() && every.subscriptionString.isNotEmpty()) {
            val json = JSONObject(every.subscriptionString)
            // The discount is the per-unit gap between the variant price and the plan price times
            // quantity; a plan priced above the variant gives a negative value. A
            // subscriptionString without a "price" key throws here.
            subscriptionDiscount = (variant.price - json.getString("price").toFloat()) * every.quantity
        }
        return subscriptionDiscount
    }

    private fun calculateExtraDiscount(every: ShoppingCartItem, product: ProductModel, subscriptionDiscount: Float, extraPrice: Float): Pair<Float, Float> {
        var subscriptionDiscount1 = subscriptionDiscount
        var extraPrice1 = extraPrice
        var customAttributes = every.customAttributes
        if (customAttributes != null) {
            var isNeedToRemoveAddOn = false
            val custAttributeModified = LinkedHashMap<String, String>()
            val propertyNameForExclusion = product.excludeProperties
            // Filtering only runs when both the product and the cart item carry an exclusion name;
            // matching keys are dropped ignoring case.
            if (propertyNameForExclusion != null) {
                val propertyNameForExclusionForEveryItem = every.product.excludeProperties
                if (!TextUtils.isEmpty(propertyNameForExclusionForEveryItem)) {
                    for ((key, value) in customAttributes) {
                        if (!propertyNameForExclusionForEveryItem.equals(key, true)) {
                            custAttributeModified[key] = value
                        }
                    }
                    isNeedToRemoveAddOn = true
                }
            }

            // The item's own map is never changed; a filtered copy in insertion order replaces the
            // local reference.
            if (isNeedToRemoveAddOn) {
                customAttributes = custAttributeModified
            }
            try {
                if (customAttributes.containsKey("pa_linked_products")) {
                    val swp_attributes = customAttributes["pa_linked_products"]
                    val arrayInAttributeValue = JSONArray(swp_attributes)
                    val arrayInAttributeValueSize = arrayInAttributeValue.length()
                    for (idx in 0 until arrayInAttributeValueSize) {
                        val objectInAttributeValue = arrayInAttributeValue.getJSONObject(idx)
                        val productId = objectInAttributeValue.getString("product_id")
                        if (!TextUtils.isEmpty(productId) && !objectInAttributeValue.isNull("price")) {
                            val productPrice = objectInAttributeValue.getString("price")
                            val productQuantity = objectInAttributeValue.getString("qty")
                            if (!TextUtils.isEmpty(productPrice)) {
                                // Each linked product adds price times qty; e.g. price "4.5" and
                                // qty "2" add 9.0. Entries with an empty id or a null price are
                                // skipped.
                                val price = productPrice.toFloat() * productQuantity.toFloat()
                                extraPrice1 += price.toFloat()
                            }
                        }
                    }
                }
                if (customAttributes.containsKey("line_item_discounted_amount")) {
                    val discountedAmountPerItem = customAttributes["line_item_discounted_amount"]
                    if (!TextUtils.isEmpty(discountedAmountPerItem)) {
                        // This per-unit amount replaces any discount passed in rather than adding
                        // to it.
                        subscriptionDiscount1 = discountedAmountPerItem.toFloat() * every.quantity
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Pair(subscriptionDiscount1.toFloat(), extraPrice1.toFloat())
    }

    private fun getExternalDiscountApplied(): Float {
        val cart = sdkUtility?.getCart()
        var discountApplied = 0f
        if (cart != null && cart.lineItems.size > 0) {
            val lineItems = cart.lineItems
            for (i in 0 until lineItems.size) {
                val discountAllocations = lineItems[i].discountAllocations
                if (discountAllocations != null && discountAllocations.size > 0) {
                    // Every allocation on every line is added, so cart-level codes spread across
                    // lines are counted once per line share.
                    for (j in 0 until discountAllocations.size) {
                        discountApplied += discountAllocations[j].amount.toFloat()
                    }
                }
            }
        } else if (CartModel.getDiscount() != null) {
            // The CartModel discount only counts when it is marked applicable.
            if (CartModel.getDiscount().applicable) {
                discountApplied = CartModel.getDiscount().amount.toFloat()
            }
        }
        return discountApplied
    }


    private fun getCartLineUpdateInputArray(forUpdate: List<ShoppingCartItem>): List<Storefront.CartLineUpdateInput> {
        // Without a context no default attributes are merged; only item attributes are sent.
        val linkedHashMap = this.context?.let { defaultAttributeConfig(it) }?.first
        return getCartLineUpdateInput(linkedHashMap, forUpdate)
    }

    fun getAttributes(map: HashMap<String, Any>?, shoppingCartItem: ShoppingCartItem): List<Storefront.AttributeInput> {
        val attributes = arrayListOf<Storefront.AttributeInput>()
        val customAttributeConfig: HashMap<String, Any> = HashMap()
        if (map != null) {
            customAttributeConfig.putAll(map)
        }
        if (shoppingCartItem.customAttributes != null && shoppingCartItem.customAttributes.size > 0) {
            val customAttributes: HashMap<String, String> = shoppingCartItem.customAttributes
            for (key in customAttributes.keys) {
                // Only "hide_from_display" is merged: the item's JSON array gets the configured
                // values appended, and the key is removed so it is not added again below.
                if (customAttributeConfig.isNotEmpty() && customAttributeConfig.containsKey(key) && key.equals("hide_from_display", true)) {
                    val jsonArr = JSONArray(customAttributes[key])
                    // The config value for this key must be a list, or the cast throws.
                    val arrAttVal = customAttributeConfig[key] as ArrayList<*>
                    for (value in arrAttVal) {
                        jsonArr.put(value)
                    }
                    attributes.add(Storefront.AttributeInput(key, jsonArr.toString()))
                    customAttributeConfig.remove(key)
                } else {
                    attributes.add(Storefront.AttributeInput(key, customAttributes[key]))
                }
            }
        }

        // Keys left in the config after the merge are added as defaults to every line, as their
        // toString form.
        if (customAttributeConfig.isNotEmpty()) {
            for (key in customAttributeConfig.keys) {
                val value: Any? = customAttributeConfig[key]
                try {
                    attributes.add(Storefront.AttributeInput(key, value.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return attributes
    }

    private fun getCartLineInput(map: HashMap<String, Any>?, itemList: List<ShoppingCartItem>): List<Storefront.CartLineInput> {
        val items: MutableList<Storefront.CartLineInput> = arrayListOf()
        itemList
                .filter { it.cartLineItemId.isNullOrEmpty() && it.isAvailableForSale }
                .mapTo(items) {
                    val variant_id: String = it.variant_id
                    // A bare variant id is turned into a ProductVariant global id; surrounding
                    // whitespace and control characters are trimmed.
                    var product = ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_id).trim { ch -> ch <= ' ' })
                    val cartLineInput = Storefront.CartLineInput(product)
                    cartLineInput.setQuantity(it.quantity)

                    if (it.selling_plan_id != null && it.selling_plan_id.isNotEmpty()) {
                        // Selling plan ids may arrive either as a full global id or bare; only the
                        // bare form gets the prefix.
                        if (it.selling_plan_id.contains("gid://shopify/SellingPlan/")) {
                            cartLineInput.setSellingPlanIdInput(Input.value(ID(it.selling_plan_id)))
                        } else {
                            cartLineInput.setSellingPlanIdInput(Input.value(ID(IDutility.getEndPointwithID("gid://shopify/SellingPlan/", it.selling_plan_id))))
                        }
                    }
                    val itemAttributes = getAttributes(map, it)
                    if (itemAttributes.isNotEmpty()) {
                        cartLineInput.setAttributes(itemAttributes)
                    }
                    cartLineInput
                }
        return items
    }

    private fun getCartLineUpdateInput(map: HashMap<String, Any>?, itemList: List<ShoppingCartItem>): List<Storefront.CartLineUpdateInput> {
        val items: MutableList<Storefront.CartLineUpdateInput> = arrayListOf()
        itemList
                .filter { !it.cartLineItemId.isNullOrEmpty() }
                .mapTo(items) {
                    var lineItemInstance = Storefront.CartLineUpdateInput(ID(it.cartLineItemId))
                    val variantId = it.variant_id
                    if (isBuy1Get1ItemPresent(variantId)) {
                        // For buy-X-get-Y items the quantity is only set after a stepper tap;
                        // otherwise the line keeps its remote quantity.
                        if (it.isStepperClicked) {
                            val quantityTotalForBxGy = getQuantityTotalForBxGy(itemList)
                            // A stock value of -1 means no limit is known. When the combined BxGy
                            // quantity exceeds stock, this line gets the stock left after the
                            // untouched BxGy lines, e.g. stock 5 with 2 untouched gives 3.
                            if (it.variantAvailableQuantity > -1 && quantityTotalForBxGy > it.variantAvailableQuantity) {
                                lineItemInstance.setQuantity(it.variantAvailableQuantity - getNotUpdatedBxGyQuantity(itemList))

                            } else {
                                lineItemInstance.setQuantity(it.quantity)
                            }
                        }

                    } else {
                        if (it.isStepperClicked) {
                            // An ordinary line is capped at the known stock only when the stepper
                            // was tapped.
                            if (it.variantAvailableQuantity > -1 && it.quantity > it.variantAvailableQuantity) {
                                lineItemInstance.setQuantity(it.variantAvailableQuantity)
                            } else {
                                lineItemInstance.setQuantity(it.quantity)
                            }
                        } else {
                            lineItemInstance.setQuantity(it.quantity)
                        }
                    }

                    if (it.selling_plan_id != null && it.selling_plan_id.isNotEmpty()) {
                        if (it.selling_plan_id.contains("gid://shopify/SellingPlan/")) {
                            lineItemInstance.setSellingPlanIdInput(Input.value(ID(it.selling_plan_id)))
                        } else {
                            lineItemInstance.setSellingPlanIdInput(Input.value(ID(IDutility.getEndPointwithID("gid://shopify/SellingPlan/", it.selling_plan_id))))
                        }
                    }
                    val itemAttributes = getAttributes(map, it)
                    if (itemAttributes.isNotEmpty()) {
                        lineItemInstance.setAttributes(itemAttributes)
                    }
                    lineItemInstance
                }
        return items
    }

}
