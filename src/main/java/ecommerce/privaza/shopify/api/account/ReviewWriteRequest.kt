/*
 * Posts a new product review as JSON to the review URL stored in preferences and reports success
 * through a Boolean Observable. submitReview builds the JSON body from the ReviewWriteModel and
 * shop domain before any network work, and the returned Observable executes the POST only on
 * subscription. A successful reply must contain an access_token, which is saved to the same
 * preferences key ReviewListRequest reads when it builds its query.
 */
package ecommerce.privaza.shopify.api.account

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.integrations.ReviewWriteModel
import java.util.concurrent.TimeUnit

class ReviewWriteRequest (private val reviewModel: ReviewWriteModel, context: Context, private val integrationType: String) {
    /**
     * Assigned in init from the constructor parameter and used only for the preference lookup.
     */
    private val context: Context

    fun submitReview(): Observable<Boolean> {
        val reqModal: JSONObject
        reqModal = JSONObject()
        val sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // A missing URL becomes an empty string; OkHttp's url() rejects it with an exception
        // thrown from submitReview itself, not through the Observable.
        val api_write = sharedPreferences.getString(AppConfig.PrefKeys.REVIEW_URL_KEY,"") ?: ""

        val JSON : MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()

        val builder = Request.Builder()

        // Any failure while filling fields, such as a null score hitting the !! below, is
        // swallowed, and the body is still sent with the fields put up to that point.
        try {
                reqModal.put("domain", AppConfig.clientBasicInfo.getMyshopify_domain())
                reqModal.put("sku", reviewModel.getSku())
                reqModal.put("product_title", reviewModel.getProduct_title())
                reqModal.put("product_description", reviewModel.getProduct_description())
                reqModal.put("product_url", reviewModel.getProduct_url())
                reqModal.put("product_image_url", reviewModel.getProduct_image_url())

                // reviews
                reqModal.put("email", reviewModel.getEmail())
                reqModal.put("display_name", reviewModel.getDisplay_name())
                reqModal.put("review_content", reviewModel.getReview_content())
                reqModal.put("review_title", reviewModel.getReview_title())
                // The score is converted with toInt, which truncates, so 4.7 is sent as 4.
                val scoreFloat = reviewModel.getReview_score()
                reqModal.put("review_score", scoreFloat!!.toInt())

        } catch (e: Exception) {
        }
        //Set request body

        builder.addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.getMyshopify_domain())
                .addHeader("x-plobal-integration", integrationType)
        // The body is serialised once here, so changes to the model after submitReview returns do
        // not reach the request.
        val body = RequestBody.create(JSON, reqModal.toString())
        builder.url(api_write).method("POST", body)

        val observable = Observable.create<Boolean> { subscriber: ObservableEmitter<Boolean> ->

            try {
                val call = client.newCall(builder.build())
                val response = call.execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val json = JSONObject(responseBody!!.string())
                    // getString throws when access_token is absent, turning an HTTP success into
                    // onError; commit writes synchronously on the subscribing thread.
                    val access_token = json.getString("access_token")
                    if (access_token != null) sharedPreferences.edit().putString("access_token", access_token).commit()
                    // wrapResult passes true through unchanged, so a stored token leads to
                    // emitting true.
                    val postProcess = wrapResult(true)
                    if (postProcess != null) subscriber.onNext(postProcess) else subscriber.onError(Throwable(""))
                } else {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
        return observable
    }
    /**
     * Returns the given flag unchanged.
     */
    fun  wrapResult(b: Boolean):Boolean?{
        try{
         return  b
        }catch ( e : Exception){
            e.printStackTrace()
            return null
        }
    }

    /**
     * Stores the constructor's context for the preference lookup in submitReview.
     */
    init {
        this.context = context

    }
}
