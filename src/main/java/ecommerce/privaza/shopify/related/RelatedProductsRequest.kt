/*
 * Fetches recommended products from a GraphQL recommendations service and maps them to
 * ProductModel objects. The constructor resolves the recommendation type and builds Utility and
 * CartLineDetailsParser from the context. fetchRelated and fetchRelatedBlocking share
 * buildRequestBody and parseProducts: the first runs the POST when its Observable is subscribed,
 * and the second runs it on the calling thread. buildRequestBody picks one of two query templates
 * by typeKey, and parseProducts reads the answer under that same key, skipping placeholder items
 * and deriving tags, image URL, prices and discount.
 */
package ecommerce.privaza.shopify.related

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant
import java.util.concurrent.TimeUnit

/**
 * context must be non-null at construction because init dereferences it with !!, and bundle is
 * read only for the source product id.
 */
class RelatedProductsRequest(private var context: Context?,
                             private val bundle: Bundle,
                             private val endpoint: String,
                             private val productId: String,
                             private val relatedType: String,
                             private val limit: String) {

    /**
     * Holds the result of fetchRelatedBlocking; a later call with a non-success status leaves the
     * previous list, or null, in place and returns it.
     */
    private var products : ArrayList<ProductModel>? = null

    /** The recommendation type the query asks for and the answer is read under: random when none is given. */
    private val typeKey = if (TextUtils.isEmpty(relatedType)) "random" else relatedType

    /**
     * Read from bundle under the source_product_id string resource key, or empty when the key is
     * absent.
     */
    private var sourceProductId : String?

    private val utility : Utility

    companion object {
        private val TAG = RelatedProductsRequest::class.java.simpleName
    }

    init {
        sourceProductId = if(this.bundle.containsKey(context!!.getString(AppResourceIds.StringIds.source_product_id))) this.bundle.getString(context!!.getString(AppResourceIds.StringIds.source_product_id)) else ""
        utility = Utility.getInstance(context)
    }

    /**
     * parseProducts passes each cleaned image URL through this helper's resolveImageUrl.
     */
    private val apiHelper = CartLineDetailsParser(context)

    /**
     * The request is built once here, and each subscription runs the same POST synchronously, so
     * the caller chooses the thread with subscribeOn.
     */
    fun fetchRelated(): Observable<ArrayList<ProductModel>> {
        val builder = Request.Builder()
        // The token constant is sent as the Authorization value as it stands, and the body is raw
        // GraphQL text to match the application/graphql content type.
        val authString = AppConfig.ApiTokens.TOKEN_PARAM
        builder.addHeader("Authorization",authString).addHeader("Content-Type","application/graphql")

        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        val requestBody: RequestBody
        requestBody = buildRequestBody()

        builder.url("https://api.nosto.com/v1/graphql").method("POST", requestBody)

        val observable = Observable.create({ subscriber: ObservableEmitter<ArrayList<ProductModel>> ->
            try {
                val call = client.newCall(builder.build())
                val response = call.execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val products = parseProducts(responseBody!!.string())
                    // parseProducts returns null for an empty body or a parse failure, which
                    // becomes an error, while an answer without the expected keys yields an empty
                    // list that is emitted as success.
                    if (products != null) subscriber.onNext(products) else subscriber.onError(Throwable(""))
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
     * Runs the network call on the calling thread, so IO exceptions reach the caller directly, and
     * on Android's main thread it would throw NetworkOnMainThreadException.
     */
    fun fetchRelatedBlocking(): ArrayList<ProductModel>? {
        val builder = Request.Builder()
        val authString = AppConfig.ApiTokens.TOKEN_PARAM
        builder.addHeader("Authorization",authString).addHeader("Content-Type","application/graphql")

        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()
        val requestBody: RequestBody
        requestBody = buildRequestBody()
        builder.url("https://api.nosto.com/v1/graphql").method("POST", requestBody)

        val call = client.newCall(builder.build())
        val response = call.execute()
        if (response.isSuccessful) {
            val responseBody = response.body
            products = parseProducts(responseBody!!.string())
        }
        return products
    }


    private fun buildRequestBody(): RequestBody {
        val mediaType = "application/graphql; charset=utf-8".toMediaTypeOrNull()

        // An empty limit becomes "10", and any other value is inserted into the query text as
        // given.
        var limitSupplied = if (TextUtils.isEmpty(limit)) "10" else limit

           // Used for every type other than toplist and random, asking for products viewed
           // together with productId; the _replace words are literal tokens substituted below.
           var content =  "{\n" +
                "  recos (preview: true, image: VERSION_7_200_200) {\n" +
                "    related(relationship: VIEWED_TOGETHER, productIds: [\n" +
                "        \"product_id_replace\"  \n" +
                "    ],\n" +
                "    params: {\n" +
                "      minProducts: 1\n" +
                "      maxProducts: product_limit_replace\n" +
                "    }) {\n" +
                "      primary {\n" +
                "        name \n" +
                "        productId\n" +
                "    price\n" +
                "    listPrice\n" +
                "     imageUrl\n" +
                "     tags1\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}"
            // toplist and random (or no type) use the toplist query; random drops the sort and turns preview on
            if(typeKey == "toplist" || typeKey == "random"){
                 // With typeKey toplist and limit 5 this becomes toplist(hours: 168, sort: BUYS,
                 // params: { minProducts: 1 maxProducts: 5 }) with preview: false.
                 content = "{\n" +
                    " recos (preview: false, image: VERSION_7_200_200) {\n" +
                    "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                    "   minProducts: 1\n" +
                    "   maxProducts: product_limit_replace\n" +
                    "  }) {\n" +
                    "   primary {\n" +
                    "    name \n" +
                    "    productId\n" +
                    "    price\n" +
                    "    listPrice\n" +
                    "     imageUrl\n" +
                    "     tags1\n" +
                    "   }\n" +
                    "  }\n" +
                    " }\n" +
                    "}"
                if(typeKey != "toplist"){
                    // For random with an empty limit the field reads random( params: {...
                    // maxProducts: 10 ...}) with preview: true; the template's only false is the
                    // preview flag.
                    content = content.replace("hours: 168, sort: BUYS,","").replace("false","true")
                }
                // The field name slot takes the type as given, where an empty type has already
                // become random, and parseProducts then looks up that same key.
                content = content.replace("product_limit_replace", limitSupplied).replace("random_toplist_replace",typeKey)
            } else {
                // productId is placed inside the quoted list without escaping.
                content = content.replace("product_limit_replace", limitSupplied).replace("product_id_replace",productId)
            }

        return RequestBody.create(mediaType, content)
    }

    /**
     * Returns null for empty input or any exception; otherwise it returns a list, which may be
     * empty when the expected keys are missing.
     */
    fun parseProducts(data: String?): ArrayList<ProductModel>? {

        try {
            if(!TextUtils.isEmpty(data)) {
                val json = JSONObject(data)
                val list = ArrayList<ProductModel>()
                // This local data shadows the string parameter from here on.
                val data = json.getJSONObject("data")
                if(data.has("recos")){
                    val recos = data.getJSONObject("recos")
                    // The response is read under the key equal to relatedType (random when empty),
                    // so this only finds results when the query's field name matches that type string.
                    if(recos.has(typeKey)){
                        val relatedObj = recos.getJSONObject(typeKey)
                        if(relatedObj.has("primary")){
                            val primary = relatedObj.getJSONArray("primary")
                            val length = primary.length()
                            for (i in 0 until length step 1){
                                var primObj = primary.getJSONObject(i)
                                val productModel = ProductModel()
                                if(primObj.has("name")){
                                    val name = primObj.getString("name")
                                    // Items whose name contains "Mock Product" are skipped before
                                    // any other field is read.
                                    if(name.contains("Mock Product")) continue
                                }
                                   if(primObj.has("productId"))
                                      productModel.setProduct_id(primObj.getString("productId"))
                                if(primObj.has("tags1")) {
                                    // The tags array is serialised and its quotes removed, so
                                    // ["a","b"] is stored as [a,b].
                                    var tagsStr = primObj.getJSONArray("tags1").toString()
                                    productModel.setTags(tagsStr.replace("\"", ""))
                                }
                                   if(primObj.has("name")) {
                                       val title = primObj.getString("name")
                                       productModel.setTitle(title)
                                   }
                                   if(primObj.has("imageUrl")){
                                       val imgInfo = ImageInfo()
                                       // Removes the _200x200_crop_center suffix from the image
                                       // URL before it is resolved.
                                       val imgUrl = primObj.getString("imageUrl").replace("_200x200_crop_center","")
                                       imgInfo.setSrc(apiHelper.resolveImageUrl(context,imgUrl))
                                       productModel.setImageInfo(imgInfo)
                                   }
                                // A variant is built only when both prices exist, with price as
                                // the final price and listPrice as the original one.
                                if(primObj.has("price") && primObj.has("listPrice")){
                                    val variant = Variant()
                                    val variants = arrayListOf<Variant>()
                                    var price = primObj.getDouble("listPrice").toFloat()
                                    var finalPrice = primObj.getDouble("price").toFloat()
                                    variant.setPrice(finalPrice)
                                    variant.setOriginal_price(price)
                                    variants.add(variant)
                                    // Discount is a percentage of the list price, so listPrice 50
                                    // and price 40 give (50-40)*100/50 = 20; a zero list price
                                    // leaves the discount unset instead of dividing by zero.
                                    if(price != 0f)
                                    variant.setTotal_discount((price - finalPrice )*100/price)
                                    productModel.setVariantList(variants)
                                }
                                 list.add(productModel)
                            }
                        }
                    }
                }
                return list
            }
        } catch (anyError: Exception) {
            anyError.printStackTrace()
            // The error is reported with the app id and this class name, and the method then falls
            // through to return null.
            ErrorReportTask(context, anyError, AppConfig.clientBasicInfo.getApp_id(), "", this.javaClass.simpleName).execute()
        }
        return null
    }
}
