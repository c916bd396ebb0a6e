/*
 * Backs the shopping cart screen. Each public action launches a coroutine in viewModelScope, calls
 * the injected CartService, and posts a Resource (loading, success, empty or error) to one of the
 * MutableLiveData fields that the screen observes through the getters. The create, add, update and
 * remove paths send the cart's not-synced items to the remote cart and then sort the reply by its
 * type. A CartModel is further sorted by the LocalCart's userError, a GraphError becomes "Server
 * Error", and any other value becomes an error carrying its own string. In the item methods the
 * CartService change runs before notSyncedCartItems is read, so the remote request is built after
 * the local edit.
 */
package beltanex.android.app.cart

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.common.CartService
import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.UserErrors
import java.util.ArrayList

/**
 * All cart, discount, integration and analytics work is delegated to cartService; ViewModelFactory
 * below is how that instance is supplied.
 */
class ShoppingCartPageViewModel(val cartService: CartService) : ViewModel() {
    private val bundleMutableLiveData: MutableLiveData<Bundle> = MutableLiveData()
    private val productsWithIntegrationsMutableLiveData: MutableLiveData<Resource<ArrayList<Pair<ArrayList<ProductModel>, IntegrationsModel>>>> = MutableLiveData()
    private val idsMutableLiveData: MutableLiveData<Resource<ArrayList<String>>> = MutableLiveData()
    private val productListMutableLiveData: MutableLiveData<Resource<ArrayList<ProductModel>>> = MutableLiveData()
    /**
     * Holds the last list loaded by getCartItemsDetails, which is the only method that writes it.
     */
    private var shoppingCartItems: ArrayList<ShoppingCartItem>? = null
    /**
     * The LocalCart singleton, fetched once at construction. createCart, parseData and
     * validateProductsRequest read the user error or cart id from this instance rather than from a
     * parameter.
     */
    private val mLocalCart: LocalCart? = LocalCart.getInstance()

    // LIVE DATAS
    private val mCartExecuteCreateRes: MutableLiveData<Resource<Any>> = MutableLiveData()
    /**
     * Shared by cartAddUpdate, removeItemFromCart, updateCartItem and addItem, mostly through
     * handleCartResult, so observers can't tell which action produced a result.
     */
    private val mCartExecuteAddUpdateRes: MutableLiveData<Resource<Any>> = MutableLiveData()
    private val mCartExecuteCartCouponUpdateRes: MutableLiveData<Resource<Any>> = MutableLiveData()
    /**
     * Coupon match outcome from matchDiscount; its data and message are always null, so only the
     * status carries meaning.
     */
    private val mLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    /**
     * Result of validateProductsRequest, wrapping a CheckoutResult whose CheckoutError tells which
     * check failed.
     */
    private val mCartLineitems : MutableLiveData<Resource<CheckoutResult<List<LineItem>>>> = MutableLiveData()
    /**
     * Receives only user errors whose fields include "cartId", posted from handleCartResult.
     */
    private val mCartUserError : MutableLiveData<Resource<UserErrors>> = MutableLiveData()
    private val redirectMutableLiveData: MutableLiveData<Resource<List<ShoppingCartItem>>> = MutableLiveData()
    /**
     * Cart item list for the screen, posted by getCartItemsDetails and refreshCart, and by
     * removeItemFromCart with null data and the unavailable item count as the message.
     */
    private val liveData: MutableLiveData<Resource<List<ShoppingCartItem>>> = MutableLiveData()
    /**
     * Gets loading from addUpdateDeleteProduct and an error from fetchProductByVariantId when no
     * product comes back.
     */
    private val syncImageStatusLiveData: MutableLiveData<Resource<List<ShoppingCartItem>>> = MutableLiveData()
    /**
     * createCart posts here instead of the create result when the user error names "merchandiseId"
     * or "id", carrying the items that were sent.
     */
    private val validateStockStatusLiveData: MutableLiveData<Resource<List<ShoppingCartItem>>> = MutableLiveData()

    /**
     * Returns the same instance as cartService.
     */
    val cartService1: CartService
        get() = cartService

    val bundleLiveData: LiveData<Bundle>
        get() = bundleMutableLiveData

    fun getProductsWithIntegrationsLiveData(): LiveData<Resource<ArrayList<Pair<ArrayList<ProductModel>, IntegrationsModel>>>> {
        return productsWithIntegrationsMutableLiveData
    }

