package ecommerce.privaza.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.localization.MetafieldsQueryDefinition
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import ecommerce.privaza.shopify.buy3.model.Customer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

// Excerpt: this part of CartService covers the sending of available cart products,
// the buyer identity and coupon updates, and the helpers that build cart line inputs.
// Members used here but declared in other parts of the class:
//   fun getNetworkRepository(): StorefrontCartApi
//   suspend fun fetchProductByVariantId(variantId: String, customAttributes: LinkedHashMap<String, String>, quantity: Int, productType: String): ShoppingCartItem?
//   private fun getCartLineInput(map: HashMap<String, Any>?, list: List<ShoppingCartItem>): List<Storefront.CartLineInput>
//   private fun defaultAttributeConfig(context: Context): Pair<LinkedHashMap<String, Any>, LinkedHashMap<String, String>>?
//   private fun updateInLocalCartAndDB(cart: CartModel)
//   private fun updateErrorInLocalCart(errors: List<Storefront.CartUserError>)
class CartService(internal var context: Context?) {
    private val localCart: LocalCart?
    private var queryDef: Storefront.CartQueryDefinition? = null
    private var productQuery: Storefront.ProductVariantQueryDefinition? = null
    private val scope: CoroutineScope
    private var sdkUtility: SDKUtility? = null



    private suspend fun isItemAvailableForSaleInLocalCart(item: ShoppingCartItem?): Boolean {
        val variantId: String
        variantId = item!!.variant_id
        val customAttributes = item.customAttributes
        val quantity = item.quantity
        val productType =
            if (item.product.product_type != null) item.product.product_type else ""
        val productResponse =
            fetchProductByVariantId(variantId, customAttributes, quantity, productType)
        return productResponse != null && productResponse.isAvailableForSale
    }

    suspend fun sendOnlyAvailableProducts(cartItemList: List<ShoppingCartItem>?): ArrayList<ShoppingCartItem> {
        // With no unsynced items the id string is empty, and splitting it yields one empty entry,
        // so a single ID is still built from it.
        val ids = getProductIDsList()
        val productVariantList = ids.split(",")

        val productList = ArrayList<ID>()
        for (selProduct in productVariantList) {
            val variantId = ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", selProduct))
            productList.add(variantId)
        }

        var availableCartItems = ArrayList<ShoppingCartItem>()
        // If the fetch returns null, an empty list is returned, so no item is treated as
        // available.
        val nodes = getNetworkRepository().fetchVariants(productList, productQuery)
        if (nodes != null) {
            val productModels = MetaFieldMapper.getInstance(context).toProductModels(nodes)
            availableCartItems = productModels.parseProductsResponse(cartItemList)
        }
        return availableCartItems
    }

    /**
     * An item is kept once for each variant whose variants_Id equals its variant_id, so several
     * matching variants add it more than once; items with no match are dropped.
     */
    private fun ArrayList<ProductModel>.parseProductsResponse(items: List<ShoppingCartItem>?): ArrayList<ShoppingCartItem> {
        val newCartItem = ArrayList<ShoppingCartItem>()
        // items must not be null; a null list throws here.
        for (item in items!!) {
            for (pro in this) {
                for (`var` in pro.variantList) {
                    if (item.variant_id == `var`.variants_Id) {
                        // Matched items are changed in place: the product is replaced by the
                        // fetched model and both availability flags are set to true.
                        item.product = pro
                        item.isAvailableForSale = true
                        item.isItemAvailableOnShopify = true
                        // An availQuantity of -1 is written on every matched item.
                        item.availQuantity = -1
                        newCartItem.add(item)
                    }
                }
            }
        }
        return newCartItem
    }

