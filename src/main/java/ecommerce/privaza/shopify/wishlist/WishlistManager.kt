/*
 * Keeps the signed-in customer's remote wishlist in sync. initWishlist registers the customer with
 * the service using credentials stored in shared preferences; that sets baseUrl and wishListModel,
 * then RegistrationObserver fetches the lists. If the server returns no list, a default one is
 * created and ListCreatedObserver records its id; otherwise the first list's items are stored in
 * ShoppingCartStore. Each request is a blocking OkHttp call wrapped in Observable.create,
 * subscribed on the IO scheduler and observed on the main thread. fetchLists, createDefaultList
 * and updateContext rely on state left by registration, so registration has to succeed before any
 * of them is called.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.account.WishlistToCartManager
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.WishListItem
import privaza.android.baselib.model.integrations.WishListOperations
import privaza.android.baselib.model.integrations.WishlistModel

object WishlistManager {

    /**
     * Set only by generateRegId from the stored config, and used as the prefix of every later
     * endpoint URL; until registration has run it is empty and the other URLs have no host.
     */
    private var baseUrl: String = ""
    /**
     * One shared client for all calls, with connect, write and read timeouts of two minutes each;
     * execute() blocks, so calls must stay on a background scheduler.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.MINUTES)
        .writeTimeout(2, TimeUnit.MINUTES)
        .readTimeout(2, TimeUnit.MINUTES)
        .build()

    /**
     * Does nothing for a guest or when no customer object exists; otherwise starts the
     * registration chain, whose result reaches RegistrationObserver on the main thread.
     */
    fun initWishlist(context: Context) {
        val isUserLoggedIn: Boolean = Utility.getInstance(context).IsUserLoggedIn()
        if (isUserLoggedIn && SDKUtility.getCustomer() != null)
            generateRegId(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(RegistrationObserver(context))
    }

    /**
     * Receives the raw body of the create-list call, takes its "lid" field as the current list id,
     * and tells listeners the wishlist changed.
     */
    class ListCreatedObserver(private val context: Context) : Observer<String> {
        override fun onSubscribe(d: Disposable) {
            Log.d("#data.. ", "created wish list subscribe")
        }

        override fun onNext(s: String) {
            Log.d("#data.. ", "created wish list${s}")
            val jsonObject = JSONObject(s)
            // getString throws JSONException if "lid" is absent, so listId is set only when the
            // response carries it.
            val listId = jsonObject.getString("lid")
            WishlistManager.listId = listId
            sendUpdateBroadcast(context)
        }

        override fun onError(e: Throwable) {
            Log.d("#data.. ", "created wish list error")
        }

        override fun onComplete() {
            Log.d("#data.. ", "created wish list complete")
        }
    }

    /*Once registered, fetch the user's wish list and store its items*/
    class RegistrationObserver(private val context: Context) : Observer<WishlistModel> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: WishlistModel) {
            onRegistered(t)
        }

        /**
         * Runs after a successful registration, when wishListModel is already set, so fetchLists
         * passes its isRegistered check.
         */
        private fun onRegistered(wishlistModel: WishlistModel) {
            fetchLists(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({ wishlistItems ->
                    if (wishlistItems.size > 0) {
                        // Items are stored here as well as in requestLists; both calls receive the
                        // same list.
                        ShoppingCartStore.getInstance(context)
                            .setWishListItems(wishlistItems)
                        // Hands the fetched items to WishlistToCartManager with -1, null and an
                        // empty string, as the constructor requires; its behaviour is defined
                        // elsewhere.
                        WishlistToCartManager(
                            -1,
                            null,
                            context,
                            wishlistItems, ""
                        ).execute()
                    }
                    // For a non-empty list no broadcast is sent from here. When the server has no
                    // list, fetchLists emits nothing and this callback never runs; the broadcast
                    // then comes from ListCreatedObserver.
                    if (wishlistItems.isEmpty()) {
                        sendUpdateBroadcast(context)
                    }
                }, { e -> e.printStackTrace() })

        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {
        }

    }

    /**
     * Local broadcast only, so only receivers registered in this process for this action get the
     * update.
     */
    private fun sendUpdateBroadcast(context: Context) {
        val localIntent = Intent("update_on_wishlist_api_response")
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent)
    }

    /**
     * Subscribes on its own; it is called from requestLists on the IO thread, and its result goes
     * to ListCreatedObserver.
     */
    private fun createWishlist(context: Context) {
        createDefaultList(context).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(ListCreatedObserver(context))
    }

    /*Generate RegID from server*/
    private fun generateRegId(context: Context): Observable<WishlistModel> {
        // If the user is not logged in or the config is empty or has no "headers", url stays
        // empty and an error Observable is returned instead of building the request.
        var url: String = ""
        val sharedPref = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
        // getString falls back to "", so the !! cannot fail; an empty config simply skips the URL
        // setup below.
        val swymConfig = sharedPref.getString("swym", "")!!
        val isUserLoggedIn: Boolean = Utility.getInstance(context).IsUserLoggedIn()
        // Login is checked again here, because generateRegId can be reached without initWishlist
        // having checked it.
        if (isUserLoggedIn && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(swymConfig)) {
            val jsonObject = JSONObject(swymConfig)
            if (jsonObject.has("headers")) {
                // A config without "url" falls back to a built-in default host; the chosen value
                // becomes baseUrl for all later requests.
                baseUrl = jsonObject.optString("url", "https://swymstore-v3premium-01.swymrelay.com/")
                url = baseUrl + "storeadmin/user/generate-regid?"
                // The email is URL-encoded because it goes into the query string. For example, a
                // plus sign becomes %2B, so the server does not read it as a space.
                url += "useremail=" + URLEncoder.encode(SDKUtility.getCustomer().email, "UTF-8") +
                        "&useragenttype=" + "mobileApp"
            }

        }
        // Covers every case where the block above did not build a URL; the subscriber gets onError
        // and no request is made.
        if (TextUtils.isEmpty(url)) {
            return Observable.error(Throwable(""))
        }
        val requestBody = FormBody.Builder()
            .add("useragenttype", "mobileApp").build()
        // Returns "" when the config has no headers or fails to parse; performRegistration then
        // errors without making the call.
        val authKey = buildAuthHeader(swymConfig)
        val registerRequest = Request.Builder().post(requestBody).url(url).addHeader(
            "Content-Type",
            "application/x-www-form-urlencoded"
        )
            .addHeader("Authorization", authKey).build()
        // The request is built eagerly, but the network call runs only when subscribed, on
        // whichever scheduler subscribeOn chose.
        return Observable.create<WishlistModel> { emitter -> performRegistration(authKey, registerRequest, emitter) }
    }

    /**
     * Holds regid and sessionid from the last registration; fetchLists, createDefaultList and
     * updateContext send both. It is lateinit, so reading it before a successful registration
     * throws.
     */
    private lateinit var wishListModel: WishlistModel

    /*
    * Perform registration and keep in wishListModel object variable
    * */
    private fun performRegistration(
        authKey: String?,
        registerRequest: Request,
        emitter: ObservableEmitter<WishlistModel>
    ) {
        // Any exception (network, JSON or missing body) is caught and passed on as onError, unless
        // the subscriber has already disposed.
        try {
            if (!TextUtils.isEmpty(authKey)) {
                val response: Response = httpClient.newCall(registerRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val resBody = response.body
                    val response_string = resBody!!.string()
                    val resJson = JSONObject(response_string)
                    // Both keys must be present. If either is missing, nothing is emitted and
                    // wishListModel keeps any earlier value.
                    if (resJson.has("sessionid") && resJson.has("regid")) {
                        Log.d("Authentication..", "SessionId received")
                        wishListModel =
                            WishlistModel(resJson.getString("regid"), resJson.getString("sessionid"))
                        emitter.onNext(wishListModel)
                    }
                } else {
                    emitter.onError(Throwable(""))
                }
            } else {
                if (!emitter.isDisposed) emitter.onError(Throwable(""))
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(throwable)
        }
    }

    fun fetchLists(context: Context): Observable<ArrayList<WishListItem>> {
        // Returns an Observable that completes at once without items when no registration exists
        // or clearRegid has emptied regid.
        if (!isRegistered()) {
            return Observable.empty()
        }
        var fetchUrl = baseUrl + "api/v3/lists/fetch-lists?"
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
        // Read again on each call, so a config changed after registration affects the pid and auth
        // key but not baseUrl.
        var swymConfig = sharedPref.getString("swym", "")!!
        val jsonObject = JSONObject(swymConfig)
        // The pid query value is the "username" header from the config; without "headers" the URL
        // ends with a bare "?".
        if (jsonObject.has("headers")) {
            val jsonHeader = jsonObject.getJSONObject("headers")
            val pId = jsonHeader.getString("username")
            fetchUrl += "pid=" + URLEncoder.encode(pId, "UTF-8")
        }

        // Reads wishListModel here, synchronously, which is safe only because isRegistered
        // confirmed it is initialized.
        val requestBody: RequestBody = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid)
            .build()
        val authKey: String = buildAuthHeader(swymConfig)
        val fetchListRequest = Request.Builder().post(requestBody).url(fetchUrl)
            .addHeader("Content-type", "application/x-www-form-urlencoded")
            .build()

        // Emits at most one list per subscription, and only when the server already has a list;
        // the empty case creates a list instead of emitting.
        return Observable.create<ArrayList<WishListItem>> { emitter ->
            requestLists(
                authKey,
                fetchListRequest,
                context,
                emitter
            )
        }
    }

    private fun requestLists(
        authKey: String?,
        fetchListRequest: Request,
        context: Context,
        emitter: ObservableEmitter<ArrayList<WishListItem>>
    ) {
        try {
            if (!TextUtils.isEmpty(authKey)) {
                val response = httpClient.newCall(fetchListRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val response_string = response.body!!.string()
                    // An exact match on "[]"; an empty array with any whitespace would instead
                    // reach the parsing branch below.
                    if (response_string == "[]") {
                        createWishlist(context)
                    }
                    else {
                        val jsonArray = JSONArray(response_string)
                        // Only the first list is used; any further lists in the array are ignored.
                        val jsonWish = jsonArray.get(0) as JSONObject
                        val listId = jsonWish.getString("lid")
                        this.listId = listId
                        val wishJSON = jsonWish.toString()
                        // Converts the list object back to text so parseWishlistItems can read its
                        // "listcontents" array.
                        val wishArray = parseWishlistItems(wishJSON)
                        ShoppingCartStore.getInstance(context).setWishListItems(wishArray)
                        emitter.onNext(wishArray)
                    }
                } else {
                    emitter.onError(Throwable(""))
                }
            } else {
                if (!emitter.isDisposed) emitter.onError(Throwable(""))
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(throwable)
        }
    }

    /**
     * Set by requestLists or ListCreatedObserver, and read by callers that pass it to
     * updateContext as wishlistId; reading it before either has run throws.
     */
    lateinit var listId: String

    /**
     * Must be called only after registration: wishListModel is read directly here, outside the
     * Observable, so an uninitialized model throws to the caller.
     */
    private fun createDefaultList(context: Context): Observable<String> {
        var createListUrl = baseUrl + "api/v3/lists/create?"
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
        var swymConfig = sharedPref.getString("swym", "")!!
        val jsonObject = JSONObject(swymConfig)
        if (jsonObject.has("headers")) {
            val jsonHeader = jsonObject.getJSONObject("headers")
            val pId = jsonHeader.getString("username")
            createListUrl += "pid=" + URLEncoder.encode(pId, "UTF-8")
        }

        // The new list is always named "My Wishlist".
        val requestBody: RequestBody = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid).add("lname", "My Wishlist")
            .build()
        val authKey: String = buildAuthHeader(swymConfig)
        val createListRequest = Request.Builder().post(requestBody).url(createListUrl)
            .addHeader("Content-type", "application/x-www-form-urlencoded")
            .build()

        return Observable.create<String> { emitter ->
            requestCreateList(
                authKey,
                createListRequest,
                emitter
            )
        }
    }

    //Request to update product context in wishlist
    fun updateContext(
        context: Context,
        productId: String,
        variantId: String,
        dataURL: String,
        wishlistId: String,
        wishListOperations: WishListOperations
    ): Observable<String> {
        // Like createDefaultList, this reads wishListModel synchronously and throws if
        // registration has not completed.
        var updateContextUrl = baseUrl + "api/v3/lists/update-ctx?"
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
        var swymConfig = sharedPref.getString("swym", "")!!
        val jsonObject = JSONObject(swymConfig)
        if (jsonObject.has("headers")) {
            val jsonHeader = jsonObject.getJSONObject("headers")
            val pId = jsonHeader.getString("username")
            updateContextUrl += "pid=" + URLEncoder.encode(pId, "UTF-8")
        }

        // The server receives a one-element array: product id under "empi", variant id under "epi"
        // and the data URL under "du", the same keys parseWishlistItems reads back.
        val eventArray = JSONArray()
        val jsonEventInfo = JSONObject()
        jsonEventInfo.put("empi", productId)
        jsonEventInfo.put("epi", variantId)
        jsonEventInfo.put("du", dataURL)
        eventArray.put(jsonEventInfo)

        // The form field name comes from the operation's char, so the same event array is sent
        // under whichever key that operation maps to.
        val requestBody: RequestBody = FormBody.Builder()
            .add("regid", wishListModel.regid)
            .add("sessionid", wishListModel.sessionid)
            .add("lid", wishlistId)
            .add(wishListOperations.char.toString(), eventArray.toString())
            .build()
        val authKey: String = buildAuthHeader(swymConfig)
        val requestUpdateContext = Request.Builder().post(requestBody).url(updateContextUrl)
            .addHeader("Content-type", "application/x-www-form-urlencoded")
            .build()

        // Emits the raw response body unparsed; callers decide how to read it.
        return Observable.create<String> { emitter ->
            requestUpdateContext(
                authKey,
                requestUpdateContext,
                emitter
            )
        }
    }

    /**
     * Same pattern as requestCreateList: one onNext with the body on success, or onError with the
     * failure.
     */
    private fun requestUpdateContext(
        authKey: String?,
        fetchListRequest: Request,
        emitter: ObservableEmitter<String>
    ) {
        try {
            if (!TextUtils.isEmpty(authKey)) {
                val response = httpClient.newCall(fetchListRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val response_string = response.body!!.string()
                    emitter.onNext(response_string)
                } else {
                    emitter.onError(Throwable(""))
                }
            } else {
                if (!emitter.isDisposed) emitter.onError(Throwable(""))
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(throwable)
        }
    }

    /**
     * Its single body string goes to ListCreatedObserver, which parses the "lid" field from it.
     */
    private fun requestCreateList(
        authKey: String?,
        fetchListRequest: Request,
        emitter: ObservableEmitter<String>
    ) {
        try {
            if (!TextUtils.isEmpty(authKey)) {
                val response = httpClient.newCall(fetchListRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val response_string = response.body!!.string()
                    emitter.onNext(response_string)
                } else {
                    emitter.onError(Throwable(""))
                }
            } else {
                if (!emitter.isDisposed) emitter.onError(Throwable(""))
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(throwable)
        }
    }


    /**
     * Builds an HTTP Basic Authorization value from the config's headers.username and
     * headers.password. For example, username "u" and password "p" give "Basic " followed by the
     * Base64 of "u:p".
     */
    private fun buildAuthHeader(swymConfig: String?): String {
        var authKey = ""
        if (!TextUtils.isEmpty(swymConfig))
            try {
                val jsonObject = JSONObject(swymConfig!!)
                if (jsonObject.has("headers")) {
                    val jsonHeader = jsonObject.getJSONObject("headers")
                    val pId = jsonHeader.getString("username")
                    val tId = jsonHeader.getString("password")
                    var credentials = "$pId:$tId"
                    val authKeyAsBytes: ByteArray = credentials.toByteArray()
                    // NO_WRAP keeps the encoded value on one line; a line break inside a header
                    // value would corrupt the request.
                    credentials = Base64.encodeToString(authKeyAsBytes, Base64.NO_WRAP)
                    authKey += "Basic $credentials"
                }
            } catch (t: Exception) {

            }
        // Parse errors are swallowed, so a bad config yields "" rather than an exception, and
        // callers treat "" as not authorized.
        return authKey
    }

    /**
     * Maps each entry of "listcontents" to a WishListItem holding one ProductModel with one
     * Variant. Required keys (empi, dt, epi, pr) throw if missing, and the exception reaches
     * requestLists' catch. For example, {"empi":"1","epi":"2","dt":"Shirt","pr":19.5} gives
     * variant_id "2" and price 19.5f, with no image and no options.
     */
    private fun parseWishlistItems(wishlistItems: String): ArrayList<WishListItem> {
        val wishArray: ArrayList<WishListItem> = arrayListOf()
        if (!TextUtils.isEmpty(wishlistItems)) {
            val jsonObject = JSONObject(wishlistItems)
            // Without "listcontents" the result is an empty list, not an error.
            if (jsonObject.has("listcontents")) {
                val jsonWishListItems: JSONArray = jsonObject.getJSONArray("listcontents")
                for (i in 0 until jsonWishListItems.length()) {
                    val jsonObj: JSONObject = jsonWishListItems.getJSONObject(i)

                    val wishListItem = WishListItem()
                    val productModel = ProductModel()
                    productModel.product_id = jsonObj.getString("empi")
                    productModel.title = jsonObj.getString("dt")

                    val variantId = jsonObj.getString("epi")
                    val variant = Variant()
                    variant.variants_Id = variantId
                    // The price is read as a double and narrowed to Float, which can lose
                    // precision on very large values.
                    variant.price = jsonObj.getDouble("pr").toFloat()

                    //get Image
                    if (!jsonObj.isNull("iu")) {
                        // The image is set only when "iu" is present, not JSON null and not empty;
                        // otherwise imageInfo stays at its default.
                        val iu = jsonObj.getString("iu")
                        if (!TextUtils.isEmpty(iu)) {
                            val imageInfo = ImageInfo()
                            imageInfo.src = iu
                            productModel.imageInfo = imageInfo
                        }
                    }
                    //get variant option
                    if (!jsonObj.isNull("vval1")) {
                        // Only the first variant value is kept, as a single option at position 0
                        // whose name holds the value.
                        val varOption = jsonObj.getString("vval1")
                        val productOptionsList: ArrayList<ProductOptions> = arrayListOf()
                        val productOptions = ProductOptions()
                        productOptions.position = 0
                        productOptions.name = varOption
                        productOptionsList.add(productOptions)
                        variant.optionList = productOptionsList
                    }
                    // Each item carries exactly one variant, the one that was wishlisted.
                    val variantArray: ArrayList<Variant> = arrayListOf()
                    variantArray.add(variant)
                    productModel.variantList = variantArray
                    wishListItem.variant_id = variantId
                    wishListItem.product = productModel
                    wishArray.add(wishListItem)
                }

            }
        }
        return wishArray
    }

    private fun isRegistered(): Boolean {
        if (!this::wishListModel.isInitialized) {
            return false
        }
        // An empty regid counts as not registered; clearRegid uses this to stop later fetches.
        return this.wishListModel.regid.length > 0
    }

    /**
     * Keeps sessionid and the model object and only empties regid, so fetchLists returns empty
     * until generateRegId stores a new model.
     */
    fun clearRegid() {
        if (this::wishListModel.isInitialized) {
            this.wishListModel.regid = ""
        }
    }

}