    /**
     * The get...Data getters return the mutable objects themselves, so callers can post to them;
     * the LiveData getters below return the same objects typed read-only.
     */
    fun getIdsData() = idsMutableLiveData

    fun getProductListData() = productListMutableLiveData

    /**
     * Same object as getProductsWithIntegrationsLiveData.
     */
    fun getProductRecommendationsData() = productsWithIntegrationsMutableLiveData

    /**
     * Same object as getUnavailableItemsLiveData.
     */
    fun getUnavailableItemsStatus() = redirectMutableLiveData

    fun getIdsLiveData(): LiveData<Resource<ArrayList<String>>> {
        return idsMutableLiveData
    }
    fun getProductListLiveData(): LiveData<Resource<ArrayList<ProductModel>>> {
        return productListMutableLiveData
    }

    fun getCouponLiveData(): LiveData<Resource<Boolean>> {
        return mLiveData
    }

    fun getCartUpdateLiveData(): LiveData<Resource<Any>> {
        return mCartExecuteAddUpdateRes
    }

    fun getCartCreateLiveData(): LiveData<Resource<Any>> {
        return mCartExecuteCreateRes
    }

    fun getCouponUpdateLiveData(): LiveData<Resource<Any>> {
        return mCartExecuteCartCouponUpdateRes
    }

    fun getUserErrorsLiveData(): LiveData<Resource<UserErrors>> {
        return mCartUserError
    }

    fun getCartItemsLiveData(): LiveData<Resource<List<ShoppingCartItem>>> = liveData

    fun getUnavailableItemsLiveData(): LiveData<Resource<List<ShoppingCartItem>>> = redirectMutableLiveData

    fun getSyncedItemsLiveData(): LiveData<Resource<List<ShoppingCartItem>>> = syncImageStatusLiveData

    fun getStockStatusLiveData(): LiveData<Resource<List<ShoppingCartItem>>> {
        return validateStockStatusLiveData
    }


    fun getLineItemsLiveData(): LiveData<Resource<CheckoutResult<List<LineItem>>>>{
        return mCartLineitems
    }

    /**
     * Loading is posted before the coroutine starts, then success for a non-empty list or empty
     * for a zero-size list. Because postValue only keeps the latest pending value, a fast reply
     * can replace loading before observers see it.
     */
    fun getCartItemsDetails() {
        liveData.postValue(Resource.loading(null))

        viewModelScope.launch {
            try {
                // The list is also kept in shoppingCartItems.
                shoppingCartItems = cartService.getShoppingCartSanatizedItems()
                if (shoppingCartItems!=null) {
                    if (shoppingCartItems!!.size > 0) {
                        liveData.postValue(Resource.success(shoppingCartItems, null))
                    } else {
                        liveData.postValue(Resource.empty(shoppingCartItems))
                    }
                }
            } catch (ex: Exception) {
                // The exception itself is not passed on; observers only get the fixed message.
                liveData.postValue(Resource.error(null, "Something went wrong"))
                ex.printStackTrace()
            }
        }
    }

    /**
     * Sends the given items to create a remote cart and reports on mCartExecuteCreateRes, or on
     * validateStockStatusLiveData for item-level errors.
     */
    fun createCart(mShoppingCartItems: List<ShoppingCartItem>) {
        mCartExecuteCreateRes.postValue(Resource.loading(null))
        viewModelScope.launch{
            try{
                // The reply is untyped, and its runtime type decides the branch below.
                val response = cartService.executeCreateCart(mShoppingCartItems)

                if (response is CartModel) {
                    // The user error is read from the LocalCart singleton after the call, not from
                    // the response, so success means the service left no userError there.
                    if (mLocalCart?.userError == null) {
                        mCartExecuteCreateRes.postValue(Resource.success(response, null))
                    } else {
                        // A field list that includes "merchandiseId" or "id" is treated as a stock
                        // problem. For example, ["merchandiseId"] goes to
                        // validateStockStatusLiveData, while ["quantity"] falls through to the
                        // create error below.
                        if (mLocalCart?.userError?.field!!.isNotEmpty() && mLocalCart?.userError!!.field.any { it == "merchandiseId" || it == "id" }) {
                            validateStockStatusLiveData.postValue(Resource.error(mShoppingCartItems, mLocalCart?.userError?.message))
                        } else {
                            mCartExecuteCreateRes.postValue(Resource.error(mLocalCart?.userError, mLocalCart?.userError?.message))
                        }
                    }
                }else if (response is com.shopify.buy3.GraphError) {
                    // GraphError from the buy3 library is reported with a generic "Server Error"
                    // message, and the error object is kept as data.
                    mCartExecuteCreateRes.postValue(Resource.error(response, "Server Error"))
                } else {
                    // Any other reply type is reported with its toString as the message.
                    mCartExecuteCreateRes.postValue(Resource.error(response, response.toString()))
                }
            }catch (ex: Exception){
                mCartExecuteCreateRes.postValue(Resource.error(ex, "Something went wrong!"))
                ex.printStackTrace()
            }
        }

    }


