/*
 * Fetches one page of product reviews from a review endpoint stored in shared preferences and
 * turns the JSON answer into a DataPassingModel. fetchReviews builds the URL, headers and client
 * eagerly, but the blocking HTTP call runs only when the returned Observable is subscribed, on
 * whatever scheduler the caller picks. The model carries the bottomline totals and either the
 * review list with the next page number or an end flag for an empty page, and it passes through
 * postProcess before it is emitted.
 */
package ecommerce.privaza.shopify.api.account

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.integrations.DataPassingModel
import privaza.android.baselib.model.integrations.ReviewlistModel
import java.util.concurrent.TimeUnit

/**
 * productId, page and perPage go into the query string as given, while integrationType is sent as
 * a request header.
 */
class ReviewListRequest (private val productId : String, private val page : Int, private val perPage : Int, private val context: Context, private val integrationType: String) {

    fun fetchReviews(): Observable<DataPassingModel> {

        // The base URL and the access token both come from the app's private preferences named
        // after the package, and a missing key falls back to an empty string.
        val sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val url = sharedPreferences.getString(AppConfig.PrefKeys.REVIEW_URL_KEY,"")
        val accessToken = sharedPreferences.getString("access_token","")
        // Values are appended as raw text, so page 2, perPage 5 and product 123 give
        // url?page=2&per_page=5&product_id=123&access_token=<token>.
        val fullUrl = url + "?page=" + page + "&per_page=" + perPage + "&product_id=" + productId + "&access_token=" + accessToken

        val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
        val builder = Request.Builder()
        builder.url(fullUrl).get()
        // The headers carry the shop domain from AppConfig and the integration type given to the
        // constructor.
        builder.addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.getMyshopify_domain())
                .addHeader("x-plobal-integration", integrationType)
        val request = builder.build()
        // Nothing is sent until subscription, and each subscription executes the same prepared
        // request again, synchronously.
        val observable = Observable.create({ subscriber: ObservableEmitter<DataPassingModel> ->
            try {
                val response = client.newCall(request).execute()
                // A non-success status is emitted as an error with an empty message.
                if (response.isSuccessful) {
                    val result = response.body!!.string()

                    val reviewListDataModel = DataPassingModel()
                    val reviewlistModels = ArrayList<ReviewlistModel>()
                    val responseRoot             = JSONObject(result);
                    // Parsing expects a response object holding a reviews array and a bottomline
                    // object; any missing key throws JSONException, which the catch below emits
                    // through onError.
                    val responseObj : JSONObject = responseRoot.getJSONObject("response");
                    val reviews     : JSONArray  = responseObj!!.getJSONArray("reviews")
                    val bottomline  : JSONObject = responseObj!!.getJSONObject("bottomline")
                    // Totals are read from bottomline even when the reviews array is empty.
                    reviewListDataModel.setTotalreview(bottomline!!.getInt("total_review"))
                    reviewListDataModel.setAvgreview(bottomline!!.getDouble("average_score"))
                    // Every review must have all these fields and a user object, so one incomplete
                    // item fails the whole page.
                    for(i in 0..reviews.length()-1) {
                        val reviewitem = reviews.getJSONObject(i)
                        val id       = reviewitem.getString("id")
                        val score     = reviewitem.getInt("score")
                        val votes_up     = reviewitem.getInt("votes_up")
                        val votes_down   = reviewitem.getInt("votes_down")
                        val content = reviewitem.getString("content")
                        val title   = reviewitem.getString("title")
                        val created_at = reviewitem.getString("created_at")
                        val product_id    = reviewitem.getString("product_id")
                        val userObj = reviewitem.getJSONObject("user")
                        val display_name = userObj.getString("display_name").toString()


                        reviewlistModels.add(ReviewlistModel(id, score, votes_up, votes_down, content, title, created_at, product_id, display_name))
                    }
                    // For example, a non-empty page 3 stores page number 4 for the next request,
                    // while an empty page sets the end flag and leaves the list and page number
                    // unset.
                    if(reviewlistModels.size > 0) {
                        reviewListDataModel.setPagebumber(page.plus(1))
                        reviewListDataModel.setReviewlistModels(reviewlistModels)
                    }else{
                        reviewListDataModel.setIs_end(true)
                    }


                    // postProcess returns its argument unchanged, so the model emitted is the one
                    // built above.
                    var postProcess = postProcess(reviewListDataModel)
                    if (postProcess != null) subscriber.onNext(postProcess) else subscriber.onError(Throwable(""))
                } else {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
        return observable
    }
    /**
     * Sits between parsing and emission; as written it hands back the same model.
     */
    fun  postProcess(dataPassingModel: DataPassingModel):DataPassingModel{
        return  dataPassingModel
    }

}
