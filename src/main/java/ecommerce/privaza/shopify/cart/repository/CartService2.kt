/*
 * Builds Shopify Storefront cart mutations from app cart items, runs them through CartOperations
 * and turns each result into a CartModel. Every public method follows the same path. It gathers
 * its inputs (line inputs, discount codes, a buyer identity or line ids) and passes them to a
 * CartOperations call, together with the cart id read at construction. It also passes a lambda
 * that selects the cart fields from cartQuery plus the user-error fields. The returned Cart is
 * mapped through ShopifyMapper.toCart, and StorefrontApiException failures become ModelException.
 * Line-item default attributes come from the app-details JSON kept in shared preferences and are
 * merged into each line's attributes.
 */
package ecommerce.privaza.shopify.cart.repository

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Pair
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input
import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.AttributeInput
import com.shopify.buy3.Storefront.Cart
import com.shopify.buy3.Storefront.CartBuyerIdentityInput
import com.shopify.buy3.Storefront.CartBuyerIdentityUpdatePayloadQuery
import com.shopify.buy3.Storefront.CartDiscountCodesUpdatePayloadQuery
import com.shopify.buy3.Storefront.CartInput
import com.shopify.buy3.Storefront.CartLineInput
import com.shopify.buy3.Storefront.CartLineUpdateInput
import com.shopify.buy3.Storefront.CartLinesAddPayloadQuery
import com.shopify.buy3.Storefront.CartLinesRemovePayloadQuery
import com.shopify.buy3.Storefront.CartLinesUpdatePayloadQuery
import com.shopify.buy3.Storefront.CartUserErrorQuery
import com.shopify.buy3.Storefront.CountryCode
import com.shopify.buy3.GraphClient
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.plobalapps.shopify.buy3.cart.CartOperations
import ecommerce.privaza.shopify.buy3.cart.StorefrontApiException
import ecommerce.privaza.shopify.buy3.localization.CartQueryDefinitionBuilder
import ecommerce.privaza.shopify.buy3.mapper.Preconditions
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.ModelException
import ecommerce.privaza.shopify.common.IDutility
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import io.reactivex.Single
import io.reactivex.SingleSource
import org.json.JSONObject
import privaza.android.baselib.BaseLibResourceIds
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ShoppingCartItem
import java.lang.reflect.Type

/**
 * CartService: Facade over the cart repository.
 * - Handles preconditions and mapping (ShoppingCartItem -> CartLineInput)
 * - Holds the current cart id read from the preferences
 */
