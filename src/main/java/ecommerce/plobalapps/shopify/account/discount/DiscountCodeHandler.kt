/*
 * Checks whether a discount code exists in the shop by sending a GraphQL query to the shop's
 * myshopify domain and searching the reply for an exact match. queryDiscountCode builds the
 * request right away and returns a Single that runs the blocking call when subscribed, on the
 * subscribing thread. parseDiscountCode walks the reply and yields a DiscountCode only when it
 * finds a match. Every failure, from a transport error to a missing match, ends in onError with no
 * distinguishing value, so subscribers cannot tell an unknown code from a network problem by the
 * result type.
 */
package ecommerce.plobalapps.shopify.account.discount

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.common.LibConstants
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import java.util.concurrent.TimeUnit

class DiscountCodeHandler(
    private var context: Context,
    private val discountCode: String
) {

    private val utility = Utility.getInstance(context)

    fun queryDiscountCode(): Single<DiscountCode> {
        val url = "https://" + AppConfig.instance.myshopify_domain + LibConstants.URL.GRAPH_QL
        val json = JSONObject()
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val method = "POST"
        try {
            // JSONObject.quote wraps the code in double quotes and escapes quotes and backslashes,
            // so the user's text enters the query as one string literal. Only the first 10
            // matching price rules and the first 10 codes of each are requested, so a code beyond
            // those pages is not found by the parser.
            json.put("query", "{ shop { name priceRules(first: 10, query: ${JSONObject.quote(discountCode)}) { edges { node { discountCodes(first: 10) { edges { node { code id } cursor } } } cursor } } } }")
            // In org.json, putting a null value removes the key, so the sent body contains only
            // query.
            json.put("variables", null)
            json.put("operationName", null)
        } catch (ignore: Exception) {
        }

        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES).build()
        val builder = Request.Builder()
        // Authenticates with the app token held by Utility; the domain and the token both come
        // from shared singletons, not from the constructor.
        builder.addHeader("X-Shopify-Access-Token", utility.app_token)
                .addHeader("Content-Type", "application/json")


        val body: RequestBody = RequestBody.create(JSON, json.toString())
        builder.url(url).method(method, body)
        return Single.create { emitter ->
            try {
                val response = client.newCall(builder.build()).execute()
                var status = false
                // A non-2xx reply and a reply with no matching code both fall through to an error
                // with an empty message.
                if (response.isSuccessful) {
                    val json = response.body!!.string()
                    val discountCode: DiscountCode? = parseDiscountCode(json)
                    if (discountCode != null) {
                        status = true
                        emitter.onSuccess(discountCode)
                    }
                }
                if (!status) {
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

    }

    /**
     * Walks data.shop.priceRules.edges[].node.discountCodes.edges[].node.code and returns at the
     * first code equal to the one queried. A null or missing level skips that branch only, so
     * later edges are still searched. An empty or malformed body, or a value of the wrong type,
     * throws inside the try and yields null.
     */
    fun parseDiscountCode(dataResponse: String):DiscountCode? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val jsonObject = JSONObject(dataResponse)
                if (!jsonObject.isNull("data")) {
                    val dataJsonObject = jsonObject.getJSONObject("data")
                    if (!dataJsonObject.isNull("shop")) {
                        val shopJsonObject = dataJsonObject.getJSONObject("shop")
                        if (!shopJsonObject.isNull("priceRules")) {
                            val priceRuleJsonObject = shopJsonObject.getJSONObject("priceRules")
                            if (!priceRuleJsonObject.isNull("edges")) {
                                val edgesJsonArray: JSONArray = priceRuleJsonObject.getJSONArray("edges")
                                for (i in 0 until edgesJsonArray.length()) {
                                    val nodeJsonObject = edgesJsonArray.getJSONObject(i)
                                    if (!nodeJsonObject.isNull("node")) {
                                        val node = nodeJsonObject.getJSONObject("node")
                                        if (!node.isNull("discountCodes")) {
                                            val discountCodesObject = node.getJSONObject("discountCodes")
                                            if (!discountCodesObject.isNull("edges")) {
                                                val discountEdgesArray = discountCodesObject.getJSONArray("edges")
                                                if(discountEdgesArray!=null){
                                                    if(discountEdgesArray.length()>0){
                                                        for(j in 0 until discountEdgesArray.length()){
                                                            val discountCodes = discountEdgesArray.getJSONObject(j)
                                                            if(!discountCodes.isNull("node")){
                                                                val node = discountCodes.getJSONObject("node")
                                                                if(!node.isNull("code")){
                                                                    val code = node.getString("code")
                                                                    // The comparison is exact and case-sensitive.
                                                                    // Querying SAVE10 against returned codes save10 and
                                                                    // then SAVE10 skips the first and returns the
                                                                    // second. The result therefore always carries the
                                                                    // same text the caller passed in.
                                                                    if(code == discountCode){
                                                                        return DiscountCode("0",true,code)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null

    }
    companion object{
        private val TAG = "AdminGQLPriceRulesHandler"
    }
}
