package ecommerce.privaza.shopify.common

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphError
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.buy3.cart.CartRepository
import ecommerce.privaza.shopify.buy3.cart.CartRepositoryImpl
import ecommerce.privaza.shopify.buy3.cart.ShoppingCartNetworkRepositoryImpl
import ecommerce.privaza.shopify.buy3.cart.StorefrontCartApi
import ecommerce.privaza.shopify.buy3.localization.CartQueryDefinitionBuilder
import ecommerce.privaza.shopify.buy3.localization.ProductVariantQueryBuilder
import ecommerce.privaza.shopify.buy3.mapper.CartMapper
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper
import ecommerce.privaza.shopify.buy3.mapper.Preconditions
import ecommerce.privaza.shopify.buy3.model.CartModel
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

class CartService(val mContext: Context) {

    internal var context: Context
    /**
     * Lazy so graphClient is assigned in init before the repository is first built; an eager
     * initializer here would run before init and read an unset field.
     */
    private val networkRepository: StorefrontCartApi by lazy { ShoppingCartNetworkRepositoryImpl(graphClient) }
    /**
     * Lazy for the same reason: dataHelper is only assigned in init.
     */
    private val dbRepository: CartRepository by lazy { CartRepositoryImpl(dataHelper) }
    private var queryDef: Storefront.CartQueryDefinition
    private var productQuery: Storefront.ProductVariantQueryDefinition
    private var sharedPreferenceUtility: SharedPreferenceUtility?
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private var internationalization: Boolean
    private var gson :Gson  = Gson()
    private var graphClient:GraphClient
    private val localCart : LocalCart
    private var dataHelper : ShopifyDbHelper
    private var sdkUtility : SDKUtility? = null
    private var notAvailableShippingProtectionItem : ShoppingCartItem? = null
    private var utility : Utility
    private var requestHandler : RequestHandler
    private var plobalFunctions: AnalyticsTracker
    private var initJsonModel: InitModel? = null


    init {
        context = mContext
        // Query definitions are built once per service, so the image size captured below is fixed
        // for the service's lifetime.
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
        // The !! throws if SharedPreferenceUtility.getInstance() returned null; the flag defaults
        // to false when the key is unset.
        internationalization = sharedPreferenceUtility?.getBoolean(context, context.packageName,
            context.getString(AppResourceIds.StringIds.internationalization_key), false)!!
    }
    private fun getImageQuery(): Storefront.ImageQueryDefinition {
        return Storefront.ImageQueryDefinition {
            // Calculate device width
            val deviceWidth = AnalyticsTracker.getInstanceOfPlobalFunctions(context.applicationContext).getDeviceWidth()
            // Half the device width is requested, e.g. a 1080 px wide screen asks for 540 px
            // images.
            val imageWidth = deviceWidth / 2

            // Calculate image height
            val imageHeight = context.resources.getDimension(AppResourceIds.DimenKeys.image_height).toInt() / 2

            // The config's view type picks the first transform flag; with no config the second
            // flag is set instead.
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
     * Returns the mapped cart on a create payload, or the raw response otherwise, so callers must
     * check the type.
     */
    suspend fun executeCreateCart(lineItems: List<ShoppingCartItem>): Any? {
        val input = cartInput(lineItems)
        val cartCreatePayloadQueryDefinition = Storefront.CartCreatePayloadQueryDefinition { q ->
            q.cart(queryDef).userErrors { it.message().code().field()}
        }
        val any = networkRepository.createCart(input, cartCreatePayloadQueryDefinition)
        // The cart id is saved to preferences before the local cart and DB are updated, so later
        // calls can find the server cart.
        if (any is Storefront.CartCreatePayload) {
            val cart = any.cart?.let { CartMapper.mapCart(it) }
                if (cart != null) {
                sharedPreferenceUtility?.putString(
                    mContext, mContext.packageName,
                    mContext.resources.getString(AppResourceIds.StringIds.cart_id_key),
                    cart.id
                )
            }
            cart?.let { sdkUtility?.setCart(it) }
            cart?.let { updateInLocalCartAndDB(it) }
            // User errors are recorded even when a cart came back, since partial failures still
            // return a cart.
            any.userErrors?.let { updateErrorInLocalCart(it) }
            return cart
        } else if (any is GraphError) {
            return any
        } else {
            return any
        }
    }
    private fun cartInput(lineItems: List<ShoppingCartItem>): Storefront.CartInput {
        val attributes: LinkedHashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        // Throws on an empty list, so an empty cart is never sent to cartCreate.
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty")
        val inputBuilder = Storefront.CartInput()
        // Buyer identity is attached for logged-in users, or when internationalization is on and a
        // currency is selected, so the cart gets the right buyer or market.
        if (utility.IsUserLoggedIn() || (internationalization && AppConfig.instance.getSelectedCurrency() != null)) {
            AppLog.log("cartCreateBuyerIdentity", "" + utility.IsUserLoggedIn() + internationalization)
            inputBuilder.buyerIdentity = getCartBuyerIdentityUpdateInput(null)
        }
        inputBuilder.lines = getCartLineInput(attributes, lineItems)
        // A discount is only added when a non-empty code exists; a blank code is skipped rather
        // than sent.
        if(CartModel.getDiscount() != null && CartModel.getDiscount().code.isNotEmpty())
            inputBuilder.discountCodes = kotlin.collections.ArrayList<String>().also { it.add(
                CartModel.getDiscount().code) }
        return inputBuilder
    }

    /**
     * Builds both add and update line inputs; the repository decides which mutation to use, and
     * also receives the buyer identity and region.
     */
    suspend fun executeAddUpdateCart(lineItems: List<ShoppingCartItem>, cartId: String): Any? {
        val cartLineInput = getCartLineInputArray(lineItems)
        val cartLineUpdateInput = getCartLineUpdateInputArray(lineItems)
        val cartBuyerIdentityUpdateInput =getCartBuyerIdentityUpdateInput(null)
        // An unset buyer country is passed as an empty region.
        val region : String = localCart.getBuyerIdentityCountryCode() ?: ""

        val globalCartId : ID = ID(cartId)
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
                // The payload's cart is mapped without a null check.
                val cart = CartMapper.mapCart(items)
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


    suspend fun fetchProductByVariantId(
        variantIds : String, initDataMap: kotlin.collections.LinkedHashMap<String, String>, i: Int, nameObj: String
    ): ShoppingCartItem? {
        var splitVariantId = variantIds.split(",")
        var variantIdsList = ArrayList<ID>()
        for (variantId in splitVariantId) {

            // Each comma-separated id is turned into a full ProductVariant global ID before
            // fetching.
            variantIdsList.add(ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/",variantId)))
        }
        val nodes = networkRepository.fetchVariants(variantIdsList, productQuery)
        // Returns null when the fetch yields no node list; otherwise the variants are mapped to
        // products and a cart item is built from them.
        return (nodes as kotlin.collections.ArrayList<Storefront.ProductVariant>?)?.let {
            val productModel: ArrayList<ProductModel> = MetaFieldMapper.getInstance(context).mapVariantsToProducts(it)
            createShoppingCartItem(productModel, initDataMap, i, nameObj)
        }
    }

}
