/*
 * Fetches one product's images and groups them into lists keyed by variant id. Images that appear
 * before any variant-tagged image go under "showcase", and those showcase images are then merged
 * into every variant's list. The isVariantImageAutomatorEnabled getter is read in subscribeImages
 * before the request. Besides deciding whether to fetch at all, it sets imagePosition and
 * showcaseSkipCount from the config, and sortImages later reads both. Calling parseImages directly
 * skips that step and uses the defaults "at_end" and 0.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import ecommerce.privaza.shopify.common.LibConstants
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import java.io.IOException
import java.util.concurrent.TimeUnit

class ProductImagesLoader constructor(private var context: Context,
                                      produtcModel: ProductModel,
                                      variantImageAutomator: JSONObject) {

    private val product: ProductModel = produtcModel
    private val variantImageConfig: JSONObject = variantImageAutomator
    /**
     * Any value other than "at_end" makes sortImages put the showcase images at the front. An
     * empty string makes parseImages skip sorting entirely.
     */
    private var imagePosition = "at_end"
    /**
     * The number of leading showcase images dropped before merging; 0 keeps all of them.
     */
    private var showcaseSkipCount = 0
    private val utility: Utility = Utility.getInstance(context)

    /**
     * fetch product images for showcase
     */
    fun loadProductImages(): Observable<HashMap<String, ArrayList<ImageInfo>>> {
        // The "<product_id>" placeholder in the URL template is replaced with this product's id.
        var url = "https://" + AppConfig.clientBasicInfo.myshopify_domain + LibConstants.URL.PRODUCT_IMAGES_BY_ID
        if (url.contains("<product_id>"))
            url = url.replace("<product_id>",product.product_id)
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(this.BasicAuthenticator())
                .build()

        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Basic " + Base64.encodeToString((utility.app_api_key+ ":" + utility.app_token).toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
                .get()
                .build()

        return Observable.create { s ->
            subscribeImages(okHttpClient,
                    request,
                    s)
        }
    }

    /**
     * Returns false only in two cases: "include_selected" when tags are empty or lack
     * "via_enabled", or "exclude_selected" when tags contain "via_disabled". The tag checks are
     * substring matches. A missing config or a swallowed JSON error yields true, and it also
     * writes imagePosition and showcaseSkipCount as a side effect.
     */
    private val isVariantImageAutomatorEnabled: Boolean
        get() {
            if (variantImageConfig != null && !variantImageConfig.isNull("variant_image_automator_config")) {
                try {
                    val config = variantImageConfig.getJSONObject("variant_image_automator_config")
                    if (!config.isNull("limit_on_product")) {
                        val limitOnProduct = config.getString("limit_on_product")
                        if (limitOnProduct == "include_selected") {
                            if (TextUtils.isEmpty(product.tags)) {
                                return false
                            } else {
                                val tags = product.tags!!
                                if (!tags.contains("via_enabled"))
                                    return false
                            }
                        } else if (limitOnProduct == "exclude_selected") {
                            if (!TextUtils.isEmpty(product.tags)) {
                                val tags = product.tags!!
                                if (tags.contains("via_disabled"))
                                    return false
                            }
                        }
                    }
                    if (!config.isNull("showcase_image_position")) {
                        val showcasePosition = config.getString("showcase_image_position")
                        imagePosition = showcasePosition
                    }
                    if (!config.isNull("showcase_images_to_skip")) {
                        showcaseSkipCount = config.getInt("showcase_images_to_skip")
                    }
                } catch (e: Exception) {
                }

            }
            return true
        }

    inner class BasicAuthenticator : Authenticator {

        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            val credential = "Basic " + Base64.encodeToString((utility.getApp_api_key()+ ":" + utility.getApp_token()).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

            if (credential == response.request.header("Authorization")) {
                return null
            }

            return response.request.newBuilder()
                    .header("Authorization", credential)
                    .build()
        }
    }

    /**
     * isApiCalled becomes true only after a map is emitted, so a disabled automator (no request
     * made), a non-2xx status or a null parse all end in onError.
     */
    private fun subscribeImages(okHttpClient: OkHttpClient, request: Request, subscriber: ObservableEmitter<HashMap<String, ArrayList<ImageInfo>>>) {
        try {
            var isApiCalled = false
            if (isVariantImageAutomatorEnabled) {

                val response = okHttpClient.newCall(request).execute()
                val body = response.body
                if (response.isSuccessful) {
                    val sortedImages = parseImages(body!!.string())
                    if (sortedImages != null) {
                        subscriber.onNext(sortedImages)
                        subscriber.onComplete()
                        isApiCalled = response.isSuccessful
                    }
                }
            }
            if (!isApiCalled)
                subscriber.onError(Throwable(""))

        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }

    }

    /**
     * Example: images A (no ids), B (ids [1,2]), C (no ids) give showcase=[A], "1"=[B,C],
     * "2"=[B,C]. An image without ids joins the most recent variant group, and only images before
     * any tagged one land in "showcase".
     */
    fun parseImages(dataResponse: String): HashMap<String, ArrayList<ImageInfo>>? {
        try{
            if (!TextUtils.isEmpty(dataResponse)) {
                val jResponse = JSONObject(dataResponse)
                val imageHashMap = HashMap<String, ArrayList<ImageInfo>>()
                if (!jResponse.isNull("images")) {
                    val imageObjArray = jResponse.getJSONArray("images")
                    val imageParser = CartLineDetailsParser(context)
                    if (imageObjArray.length() > 0) {
                        // default starts as "showcase" and is replaced by the last distinct
                        // comma-joined id string, which is how untagged images inherit the
                        // previous group.
                        var default = "showcase"
                        val defaultImageList = ArrayList<ImageInfo>()
                        for (i in 0..imageObjArray.length()-1) {
                            val imageObj = imageObjArray.getJSONObject(i)
                            var variants = default

                            // An empty or missing variant_ids array leaves variants equal to
                            // default, so the image goes to the current group.
                            if (!imageObj.isNull("variant_ids")) {
                                val variantsArray = imageObj.getJSONArray("variant_ids")
                                for (i in 0..variantsArray.length()-1) {
                                    if (i == 0)
                                        variants = ""
                                    variants += variantsArray.getString(i)

                                    if (i != variantsArray.length() - 1)
                                        variants += ","
                                }
                            }
                            val vID = variants.split(",")
                            // Both branches add the image to each key in vID the same way; only
                            // the else branch moves default to the new group.
                            if(default.equals(variants)){
                                for (eachVarient in vID) {
                                    if (imageHashMap.containsKey(eachVarient)) {
                                        val imageInfoList = imageHashMap[eachVarient]
                                        val parsedImage = imageParser.parse(imageObj)
                                        if (parsedImage != null)
                                            imageInfoList!!.add(parsedImage)
                                    } else {
                                        val imageInfoList = ArrayList<ImageInfo>()
                                        val parsedImage = imageParser.parse(imageObj)
                                        if (parsedImage != null)
                                            imageInfoList.add(parsedImage)
                                        // A key is created even when parse returns null, so a
                                        // variant can end up with an empty list.
                                        imageHashMap[eachVarient] = imageInfoList
                                    }
                                }
                            }else{
                                for (eachVarient in vID) {
                                    if (imageHashMap.containsKey(eachVarient)) {
                                        val imageInfoList = imageHashMap[eachVarient]
                                        val parsedImage = imageParser.parse(imageObj)
                                        if (parsedImage != null)
                                            imageInfoList!!.add(parsedImage)
                                    } else {
                                        val imageInfoList = ArrayList<ImageInfo>()
                                        val parsedImage = imageParser.parse(imageObj)
                                        if (parsedImage != null)
                                            imageInfoList.add(parsedImage)
                                        imageHashMap.put(eachVarient, imageInfoList)
                                    }
                                }
                                default = variants
                            }

                        }

                    }
                }
                // An empty map returns null, which subscribeImages reports as an error.
                if (imageHashMap.size > 0) {
                    return if (!TextUtils.isEmpty(imagePosition))
                        sortImages(imageHashMap)
                    else
                        imageHashMap
                }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Adds the showcase images, minus the skipped ones, to every variant's image list.
     */
    fun sortImages(sortedImages: HashMap<String, ArrayList<ImageInfo>>): HashMap<String, ArrayList<ImageInfo>> {
        // The skipped images are removed from the "showcase" list itself, and that trimmed list
        // stays in the map.
        if (sortedImages.containsKey("showcase")) {
            val showcaseImages = sortedImages["showcase"]
            if (showcaseImages != null && showcaseImages.size > 0) {
                if (showcaseSkipCount > 0) {
                    // Skipping stops early once the list is empty, so a skip count larger than the
                    // list is harmless.
                    for (i in 0 until showcaseSkipCount) {
                        if (showcaseImages.size > 0) {
                            showcaseImages.removeAt(0)
                        } else {
                            break
                        }
                    }
                }

                // The same ImageInfo objects are added to every variant list. Example: showcase
                // [S1,S2,S3], skip 1, "1"=[B] with "at_end" gives "1"=[B,S2,S3].
                for (entry in sortedImages.entries) {
                    val variantId = entry.key
                    val imageList = entry.value
                    if (variantId != "showcase") {
                        if (imagePosition == "at_end") {
                            imageList?.addAll(showcaseImages)
                        } else
                            imageList?.addAll(0, showcaseImages)
                    }
                }
            }
        }
        return sortedImages
    }

    companion object {
        private val TAG = "ShopHandler"
    }
}
