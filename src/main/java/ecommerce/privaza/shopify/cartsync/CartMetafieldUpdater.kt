/*
 * Pushes the local cart to the backend as the next cart version and handles the server's accept or
 * reject answer. The constructor reads the stored cart_syncversion, and updateMetafields
 * increments it and serializes each ShoppingCartItem with a details block. updateMetafields then
 * wraps a blocking OkHttp POST in an Observable. executeUpdate runs that call when subscribed and
 * hands the body to parseUpdateResponse. parseUpdateResponse saves the server's version on
 * acceptance and reconciles through CartSyncHandler on rejection. syncVersion is shared instance
 * state, so two updateMetafields calls on one instance increment it twice.
 */
package ecommerce.privaza.shopify.cartsync

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.cart.VariantResolver
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ShoppingCartItem

/**
 * The item list is held by reference, so changes made to it before updateMetafields runs are
 * included in the request.
 */
internal class CartMetafieldUpdater(mContext: Context, shoppingCartItemArrayList: ArrayList<ShoppingCartItem>) {

    private val context: Context
    private val items: ArrayList<ShoppingCartItem>
    private val prefs: SharedPreferences
    /**
     * Starts at the stored cart_syncversion (0 if none); updateMetafields adds one per call and
     * parseUpdateResponse replaces it on acceptance.
     */
    private var syncVersion: Int = 0
    private val plobalFunctions: AnalyticsTracker

    init {
        context = mContext
        items = shoppingCartItemArrayList
        prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        plobalFunctions = AnalyticsTracker.getInstanceOfPlobalFunctions(mContext)
        syncVersion = prefs.getInt("cart_syncversion", 0)
    }

    /**
     * JSON errors while building the body are thrown from updateMetafields itself, not sent
     * through onError, because the body is built before the Observable exists.
     */
    @Throws(JSONException::class)
    fun updateMetafields(): Observable<String> {
        AppLog.logEvent("MetafieldsUpdateCalled", "MetafieldUpdateCalled")
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBuilder = Request.Builder()
        val url = AppConfig.ProgressFlags.baseUrl + "api/mobile/update_metafields"
        // Increments only this instance's copy. For example, stored 4 gives version 5 in the
        // request, and the server's version is saved only if it accepts it.
        syncVersion++
        val requestJson = JSONObject()
        requestJson.put("store_url", AppConfig.shop.myshopify_domain)
        requestJson.put("customer_id", SDKUtility.getCustomer().id)
        requestJson.put("version", syncVersion)
        // Uses the selected currency's code when a selected currency exists and its code is
        // non-empty, otherwise the shop's currency field.
        if (AppConfig.shop.selectedCurrency != null && !TextUtils.isEmpty(AppConfig.shop.selectedCurrency.currency_code)) {
            requestJson.put("currency", AppConfig.shop.selectedCurrency.currency_code)
        } else {
            requestJson.put("currency", AppConfig.shop.currency)
        }
        val appStore = ShoppingCartStore.getInstance(context)

        var i = 0
        val toUpdateItems = JSONArray()
        // An empty cart still sends to_update, as an empty array.
        if (items.size > 0) {
            i = 0
            val n = items.size
            while (i < n) {
                val cartItem = items.get(i)
                val itemSerializer = JSONObject()
                // Product id, variant id and quantity are written both at item level and again
                // inside details.
                itemSerializer.put("product_id", cartItem.product.product_id)
                itemSerializer.put("variant_id", cartItem.variant_id)
                itemSerializer.put("quantity", cartItem.quantity)
                // The variant is looked up from the item's product by variant id and supplies the
                // title, the price and the first-choice image.
                val variant = VariantResolver.getInstance().getVariant(cartItem.product, cartItem.variant_id)
                val detailsSerializer = JSONObject()
                detailsSerializer.put("product_id", cartItem.product.product_id)
                detailsSerializer.put("variant_id", cartItem.variant_id)
                detailsSerializer.put("quantity", cartItem.quantity)
                detailsSerializer.put("product_title", cartItem.product.title)
                detailsSerializer.put("variant_title", variant.title)

                // The price is multiplied by 100 and sent as a float; for example 12.5 becomes
                // 1250.0.
                var finalPrice = (variant.price * 100f).toFloat()
                detailsSerializer.put("final_price", finalPrice)
                // Both branches write handle, so the key is present for every item.
                if (!TextUtils.isEmpty(cartItem.product.productHandle)) {
                    detailsSerializer.put("handle", cartItem.product.productHandle)
                } else {
                    detailsSerializer.put("handle", "")
                }

                // Image precedence is the variant's first image, then the product's first image,
                // else an empty string.
                if (variant.imageInfoArrayList != null && variant.imageInfoArrayList.size > 0) {
                    detailsSerializer.put("image", (variant.imageInfoArrayList.get(0) as ImageInfo).src)
                } else if (cartItem.product.imageInfoList != null && cartItem.product.imageInfoList.size > 0) {
                    detailsSerializer.put("image", (cartItem.product.imageInfoList.get(0) as ImageInfo).src)
                } else {
                    detailsSerializer.put("image", "")
                }
                // properties is left out entirely when an item has no custom attributes.
                if (cartItem.customAttributes != null && cartItem.customAttributes.size > 0) {
                    detailsSerializer.put("properties", appStore.toJson(cartItem.customAttributes))
                }
                itemSerializer.put("details", detailsSerializer)
                toUpdateItems.put(itemSerializer)
                i++
            }
        }
        requestJson.put("to_update", toUpdateItems)
        val attributes = JSONObject()
        attributes.put("cart_sync", false)
        attributes.put("channel", "plobal_mobile_platform")
        requestJson.put("attributes", attributes)
        val body = requestJson.toString().toRequestBody(JSON)
        requestBuilder.url(url).method("POST", body)
        requestBuilder.addHeader("Code-Version", "130")
        requestBuilder.addHeader("Authorization", "Bearer " + AppConfig.ProgressFlags.token)
        requestBuilder.addHeader("Version-No", "1")
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()
        // The version was bumped when this method ran, so resubscribing resends the same version
        // number; execute() blocks the subscribing thread.
        return Observable.create<String> { subscriber -> executeUpdate(client, requestBuilder, subscriber) }
    }