    /**
     * Sends the given items to an existing cart; cartId may be null and is passed through
     * unchanged.
     */
    fun cartAddUpdate(cartItems : List<ShoppingCartItem>, cartId: String?) {
        viewModelScope.launch {
            // Unlike createCart, loading is posted from inside the coroutine.
            mCartExecuteAddUpdateRes.postValue(Resource.loading(null))
            try {

                val response = cartService.executeAddUpdateCart(cartItems, cartId)
                // Uses the singleton cart for error routing and passes no success callback.
                handleCartResult(mLocalCart, response, null)
            } catch (ex: Exception) {
                mCartExecuteAddUpdateRes.postValue(Resource.error(ex, "Something went wrong"))
                ex.printStackTrace()
            }
        }
    }


    /**
     * Applies or removes coupon codes. Unlike the other cart calls, the user error is read from
     * the localCart2 argument, and no loading state is posted.
     */
    fun cartCouponCodeUpdate(couponCode: String?, localCart2: LocalCart?, discountCodes: List<String>?) {
        viewModelScope.launch{
            try {

                // A request whose discountCodes list is empty is handled below as a removal.
                val response = cartService.executeCartCouponUpdate(couponCode, discountCodes)
            if (response is CartModel ) {
                if (localCart2?.userError == null) {
                    // A non-empty discountCodes list on the returned cart counts as the code being
                    // applied.
                    if (response.discountCodes != null && response.discountCodes.size > 0) {
                        mCartExecuteCartCouponUpdateRes.postValue(Resource.success(response, null))
                    } else {
                        // An empty, non-null request list means removal. For example,
                        // discountCodes = [] and a reply with no codes posts success with the
                        // message "removed" and then clears the discount through the service.
                        // discountCodes = ["X"] with no codes in the reply posts an error with an
                        // empty message.
                        if (discountCodes != null && discountCodes.isEmpty()) {
                            mCartExecuteCartCouponUpdateRes.postValue(Resource.success(response, "removed"))
                            cartService.removeDiscountFromCheckout()
                        } else {
                            mCartExecuteCartCouponUpdateRes.postValue(Resource.error(null, ""))
                        }
                    }
                } else if (localCart2.userError?.code == Storefront.CartErrorCode.INVALID && localCart2.userError?.field!!
                        .isNotEmpty() && localCart2.userError!!.field
                        .any { it == "quantity" }) {
                    // An INVALID error on "quantity" doesn't block the coupon result; this branch
                    // repeats the no-error handling above.
                    if (response.discountCodes != null && response.discountCodes.size > 0) {
                        mCartExecuteCartCouponUpdateRes.postValue(Resource.success(response, null))
                    } else {
                        if (discountCodes != null && discountCodes.isEmpty()) {
                            mCartExecuteCartCouponUpdateRes.postValue(Resource.success(response, "removed"))
                            cartService.removeDiscountFromCheckout()
                        } else {
                            mCartExecuteCartCouponUpdateRes.postValue(Resource.error(null, ""))
                        }
                    }
                } else if (localCart2.userError?.field!!
                        .isNotEmpty() && localCart2.userError!!.field
                        .any { it == "cartId" }) {
                    // Errors on "cartId" are reported with the user error as data and its message.
                    mCartExecuteCartCouponUpdateRes.postValue(Resource.error(localCart2.userError, localCart2.userError?.message))
                } else {
                    mCartExecuteCartCouponUpdateRes.postValue(Resource.error(localCart2.userError, localCart2.userError?.message))
                }
            } else if (response is com.shopify.buy3.GraphError) {
                // A GraphError from the buy3 library becomes "Server Error".
                mCartExecuteCartCouponUpdateRes.postValue(Resource.error(response, "Server Error"))
            } else {
                mCartExecuteCartCouponUpdateRes.postValue(Resource.error(response, response.toString()))
            }

            } catch (ex: Exception) {
                // Exceptions are reported with the exception as data and an empty message.
                mCartExecuteCartCouponUpdateRes.postValue(Resource.error(ex, ""))
                ex.printStackTrace()
            }
        }
    }


