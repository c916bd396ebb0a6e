/*
 * Keeps the app's local cart, its database rows and the remote Storefront cart in step, and works
 * out the figures the cart screens show. Cart mutations (create, add or update lines, buyer
 * identity, discount codes) are built from ShoppingCartItem lists by getCartLineInput and
 * getCartLineUpdateInput and sent through networkRepository. The payloads returned by the create,
 * line-update and discount-code calls are mapped to a CartModel and passed to
 * updateInLocalCartAndDB. That method rewrites the database, reloads the LocalCart singleton from
 * it and moves lines the server refused back among the not-synced items, so the local cart, the
 * database and SDKUtility's cart hold one state. Other paths parse web-view cart JSON into items,
 * check local items against server lines before checkout, build order-detail rows and send
 * analytics; background work runs in one IO scope that clearService cancels.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphError
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.plobalapps.shopify.buy3.cart.CartRepository
import ecommerce.plobalapps.shopify.buy3.cart.CartRepositoryImpl
import ecommerce.privaza.shopify.buy3.cart.ShoppingCartNetworkRepositoryImpl
import ecommerce.plobalapps.shopify.buy3.cart.StorefrontCartApi
import ecommerce.privaza.shopify.buy3.localization.CartQueryDefinitionBuilder
import ecommerce.privaza.shopify.buy3.localization.ProductVariantQueryBuilder
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper
import ecommerce.privaza.shopify.buy3.mapper.Preconditions
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.InitModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import ecommerce.privaza.shopify.buy3.localization.MetafieldsQueryDefinition
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import ecommerce.privaza.shopify.buy3.model.Customer
import kotlinx.coroutines.launch
import org.json.JSONArray
import android.text.TextUtils
import com.shopify.graphql.support.Input
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONObject
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.Variant
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import org.json.JSONException
import privaza.android.baselib.R
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.model.UserErrors
import android.os.Bundle
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import kotlinx.coroutines.runBlocking
import ecommerce.plobalapps.shopify.cart.VariantData
import kotlinx.coroutines.withContext
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.search.CartAvailabilityRequest
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductOptions
import android.os.Message
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.account.CustomerAccountLoader
import ecommerce.privaza.shopify.account.DiscountSyncTask
import ecommerce.privaza.shopify.remote.ProductLoader
import ecommerce.privaza.shopify.remote.UserAuthenticator
import ecommerce.privaza.shopify.related.RelatedProductsRequest
import kotlinx.coroutines.cancel
import privaza.android.baselib.cart.ErrorReportTask

/**
 * Handles all the operation part of the SDK */
class CartService(val mContext: Context) {

    /**
     * Set to mContext in init; the class uses both names for the same Context.
     */
    internal var context: Context
    /**
     * Lazy because graphClient is only assigned in init, which runs after this declaration; an
     * eager initializer would read graphClient before it is set. The repository is created on
     * first use and reused after that.
     */
    internal val networkRepository: StorefrontCartApi by lazy { ShoppingCartNetworkRepositoryImpl(graphClient) }
    /**
     * Lazy for the same reason as networkRepository: dataHelper is assigned only in init, after
     * this line.
     */
    internal val dbRepository: CartRepository by lazy { CartRepositoryImpl(dataHelper) }
    /**
     * Cart selection set shared by every cart mutation payload below, so each response is fetched
     * with the same fields before ShopifyMapper.toCart maps it.
     */
    private var queryDef: Storefront.CartQueryDefinition
    /**
     * Variant selection set carrying the image query from getImageQuery; every fetchVariants call
     * in this class uses it.
     */
    private var productQuery: Storefront.ProductVariantQueryDefinition
    private var sharedPreferenceUtility: SharedPreferenceUtility?
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Read once in init from the app's preferences, false when missing, so later preference
     * changes are not seen by this instance. It decides whether cartInput adds a buyer identity,
     * and it is passed to updateCartLines.
     */
    private var internationalization: Boolean
    private var gson :Gson  = Gson()
    private var graphClient:GraphClient
    /**
     * The process-wide LocalCart singleton, also changed through CartHelper;
     * fetchAllItemsFromDBToLocalCart replaces its item maps in place.
     */
    private val localCart : LocalCart
    private var dataHelper : ShopifyDbHelper
    private var sdkUtility : SDKUtility? = null
    /**
     * Set by storeWebViewNotAvailableProductItem while parseData runs, so it holds only the last
     * parsed web-view item that is not available for sale.
     */
    private var notAvailableShippingProtectionItem : ShoppingCartItem? = null
    private var utility : Utility
    private var requestHandler : RequestHandler
    /**
     * Tracker whose trackEvent and logEvent carry the cart analytics events sent below.
     */
    private var plobalFunctions: AnalyticsTracker
    /**
     * Cache of the parsed init JSON. The first defaultAttributeConfig call that finds stored JSON
     * fills it, and later changes to the stored JSON are not seen by this instance.
     */
    private var initJsonModel: InitModel? = null


    /**
     * context is assigned first because the helpers built next are given it. The
     * internationalization read at the end applies !! to the preference result, so a null
     * SharedPreferenceUtility instance makes construction throw.
     */
    init {
        context = mContext
        queryDef = CartQueryDefinitionBuilder(mContext)
        productQuery= ProductVariantQueryBuilder(getImageQuery())
        sharedPreferenceUtility = SharedPreferenceUtility.getInstance()
        graphClient = SDKUtility.getNoCacheGraphClient()
        localCart = LocalCart.getInstance()
        dataHelper = ShopifyDbHelper.getInstance(context)
        sdkUtility = SDKUtility.getInstance(mContext)
        utility = Utility.getInstance(context)
        requestHandler = RequestHandler(context)
        plobalFunctions = AnalyticsTracker.getInstanceOfPlobalFunctions(context)
        internationalization = sharedPreferenceUtility?.getBoolean(context, context.packageName,
            context.getString(AppResourceIds.StringIds.internationalization_key), false)!!
    }
    /**
     * Builds the image selection for variant queries: id, altText, and a url transformed to half
     * the device width and half the image_height dimension. The two leading flags passed to
     * ImageQueryGenerator.imageTransformInput depend on the image config. A square or vertical
     * view type gives (true, false), any other view type gives (false, false), and no config gives
     * (false, true).
     */
    private fun getImageQuery(): Storefront.ImageQueryDefinition {
        return Storefront.ImageQueryDefinition {
            // Calculate device width
            val deviceWidth = AnalyticsTracker.getInstanceOfPlobalFunctions(context.applicationContext).getDeviceWidth()
            // Integer division; a device 1080 pixels wide gives imageWidth 540.
            val imageWidth = deviceWidth / 2

            // Calculate image height
            val imageHeight = context.resources.getDimension(AppResourceIds.DimenKeys.image_height).toInt() / 2

            if (AppConfig.instance.getImageConfigModel() != null) {
                when (AppConfig.instance.getImageConfigModel().getImage_view_type()) {
                    "square", "vertical" -> {
                        it.id().url { e -> e.transform(ImageQueryGenerator.imageTransformInput(true, false, imageHeight, imageWidth)) }
                            .altText()
                    }

                    else -> {
                        it.id().url { e -> e.transform(ImageQueryGenerator.imageTransformInput(false, false, imageHeight, imageWidth)) }
                            .altText()
                    }
                }
            } else {
                it.id().url { e -> e.transform(ImageQueryGenerator.imageTransformInput(false, true, imageHeight, imageWidth)) }
                    .altText()
            }
        }
    }


    /**
     * Creates a remote cart from lineItems. On a CartCreatePayload the cart is mapped, its id
     * saved under cart_id_key, handed to SDKUtility and merged into the local cart and database,
     * and the first user error is recorded. The mapped cart is returned, or null when the payload
     * has no cart. Any other result, a GraphError included, is returned unchanged, so callers must
     * check the type of the returned value.
     */
    suspend fun executeCreateCart(lineItems: List<ShoppingCartItem>): Any? {
        val input = cartInput(lineItems)
        val cartCreatePayloadQueryDefinition = Storefront.CartCreatePayloadQueryDefinition { q ->
            q.cart(queryDef).userErrors { it.message().code().field()}
        }
        val any = networkRepository.createCart(input, cartCreatePayloadQueryDefinition)
        if (any is Storefront.CartCreatePayload) {
            val cart = any.cart?.let { ShopifyMapper.toCart(it) }
                if (cart != null) {
                sharedPreferenceUtility?.putString(
                    mContext, mContext.packageName,
                    mContext.resources.getString(AppResourceIds.StringIds.cart_id_key),
                    cart.id
                )
            }
            cart?.let { sdkUtility?.setCart(it) }
            cart?.let { updateInLocalCartAndDB(it) }
            // Runs after the local merge, so a user error is recorded even when lines were merged;
            // updateErrorInLocalCart keeps only the first error.
            any.userErrors?.let { updateErrorInLocalCart(it) }
            return cart
        } else if (any is GraphError) {
            return any
        } else {
            return any
        }
    }
    /**
     * Builds the create input from three parts. A buyer identity is added when the user is logged
     * in, or when internationalization is on with a selected currency. Lines come from
     * getCartLineInput with the default line attributes. The stored discount code is added when it
     * is non-empty. getCartBuyerIdentityUpdateInput gets null here, so email and access token are
     * null and only the country code can be set. Only items with no cart line id that are
     * available for sale become lines, so a list of already-synced items yields an input with no
     * lines.
     */
    private fun cartInput(lineItems: List<ShoppingCartItem>): Storefront.CartInput {
        val attributes: LinkedHashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty")
        val inputBuilder = Storefront.CartInput()
        // Example: a logged-out user with internationalization on and a selected currency still
        // gets a buyer identity, carrying only that currency's country code.
        if (utility.IsUserLoggedIn() || (internationalization && AppConfig.instance.getSelectedCurrency() != null)) {
            AppLog.log("cartCreateBuyerIdentity", "" + utility.IsUserLoggedIn() + internationalization)
            inputBuilder.buyerIdentity = getCartBuyerIdentityUpdateInput(null)
        }
        inputBuilder.lines = getCartLineInput(attributes, lineItems)
        if(CartModel.getDiscount() != null && CartModel.getDiscount().code.isNotEmpty())
            inputBuilder.discountCodes = kotlin.collections.ArrayList<String>().also { it.add(
                CartModel.getDiscount().code) }
        return inputBuilder
    }