    private fun executeUpdate(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {
        try {
            val response = client.newCall(request.build()).execute()
            var status = false
            status = response.isSuccessful

            if (status) {
                // An HTTP error status skips parsing and goes straight to onError, leaving the
                // in-memory syncVersion bumped but not saved.
                val json = parseUpdateResponse(response.body!!.string())
                if (json != null) {
                    AppLog.logEvent("MetafieldsUpdateSuccessResponse", "MetafieldsUpdateSuccessResponse")
                    subscriber.onNext(json)
                    return
                } else {
                    status = false
                }
            }
            if (!status) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

    /**
     * On success, saves the version the server answered (else the incremented one) and returns
     * the raw body. On rejection, reconciles against the server cart and returns that result. Any
     * parse failure returns null, which the caller reports as an error.
     */
    fun parseUpdateResponse(response: String): String? {
        try {
            AppLog.logEvent("MetafieldsUpdateSuccess", "MetafieldsUpdateSuccess")
            val responseJson = JSONObject(response)
            val prefsEditor = prefs.edit()
            // Stays 0 unless a rejection carries a latest_version.
            var latest_version = 0
            val resultCode = responseJson.getInt("error")
            if (resultCode == 0) {
                // The version the server now holds, which may be past the one sent
                syncVersion = responseJson.optInt("latest_version", syncVersion)
                // For example, sending 5 with an answer of latest_version 7 saves 7; with no
                // latest_version in the answer, 5 is saved.
                prefsEditor.putInt("cart_syncversion", syncVersion)
                prefsEditor.apply()
                AppLog.logValue("current_cart_version", resultCode.toString() + "," + syncVersion)
            } else {
                // Update rejected: merge the server's latest cart into the local one
                if (!responseJson.isNull("latest_version")) {
                    latest_version = responseJson.getInt("latest_version")
                }
                // If latest_data_in_cart or its cart array is missing, this throws, the method
                // returns null and the caller emits onError.
                val serverCart = responseJson.getJSONObject("latest_data_in_cart").getJSONArray("cart")
                // The source screen is fixed to cart here, unlike CartFetcher, which passes its
                // constructor value.
                val responseStringArray = CartSyncHandler.compareLocalAndServerCart(context, serverCart, "cart", latest_version)
                return responseStringArray
            }
            // On acceptance the caller receives the unparsed response text.
            return response
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


}