class CartService2(
    private val context: Context,
    private val storefrontClient: GraphClient
) {
    /**
     * Shared preferences helper, read here for the stored cart id and the cross-currency flag.
     */
    private val preferences: SharedPreferenceUtility = SharedPreferenceUtility.getInstance()
    /**
     * Holds the stored cart id, or an empty string when none is stored. It is set only in init, so
     * every mutation and fetch on this instance targets the id that was stored when the service
     * was constructed.
     */
    private var cartId: String = ""
    /**
     * Every network call in this class goes through this wrapper, built on the GraphClient passed
     * to the constructor.
     */
    private val repository = CartOperations(storefrontClient)
    /**
     * One query definition is shared by createCart, fetchCartRepository and every query*Errors
     * helper, so all operations request the same set of cart fields for ShopifyMapper.toCart to
     * read.
     */
    private val cartQuery: Storefront.CartQueryDefinition = CartQueryDefinitionBuilder(context)
    private val sessionStore: ShopifyDbHelper = ShopifyDbHelper.getInstance(context)
  /**
   * Loads the cart id from the preference file named after the package, under the pref_cart_id
   * key, with an empty string as the default.
   */
  init {
      this.cartId = preferences.getStringValue(
          context, context.getPackageName(), context.resources
              .getString(AppResourceIds.StringIds.pref_cart_id), ""
      )
  }
    /**
     * Turns cart items into a CartInput for cart creation. It adds one CartLineInput per item that
     * is available for sale, a buyer country when cross-currency is on, and the current discount
     * code if one is set. Items that are not for sale are dropped without notice, so the input can
     * hold fewer lines than cartItems, or none at all.
     */
    fun buildCartInput(cartItems: List<ShoppingCartItem>, aliasName : String?, mIntegrationsModelList : ArrayList<IntegrationsModel>?, sessionInputValues : HashMap<String,String>?) : CartInput {
        val crossCurrencyEnabled = preferences.getBooleanValue(
            context,
            context.getPackageName(),
            context.getString(AppResourceIds.StringIds.pref_cross_currency_enabled),
            false
        )
        // Default attributes are re-read from preferences on every call. Only the line-item map
        // (first) is used here. It is null when the settings are absent or unreadable, and then no
        // defaults are added.
        val mDefaultAttributeLinePair = readDefaultAttributes(context)
        val mDefaultAttributesLineItemMap = mDefaultAttributeLinePair?.first
        // Validate & map input
        Preconditions.checkNotEmpty<List<ShoppingCartItem>>(
            cartItems,
            "lineItems can't be empty"
        )

        val listLinesInput = ArrayList<CartLineInput?>()
        var lineInput: CartLineInput?
        for (item in cartItems) {
            // Unavailable items are skipped before any input is built for them.
            if (item.isAvailableForSale) {

                //CartLine input
                val variant_id = item.variant_id
                // The built variant id is trimmed of whitespace and control characters
                val variantId = IDutility.getEndPointwithID(
                    "gid://shopify/ProductVariant/",
                    variant_id
                ).trim({ it <= ' ' })

                // The quantity is copied unchanged; no range check is made here.
                lineInput = CartLineInput(ID(variantId))
                lineInput.setQuantity(item.quantity)
                // A selling plan is attached only for a non-null, non-empty id, which is expanded
                // with the SellingPlan prefix in the same way as the variant id.
                if (item.selling_plan_id != null && !item.selling_plan_id.isEmpty()){
                    val planIdGroup = "gid://shopify/SellingPlan/"
                    val planId = IDutility.getEndPointwithID(planIdGroup,item.selling_plan_id)
                    lineInput.setSellingPlanIdInput(Input.value(ID(planId)))
                }

                // Adding the item's custom attributes
                val attributesList = ArrayList<AttributeInput>()
                // Custom attributes are added first, then the defaults, and keys are not
                // de-duplicated. With custom gift=yes and default gift=no, the line carries two
                // gift attributes.
                if (item.customAttributes != null && item.customAttributes.size > 0) {
                    for (key in item.customAttributes.keys) {
                        attributesList.add(AttributeInput(key, item.customAttributes.get(key)))
                    }
                }
                // Adding default attributes for line items, only String values are used
                if (mDefaultAttributesLineItemMap != null) {
                    // The same default map is applied to every line in the loop.
                    for (key in mDefaultAttributesLineItemMap.keys) {
                        // The map is declared String to String, but Gson fills it using an Any
                        // value type, so JSON numbers or booleans arrive as Double or Boolean and
                        // the is-String check drops them. For defaults channel="app" and rank=3,
                        // only channel is added, because 3 arrives as 3.0.
                        val value: Any? = (mDefaultAttributesLineItemMap as Map<String, Any?>).get(key)
                        if (value is String) {
                            try {
                                val valueStr = value.toString()
                                attributesList.add(AttributeInput(key, valueStr))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // The attributes field is set only when at least one attribute exists, so lines
                // without any attributes leave it unset.
                if (!attributesList.isEmpty()) {
                    lineInput.setAttributes(attributesList)
                }
                listLinesInput.add(lineInput)
            }
        }
        val cartInput =  CartInput()
        // The buyer country is set only when the cross-currency preference is true and a currency
        // is selected. The selected currency's countryCode is converted with
        // CountryCode.fromGraphQl.
        if (crossCurrencyEnabled!! && AppConfig.appSettings.getSelectedCurrency() != null) {
            cartInput.setBuyerIdentity(CartBuyerIdentityInput().setCountryCode(CountryCode.fromGraphQl(AppConfig.appSettings.getSelectedCurrency().countryCode)))
        }
        cartInput.setLines(listLinesInput)
        // At most one discount code is sent: the code of CartModel's current discount. It is
        // skipped when there is no discount or its code is empty.
        if(CartModel.getDiscount()!=null){
            if(!CartModel.getDiscount().code.isEmpty()){
                var discountCodes: MutableList<String?> = ArrayList()
                discountCodes.add(CartModel.getDiscount().code)
                cartInput.setDiscountCodes(discountCodes)
            }
        }
        return cartInput
    }
    /**
     * Builds the input with buildCartInput and creates a new cart. The selection lambda requests
     * the cart fields from cartQuery plus each user error's message. The created cart's id is not
     * written to cartId, so later calls on this instance keep using the id read at construction.
     */
    fun createCart(cartItems: List<ShoppingCartItem>, aliasName : String?, mIntegrationsModelList : ArrayList<IntegrationsModel>?, sessionInputValues : HashMap<String,String>?): Single<CartModel> {
        val cartInput = buildCartInput(cartItems, aliasName, mIntegrationsModelList, sessionInputValues)
        return repository.createCart(cartInput) { q ->
            q.cart(cartQuery).userErrors { er ->
                checkUserErrors(er)
            }
        }.map<CartModel> { obj -> CreateCartMapper.toCreateCart(obj) }
            .onErrorResumeNext { e -> CreateErrorMapper.toCreateError(e) }
    }

    /**
     * Replaces the discount codes on the stored cart with a one-element list holding couponCode.
     * The code is sent as given, with no empty check.
     */
    fun applyDiscountCodeRepository(couponCode: String): Single<CartModel> {
        val discountCodes: MutableList<String?> = ArrayList<String?>()
        discountCodes.add(couponCode)
        return repository.updateDiscountCodes(cartId, discountCodes) { q ->
            queryDiscountCodesErrors(q)
        }
            .map<CartModel> { obj -> DiscountCodeCartMapper.toDiscountCodeCart(obj) }
            .onErrorResumeNext { e ->
                DiscountCodeErrorMapper.toDiscountCodeError(e)
            }
    }
    /**
     * Adds lines to the stored cart. Lines are built as in buildCartInput: unavailable items are
     * skipped, and selling plans and attributes are handled the same way. Here, though, the
     * variant id is not trimmed, and no non-empty check, buyer identity or discount code is
     * applied.
     */
    fun addLinesRepository(cartItems: List<ShoppingCartItem>): Single<CartModel> {
        val mDefaultAttributeLinePair = readDefaultAttributes(context)
        val mDefaultAttributesLineItemMap = mDefaultAttributeLinePair?.first
        val listLinesInput = ArrayList<CartLineInput?>()
        var lineInput: CartLineInput?
        for (item in cartItems) {
            if (item.isAvailableForSale) {

                //CartLine input
                val variant_id = item.variant_id
                val variantId = IDutility.getEndPointwithID(
                    "gid://shopify/ProductVariant/",
                    variant_id
                )

                lineInput = CartLineInput(ID(variantId))
                lineInput.setQuantity(item.quantity)
                if (item.selling_plan_id != null && !item.selling_plan_id.isEmpty()){
                    val planIdGroup = "gid://shopify/SellingPlan/"
                    val planId = IDutility.getEndPointwithID(planIdGroup,item.selling_plan_id)
                    lineInput.setSellingPlanIdInput(Input.value(ID(planId)))
                }

                // Adding the item's custom attributes
                val attributesList = ArrayList<AttributeInput>()
                if (item.customAttributes != null && item.customAttributes.size > 0) {
                    for (key in item.customAttributes.keys) {
                        attributesList.add(AttributeInput(key, item.customAttributes.get(key)))
                    }
                }
                // Adding default attributes for line items, only String values are used
                if (mDefaultAttributesLineItemMap != null) {
                    for (key in mDefaultAttributesLineItemMap.keys) {
                        val value: Any? = (mDefaultAttributesLineItemMap as Map<String, Any?>).get(key)
                        if (value is String) {
                            try {
                                val valueStr = value.toString()
                                attributesList.add(AttributeInput(key, valueStr))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                if (!attributesList.isEmpty()) {
                    lineInput.setAttributes(attributesList)
                }
                listLinesInput.add(lineInput)
            }
        }
        // The built lines and cartId go to CartOperations.addLines. The response selects the cart
        // and each user error's message and code through queryLinesAddErrors.
        return repository.addLines(listLinesInput, cartId) { q ->
            queryLinesAddErrors(q)
        }
            .map<CartModel> { obj -> LinesAddCartMapper.toLinesAddCart(obj) }
            .onErrorResumeNext { e -> LinesAddErrorMapper.toLinesAddError(e) }
    }
    /**
     * Updates existing lines. Unlike adding, every item is included whatever its sale status, and
     * each line is addressed by its cart line id rather than by a variant id.
     */
    fun updateLinesRepository(cartItems: List<ShoppingCartItem>): Single<CartModel> {
        val mDefaultAttributeLinePair = readDefaultAttributes(context)
        val mDefaultAttributesLineItemMap = mDefaultAttributeLinePair?.first
        val listLinesInput = ArrayList<CartLineUpdateInput?>()
        var lineInput: CartLineUpdateInput?
        for (item in cartItems) {

            //CartLine input
            val variant_id = item.cartLineItemId

            // Here variant_id holds cartLineItemId, which is wrapped in an ID exactly as stored,
            // with no prefix or trimming applied.
            lineInput = CartLineUpdateInput(ID(variant_id))
            lineInput.setQuantity(item.quantity)
            if (item.selling_plan_id != null && !item.selling_plan_id.isEmpty()){
                val planIdGroup = "gid://shopify/SellingPlan/"
                val planId = IDutility.getEndPointwithID(planIdGroup,item.selling_plan_id)
                lineInput.setSellingPlanIdInput(Input.value(ID(planId)))
            }

            // Adding the item's custom attributes
            val attributesList = ArrayList<AttributeInput>()
            if (item.customAttributes != null && item.customAttributes.size > 0) {
                for (key in item.customAttributes.keys) {
                    attributesList.add(AttributeInput(key, item.customAttributes.get(key)))
                }
            }
            // Adding default attributes for line items, only String values are used
            if (mDefaultAttributesLineItemMap != null) {
                for (key in mDefaultAttributesLineItemMap.keys) {
                    val value: Any? = (mDefaultAttributesLineItemMap as Map<String, Any?>).get(key)
                    if (value is String) {
                        try {
                            val valueStr = value.toString()
                            attributesList.add(AttributeInput(key, valueStr))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (!attributesList.isEmpty()) {
                lineInput.setAttributes(attributesList)
            }
            listLinesInput.add(lineInput)
        }
        // Sends the update for the stored cart. The response selection comes from
        // queryLinesUpdateErrors, and the result goes through the same map and error conversion as
        // the other operations.
        return repository.updateLines(listLinesInput, cartId) { q ->
            queryLinesUpdateErrors(
                q
            )
        }
            .map<CartModel> { obj -> LinesUpdateCartMapper.toLinesUpdateCart(obj) }
            .onErrorResumeNext { e -> LinesUpdateErrorMapper.toLinesUpdateError(e) }
    }
    /**
     * Removes the given line ids from the stored cart. The list, including any null entries, is
     * passed to CartOperations unchanged.
     */
    fun removeLinesRepository(lineItems: List<ID?>?): Single<CartModel> {
        return repository.removeLines(cartId, lineItems) { q ->
            queryLinesRemoveErrors(
                q
            )
        }
            .map<CartModel> { obj -> LinesRemoveCartMapper.toLinesRemoveCart(obj) }
            .onErrorResumeNext { e -> LinesRemoveErrorMapper.toLinesRemoveError(e) }
    }
    /**
     * Sets the stored cart's buyer country from the selected currency. If no currency is selected,
     * or it has no country code, an empty CartBuyerIdentityInput is sent.
     */
    fun updateBuyerIdentityRepository(): Single<CartModel> {
        //Buyer Identity Input
        val cartBuyerIdentityInput: CartBuyerIdentityInput = CartBuyerIdentityInput()
        if (AppConfig.appSettings.getSelectedCurrency() != null && AppConfig.appSettings.getSelectedCurrency().countryCode != null) {
            cartBuyerIdentityInput.setCountryCode(
                CountryCode.fromGraphQl(
                    AppConfig.appSettings.getSelectedCurrency().countryCode
                )
            )
        }
        return repository.updateBuyerIdentity(cartId, cartBuyerIdentityInput) { q ->
            queryBuyerIdentityErrors(
                q
            )
        }
            .map<CartModel> { obj -> BuyerIdentityCartMapper.toBuyerIdentityCart(obj) }
            .onErrorResumeNext { e -> BuyerIdentityErrorMapper.toBuyerIdentityError(e) }
    }
    /**
     * Reads the stored cart with the shared cartQuery. When no cart id was stored, the call is
     * still made with the empty id.
     */
    fun fetchCartRepository(): Single<CartModel> {
        return repository.getCart(cartId, cartQuery)
            .map<CartModel> { originalModel -> FetchCartMapper.toFetchCart(originalModel) }
            .onErrorResumeNext { e -> FetchErrorMapper.toFetchError(e) }
    }
    /**
     * Each *CartMapper object only delegates to ShopifyMapper.toCart. There is one per operation,
     * and all of them do the same thing.
     */
    private object CreateCartMapper {
        fun toCreateCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  /**
   * A StorefrontApiException becomes a ModelException carrying the same message, and any other
   * Throwable is re-emitted unchanged. Every other *ErrorMapper object repeats this exact
   * conversion.
   */
  private object CreateErrorMapper {
      fun toCreateError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        // Returning Single.error lets onErrorResumeNext continue the chain with the converted
        // failure instead of a value.
        return Single.error(error)
      }
    }
    private object LinesAddCartMapper {
        fun toLinesAddCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object LinesAddErrorMapper {
      fun toLinesAddError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }
    private object LinesRemoveCartMapper {
        fun toLinesRemoveCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object LinesRemoveErrorMapper {
      fun toLinesRemoveError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }
    private object LinesUpdateCartMapper {
        fun toLinesUpdateCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object LinesUpdateErrorMapper {
      fun toLinesUpdateError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }
    private object BuyerIdentityCartMapper {
        fun toBuyerIdentityCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object BuyerIdentityErrorMapper {
      fun toBuyerIdentityError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }
    private object FetchCartMapper {
        fun toFetchCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object FetchErrorMapper {
      fun toFetchError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }
    private object DiscountCodeCartMapper {
        fun toDiscountCodeCart(originalModel: Cart): CartModel? {
            return ShopifyMapper.toCart(originalModel)
        }
    }
  private object DiscountCodeErrorMapper {
      fun toDiscountCodeError(e: Throwable): SingleSource<out CartModel> {
          //Convert the error, and re-emit
          val error: Throwable = if (e is StorefrontApiException)
            ModelException((e as StorefrontApiException).message)
        else e
        return Single.error(error)
      }
    }

    /**
     * Builds the user-error selection for createCart, requesting only each error's message field.
     */
    private fun checkUserErrors(query: CartUserErrorQuery) {
        query.message()
    }

    /**
     * The query builder's methods chain, so this selects both message and code for each user
     * error. checkLinesAddErrors, checkLinesUpdateErrors, checkLinesRemoveErrors and
     * checkBuyerIdentityErrors select the same two fields.
     */
    private fun checkDiscountErrors(error: CartUserErrorQuery) {
        error.message().code()
    }

    private fun checkLinesAddErrors(error :CartUserErrorQuery){
        error.message().code()
    }

    private fun checkLinesUpdateErrors(error :CartUserErrorQuery){
        error.message().code()
    }

    private fun checkLinesRemoveErrors(error :CartUserErrorQuery){
        error.message().code()
    }

    private fun checkBuyerIdentityErrors(error :CartUserErrorQuery){
        error.message().code()
    }

    /**
     * Selection for the discount update response: the cart with cartQuery's fields, plus user
     * errors as chosen by checkDiscountErrors. The other query*Errors helpers follow the same
     * pattern for their own payload types.
     */
    private fun queryDiscountCodesErrors(q: CartDiscountCodesUpdatePayloadQuery) {
        q.cart(
            cartQuery
        ).userErrors {
                query ->
            checkDiscountErrors(query)
        }
    }

    private fun queryLinesAddErrors(q: CartLinesAddPayloadQuery) {
        q.cart(
            cartQuery
        ).userErrors {
                query ->
            checkLinesAddErrors(query)
        }
    }

    private fun queryLinesUpdateErrors(q: CartLinesUpdatePayloadQuery) {
        q.cart(
            cartQuery
        ).userErrors {
                query ->
            checkLinesUpdateErrors(query)
        }
    }

    private fun queryLinesRemoveErrors(q: CartLinesRemovePayloadQuery) {
        q.cart(
            cartQuery
        ).userErrors {
                query ->
            checkLinesRemoveErrors(query)
        }
    }

    private fun queryBuyerIdentityErrors(q: CartBuyerIdentityUpdatePayloadQuery) {
        q.cart(
            cartQuery
        ).userErrors {
                query ->
            checkBuyerIdentityErrors(query)
        }
    }

    /**
     * Reads default attributes from the app-details JSON kept in the package preference file and
     * returns a pair of line-item attributes and order attributes. Each side is null when its
     * object is missing. It returns Pair(null, null) when default_attributes is null or absent. It
     * returns null when the stored string is empty, error is not 0, a level from dependency_json
     * to settings is null, global is missing, or parsing fails.
     */
    private fun
            readDefaultAttributes(context: Context): Pair<HashMap<String, String>, HashMap<String, String>>? {
        val sharedPreferences =
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val mApiString = sharedPreferences.getString(
            context.resources
                .getString(BaseLibResourceIds.StringIds.pref_app_details), ""
        )
        try {
            if (!TextUtils.isEmpty(mApiString)) {
                val json = JSONObject(mApiString)
                // An error value other than 0 skips all parsing and ends in a null result. A
                // missing or non-numeric error key throws, is caught below and also gives null.
                val code = json.getInt("error")
                var mHashMapLineItems: HashMap<String, String>? = null
                var mHashMapOrders: HashMap<String, String>? = null
                if (code == 0) {
                    val mAppJson = json.getJSONObject("app")
                    // isNull is true for both a missing key and an explicit JSON null, so either
                    // one ends the walk. The global check uses has instead, so an explicit null
                    // there throws from getJSONObject and is caught as null.
                    if (!mAppJson.isNull("dependency_json")) {
                        val mJSONDependencyJSON = mAppJson.getJSONObject("dependency_json")
                        if (!mJSONDependencyJSON.isNull("ecomm")) {
                            val mJsonEcomm = mJSONDependencyJSON.getJSONObject("ecomm")
                            if (!mJsonEcomm.isNull("settings")) {
                                val mJsonSettings = mJsonEcomm.getJSONObject("settings")
                                if (mJsonSettings.has("global")) {
                                    val mJsonGlobal = mJsonSettings.getJSONObject("global")
                                    if (!mJsonGlobal.isNull("default_attributes")) {
                                        val gson = Gson()
                                        // The Any value type lets Gson read values that are not
                                        // strings; the callers keep only the String ones.
                                        val mType: Type =
                                            object : TypeToken<HashMap<String?, Any?>?>() {}.type
                                        val mJsonDefaultAttributes =
                                            mJsonGlobal.getJSONObject("default_attributes")
                                        try {
                                            //Read default line item attributes
                                            val mJSONLineItemAttributes =
                                                mJsonDefaultAttributes.optJSONObject("lineitem_attributes")
                                            // optJSONObject returns null when the key is missing
                                            // or is not an object, which leaves that map null. For
                                            // example, lineitem_attributes {a: "1"} with no
                                            // order_attributes gives Pair({a=1}, null).
                                            if (mJSONLineItemAttributes != null) {
                                                val mJSONStringLineItems =
                                                    mJSONLineItemAttributes.toString()
                                                mHashMapLineItems =
                                                    gson.fromJson(mJSONStringLineItems, mType)
                                            }
                                            //Read default order attributes
                                            val mJSONOrderAttributes =
                                                mJsonDefaultAttributes.optJSONObject("order_attributes")
                                            if (mJSONOrderAttributes != null) {
                                                val mJSONStringOrder =
                                                    mJSONOrderAttributes.toString()
                                                mHashMapOrders =
                                                    gson.fromJson(mJSONStringOrder, mType)
                                            }
                                            return Pair(
                                                mHashMapLineItems,
                                                mHashMapOrders
                                            )
                                        } catch (e: Exception) {
                                            // A failure while converting either map discards both
                                            // and returns null rather than a partial pair.
                                            e.printStackTrace()
                                            return null
                                        }
                                    } else {
                                        return Pair(null, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON or a wrong type at any level from app down to global ends here, and
            // the method returns null.
            e.printStackTrace()
        }
        return null
    }
}