    /**
     * Sends one combined update for an existing cart. getCartLineInputArray takes items without a
     * cart line id as new lines, and getCartLineUpdateInputArray takes those with one. Each item
     * therefore lands in exactly one list, except a new item not available for sale, which lands
     * in neither. The region is the country code saved from the last cart response, or "" before
     * any. Only a CartLinesUpdatePayload result is mapped, stored in SDKUtility and merged
     * locally; any other result, a GraphError included, is returned unchanged.
     */
    suspend fun executeAddUpdateCart(lineItems: List<ShoppingCartItem>, cartId: String?): Any? {
        val cartLineInput = getCartLineInputArray(lineItems)
        val cartLineUpdateInput = getCartLineUpdateInputArray(lineItems)
        val cartBuyerIdentityUpdateInput =getCartBuyerIdentityUpdateInput(null)
        val region : String = localCart.buyerIdentityCountryCode ?: ""

        val globalCartId : ID = ID(cartId)
        // The three payload definitions select the same cart and user-error fields, one for each
        // payload type passed to updateCartLines.
        val cartLinesAddInputQuery: Storefront.CartLinesAddPayloadQueryDefinition =
            Storefront.CartLinesAddPayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { it.message().code().field() }
            }
        val cartUserError: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition =
            Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { it.message().code().field() }
            }
        val cartLinesUpdateInput: Storefront.CartLinesUpdatePayloadQueryDefinition =
            Storefront.CartLinesUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { it.message().code().field() }
            }

        val any= networkRepository.updateCartLines(
            globalCartId, internationalization,
            region, cartLineInput, cartLineUpdateInput,
            cartBuyerIdentityUpdateInput,cartLinesAddInputQuery, cartUserError, cartLinesUpdateInput
        )


        if (any is Storefront.CartLinesUpdatePayload) {

            val items = any.cart
                val cart = ShopifyMapper.toCart(items)
                sdkUtility?.setCart(cart)
                Log.e("CART RESPONSE::", cart.toString())
                updateInLocalCartAndDB(cart)
                val userError = any.userErrors
                userError?.let { updateErrorInLocalCart(it) }
            return cart
        } else if (any is GraphError) {
            return any
        } else {
            return any
        }
    }


    /**
     * Loads the variants named in a comma-separated id list and turns them into one cart item.
     * Each part is combined with the ProductVariant gid prefix by IDutility.getEndPointwithID, so
     * "111,222" gives two IDs in one fetchVariants request. i and nameObj are passed on as
     * createShoppingCartItem's quantity and product type. That method overwrites a single item for
     * each product, so the returned item describes the last mapped product. A null result from
     * fetchVariants gives null.
     */
    suspend fun fetchProductByVariantId(
        variantIds : String, initDataMap: kotlin.collections.LinkedHashMap<String, String>?, i: Int, nameObj: String
    ): ShoppingCartItem? {
        var splitVariantId = variantIds.split(",")
        var variantIdsList = ArrayList<ID>()
        for (variantId in splitVariantId) {

            variantIdsList.add(ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/",variantId)))
        }
        val nodes = networkRepository.fetchVariants(variantIdsList, productQuery)
        return (nodes as kotlin.collections.ArrayList<Storefront.ProductVariant>?)?.let {
            val productModel: ArrayList<ProductModel> = MetaFieldMapper.getInstance(context).mapVariantsToProducts(it)
            createShoppingCartItem(productModel, initDataMap, i, nameObj)
        }
    }

    // Excerpt: this part of CartService covers the sending of available cart products,
    // the buyer identity and coupon updates, and the helpers that build cart line inputs.
    private suspend fun isItemAvailableForSaleInLocalCart(item: ShoppingCartItem?): Boolean {
        // Re-fetches the item's variant with its own attributes, quantity and product type.
        // Returns true only when an item comes back and its isAvailableForSale is true. item must
        // be non-null, or the !! throws.
        val variantId: String
        variantId = item!!.variant_id
        val customAttributes = item.customAttributes
        val quantity = item.quantity
        // A null product_type becomes "", so createShoppingCartItem leaves the fetched product's
        // type as it is, because it only writes non-empty types.
        val productType =
            if (item.product.product_type != null) item.product.product_type else ""
        val productResponse =
            fetchProductByVariantId(variantId, customAttributes, quantity, productType)
        return productResponse != null && productResponse.isAvailableForSale
    }

    /**
     * Keeps the items of cartItemList whose variant comes back from one fetchVariants request. The
     * request asks for productIDsList, the variant ids of the not-synced local items and their
     * linked products, so an item of cartItemList outside that set is dropped. Matching items are
     * changed in place (product replaced, marked available, availQuantity -1) and returned; a null
     * response gives an empty list.
     */
    suspend fun sendOnlyAvailableProducts(cartItemList: List<ShoppingCartItem>?): ArrayList<ShoppingCartItem> {
        val ids = productIDsList
        val productVariantList = ids.split(",")

        val productList = ArrayList<ID>()
        for (selProduct in productVariantList) {
            val variantId = ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", selProduct))
            productList.add(variantId)
        }

        var availableCartItems = ArrayList<ShoppingCartItem>()
        val nodes = networkRepository.fetchVariants(productList, productQuery)
        if (nodes != null) {
            val productModels = MetaFieldMapper.getInstance(context).toProductModels(nodes)
            availableCartItems = productModels.parseProductsResponse(cartItemList)
        }
        return availableCartItems
    }

    /**
     * Compares every item with every variant of every returned product by variant id. An item is
     * appended once per matching variant, so an id found in two returned products adds it twice.
     * items must be non-null, or the !! throws.
     */
    private fun ArrayList<ProductModel>.parseProductsResponse(items: List<ShoppingCartItem>?): ArrayList<ShoppingCartItem> {
        val newCartItem = ArrayList<ShoppingCartItem>()
        for (item in items!!) {
            for (pro in this) {
                for (`var` in pro.variantList) {
                    if (item.variant_id == `var`.variants_Id) {
                        item.product = pro
                        item.isAvailableForSale = true
                        item.isItemAvailableOnShopify = true
                        item.availQuantity = -1
                        newCartItem.add(item)
                    }
                }
            }
        }
        return newCartItem
    }

    /**
     * Recomputed on every read. For each not-synced item it adds the item's variant id, then the
     * variant_id values from the item's pa_linked_products JSON array. The set drops duplicates,
     * and since a HashSet has no order, the joined string has no fixed order either. An empty
     * local cart gives "".
     */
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
                        // excludeProperties is one String and the test below is a case-insensitive
                        // substring test, so with "gift_note,engraving" an attribute keyed
                        // engraving is dropped. When excludeProperties is null or empty the
                        // attributes are used as they are. If the exclusion drops
                        // pa_linked_products, that item's linked variants are not collected.
                        val excludedKeys = product.excludeProperties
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

                        if (customAttributes.containsKey("pa_linked_products")) {
                            // Malformed JSON, or an entry without variant_id, stops this item's
                            // linked list at that point; ids added before the error stay in the
                            // set.
                            try {
                                val linkedProductsString = customAttributes["pa_linked_products"]
                                val linkedProducts = JSONArray(linkedProductsString)

                                for (j in 0 until linkedProducts.length()) {
                                    val jsonObject = linkedProducts.getJSONObject(j)
                                    val linkedVariantId = jsonObject.getString("variant_id")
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

            return set.joinToString(",")
        }

    /**
     * True as soon as one item is neither available on Shopify nor sent as a cart line (empty
     * cartLineItemId); an empty list gives false. It applies the same test as
     * isNotAvailableProductToRemove to a whole list.
     */
    fun isNotAvailableProduct(items: List<ShoppingCartItem>): Boolean {
        for (item in items) {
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

    /**
     * Fetches the nodes of every product in productList with the given metafield identifiers in
     * one fetchNodes request, then passes them with the list to
     * ShopifyMapper.updateProductDetails, whose result is returned. Each id is built from
     * product_id with the Product gid prefix, e.g. "42". productList must be non-null, or the !!
     * throws; a null response gives null.
     */
    suspend fun fetchProductsMetaFieldsAndPrice(
        productList: ArrayList<ProductModel>?,
        metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>?
    ): ArrayList<ProductModel>? {
        val ids = ArrayList<ID>()
        val metaFieldsQueryDef = MetafieldsQueryDefinition(metafieldIdentifiers)

        for (i in productList!!.indices) {
            val selProduct = ID(IDutility.getEndPointwithID("gid://shopify/Product/", productList[i].product_id))
            ids.add(selProduct)
        }

        // create node query using identifiers and metafields query defined above
        val nodes = networkRepository.fetchNodes(ids, metaFieldsQueryDef)
        return if (nodes != null) {
            val collectionsResponseModel = ShopifyMapper.updateProductDetails(context, nodes, productList, true, "")
            collectionsResponseModel
        } else null
    }

    /**
     * Returns before the request is sent, since the update runs in scope. The response is
     * discarded, so the local cart is not updated from it, and the payload asks only for
     * user-error messages besides the cart. After clearService nothing is sent.
     */
    fun executeBuyerIdentity(cartId: String, customer: Customer?) {
        scope.launch {
            val buyerIdentityUpdateInput = getCartBuyerIdentityUpdateInput(customer)
            val customQuery = Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { it.message() }
            }
            networkRepository.updateBuyerIdentity(
                cartId,
                buyerIdentityUpdateInput,
                customQuery
            )
        }
    }

    /**
     * Fills a buyer identity from an optional customer and the selected currency. A customer sets
     * the email, plus the access token when one is present; a null customer sets both to null. The
     * country code comes from AppConfig.config.selectedCurrency, e.g. countryCode "CA" goes
     * through Storefront.CountryCode.fromGraphQl, and it is set to null when there is no currency
     * or code.
     */
    private fun getCartBuyerIdentityUpdateInput(logedRegisteredUser: Customer?): Storefront.CartBuyerIdentityInput {
        val cartBuyerIdentityInput = Storefront.CartBuyerIdentityInput()

        if (logedRegisteredUser != null) {
            cartBuyerIdentityInput.setEmail(logedRegisteredUser.email)
            if (logedRegisteredUser.customerAccessToken != null) {
                cartBuyerIdentityInput.setCustomerAccessToken(logedRegisteredUser.customerAccessToken.accessToken)
            } else {
                cartBuyerIdentityInput.setCustomerAccessToken(null)
            }
        } else {
            cartBuyerIdentityInput.setEmail(null)
            cartBuyerIdentityInput.setCustomerAccessToken(null)
        }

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

    /**
     * Replaces the cart's discount codes with couponCodes. A CartDiscountCodesUpdatePayload is
     * mapped, stored in SDKUtility and merged into the local cart and database, its first user
     * error is recorded, and the mapped cart is returned. Any other response is returned
     * unchanged. The payload selects error messages and codes but no error fields.
     */
    suspend fun executeCartCouponUpdate(cartId: String?, couponCodes: List<String>?): Any? {
        val mutationDef =
            Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition { q -> q.discountCodes(couponCodes) }
        val payloadDef = Storefront.CartDiscountCodesUpdatePayloadQueryDefinition { q ->
            q.cart(queryDef).userErrors { it.message().code() }
        }
        val response =
            networkRepository.updateDiscountCodes(ID(cartId), mutationDef, payloadDef)
        if (response is Storefront.CartDiscountCodesUpdatePayload) {
            val payload = response as Storefront.CartDiscountCodesUpdatePayload
            payload.getCart()
            val updatedCart = ShopifyMapper.toCart(payload.getCart())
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

    /**
     * Builds new-line inputs with the default line attributes from the init JSON. A missing or
     * unreadable config gives null, and getAttributes then uses only each item's own attributes.
     */
    private fun getCartLineInputArray(lineItems: List<ShoppingCartItem>): List<Storefront.CartLineInput> {
        val config: HashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        return getCartLineInput(config, lineItems)
    }

    /**
     * Builds the order-summary rows: subtotal, an extra-price row when linked products add cost,
     * total, and a tax row when the cart has tax. calculateTotalAndDiscountForOrderDetails returns
     * [discount, subtotal at the higher price, total at the current price, extra], and the sums
     * are taken slot by slot. mainTotal therefore collects the discount slot plus
     * getExternalDiscountApplied, and subTotal the current-price slot. Items whose variant id is
     * not in their product's variant list add nothing. An exception ends the build and returns
     * whatever rows were already added.
     */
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
            // A null or empty list gives a subtotal row and a total row of 0 and no tax row.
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
                        // Example: quantity 2, price 8 and original price 10, with no subscription
                        // or attribute discount, give [4, 20, 16, 0], so mainTotal 4,
                        // orginalPriceTotal 20 and subTotal 16.
                        val array = calculateTotalAndDiscountForOrderDetails(every, variant, product)
                        mainTotal += array[0]
                        orginalPriceTotal += array[1]
                        subTotal += array[2]
                        extraPriceAddon += array[3]
                    }
                }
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

    /**
     * The subtotal row shows the larger of the two sums, 20 rather than 16 in the example above,
     * and the total row shows mainTotal. Rows are added in the order subtotal, extra price, total,
     * tax.
     */
    private fun addOrderDetailsItem(mainTotal: Float, orginalPriceTotal: Float, subTotal: Float,
                                    extraPriceAddon: Float, subTotalModel: OrderDetailsItemModel,
                                    totalModel: OrderDetailsItemModel, listToDisplay: ArrayList<OrderDetailsItemModel>,
                                    totalTaxAmountModel: OrderDetailsItemModel) {
        if (orginalPriceTotal > subTotal)
            subTotalModel.amount = orginalPriceTotal
        else
            subTotalModel.amount = subTotal

        totalModel.amount = mainTotal
        listToDisplay.add(subTotalModel)
        if (extraPriceAddon > 0f) {
            listToDisplay.add(setExtraPriceOrderModel(extraPriceAddon))
        }
        listToDisplay.add(totalModel)
        createTotalTaxAmountForOrderDetails(totalTaxAmountModel, listToDisplay)
    }

    /**
     * Works out the figures for one item. mTotal is price × quantity. The second slot uses the
     * original price when it is positive and higher than the price, and the price otherwise. The
     * discount slot prefers the line_item_discounted_amount attribute, then the original-price
     * difference, then the selling-plan difference from fetchSubscriptionDiscount.
     */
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
            val dis = oPriceTotal - mTotal
            if (dis > 0f) {
                dis
            } else {
                subscriptionDiscount
            }
        }
        return arrayOf(subscriptionDiscount, subTotal, mTotal, extraPrice)
    }

    /**
     * The tax row comes from localCart.totalTaxAmount, which updateInLocalCartAndDB copies from
     * the last cart response; a null or zero tax adds no row.
     */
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

    /**
     * Returns an empty model for an amount of 0 or less; addOrderDetailsItem calls it only for
     * amounts above 0.
     */
    private fun setExtraPriceOrderModel(extraPriceAddon: Float): OrderDetailsItemModel {
        val model = OrderDetailsItemModel()
        if (extraPriceAddon > 0f) {
            model.name = mContext.getString(AppResourceIds.StringIds.extraPriceAddon)
            model.isAdd = true
            model.amount = extraPriceAddon
        }
        return model
    }

    /**
     * Needs a selling plan id and a subscriptionString JSON holding a "price" string. Example:
     * variant price 10, plan price "8.5" and quantity 3 give (10 − 8.5) × 3 = 4.5. A malformed
     * string throws here without a catch, and handleOrderDetailRequest's catch then ends the whole
     * build.
     */
    private fun fetchSubscriptionDiscount(every: ShoppingCartItem, variant: Variant): Float {
        var subscriptionDiscount = 0f
        if (every.selling_plan_id != null && every.selling_plan_id.isNotEmpty() && every.subscriptionString.isNotEmpty()) {
            val json = JSONObject(every.subscriptionString)
            subscriptionDiscount = (variant.price - json.getString("price").toFloat()) * every.quantity
        }
        return subscriptionDiscount
    }

    /**
     * Returns (discount, extraPrice) from the item's attributes. When excludeProperties is set and
     * non-empty, an attribute whose whole key equals it, ignoring case, is left out first.
     * pa_linked_products entries with a product_id and a non-null price add price × qty to the
     * extra price, e.g. price "5" with qty "2" adds 10. line_item_discounted_amount times quantity
     * replaces the discount, e.g. "1.5" at quantity 4 gives 6. A parse error stops the scan but
     * keeps the sums reached so far.
     */
    private fun calculateExtraDiscount(every: ShoppingCartItem, product: ProductModel, subscriptionDiscount: Float, extraPrice: Float): Pair<Float, Float> {
        var subscriptionDiscount1 = subscriptionDiscount
        var extraPrice1 = extraPrice
        var customAttributes = every.customAttributes
        if (customAttributes != null) {
            var isNeedToRemoveAddOn = false
            val custAttributeModified = LinkedHashMap<String, String>()
            val propertyNameForExclusion = product.excludeProperties
            if (propertyNameForExclusion != null) {
                // The only caller passes every.product as product, so both exclusion checks read
                // the same value.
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
                                val price = productPrice.toFloat() * productQuantity.toFloat()
                                extraPrice1 += price.toFloat()
                            }
                        }
                    }
                }
                if (customAttributes.containsKey("line_item_discounted_amount")) {
                    val discountedAmountPerItem = customAttributes["line_item_discounted_amount"]
                    if (!TextUtils.isEmpty(discountedAmountPerItem)) {
                        subscriptionDiscount1 = discountedAmountPerItem!!.toFloat() * every.quantity
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Pair(subscriptionDiscount1.toFloat(), extraPrice1.toFloat())
    }

    /**
     * Sums every discount allocation on SDKUtility's cart lines, e.g. allocations of 2.0 and 3.0
     * give 5.0. The stored CartModel discount counts only when there is no such cart or it has no
     * lines, and then only when it is marked applicable.
     */
    private fun getExternalDiscountApplied(): Float {
        val cart = sdkUtility?.getCart()
        var discountApplied = 0f
        if (cart != null && cart.lineItems.size > 0) {
            val lineItems = cart.lineItems
            for (i in 0 until lineItems.size) {
                val discountAllocations = lineItems[i].discountAllocations
                if (discountAllocations != null && discountAllocations.size > 0) {
                    for (j in 0 until discountAllocations.size) {
                        discountApplied += discountAllocations[j].amount.toFloat()
                    }
                }
            }
        } else if (CartModel.getDiscount() != null) {
            if (CartModel.getDiscount().applicable) {
                discountApplied = CartModel.getDiscount().amount.toFloat()
            }
        }
        return discountApplied
    }


    private fun getCartLineUpdateInputArray(forUpdate: List<ShoppingCartItem>): List<Storefront.CartLineUpdateInput> {
        val linkedHashMap = this.context?.let { defaultAttributeConfig(it) }?.first
        return getCartLineUpdateInput(linkedHashMap, forUpdate)
    }

    /**
     * Merges an item's attributes with the default line attributes. When both have
     * hide_from_display, the item's value is read as a JSON array, the config list is appended and
     * the key is consumed from the config, so ["a"] plus ["b"] sends ["a","b"]. Every other item
     * key is copied as it is. The config keys left over are appended with toString of their
     * Gson-parsed value, so a config number 1 is sent as "1.0". An item hide_from_display value
     * that is not a JSON array throws out of this method.
     */
    fun getAttributes(map: HashMap<String, Any>?, shoppingCartItem: ShoppingCartItem): List<Storefront.AttributeInput> {
        val attributes = arrayListOf<Storefront.AttributeInput>()
        val customAttributeConfig: HashMap<String, Any> = HashMap()
        if (map != null) {
            customAttributeConfig.putAll(map)
        }
        if (shoppingCartItem.customAttributes != null && shoppingCartItem.customAttributes.size > 0) {
            val customAttributes: HashMap<String, String> = shoppingCartItem.customAttributes
            for (key in customAttributes.keys) {
                if (customAttributeConfig.isNotEmpty() && customAttributeConfig.containsKey(key) && key.equals("hide_from_display", true)) {
                    val jsonArr = JSONArray(customAttributes[key])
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

    /**
     * Builds add-line inputs only for items that have no cart line id and are available for sale,
     * so the result can be shorter than itemList, or empty. The variant gid is trimmed of leading
     * and trailing spaces and control characters. A selling plan id that already holds the
     * SellingPlan gid prefix is used as it is; otherwise it goes through
     * IDutility.getEndPointwithID. Attributes are set only when getAttributes returns some.
     */
    private fun getCartLineInput(map: HashMap<String, Any>?, itemList: List<ShoppingCartItem>): List<Storefront.CartLineInput> {
        val items: MutableList<Storefront.CartLineInput> = arrayListOf()
        itemList
                .filter { it.cartLineItemId.isNullOrEmpty() && it.isAvailableForSale }
                .mapTo(items) {
                    val variant_id: String = it.variant_id
                    var product = ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_id).trim { ch -> ch <= ' ' })
                    val cartLineInput = Storefront.CartLineInput(product)
                    cartLineInput.setQuantity(it.quantity)

                    if (it.selling_plan_id != null && it.selling_plan_id.isNotEmpty()) {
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

    /**
     * Builds update inputs for items that already have a cart line id. A single-line variant gets
     * its quantity, capped at the available quantity when the stepper was clicked. An available
     * quantity of -1 or below means no cap.
     */
    private fun getCartLineUpdateInput(map: HashMap<String, Any>?, itemList: List<ShoppingCartItem>): List<Storefront.CartLineUpdateInput> {
        val items: MutableList<Storefront.CartLineUpdateInput> = arrayListOf()
        itemList
                .filter { !it.cartLineItemId.isNullOrEmpty() }
                .mapTo(items) {
                    var lineItemInstance = Storefront.CartLineUpdateInput(ID(it.cartLineItemId))
                    val variantId = it.variant_id
                    // When the variant has more than one line in the local cart, a quantity is set
                    // only on lines whose stepper was clicked. It is capped so that all lines of
                    // that variant in itemList fit the available quantity. An unclicked line of
                    // such a variant gets no quantity on its input.
                    if (isBuy1Get1ItemPresent(variantId)) {
                        if (it.isStepperClicked) {
                            val variantLines = itemList.filter { line -> line.variant_id == variantId }
                            val quantityTotalForBxGy = getQuantityTotalForBxGy(variantLines)
                            // Example: available 5, with a clicked line of 4 and an unclicked line
                            // of 2, totals 6 > 5, so the clicked line is set to 5 − 2 = 3. At 3
                            // and 2 the total of 5 fits, and 3 is sent.
                            if (it.variantAvailableQuantity > -1 && quantityTotalForBxGy > it.variantAvailableQuantity) {
                                lineItemInstance.setQuantity(it.variantAvailableQuantity - getNotUpdatedBxGyQuantity(variantLines))

                            } else {
                                lineItemInstance.setQuantity(it.quantity)
                            }
                        }

                    } else {
                        if (it.isStepperClicked) {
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

    /**
     * Reads the default line item and order attributes from the stored init json.
     * */
    private fun defaultAttributeConfig(context: Context): androidx.core.util.Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? {
        // Reads the stored init JSON; an empty value returns null without parsing. The model is
        // parsed on the first non-empty read and then reused from initJsonModel. The defaults are
        // read only when its error field converts to 0. The result pairs the line item attributes
        // with the order attributes, each null when absent, or gives two nulls when there is no
        // defaultAttribute. A non-zero error or any exception gives null, and callers then use no
        // defaults.
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val init = sharedPreferences.getString(context.resources.getString(R.string.init_json), "")
        try {
            if (init!!.isNotEmpty()) {
                if (initJsonModel == null) {
                    initJsonModel = gson.fromJson<InitModel>(init, InitModel::class.java)
                }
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
                    return androidx.core.util.Pair(null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Merges a server cart into the local cart and the database. Totals, checkout URL and country
     * code are copied, and the cart id is taken only when none is stored. Synced items are folded
     * into the not-synced map and the synced map cleared, so convertCartToShoppingCartItemList can
     * find the earlier item for any line key. The line map is built before the database is
     * rewritten, because setShoppingCartItemData looks products up in localCart, whose maps
     * fetchAllItemsFromDBToLocalCart then replaces.
     */
    private fun updateInLocalCartAndDB(cart: CartModel?) {
        if (localCart != null) {
            if(localCart.cartID.isNullOrEmpty()) localCart.cartID = cart?.id
            AppLog.log("cartId", cart?.id)
            localCart.checkoutUrl = cart?.checkoutUrl
            localCart.cartTotal = cart?.total?.toDouble()
            localCart.subTotalAmount = cart?.subtotal?.toDouble()
            localCart.totalTaxAmount = cart?.tax?.toDouble()
            localCart.buyerIdentityCountryCode = cart?.countryCode
            // putAll overwrites a not-synced key that is also synced with the synced list; the !!
            // throws if the synced map is null.
            localCart.notSyncedCartItems?.putAll(localCart.syncedCartItems!!)
            localCart.syncedCartItems?.clear()

            var map = convertCartToShoppingCartItemList(cart, localCart.notSyncedCartItems!!)
            addDataToDB(cart)
            // addDataToDB returns only after its rewrite has finished, so the database is
            // complete when it is read back.
            var localCartUpdated = fetchAllItemsFromDBToLocalCart()
            // A null result means the reload failed. The new line map is then not applied, while
            // the database has already been rewritten.
            if(localCartUpdated!=null) {
                updateDataToLocalCart(map, localCartUpdated)
            }
            // Rows the shop did not take are deleted only now, after the lines it refused were
            // marked unavailable above, so a sold-out line stays visible.
            dataHelper?.deleteStaleCartItems()
        }
    }

    /**
     * Rewrites the database from the cart and blocks the calling thread until that is done. The
     * launched jobs belong to scope, not to runBlocking, so the joins are what make it wait. In a
     * cancelled scope the jobs do not run and the joins return at once, leaving only the
     * clearCartLineItemIds step applied.
     */
    private fun addDataToDB(cart: CartModel?) {
        runBlocking(Dispatchers.IO) {
            val attrMap = HashMap<String, Int>()
            // A cart with no line items leaves the database empty; the rows of a cart with lines
            // are updated from them below (saveCartLineItem needs the rows to still be there).
            // A null cart or null line item list throws on the comparison below.
            val cartLineItemCount = cart?.lineItems?.size
            if(cartLineItemCount!! == 0) dataHelper?.clearCart()
            if(cartLineItemCount!! > 0) {
                dataHelper?.clearCartLineItemIds()
                // Each step is joined before the next starts, keeping the order lines, then items,
                // with both sharing one attribute map.
                val job2 = scope.launch {
                    addDataToDbInserts(cart, attrMap)
                }
                job2.join()
                val jb1 = scope.launch {
                    updateDataInDb(cart, attrMap)
                }
                jb1.join()
            }
        }
    }


    /**
     * Strips the default line attributes from a server line's attributes; the result feeds
     * generateCartLineItemUniqueID. Keys found in the config are removed, except
     * hide_from_display. For that key, the line's JSON array loses every entry equal as a map to
     * one in the config list, so [{"k":"a"},{"k":"b"}] minus [{"k":"a"}] keeps [{"k":"b"}], and
     * the key is dropped when nothing is left. A missing or unreadable config removes nothing.
     */
    internal fun removeDefaultAttributes(cartItem: CartLineItem): LinkedHashMap<String, String> {
        val defaultAttributeConfig = defaultAttributeConfig(mContext)?.first ?: LinkedHashMap<String, Any>()
        val attributesData = LinkedHashMap<String, String>()

        attributesData.putAll(cartItem.attributes as Map<String, String>)
        (defaultAttributeConfig)?.let { localConfig ->
            localConfig.keys.forEach { key ->
                if (key.equals("hide_from_display", true)) {
                    val type = object : TypeToken<ArrayList<Any?>?>() {}.type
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


    /**
     * Turns the server lines into new ShoppingCartItems grouped by local unique id, in server
     * order; several lines can share a key. For each line, the earlier local item under that key
     * is looked up and passed on. When the new map holds fewer entries for the key than the
     * earlier not-synced map, as CartHelper.countByKey reports, every item under the key gets
     * availQuantity set to this line's quantity. cart must be non-null with a non-null line list;
     * an empty list gives an empty map.
     */
    @Throws(InterruptedException::class, JSONException::class)
    private fun convertCartToShoppingCartItemList(cart: CartModel?, notSyncedCartItems: LinkedHashMap<String, MutableList<ShoppingCartItem>>): LinkedHashMap<String, MutableList<ShoppingCartItem>> {
        var map = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
        val cartLineItemCount = cart?.lineItems?.size
        if (cartLineItemCount!! > 0) {
            for (cartItem in cart!!.lineItems.orEmpty()) {
                // generateCartLineItemUniqueID also writes the stripped attributes into
                // cartItem.defaultAttributes.
                val key = generateCartLineItemUniqueID(cartItem)
                var existingCartItem = ShoppingCartItem()
                if (notSyncedCartItems.containsKey(key)) {
                    val existingCartItemList = notSyncedCartItems[key]!!
                    existingCartItem = getPreviousShoppingCartItem(existingCartItemList, cartItem)
                }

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

    /**
     * Rebuilds the synced items from the server line map and settles the rest, after first
     * blocking the calling thread for 100 ms. A key that is also not synced and holds an item not
     * for sale with availQuantity 0 (the marks setShoppingCartItemData gives refused lines) goes
     * back to not-synced with the server items and leaves the map. All other keys become synced
     * and are removed from not-synced. Whatever is still not synced goes to
     * parseNotAvailableItems.
     */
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
        val allDbItemMap = map as MutableMap<String, MutableList<ShoppingCartItem>>
        val allCartLineItemsInServerCart = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
        // The loop iterates a copy because map loses keys inside it; removing from the map being
        // iterated would throw ConcurrentModificationException.
        allCartLineItemsInServerCart.putAll(allDbItemMap)
        for (lineItem in allCartLineItemsInServerCart) {
            if (notSynced11.containsKey(lineItem.key)) {
                for (item in lineItem.value) {
                    if (!item.isAvailableForSale && item.availQuantity == 0) {
                        notSynced11[item.line_item_unique_id] = map[item.line_item_unique_id] as MutableList<ShoppingCartItem>
                        map.remove(item.line_item_unique_id)
                    }
                }
            }
        }
        synced.putAll(allDbItemMap)
        val notSync = localCart.notSyncedCartItems!!

        for (lineItem in allDbItemMap) {
            if (notSync.containsKey(lineItem.key)) notSync.remove(lineItem.key)
        }
        // finalMap is a copy handed to parseNotAvailableItems, which removes quantity-zero keys
        // from it and copies the rest back into notSync.
        finalMap.putAll(notSync)

        parseNotAvailableItems(finalMap, notSync)
    }

    /**
     * Keeps only the first user error; an empty list leaves any earlier error in localCart
     * untouched.
     */
    private fun updateErrorInLocalCart(userErrors: List<Storefront.CartUserError>) {
        if (localCart != null) {
            if (userErrors.size>0) {
                localCart.userError = UserErrors(code = userErrors[0].code, message = userErrors[0].message, field = userErrors[0].field)
            }
        }
    }

    private fun generateCartLineItemUniqueID(item: CartLineItem): String {
        item.defaultAttributes = removeDefaultAttributes(item)
        val id = item.variantId.replace("gid://shopify/ProductVariant/", "")
        val attb = item.defaultAttributes
        val subscriptionId = item.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
        val excludedAttributes: String? = sharedPreferenceUtility?.getString(mContext, mContext.packageName, "excluded_attributes", null)
        return CartHelper.generateLineItemId(id, attb, null, subscriptionId, excludedAttributes)
    }

    /**
     * Picks the first earlier item whose discount details match the line's kind: both without
     * details, or both with some. No match gives a blank ShoppingCartItem.
     */
    private fun getPreviousShoppingCartItem(existingCartItemList: MutableList<ShoppingCartItem>, cartItem: CartLineItem): ShoppingCartItem {
        var pos = 0
        for (item in existingCartItemList) {
            if (item.cartLineDetailsModel == null && cartItem.lineDetails.size == 0) return existingCartItemList[pos]
            if (item.cartLineDetailsModel != null && item.cartLineDetailsModel.size > 0 && cartItem.lineDetails != null && cartItem.lineDetails.size > 0) return existingCartItemList[pos]
            pos++
        }
        return ShoppingCartItem()
    }

    /**
     * Settles the not-synced items left after a merge. Quantity 0 deletes the row and, after the
     * loop, its key; availQuantity 0 only marks the item not synced. Any other item is marked not
     * synced and not for sale, its row's availability and product JSON are updated, and its line
     * id is cleared, so neither getCartLineInput nor getCartLineUpdateInput picks it up. Keys are
     * removed after the loop because the key set is being iterated, and the remaining map is
     * copied into notSyncedMap.
     */
    private fun parseNotAvailableItems(map: LinkedHashMap<String, MutableList<ShoppingCartItem>> , notSyncedMap : LinkedHashMap<String, MutableList<ShoppingCartItem>>?) {
        val removedKeys = mutableListOf<String>()
        for (key in map.keys) {
            for (item in map[key].orEmpty()) {
                if (item.quantity == 0) {
                    removedKeys.add(key)
                    dataHelper?.deleteCartItem(item)
                } else if (item.availQuantity == 0) {
                    item.isSync = 0
                } else {
                    item.isSync = 0
                    item.isAvailableForSale = false
                    dataHelper?.updateCartAvailability(
                        item.product.product_id,
                        item.variant_id,
                        gson.toJson(item.product),
                        item.isAvailableForSale,
                        item.customAttributes
                    )
                    item.isItemAvailableOnShopify = false
                    item.availQuantity = -1
                    item.cartLineItemId = ""
                }
            }
        }
        for (item in removedKeys) {
            if (map.containsKey(item)) map.remove(item)
        }
        notSyncedMap?.putAll(map)
    }

    /**
     * Returns the product of the first item under the key, looking in synced items before
     * not-synced ones; an empty list or a missing key gives null. The returned object is shared
     * with that local item, so callers that change it change the item too.
     */
    private fun getProductByUniqueID(uniqueID: String): ProductModel? {
        val syncedCartItems = localCart?.syncedCartItems
        val notSyncedCartItems = localCart?.notSyncedCartItems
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

    /**
     * Builds a fresh local item from a server line, and the line's quantity replaces the earlier
     * item's at once. Discount allocations are parsed into cartLineDetailsModel with
     * has_discount_allocation 1; without them it is null and 0. A line the server marks not for
     * sale becomes availQuantity 0, quantity 1 and isSync 0, the pattern updateDataToLocalCart
     * moves back to not-synced. Other lines stay synced with availQuantity -1.
     */
    private fun setShoppingCartItemData(existingItem: ShoppingCartItem, item: CartLineItem, uniqueIdForLineItem: String): ShoppingCartItem {
        var quantity = existingItem.quantity
        val shoppingCartItemLineItem = ShoppingCartItem()
        shoppingCartItemLineItem.line_item_unique_id = uniqueIdForLineItem
        quantity = item.quantity
        shoppingCartItemLineItem.quantity = quantity
        shoppingCartItemLineItem.availQuantity = -1
        if (item.attributes != null && item.attributes.size > 0) {
            shoppingCartItemLineItem.tempCustomAttributes = LinkedHashMap(item.attributes as Map<String, String>)
            shoppingCartItemLineItem.customAttributes = item.customAttributes
        }
        val cartLineDetailsParser = CartLineDetailsParser(context)
        if (item.discountAllocations.size > 0) {
            shoppingCartItemLineItem.cartLineDetailsModel = cartLineDetailsParser.parse(JSONArray(item.discountAllocations.toString()))
            shoppingCartItemLineItem.has_discount_allocation = 1
        } else {
            shoppingCartItemLineItem.cartLineDetailsModel = null
            shoppingCartItemLineItem.has_discount_allocation = 0
        }
        shoppingCartItemLineItem.selling_plan_id = item.sellingPlanId
        shoppingCartItemLineItem.cartLineItemId = item.lineItemId
        shoppingCartItemLineItem.subscriptionString = item.subscriptionString
        shoppingCartItemLineItem.variantAvailableQuantity = item.quantityAvailable
        shoppingCartItemLineItem.isAvailableForSale = item.availableForSale
        shoppingCartItemLineItem.variant_id = item.variantId.replace("gid://shopify/ProductVariant/", "", true)
        setProductVariantData(shoppingCartItemLineItem, item, uniqueIdForLineItem)
        shoppingCartItemLineItem.isSync = 1
        if (!item.availableForSale) {
            shoppingCartItemLineItem.availQuantity = 0
            shoppingCartItemLineItem.quantity = 1
            shoppingCartItemLineItem.isSync = 0
        } else {
            shoppingCartItemLineItem.availQuantity = -1
        }
        return shoppingCartItemLineItem
    }


    /**
     * Fills the item's product from the local cart, or, failing that, loads it from HomeManager.
     * One of the two must give a product, since productModel is then used without a null check.
     * The variant matching the line's variant number takes the line's price (e.g. "12.50" becomes
     * 12.5f) and variant title. With no match, a new Variant gets these values and is appended; a
     * product with no variants gets neither. Product id and title also come from the line.
     */
    private fun setProductVariantData(shoppingCartItem: ShoppingCartItem, cartLineItem: CartLineItem, uniqueIdForLineItem: String) {
        shoppingCartItem.product = getProductByUniqueID(uniqueIdForLineItem)
        // Not in the local cart yet: load the product before merging the line item data
        if (shoppingCartItem.product == null) {
            runBlocking {
                // runBlocking without a dispatcher runs the loader on the calling thread and
                // blocks it until the product returns.
                shoppingCartItem.product = HomeManager.getProductFromCollectionProductList(mContext, cartLineItem.productId, cartLineItem.variantId)
            }
        }
        shoppingCartItem.product?.product_type_new = cartLineItem.productType
        val productModel = shoppingCartItem.product
        var variant: Variant? = Variant()
        if (productModel.getVariantList() != null && productModel.getVariantList().size > 0) {
            val variantList: ArrayList<Variant?>? = shoppingCartItem.product?.variantList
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
            // indexOf is -1 when the variant was not found in the list; the variant is then
            // appended rather than replaced.
            val variantIndex = productModel.getVariantList().indexOf(variant)
            if (variantIndex >= 0) productModel.getVariantList().set(variantIndex, variant as Variant)
            else productModel.getVariantList().add(variant as Variant)
        }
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
     * Works like getShoppingCartItems with two differences. Before listing, it re-fetches every
     * not-synced item's variant one at a time, blocking the calling thread for each request, and
     * removes through CartHelper.removeItem each item that comes back available for sale. It then
     * returns the synced items and the remaining not-synced items with no product_type filter.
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
            itemsToRemove.forEach {
                CartHelper.removeItem(LocalCart.getInstance(),it,"")
            }
        }

        syncedCartItems?.addAll(LocalCart.getInstance()?.notSyncedCartItems?.values ?: mutableListOf())
        syncedCartItems?.forEach {
            it?.forEach {
                shoppingCartItems.add(it)
            }
        }
        return shoppingCartItems
    }

    /**
     * Lists synced items, then not-synced ones, keeping only those whose product has no
     * product_type. Typed entries, such as web-view entries parsed with a non-empty type, are left
     * out.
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
    * Tracks the cart-viewed event with one attribute: the cart id from the bundle, or "" when
    * absent, keyed by the tag_analytics_cart_id string. Exceptions are printed and swallowed.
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
     * Tracks eventName with the cart id, user-error code and field, status code and message, each
     * keyed by its tag string resource; exceptions are printed and swallowed.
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

    /*
    * function to fetch all items present in the DB*/
    fun fetchAllItemsFromDBToLocalCart(): LocalCart? {
        // Rebuilds the local cart from the database, blocking the calling thread while the rows
        // are read. The cart is cleared first, so a failure returns null after the clear. Rows are
        // grouped by the key built from variant, attributes, selling plan and excluded_attributes.
        // Only rows whose product has no product_type are loaded: isSync 1 goes into synced, any
        // other value into not-synced. The cart id is read from preferences under cartIdKey.
        try {
            CartHelper.clearCart(localCart)
            val shoppingCartItemList = runBlocking {
                dbRepository.getCartItems() as ArrayList<ShoppingCartItem>
            }
            val cartID =
                sharedPreferenceUtility?.getPreference(mContext, mContext.packageName,mContext.resources.getString(AppResourceIds.StringIds.cartIdKey),"")
            val variantExcludeProperty =
                sharedPreferenceUtility?.getPreference(mContext,mContext.packageName,"excluded_attributes",null)
            val notSyncedCartItems = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
            val syncedCartItems = LinkedHashMap<String, MutableList<ShoppingCartItem>>()
            for (shoppingCartItem in shoppingCartItemList) {
                var lineItemUniqueId = CartHelper.generateLineItemId(shoppingCartItem.variant_id,
                    shoppingCartItem.customAttributes, null, shoppingCartItem.selling_plan_id,
                    variantExcludeProperty)
                if (shoppingCartItem.product.product_type == null) {
                    val map: LinkedHashMap<String, MutableList<ShoppingCartItem>>
                    map=if (shoppingCartItem.isSync == 1) syncedCartItems else notSyncedCartItems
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
            return null
        }
    }

    /**
     * Runs the database operation for tag in scope's context and blocks the caller until its
     * String result returns. After clearService, the cancelled Job makes withContext throw
     * CancellationException here.
     */
    fun performDBOperation(
        shoppingCartItem: ShoppingCartItem,
        tag: Int,
        quantity: Int
    ): String? {
        return runBlocking {
            withContext(scope.coroutineContext) {
                performDbOperation(tag,shoppingCartItem,quantity)
            }
        }
    }

    /*Used to create shopping cart item for a variant*/
    fun createShoppingCartItem(
        productModelArrayList: ArrayList<ProductModel>, attributes: LinkedHashMap<String, String>?,
        quantity: Int, productType: String
    ): ShoppingCartItem? {
        // Builds one item and overwrites it for every product in the list, so the last product
        // wins and an empty list returns a blank item. The first variant supplies the variant id
        // and availability: available unless quantity checking is on and the quantity is 0, e.g. a
        // checked variant with quantity 4 is available. Selling plan fields are emptied and
        // availQuantity is -1, and attributes are set only when non-empty. An exception, such as
        // one from an empty variant list, is printed and the partly filled item returned.
        val shoppingCartItemList = ShoppingCartItem()
        try {
            for (i in productModelArrayList.indices) {
                val productModel = productModelArrayList[i]
                if (!TextUtils.isEmpty(productType)) productModel.product_type = productType
                productModel.jsonObject = gson.toJson(productModel)
                shoppingCartItemList.product = productModel
                shoppingCartItemList.quantity = quantity
                shoppingCartItemList.selling_plan_id = ""
                shoppingCartItemList.selling_plan_name = ""
                shoppingCartItemList.availQuantity = -1
                shoppingCartItemList.variantIndex = 0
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

    /**
     * Applies a web-view change set in the order add, update, remove. Adds fetch each variant with
     * no attributes and add the item. Updates and removals look items up through
     * fetchShoppingCartItem, updates with no attributes, and unknown items are skipped. Removals
     * set quantity 0 and are returned; the result is null when removeItems is null, and an empty
     * list when none of its items is found.
     */
    suspend fun webViewComplexCartUpdate(
        addItems: ArrayList<VariantData>?,
        updateItems: ArrayList<VariantData>?,
        removeItems: ArrayList<VariantData>?
    ): ArrayList<ShoppingCartItem>? {
        if (!addItems.isNullOrEmpty()) {
            for (variant in addItems) {
                val variantId = variant.variantId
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
                val shoppingCartItem = fetchShoppingCartItem(variantId, null)
                shoppingCartItem?.let { updateCartItem(it, variant.quantity, true) }
            }
        }
        if (removeItems != null) {
            val item = ArrayList<ShoppingCartItem>()
            for (variant in removeItems) {
                val customAttributes = variant.customAttributes
                val shoppingCartItem = fetchShoppingCartItem(variant.variantId, customAttributes)
                if (shoppingCartItem != null) {
                    updateCartItem(shoppingCartItem, 0, true)
                    item.add(shoppingCartItem)
                }
            }
            return item
        }
        return null
    }


    /**
     * Applies a new quantity and records it. An item that is not on Shopify and has no cart line
     * id is set straight to quantity 0, without CartHelper.updateQuantity. The branch below
     * follows the quantity argument, not that override, so a request for 3 on such an item still
     * takes the update path with quantity 0 on the item. The update path puts the quantity from
     * before the change into "ID", which sendAnalytics passes along for update events.
     */
    fun updateCartItem(
        shoppingCartItem: ShoppingCartItem,
        quantity: Int,
        fromWebView: Boolean
    ) {
        // The first discount title is passed to CartHelper.updateQuantity; an item without details
        // passes "".
        val discountTitle = if (shoppingCartItem.cartLineDetailsModel != null
            && shoppingCartItem.cartLineDetailsModel.size > 0
        ) shoppingCartItem.cartLineDetailsModel[0].discountTile else ""
        val realQuantity = shoppingCartItem.quantity // Original quantity
        if (isNotAvailableProductToRemove(shoppingCartItem)) shoppingCartItem.quantity =
            0 else CartHelper.updateQuantity(
            localCart,shoppingCartItem.line_item_unique_id,quantity, discountTitle,
            fromWebView,shoppingCartItem.product)
        if (quantity == 0) {
            val bundle = Bundle()
            bundle.putBoolean("send_order_details", true)
            bundle.putString("TAG", context?.getString(AppResourceIds.StringIds.removeFromCartTag))
            // Items refused by the server (availQuantity 0) or not yet synced get an extra flag
            // whose key and value are the same string.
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
        // Scans each not-synced and synced list holding more than one item, comparing only its
        // first item's variant id. Example: a key listing two lines of variant 7 makes this true
        // for "7"; one line per key gives false.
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

    private fun getQuantityTotalForBxGy(shoppingCartItems: List<ShoppingCartItem>) : Int{
        var totalQuantity = 0
        for (item in shoppingCartItems) {
            totalQuantity += item.quantity
        }
        return totalQuantity
    }

    /**
     * Sums the quantities of the lines whose stepper was not clicked; getCartLineUpdateInput
     * subtracts it so the clicked line gets what the other lines leave.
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

    /**
     * Adds the item through CartHelper, then chooses the analytics tag from
     * CartHelper.itemPresence, checked after the add. The database operation always uses
     * addToCartTag with the item's quantity; only the analytics source differs. A null
     * line_item_unique_id is looked up as "".
     */
    @JvmOverloads
    fun addItem(shoppingCartItem: ShoppingCartItem, fromWebView: Boolean = false) {
        CartHelper.addItem(localCart, shoppingCartItem, fromWebView,
            sharedPreferenceUtility?.getPreference(mContext,mContext.packageName,
                "excluded_attributes",null))
        val bundle: Bundle
        var source: Int
        bundle = Bundle()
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
        performDBOperation(
            shoppingCartItem,
            AppResourceIds.StringIds.addToCartTag,
            shoppingCartItem.quantity
        )
        sendAnalytics(shoppingCartItem, bundle, source)
    }

    /**
     * Rebuilds the local key from the variant id, the given attributes, an empty selling plan id
     * and the stored excluded_attributes. The item is returned only when CartHelper.itemPresence
     * returns exactly 1; any other result gives null.
     */
    fun fetchShoppingCartItem(variantId: String, customAttributes: LinkedHashMap<String, String>?): ShoppingCartItem? {
        var shoppingCartItem: ShoppingCartItem? = null
        val lineItemId =
            CartHelper.generateLineItemId(
                variantId,
                customAttributes,
                null,
                "",
                sharedPreferenceUtility?.getString(
                    mContext,
                    mContext.packageName,
                    "excluded_attributes",
                    null
                )
            )
        if (localCart != null && CartHelper.itemPresence(localCart, lineItemId) == 1) {
            shoppingCartItem = CartHelper.findItem(localCart, lineItemId)
        }
        return shoppingCartItem
    }

    /**
     * Goes through getShoppingCartSanatizedItems, so this check re-fetches not-synced items, and
     * can remove some from the local cart, before testing isOutOfStock.
     */
    fun isOutOfStockItemAvailable(): Boolean {
        for (item in getShoppingCartSanatizedItems()) {
            if (item.isOutOfStock) {
                return true
            }
        }
        return false
    }

    /**
     * Checks only untyped items, the ones getShoppingCartItems returns.
     */
    fun isQuantityZeroPresent(): Boolean {
        for (item in getShoppingCartItems()) {
            if (item.quantity == 0) {
                return true
            }
        }
        return false
    }

    /**
     * notSyncedCartItems must be non-null; the !! throws on null.
     */
    fun isUnSyncedItemAvailable(): Boolean {
        return localCart != null && localCart.notSyncedCartItems?.size!! > 0
    }

    /**
     * Any untyped item with a non-empty selling plan id counts.
     */
    fun isSubscriptionProductAvailable(): Boolean {
        for (item in getShoppingCartItems()) {
            if (item.selling_plan_id != null && item.selling_plan_id.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Asks a remote endpoint for the shop's price rules and reports whether discountCode is one of
     * the codes on a rule targeting SHIPPING_LINE. The body {"json_data":{"discount_data":code}}
     * is sent by requestDiscountMatch to the store-specific address built below, and the call
     * waits for that job. The first match stores DiscountCode("0", true, discountCode), marked
     * matched and shipping-line, in CartModel. A code found on a rule with any other target does
     * not count and stores nothing.
     */
    suspend fun matchDiscount(discountCode: String?): Boolean {
        val requestJson = JSONObject()
        try {
            val discountJson = JSONObject()
            discountJson.put("discount_data", discountCode)
            requestJson.put("json_data", discountJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val stringBuilder = StringBuilder()
        val baseUrl: String
        baseUrl = if ("LIVE".equals("LIVE", ignoreCase = true)) {
            "https://scripts.store-api.example/Scripts/read-discount?store="
        } else {
            "https://scripts.store-api.example/Scripts/read-discount-staging?store="
        }
        stringBuilder.append(baseUrl)
        stringBuilder.append(AppConfig.storeDetails.myshopify_domain)
        val discountUrl = stringBuilder.toString()
        // Starts as an empty object. If the job does not run, as after clearService,
        // getJSONObject("data") throws, the catch prints it and the result is false; a null
        // response also gives false.
        var responseJson: JSONObject? = JSONObject()
        val launch = scope.launch(Dispatchers.IO) {
            responseJson = requestDiscountMatch(requestJson, discountUrl)
        }
        launch.join()
        AppLog.d("READ_DISCOUNT", "Response -> " + responseJson)
        var isMatched = false
        try {
            val response = responseJson
            if (response != null) {
                val data = response.getJSONObject("data")
                if (data.has("shop")) {
                    val shop = data.getJSONObject("shop")
                    if (shop.has("priceRules")) {
                        val priceRules = shop.getJSONObject("priceRules")
                        if (priceRules.has("edges")) {
                            val priceRuleEdges = priceRules.getJSONArray("edges")
                            val length = priceRuleEdges.length()
                            for (i in 0 until length) {
                                val priceRuleEdge = priceRuleEdges.getJSONObject(i)
                                if (priceRuleEdge.has("node")) {
                                    val priceRuleNode = priceRuleEdge.getJSONObject(
                                        "node"
                                    )
                                    var target = ""
                                    if (priceRuleNode.has("target")) {
                                        target = priceRuleNode.getString("target")
                                    }
                                    if (priceRuleNode.has("discountCodes")) {
                                        val discountCodes = priceRuleNode.getJSONObject(
                                            "discountCodes"
                                        )
                                        if (discountCodes.has("edges")) {
                                            val codeEdges = discountCodes.getJSONArray("edges")
                                            val codeCount = codeEdges.length()
                                            for (j in 0 until codeCount) {
                                                val codeEdge = codeEdges.getJSONObject(j)
                                                if (codeEdge.has("node")) {
                                                    val codeNode = codeEdge.getJSONObject(
                                                        "node"
                                                    )
                                                    if (codeNode.has("code")) {
                                                        val code = codeNode.getString("code")
                                                        if (code.equals(discountCode, ignoreCase = true)) {
                                                            if (target.equals("SHIPPING_LINE", ignoreCase = true)) {
                                                                isMatched = true
                                                                val discountCodeModel = DiscountCode("0", true, discountCode)
                                                                discountCodeModel.setMatched(true)
                                                                discountCodeModel.setShippingLine(true)
                                                                CartModel.setDiscountCode(discountCodeModel)
                                                            }
                                                        }
                                                    }
                                                }
                                                if (isMatched) {
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // Both loops stop at the first match, so later rules are not read.
                                if (isMatched) break
                            }
                            if (!isMatched) {
                                return false
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isMatched
    }

    /**
     * Reads json_data.cart.items and turns each entry into an item through getShoppingCartItem.
     * Each item is added to the local cart as a web-view item before it is collected. A missing
     * path gives an empty list. An exception stops the loop and returns the items collected so
     * far, which have already been added.
     */
    fun parseData(jsonObjectResponse: JSONObject): List<ShoppingCartItem> {
        val itemList = ArrayList<ShoppingCartItem>()
        try {
            val itemArray = jsonObjectResponse.optJSONObject(
                "json_data"
            )?.optJSONObject("cart")?.optJSONArray("items")
            if (itemArray != null) {
                val length = itemArray.length()
                for (i in 0 until length) {
                    val itemJson = itemArray.getJSONObject(i)
                    val shoppingCartLineItems = getShoppingCartItem(itemJson)
                    addItem(shoppingCartLineItems, true)
                    itemList.add(shoppingCartLineItems)
                    if (!shoppingCartLineItems.isAvailableForSale) {
                        storeWebViewNotAvailableProductItem(shoppingCartLineItems)
                    }
                }
            }
            return itemList
        } catch (e: Exception) {
            e.printStackTrace()
            return itemList
        }
    }

    private fun storeWebViewNotAvailableProductItem(shoppingCartItem: ShoppingCartItem?) {
        notAvailableShippingProtectionItem = shoppingCartItem
    }

    /**
     * Parses one web-view cart entry. An empty or missing "type" means a full product: variants
     * with prices, options, images, properties as custom attributes, and the selected variant id.
     * Any other type builds a minimal product holding that type and one variant with the entry's
     * variant_id and price, so getShoppingCartItems leaves it out. Both shapes read the line id,
     * availability (true when absent) and discount details, and an exception returns the item as
     * filled so far.
     */
    private fun getShoppingCartItem(product: JSONObject): ShoppingCartItem {
        val shoppingCartItem = ShoppingCartItem()
        val productModel = ProductModel()
        try {
            val gson = Gson()
            if ("".equals(
                    product.optString("type"),
                    ignoreCase = true
                )
            ) {
                val variantArray = product.getJSONArray("variantList")
                val variantList = ArrayList<Variant>()
                val optionArray = product.optJSONArray(
                    "optionList"
                )
                val optionList = ArrayList<ProductOptions>()
                if (optionArray != null) {
                    val length = optionArray.length()
                    for (i in 0 until length) {
                        val optionJson = optionArray.getJSONObject(i)
                        val option = ProductOptions()
                        option.position = optionJson.optInt(
                            "position",
                            0
                        )
                        option.name = optionJson.optString(
                            "name",
                            ""
                        )
                        optionList.add(option)
                    }
                }
                val variantCount = variantArray.length()
                for (i in 0 until variantCount) {
                    val variantJson = variantArray.getJSONObject(i)
                    val variant = Variant()
                    variant.title = variantJson.optString(
                        "title",
                        ""
                    )
                    variant.variants_Id = variantJson.optString(
                        "variants_Id",
                        ""
                    )
                    // Example: "price":"19.99" gives 19.99f, and a missing price reads "0.0". A
                    // non-numeric string throws NumberFormatException, which ends the parse
                    // through the catch below.
                    variant.price = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "price",
                            "0.0"
                        )
                    ).toFloat()
                    variant.original_price = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "original_price",
                            "0.0"
                        )
                    ).toFloat()
                    variant.total_discount = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "discounted_price",
                            "0.0"
                        )
                    ).toFloat()
                    variant.quantityCheck = false
                    val variantOptionArray = variantJson.optJSONArray(
                        "optionList"
                    )
                    if (variantOptionArray != null) {
                        val variantOptions = ArrayList<ProductOptions>()
                        val optionCount = variantOptionArray.length()
                        for (j in 0 until optionCount) {
                            val variantOptionJson = variantOptionArray.getJSONObject(j)
                            val option2 = ProductOptions()
                            option2.position = variantOptionJson.optInt(
                                "position",
                                0
                            )
                            option2.name = variantOptionJson.optString(
                                "name",
                                ""
                            )
                            variantOptions.add(option2)
                        }
                        variant.optionList = variantOptions
                    }
                    val variantImageArray = variantJson.optJSONArray(
                        "imageInfoArray"
                    )
                    if (variantImageArray != null) {
                        val variantImages = ArrayList<ImageInfo>()
                        val imageCount = variantImageArray.length()
                        for (j in 0 until imageCount) {
                            val imageJson = variantImageArray.getJSONObject(j)
                            val variantImage = ImageInfo()
                            variantImage.src = imageJson.optString(
                                "src",
                                ""
                            )
                            variantImage.imageId = imageJson.optString(
                                "image_id",
                                ""
                            )
                            variantImages.add(variantImage)
                        }
                    }
                    variantList.add(variant)
                }
                if (product.has("excludeProperties")) {
                    productModel.excludeProperties = product.getString(
                        "excludeProperties"
                    )
                }
                val customAttributes = LinkedHashMap<String, String>()
                if (product.has("properties")) {
                    val properties = product.getJSONObject("properties")
                    val keys = properties.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        customAttributes[key] = properties.getString(key)
                    }
                }
                val imageInfo = ImageInfo()
                val imageInfoList = ArrayList<ImageInfo>()
                if (product.has("imageInfoList")) {
                    val imageInfoArray = product.getJSONArray("imageInfoList")
                    val imageCount = imageInfoArray.length()
                    for (i in 0 until imageCount) {
                        val imageJson = imageInfoArray.getJSONObject(i)
                        val listImage = ImageInfo()
                        listImage.created_at = imageJson.optString("created_at")
                        listImage.updated_at = imageJson.optString("updated_at")
                        listImage.originalSrc =
                            imageJson.optString("originalSrc")
                        listImage.src = imageJson.optString("src")
                        listImage.videoUrl =
                            imageJson.optString("videoUrl")
                        listImage.id = imageJson.optString("id")
                        listImage.imageId = imageJson.optString("imageId")
                        imageInfoList.add(listImage)
                    }
                } else if (product.has("imageInfoArray")) {
                    val imageArray = product.getJSONArray("imageInfoArray")
                    val imageCount = imageArray.length()
                    for (i in 0 until imageCount) {
                        val imageJson = imageArray.getJSONObject(i)
                        val arrayImage = ImageInfo()
                        arrayImage.src = imageJson.optString("src")
                        arrayImage.imageId = imageJson.optString("image_id")
                        imageInfoList.add(arrayImage)
                    }
                }
                if (product.has("imageInfo")) {
                    val imageInfoJson = product.getJSONObject("imageInfo")
                    imageInfo.created_at = imageInfoJson.optString("created_at")
                    imageInfo.updated_at = imageInfoJson.optString("updated_at")
                    // getString, unlike the optString calls around it, throws when originalSrc is
                    // missing, and the item is then returned with only the fields set so far.
                    imageInfo.originalSrc = imageInfoJson.getString("originalSrc")
                    imageInfo.src = imageInfoJson.optString("src")
                    imageInfo.videoUrl = imageInfoJson.optString("videoUrl")
                    imageInfo.id = imageInfoJson.optString("id")
                    imageInfo.imageId = imageInfoJson.optString("imageId")
                }
                productModel.title = product.optString("title")
                productModel.product_id = product.optString("id")
                productModel.vendor = product.optString("vendor")
                productModel.description =
                    product.optString("description")
                productModel.created_at = product.optString("created_at")
                productModel.updated_at = product.optString("updated_at")
                productModel.published_at = product.optString("published_at")
                productModel.tags = product.optString("tags")
                productModel.productHandle =
                    product.optString("productHandle")
                productModel.tags = product.optString("tags")
                productModel.productURL = product.optString("productURL")
                productModel.variantList = variantList
                productModel.imageInfo = imageInfo
                productModel.imageInfoList = imageInfoList
                productModel.optionList = optionList
                productModel.jsonObject = gson.toJson(productModel)
                shoppingCartItem.product = productModel
                shoppingCartItem.variant_id = product.optString("selected_variant_id")
                shoppingCartItem.quantity = product.optInt("quantity")
                // A missing available_quantity gives -1.
                if (product.has("available_quantity")) {
                    shoppingCartItem.availQuantity =
                        product.getInt("available_quantity")
                } else {
                    shoppingCartItem.availQuantity = -1
                }
                shoppingCartItem.selling_plan_id =
                    product.optString("selling_plan_id")
                shoppingCartItem.selling_plan_name =
                    product.optString("selling_plan_name")
                shoppingCartItem.subscriptionString =
                    product.optString("subscription_string")
                if (product.has("subscription_only")) {
                    shoppingCartItem.subscriptionOnly =
                        product.optString("subscription_only")
                } else {
                    shoppingCartItem.subscriptionOnly = "0"
                }
                shoppingCartItem.setIsOutOfStock(false)
                shoppingCartItem.customAttributes = customAttributes
            } else {
                productModel.product_id = product.optString("product_id")
                productModel.product_type = product.optString("type")
                shoppingCartItem.quantity = product.optInt("quantity")
                val variantId = product.optString("variant_id")
                shoppingCartItem.variant_id = variantId
                val singleVariantList = ArrayList<Variant>()
                val selectedVariant = Variant()
                selectedVariant.variants_Id = variantId
                if (product.has("price")) {
                    selectedVariant.price = java.lang.Float.parseFloat(
                        product.getString(
                            "price"
                        )
                    ).toFloat()
                }
                singleVariantList.add(selectedVariant)
                productModel.variantList = singleVariantList
                productModel.jsonObject = product.toString()
                shoppingCartItem.product = productModel
                shoppingCartItem.setIsOutOfStock(false)
            }
            shoppingCartItem.cartLineItemId =
                product.optString("cart_line_item_id")
            if (product.has("is_available_for_sale")) {
                shoppingCartItem.isAvailableForSale =
                    product.getBoolean("is_available_for_sale")
            } else {
                shoppingCartItem.isAvailableForSale = true
            }
            if (product.has("cart_line_detail_model")) {
                shoppingCartItem.cartLineDetailsModel =
                    CartLineDetailsParser(context).parse(JSONArray(product.getString("cart_line_detail_model")))
            }
            shoppingCartItem.has_discount_allocation =
                product.optInt("has_discount_allocation") // check for discount allocation
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return shoppingCartItem
    }

    /**
     * Copies an object into classOfT by serialising it to JSON and parsing it back with fresh Gson
     * instances; only fields that Gson writes and classOfT declares carry over.
     */
    fun <T> Any.convert(classOfT: Class<T>): T {
        return Gson().fromJson(Gson().toJson(this), classOfT)
    }

    // for local delivery integration request
    suspend fun localDeliveryIntegrationRequest(integrationsModel: IntegrationsModel): Pair<Boolean, ArrayList<String>>? {
        // Only the "local_delivery" type sends a request, and the call waits for the launched job.
        // Any other type, or a job that does not run because scope is cancelled, returns null.
        var result: Pair<Boolean, ArrayList<String>>? = null
        if (integrationsModel.type == "local_delivery") {
            val availabilityRequest = CartAvailabilityRequest(context, integrationsModel)
            val launch = scope.launch(Dispatchers.IO) {
                result = fetchLocalDeliverySlots(availabilityRequest)
            }
            launch.join()
        }
        return result
    }

    /**
     * Picks a request by integration type. Upsell, Related, CrossSell and BoughtTogether use
     * ProductLoader with inputId in a bundle under "ID". The one other listed type uses
     * RelatedProductsRequest with the model's extra details and value. A null or unlisted type
     * returns (null, integrationsModel) without a request; otherwise fetchProducts' result is
     * paired with the model.
     */
    suspend fun productRecommendationIntegrationRequest(integrationsModel: IntegrationsModel, inputId:String): Pair<ArrayList<ProductModel>?, IntegrationsModel> {
        val bundle = Bundle()
        bundle.putString("ID", inputId)
        if(null != integrationsModel.type) {
            val integrationType = integrationsModel.type

            val productRecommendationRequest = when (integrationType) {
                "Upsell", "Related", "CrossSell", "BoughtTogether" -> ProductLoader(mContext,
                    bundle, integrationType)

                "nosto" -> RelatedProductsRequest(context,
                    Bundle(), "", inputId, integrationsModel.getExtra_details(), integrationsModel.getValue())
                else -> null
            }

            return if (null != productRecommendationRequest) {
                return Pair(networkRepository.fetchProducts(productRecommendationRequest), integrationsModel)
            } else {
                Pair(null, integrationsModel)
            }
        } else {
            return Pair(null, integrationsModel)
        }

    }

    /** Runs each recommendation integration for the ids and adds what it returns to productModelsList. */
    suspend fun fetchIntegrationsByIds(integrations: ArrayList<IntegrationsModel>?, productModelsList: ArrayList<ProductModel>, ids: String) {
        // Integrations run one after another in list order, so products are appended in that
        // order; a null result adds nothing and a null list does nothing.
        integrations?.forEach { integration ->
            productRecommendationIntegrationRequest(integration, ids).first?.let { productModelsList.addAll(it) }
        }
    }

    /** Gets the visitor a LimeSpot context (kept by UserAuthenticator); returns once it is answered. */
    suspend fun handleLimeSpotAuthenticationRequest() = withContext(Dispatchers.IO) {
        // The authenticator emits once and does not complete, so only its first answer is awaited.
        UserAuthenticator(context).authenticateUser().take(1).blockingSubscribe({ }, { })
    }

    /**
     * Send Analytics Requests to RequestHandler*/
    fun sendAnalytics(
        shoppingCartItem: ShoppingCartItem,
        bundle: Bundle,
        requestCode: Int
    ) {
        // The message, with what 9, goes only to the add-to-cart analytics. An add-to-cart code
        // sends unless the bundle says is_added_to_cart false. An update code passes the old
        // quantity from "ID" and the current one, and a remove code passes the bundle and item.
        // Any other code sends nothing. The shared RequestHandler instance is used, not the
        // requestHandler field.
        val message = Message.obtain(null, 9)
        // sending analytics event
        val requestHandler = RequestHandler.getInstance(mContext)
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
                val cartItems1: Int = shoppingCartItem.quantity
                requestHandler.sendCleverTapEditCartAnalytics(shoppingCartItem, bundle.getInt("ID"), cartItems1)
            } else if (requestCode == AppResourceIds.StringIds.request_remove_from_cart) {
                requestHandler.sendCleverTapRemoveCartAnalytics(bundle, shoppingCartItem)
            }
        }
    }
    /**
     * Builds a new CustomerAccountLoader on each call and returns the bundle its fetchCustomer
     * gives.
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

        // Maps local items to checkout LineItems in cart order. Linked products named in an item's
        // pa_linked_products are matched to server lines by product, variant and selling plan, and
        // added first without attributes. The item's own line must then match on product, variant,
        // selling plan, discount flag and attributes, and no match returns an empty list at once.
        // A line not for sale, or with fewer units than the item, still adds a LineItem but makes
        // the result empty. A full match of a non-empty cart stores the list in
        // SDKUtility.CartLineItemList and returns it; an exception reports a failure event and
        // returns an empty list.
        var lineItemList = ArrayList<LineItem>()
        var isCompletedExecution = true
        try {
            for (cartItem in tempShoppingCartItems) {
                var customAttributes = mutableMapOf<String, String>()
                val product =  cartItem.getProduct()
                var customAttributesReplacementMap: MutableMap<String,String>? = null
                var itemProcessed = false
                // The excluded key must equal the whole exclusion string, ignoring case, as in
                // calculateExtraDiscount rather than productIDsList's substring test.
                if(product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties()) && cartItem.customAttributes != null) {
                    val newMapOfAttributes = cartItem.customAttributes.filterKeys { !product.getExcludeProperties().equals(it,true) }
                    customAttributesReplacementMap = newMapOfAttributes as MutableMap<String, String>
                    itemProcessed = true
                }

                if(!itemProcessed) {
                    customAttributesReplacementMap = cartItem.customAttributes
                }

                var customAttributesReplacements  = customAttributesReplacementMap

                if (customAttributesReplacements != null && customAttributesReplacements.size > 0) {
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
                                    lineItemList.add(LineItem(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", lineItemVariantId).trim(), lineItem.productId, lineItem.title, lineItem.variantTitle, lineItem.quantity, null, lineItem.price, lineItem.image, null))
                                    break
                                }

                            }
                        }

                    }

                    // Kotlin's Map.filter returns a LinkedHashMap, and mutableMapOf above gives
                    // one too, so the later cast to HashMap holds in both cases. The LineItem's
                    // attributes leave out hide_from_display and pa_linked_products.
                    customAttributes = customAttributesReplacements.filter {
                        it.key != "hide_from_display" && it.key != "pa_linked_products"
                    } as MutableMap<String, String>
                }

                var lineItemId = -1
                for ((position, item) in cartLineItems.withIndex()) {
                    var itemProductId =
                            item.productId.replace("gid://shopify/Product/", "")

                    var itemVariantId = item.variantId.replace("gid://shopify/ProductVariant/", "")
                    var itemSellingPlanId = item.sellingPlanId.replace("gid://shopify/SellingPlan/", "")

                    if (itemProductId == product.product_id) {
                        // a line with discount allocations marks the cart item as discounted
                        var hasDiscountAllocation = 0
                        // A line with allocations matches the item whatever its flag, and flags
                        // it; a line without them matches only an unflagged item. Only the item's
                        // own line sets the flag, so one from another line does not carry over.
                        if (item.discountAllocations.size > 0) {
                            hasDiscountAllocation = 1
                        }

                        // The variant, the selling plan, the discount flag and the attributes
                        // must all agree. Otherwise a discounted and an undiscounted line of the
                        // same variant, or its plain line and a line with attributes, could be
                        // taken for each other.
                        if (cartItem.getVariant_id() == itemVariantId && itemSellingPlanId == cartItem.getSelling_plan_id() && (hasDiscountAllocation == 1 || cartItem.has_discount_allocation == 0)
                                && item.attributes == (cartItem.customAttributes ?: LinkedHashMap<String, String>())) {
                            cartItem.has_discount_allocation = hasDiscountAllocation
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
                // Example: an item of quantity 3 against a line of 2 adds a LineItem with the
                // line's 2, but the method returns an empty list.
                if (!availableLineItem.availableForSale || cartItem.quantity > availableLineItem.quantity) {
                    isCompletedExecution = false
                }
                lineItemList.add(LineItem(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim(), availableLineItem.productId, availableLineItem.title, availableLineItem.variantTitle, availableLineItem.quantity, null, availableLineItem.price, availableLineItem.image, customAttributes as HashMap<String, String>))
            }
            if (isCompletedExecution && lineItemList.size > 0) {
                SDKUtility.CartLineItemList = lineItemList
                return lineItemList
            } else {
                return ArrayList()
            }
        } catch (e: Exception) {
            sendCartAPIFailed(mContext.getString(AppResourceIds.StringIds.exceptions), localCart?.cartID!!, "", "", 0, e.message!!)
        }

        return ArrayList()
    }

    /**
     * clear all the coroutine jobs first then scope and all child*/
    fun clearService() = scope.coroutineContext.cancel()


    /**
     * Logs eventName with the webview URL, reason, status code and cart id ("" when none), each
     * keyed by its tag string.
     */
    fun sendWebviewFailedToLoadAnalytics(eventName: String, url: String, statusCode: String, reasonPhrase: String) {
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

        plobalFunctions.logEvent(eventName, gaDataObject)
    }

    /**
     * Logs eventName with the message and the cart id ("" when none).
     */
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

    /**
     * Sends the discount code, its amount and an applied or removed action through the pushEvent
     * of AnalyticsTracker.getInstance, with screen and event names as attributes; exceptions go to
     * ErrorReportTask.
     */
    fun sendCleverTapDiscountCouponAnalytics(discount: DiscountCode, isApplied: Boolean) {
        try {
            val plobalFunctions = AnalyticsTracker.getInstance(mContext.applicationContext)
            val discountPropertiesList = HashMap<String, Any>()
            discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_discount_code)] = discount.code
            discountPropertiesList[mContext.getString(AppResourceIds.StringIds.tag_analytics_macro_coupon_discount_price)] = discount.amount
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
            ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "",this.javaClass.simpleName)
        }

    }

    /**
     * Starts a DiscountSyncTask asking to remove the locally stored discount code. Any exception,
     * including one from a null sdkUtility, is swallowed without a trace.
     */
    fun removeDiscountFromCheckout() {
        try{
            val bundle = Bundle()
            bundle.putSerializable("TAG", mContext.getString(AppResourceIds.StringIds.tag_remove_discount))
            bundle.putString(mContext.getString(AppResourceIds.StringIds.key_discount_code), sdkUtility!!.getLocalDiscount().code)

            DiscountSyncTask(-1, null, mContext, bundle, null).execute()

        }catch (e:Exception){

        }

    }
}