    private val productIDsList: String
        get() {
            // collect the variant ids of the not synced cart items, joined by commas
            val set = HashSet<String>()
            if (localCart != null && localCart.notSyncedCartItems != null) {
                for ((key, value) in localCart.notSyncedCartItems) {
                    for (item in value) {
                        val product = item.product

                        set.add(item.variant_id)

                        // Include linked products
                        var customAttributes: LinkedHashMap<String, String> = LinkedHashMap()
                        if (item.customAttributes != null)
                            customAttributes = item.customAttributes

                        var filteredProperties: LinkedHashMap<String, String>? = LinkedHashMap()
                        val excludedKeys = product.excludeProperties
                        // When the product has no excluded properties, the attributes are used as
                        // they are; otherwise only the keys not in excludeProperties, compared
                        // case-insensitively, are searched for linked products.
                        if (excludedKeys != null && excludedKeys.isNotEmpty()) {
                            for ((key1, value1) in customAttributes) {
                                if (!excludedKeys.contains(key1, ignoreCase = true))
                                    filteredProperties!![key1] = value1
                            }
                        } else {
                            filteredProperties = null
                        }

                        if (filteredProperties != null)
                            customAttributes = filteredProperties

                        // A malformed pa_linked_products value is caught below, so the variant ids
                        // already added for this item and for earlier linked entries are kept and
                        // the scan goes on with the next item.
                        if (customAttributes.containsKey("pa_linked_products")) {
                            try {
                                val linkedProductsString = customAttributes["pa_linked_products"]
                                val linkedProducts = JSONArray(linkedProductsString)

                                for (j in 0 until linkedProducts.length()) {
                                    val jsonObject = linkedProducts.getJSONObject(j)
                                    val linkedVariantId = jsonObject.getString("variant_id")
                                    // Empty linked variant ids are skipped so that no blank id
                                    // reaches the variant fetch.
                                    if (linkedVariantId.isNotEmpty())
                                        set.add(linkedVariantId)
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }
                    }
                }
            }

            // Variant ids come from a set, so a variant in several unsynced items, or linked from
            // several items, is requested only once; the join order follows the set, not the cart.
            return set.joinToString(",")
        }

    fun isNotAvailableProduct(items: List<ShoppingCartItem>): Boolean {
        for (item in items) {
            // An item counts as not available only when Shopify has not marked it available and it
            // has no cart line id yet; one such item is enough to return true.
            if (!item.isItemAvailableOnShopify && item.cartLineItemId.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * True when the item is not available on Shopify and has no cart line item id yet.
     */
    private fun isNotAvailableProductToRemove(item: ShoppingCartItem): Boolean {
        return !item.isItemAvailableOnShopify && item.cartLineItemId.isEmpty()
    }

    suspend fun fetchProductsMetaFieldsAndPrice(
        productList: ArrayList<ProductModel>?,
        metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>?
    ): ArrayList<ProductModel>? {
        val ids = ArrayList<ID>()
        val metaFieldsQueryDef = MetafieldsQueryDefinition(metafieldIdentifiers)

        // productList must not be null; the !! throws before any request is made.
        for (i in productList!!.indices) {
            val selProduct = ID(IDutility.getEndPointwithID("gid://shopify/Product/", productList[i].product_id))
            ids.add(selProduct)
        }

        // create node query using identifiers and metafields query defined above
        val nodes = getNetworkRepository().fetchNodes(ids, metaFieldsQueryDef)
        // A null node response gives null, not the unchanged list.
        return if (nodes != null) {
            val collectionsResponseModel = ShopifyMapper.updateProductDetails(context, nodes, productList, true, "")
            collectionsResponseModel
        } else null
    }

    fun executeBuyerIdentity(cartId: String, customer: Customer?) {
        // The update is fire-and-forget: it runs on the service scope, and its result and errors
        // are not read here.
        scope.launch {
            val buyerIdentityUpdateInput = getCartBuyerIdentityUpdateInput(customer)
            val customQuery = Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { it.message() }
            }
            getNetworkRepository().updateBuyerIdentity(
                cartId,
                buyerIdentityUpdateInput,
                customQuery
            )
        }
    }

    private fun getCartBuyerIdentityUpdateInput(logedRegisteredUser: Customer?): Storefront.CartBuyerIdentityInput? {
        val cartBuyerIdentityInput = Storefront.CartBuyerIdentityInput()

        // Without a customer, email and access token are set to null explicitly, so the input
        // clears any earlier buyer.
        if (logedRegisteredUser != null) {
            cartBuyerIdentityInput.setEmail(logedRegisteredUser.email)
            // A customer without an access token still sends the email, with the token cleared.
            if (logedRegisteredUser.customerAccessToken != null) {
                cartBuyerIdentityInput.setCustomerAccessToken(logedRegisteredUser.customerAccessToken.accessToken)
            } else {
                cartBuyerIdentityInput.setCustomerAccessToken(null)
            }
        } else {
            cartBuyerIdentityInput.setEmail(null)
            cartBuyerIdentityInput.setCustomerAccessToken(null)
        }

        // The country comes from the selected currency; without one the country code is cleared
        // too.
        if (AppConfig.config.selectedCurrency != null && AppConfig.config.selectedCurrency.countryCode != null) {
            cartBuyerIdentityInput.setCountryCode(
                Storefront.CountryCode.fromGraphQl(
                    AppConfig.config.selectedCurrency.countryCode
                )
            )
        } else {
            cartBuyerIdentityInput.setCountryCode(null)
        }

        return cartBuyerIdentityInput
    }

    suspend fun executeCartCouponUpdate(cartId: String?, couponCodes: List<String>?): Any {
        val mutationDef =
            Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition { q -> q.discountCodes(couponCodes) }
        val payloadDef = Storefront.CartDiscountCodesUpdatePayloadQueryDefinition { q ->
            q.cart(queryDef).userErrors { it.message().code() }
        }
        val response =
            getNetworkRepository().updateDiscountCodes(ID(cartId), mutationDef, payloadDef)
        // Only a discount update payload is mapped; any other response is returned unchanged.
        if (response is Storefront.CartDiscountCodesUpdatePayload) {
            val payload = response as Storefront.CartDiscountCodesUpdatePayload
            payload.getCart()
            val updatedCart = ShopifyMapper.toCart(payload.getCart())
            // The mapped cart is stored in the SDK utility and in the local cart and DB before
            // user errors are applied, so the cart is updated even when the server reports errors.
            sdkUtility?.setCart(updatedCart)
            updateInLocalCartAndDB(updatedCart)
            val errors = payload.getUserErrors()
            if (errors != null) {
                updateErrorInLocalCart(errors)
            }
            return updatedCart
        }
        return response
    }

    private fun getCartLineInputArray(lineItems: List<ShoppingCartItem>): List<Storefront.CartLineInput>? {
        // Without a context no default attribute config is passed, and getCartLineInput gets null.
        val config: HashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        return getCartLineInput(config, lineItems)
    }

}