    /**
     * Asks the service whether couponCode matches a discount. A false result and a thrown
     * exception both post the same error, with null data and message.
     */
    fun matchDiscount(couponCode : String){
        viewModelScope.launch {
            try {
                val success = cartService.matchDiscount(couponCode)
                if (success) {
                    mLiveData.postValue(Resource.success(null, null))
                } else {
                    mLiveData.postValue(Resource.error(null, null))
                }
            } catch (ex: Exception) {
                mLiveData.postValue(Resource.error(null, null))
                ex.printStackTrace()
            }
        }
    }


    /**
     * Removes an item by setting its local quantity to 0 with the sync flag set to true, then
     * sends every not-synced item to the remote cart.
     */
    fun removeItemFromCart(cartId: String?, shoppingCartItem: ShoppingCartItem, localCart: LocalCart?) {
        mCartExecuteAddUpdateRes.postValue(Resource.loading(null))
        viewModelScope.launch {
            try{
                cartService.updateCartItem(shoppingCartItem, 0, true)
                val cartItemList = ArrayList<ShoppingCartItem>()

                // The elvis return ends the coroutine when localCart or its map is null, so no
                // remote update is attempted. The map's values are lists, and they are flattened
                // into one list.
                for (list in localCart?.notSyncedCartItems?.values ?: return@launch) {
                    cartItemList.addAll(list)
                }
                val response = cartService.executeAddUpdateCart(cartItemList, cartId)
                // The callback runs only in the two success branches of handleCartResult. It posts
                // to liveData with null data and the count as text, so a count of 2 gives the
                // message "2".
                handleCartResult(localCart, response) {
                    // localCart is smart-cast to non-null here because the elvis return above has
                    // already exited on null.
                    if (localCart.unavailableItemCount > 0){
                        liveData.postValue(
                                Resource.success(
                                        null,
                                        localCart.unavailableItemCount.toString()
                                )
                        )
                    }
                }
            }catch (ex: Exception){
                mCartExecuteAddUpdateRes.postValue(Resource.error(ex, "Something went wrong!"))
                ex.printStackTrace()
            }
        }
    }


    /**
     * Changes an item's local quantity through the service, forwarding isSync, then pushes all
     * not-synced items. Loading is posted at once, before the coroutine runs.
     */
    fun updateCartItem(cartId: String?, shoppingCartItem: ShoppingCartItem, quantity: Int, localCart: LocalCart?, isSync: Boolean) {
        mCartExecuteAddUpdateRes.postValue(Resource.loading(null))
        viewModelScope.launch {
            try{
                cartService.updateCartItem(shoppingCartItem, quantity, isSync)
                // This is a var because the filtered list below may replace it.
                var cartItemList = ArrayList<ShoppingCartItem>()

                for (list in localCart?.notSyncedCartItems?.values ?: return@launch) {
                    cartItemList.addAll(list)
                }
                // Only the available products are sent when the cart holds unavailable ones
                if (hasUnavailableProduct(cartItemList)) {
                    cartItemList = cartService.sendOnlyAvailableProducts(cartItemList)
                }
                val response = cartService.executeAddUpdateCart(cartItemList, cartId)
                // Routes the reply using the passed localCart, with no success callback.
                handleCartResult(localCart, response, null)
            }catch (ex: Exception){
                mCartExecuteAddUpdateRes.postValue(Resource.error(ex, "Something went wrong!"))
                ex.printStackTrace()
            }
        }

    }


    /**
     * Delegates the availability check for the given items to the service.
     */
    fun hasUnavailableProduct(items: List<ShoppingCartItem>): Boolean {
        return cartService.isNotAvailableProduct(items)
    }



    /**
     * Adds an item locally through the service, then sends all not-synced items to the remote
     * cart. The result reaches mCartExecuteAddUpdateRes through handleCartResult.
     */
    fun addItem(cartId: String?, shoppingCartItem: ShoppingCartItem, localCart: LocalCart?, isSync: Boolean) {
        mCartExecuteAddUpdateRes.postValue(Resource.loading(null))
        viewModelScope.launch {
            try{
                cartService.addItem(shoppingCartItem, isSync)
                val cartItemList = ArrayList<ShoppingCartItem>()

                for (list in localCart?.notSyncedCartItems?.values ?: return@launch) {
                    cartItemList.addAll(list)
                }
                val addUpdate = cartService.executeAddUpdateCart(cartItemList, cartId)

                handleCartResult(localCart, addUpdate, null)
            }catch (ex: Exception){
                mCartExecuteAddUpdateRes.postValue(Resource.error(ex, "Something went wrong!"))
                ex.printStackTrace()
            }
        }

    }


    // Routes an add/update result to the matching live data, depending on the cart's user errors
    fun handleCartResult(
            localCart: LocalCart?,
            addUpdate: Any?,
            onSuccess: (() -> Unit)?
    ) {
        // Branches run in order: no user error, INVALID on "quantity" (treated as success),
        // "cartId" (sent to mCartUserError), "merchandiseId" or "id" (the "Notify" error), and
        // then any other error.
        if (addUpdate is CartModel) {
            if (localCart?.userError == null) {
                mCartExecuteAddUpdateRes.postValue(Resource.success(addUpdate, null))
                // onSuccess runs after the success post, so a callback that posts elsewhere does
                // so second.
                onSuccess?.invoke()
            } else if (localCart.userError?.code == Storefront.CartErrorCode.INVALID &&
                    localCart.userError?.field!!.isNotEmpty() &&
                    localCart.userError!!.field.any { it == "quantity" }) {
                // A quantity error with code INVALID still counts as a successful update.
                mCartExecuteAddUpdateRes.postValue(Resource.success(addUpdate, null))
                onSuccess?.invoke()
            } else if (localCart.userError?.field!!.isNotEmpty() &&
                    localCart.userError!!.field.any { it == "cartId" }) {
                // cartId errors go to their own live data, and nothing is posted to
                // mCartExecuteAddUpdateRes in this branch.
                mCartUserError.postValue(
                        Resource.error(localCart.userError, localCart.userError?.message)
                )
            } else if (mLocalCart?.userError?.field!!.isNotEmpty() &&
                    mLocalCart?.userError!!.field.any { it == "merchandiseId" || it == "id" }) {
                // Item errors are signalled by the message "Notify" with null data.
                mCartExecuteAddUpdateRes.postValue(Resource.error(null, "Notify"))
            } else {
                mCartExecuteAddUpdateRes.postValue(Resource.error(localCart.userError, localCart.userError?.message))
            }
        } else if (addUpdate is com.shopify.buy3.GraphError) {
            mCartExecuteAddUpdateRes.postValue(Resource.error(addUpdate, "Server Error"))
        } else {
            // Covers null and any unexpected type; a null reply gives the message "null".
            mCartExecuteAddUpdateRes.postValue(Resource.error(addUpdate, addUpdate.toString()))
        }
    }



    /**
     * Looks up a product by variant id and, when one is found, adds it to the cart through
     * addItem.
     */
    fun fetchProductByVariantId(variantId: String, customAttributes: LinkedHashMap<String, String>,
                                quantity: Int, productType: String, localCart: LocalCart?, isSync: Boolean) {
        viewModelScope.launch {
            try{
                // The as cast throws ClassCastException if the service returns some other non-null
                // type, and that exception is caught below.
                val shoppingCartItem = cartService.fetchProductByVariantId(variantId, customAttributes, quantity, productType) as ShoppingCartItem?
                if (shoppingCartItem != null) {
                   // addItem launches its own coroutine and uses localCart's cartID, which is null
                   // when localCart is null.
                   addItem(localCart?.cartID, shoppingCartItem, localCart, isSync)
                } else {
                    syncImageStatusLiveData.postValue(Resource.error(null, null))
                }
            }catch (ex: Exception){
                // Exceptions are only printed, so no live data hears of a failure here.
                ex.printStackTrace()
            }
        }

    }

    /**
     * Filters the items through the service and posts the result to redirectMutableLiveData.
     */
    fun sendOnlyAvailableProducts(shoppingCartItems: List<ShoppingCartItem>) {
        viewModelScope.launch{
            try{
                // The cast requires the service to return an ArrayList; any other type fails here
                // and posts the error.
                val availableProducts = cartService.sendOnlyAvailableProducts(shoppingCartItems) as ArrayList<ShoppingCartItem>
                redirectMutableLiveData.postValue(Resource.success(availableProducts, null))

            }catch (ex: Exception){
                ex.printStackTrace()
                redirectMutableLiveData.postValue(Resource.error(null, "Something went wrong!"))
            }
        }
    }


    /**
     * Loading is posted on syncImageStatusLiveData, and the work is handed to
     * AddUpdateDeleteProductCoroutine together with this view model. Exceptions are only printed.
     */
    fun addUpdateDeleteProduct(complexNewCart: WebViewComplexCartUpdate?, localCart: LocalCart?) {
        syncImageStatusLiveData.postValue(Resource.loading(null))

        viewModelScope.launch {
            try{
                AddUpdateDeleteProductCoroutine(complexNewCart, this@ShoppingCartPageViewModel, localCart).runSuspending()
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    fun localDeliveryIntegrationRequest(integrationsModel: IntegrationsModel) {
        // This uses setValue, not postValue, so the method must be called on the main thread.
        idsMutableLiveData.value = Resource.loading(null)
        viewModelScope.launch {
            val result = cartService.localDeliveryIntegrationRequest(integrationsModel)
            // The result is processed on the main thread by LocalDeliveryResultCoroutine, which
            // receives this view model.
            withContext(Dispatchers.Main) {
                LocalDeliveryResultCoroutine(result, this@ShoppingCartPageViewModel).runSuspending()
            }
        }
    }

    /** The store's customer-account mode (StoreCustomerAccountCoroutine); the answer goes to bundleLiveData. */
    fun storeCustomerAccountRequest() {
        viewModelScope.launch {
            StoreCustomerAccountCoroutine(this@ShoppingCartPageViewModel).runSuspending()
        }
    }

    /**
     * After the service call returns, the recommendations live data gets empty with null data.
     */
    fun handleLimeSpotAuthenticationRequest() {
        viewModelScope.launch {
            cartService.handleLimeSpotAuthenticationRequest()
            productsWithIntegrationsMutableLiveData.postValue(Resource.empty(null))
        }
    }

    /**
     * A fresh list is handed to the service on the IO dispatcher; this method posts nothing
     * itself.
     */
    fun fetchIntegrationsByIds(integrations: ArrayList<IntegrationsModel>?, ids: String) {
        val productModelsList = ArrayList<ProductModel>()
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                cartService.fetchIntegrationsByIds(integrations, productModelsList, ids)
            }
        }
    }



    /**
     * Reloads the sanitized items on the Default dispatcher and posts success with no loading
     * step. A null list posts nothing, and errors are only printed.
     */
    fun refreshCart() {
        var cartItems: ArrayList<ShoppingCartItem>? = null
        viewModelScope.launch(Dispatchers.Default) {
            try{
                cartItems = cartService.getShoppingCartSanatizedItems()
                cartItems?.let { liveData.postValue(Resource.success(it, null)) }
            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    /**
     * Fetches metafields and prices for the given products on the Default dispatcher and posts
     * them to productListMutableLiveData.
     */
    fun fetchMultiCurrencyIntegration(productModelArrayList: ArrayList<ProductModel>, metaFieldsArrayList: ArrayList<Storefront.HasMetafieldsIdentifier>) {
            viewModelScope.launch(Dispatchers.Default){
                val productModels = cartService.fetchProductsMetaFieldsAndPrice(productModelArrayList, metaFieldsArrayList)
                withContext(Dispatchers.Main){
                    // The cast accepts null, so a null reply posts success with null data.
                    productListMutableLiveData.postValue(Resource.success((productModels as ArrayList<ProductModel>?), null))
                }
            }

    }

    /**
     * After the service parses the JSON, every not-synced item in the singleton cart is pushed to
     * the remote cart.
     */
    fun parseData(jsonObjectResponse: JSONObject) {
        viewModelScope.launch(Dispatchers.Default) {
            cartService.parseData(jsonObjectResponse)
            // The values are lists of items, and the loop below flattens them into one list.
            val json = mLocalCart?.notSyncedCartItems?.values?.toList()
            if (json != null) {
                val list: ArrayList<ShoppingCartItem> = arrayListOf()
                json.forEach {
                    list.addAll(it)
                }
                // cartAddUpdate starts a separate coroutine, so this one ends without waiting for
                // the update.
                cartAddUpdate(list, mLocalCart?.cartID)
            }
        }
    }


    /**
     * Checks before checkout, and the first failing check wins. For example, a cart with both
     * unsynced and out-of-stock items gets only the UN_SYNCED_ITEM_AVAILABLE error.
     */
    fun validateProductsRequest() {
        try {
            mCartLineitems.postValue(Resource.loading(null))
            if (cartService.isUnSyncedItemAvailable()) {
                mCartLineitems.postValue(
                        Resource.error(
                                CheckoutResult(null, CheckoutError.UN_SYNCED_ITEM_AVAILABLE),
                                "Please remove unavailable item!"
                        )
                )
            } else if (cartService.isOutOfStockItemAvailable()) {
                mCartLineitems.postValue(
                        Resource.error(
                                CheckoutResult(null, CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE),
                                "Please remove out of stock items"
                        )
                )
            } else if (cartService.isQuantityZeroPresent()) {
                mCartLineitems.postValue(
                        Resource.error(
                                CheckoutResult(null, CheckoutError.ZERO_QUANTITY_PRESENT),
                                "Quantity must be greater than or equal to 1."
                        )
                )
            } else {
                // Runs only when all three checks pass. Sending an empty list with the stored
                // cartID fetches the current remote cart, and its line items are then compared
                // with the local sanitized items.
                viewModelScope.launch(Dispatchers.Default) {
                    val cartData = cartService.executeAddUpdateCart(ArrayList(), mLocalCart?.cartID)
                    if (cartData is CartModel) {
                        val localShoppingCartItems = cartService.getShoppingCartSanatizedItems()
                        val shopifyLineItem = cartData.lineItems

                        val checkoutResult = cartService.validateWithShopify(localShoppingCartItems, shopifyLineItem)
                        mCartLineitems.postValue(
                                Resource.success(
                                        CheckoutResult(
                                                checkoutResult,
                                                CheckoutError.None
                                        ), null
                                )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from the checks is reported as CHECKOUT_ERROR with the exception's
            // message.
            mCartLineitems.postValue(Resource.error(CheckoutResult(null, CheckoutError.CHECKOUT_ERROR), e.message))
        }
    }

    /**
     * Delegates to the service; true when the cart holds a subscription product.
     */
    fun hasSubscriptionProduct(): Boolean {
        return cartService.isSubscriptionProductAvailable()
    }

    /**
     * The same check that validateProductsRequest uses, exposed for direct calls.
     */
    fun hasOutOfStockItem(): Boolean {
        return cartService.isOutOfStockItemAvailable()
    }

    override fun onCleared() {
        // Clears service state when the view model is destroyed, before the base class clean-up.
        cartService.clearService()
        super.onCleared()
    }

    fun trackCartViewed(bundle: Bundle) {
        // Forwards the bundle to the service's cart-viewed analytics event.
        cartService.sendCartViewedAnalytics(bundle)
    }

    fun trackCartApiFailed(
            eventName: String,
            cartId: String,
            userErrorsCode: String,
            userErrorsFields: String,
            quantity: Int,
            errorMsg: String
    ) {
        // Passes the failure details to the service's analytics unchanged.
        cartService.sendCartAPIFailed(eventName,
                cartId, userErrorsCode, userErrorsFields, quantity, errorMsg)
    }

    fun trackWebviewFailedToLoad(
            eventName: String,
            url: String,
            statusCode: String,
            reasonPhrase: String
    ) {
        // Reports a web view load failure with its URL, status and reason through the service.
        cartService.sendWebviewFailedToLoadAnalytics(
                eventName, url,
                statusCode, reasonPhrase
        )
    }

    fun trackCleverTapDiscount(discount: DiscountCode, isSuccessful: Boolean) {
        // Reports whether a discount code was accepted to the service's coupon analytics.
        cartService.sendCleverTapDiscountCouponAnalytics(discount, isSuccessful)
    }

    // View model factory
    class ViewModelFactory(private val cartService: CartService) : ViewModelProvider.Factory {


        /**
         * require throws IllegalArgumentException with "ViewModel Not Found" for any class that
         * ShoppingCartPageViewModel can't be assigned to.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            require(modelClass.isAssignableFrom(ShoppingCartPageViewModel::class.java)) {
                "ViewModel Not Found"
            }
            // The unchecked cast is valid because the require above has already checked the class.
            return ShoppingCartPageViewModel(cartService) as T
        }
    }
}
