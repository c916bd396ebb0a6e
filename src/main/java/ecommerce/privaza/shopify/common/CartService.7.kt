package ecommerce.privaza.shopify.common

import android.content.Context
import com.google.gson.Gson
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.search.CartAvailabilityRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

class CartService {
    private var gson = Gson()
    private val mContext: Context
    private val scope: CoroutineScope
    private var sharedPreferenceUtility: SharedPreferenceUtility? = null
    private val localCart: LocalCart?

    var context: Context? = null

    fun fetchShoppingCartItem(variantId: String, customAttributes: LinkedHashMap<String, String>?): ShoppingCartItem? {
        var shoppingCartItem: ShoppingCartItem? = null
        // The id is built from the variant and its custom attributes, so the same variant with
        // different attributes maps to a different cart line.
        val lineItemId =
            CartHelper.generateLineItemId(
                variantId,
                customAttributes,
                null,
                "",
                sharedPreferenceUtility?.getString(
                    mContext,
                    mContext.packageName,
                    "excluded_attributes",
                    null
                )
            )
        // findItem is called only when itemPresence reports exactly 1; any other result returns
        // null.
        if (localCart != null && CartHelper.itemPresence(localCart, lineItemId) == 1) {
            shoppingCartItem = CartHelper.findItem(localCart, lineItemId)
        }
        return shoppingCartItem
    }

    fun isOutOfStockItemAvailable(): Boolean {
        // Checks the sanitized item list, while the quantity and subscription checks below read
        // shoppingCartItems.
        for (item in shoppingCartSanatizedItems) {
            if (item.isOutOfStock) {
                return true
            }
        }
        return false
    }

    fun isQuantityZeroPresent(): Boolean {
        for (item in shoppingCartItems) {
            if (item.quantity == 0) {
                return true
            }
        }
        return false
    }

    fun isUnSyncedItemAvailable(): Boolean {
        // Throws if the cart exists but its unsynced list is null, because of the non-null
        // assertion.
        return localCart != null && localCart.notSyncedCartItems?.size!! > 0
    }

    fun isSubscriptionProductAvailable(): Boolean {
        for (item in shoppingCartItems) {
            // An empty selling plan id is treated the same as none, so only a non-empty id marks a
            // subscription item.
            if (item.selling_plan_id != null && item.selling_plan_id.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when the code matches a shipping-line price rule in the store response;
     * network or parse failure yields false.
     */
    suspend fun matchDiscount(discountCode: String?): Boolean {
        val requestJson = JSONObject()
        try {
            val discountJson = JSONObject()
            discountJson.put("discount_data", discountCode)
            requestJson.put("json_data", discountJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val stringBuilder = StringBuilder()
        val baseUrl: String
        baseUrl = if ("LIVE".equals("LIVE", ignoreCase = true)) {
            "https://scripts.store-api.example/Scripts/read-discount?store="
        } else {
            "https://scripts.store-api.example/Scripts/read-discount-staging?store="
        }
        stringBuilder.append(baseUrl)
        // The store's myshopify domain is appended as the value of the store query parameter.
        stringBuilder.append(AppConfig.storeDetails.myshopify_domain)
        val discountUrl = stringBuilder.toString()
        var responseJson: JSONObject? = JSONObject()
        val launch = scope.launch(Dispatchers.IO) {
            responseJson = fetchDiscountData(requestJson, discountUrl)
        }
        // join suspends until the background fetch has assigned responseJson, so the parsing below
        // always sees the fetched value rather than the empty placeholder object.
        launch.join()
        AppLog.d("READ_DISCOUNT", "Response -> " + responseJson)
        var isMatched = false
        try {
            val response = responseJson
            if (response != null) {
                val data = response.getJSONObject("data")
                if (data.has("shop")) {
                    val shop = data.getJSONObject("shop")
                    if (shop.has("priceRules")) {
                        val priceRules = shop.getJSONObject("priceRules")
                        if (priceRules.has("edges")) {
                            val priceRuleEdges = priceRules.getJSONArray("edges")
                            val length = priceRuleEdges.length()
                            for (i in 0 until length) {
                                val priceRuleEdge = priceRuleEdges.getJSONObject(i)
                                if (priceRuleEdge.has("node")) {
                                    val priceRuleNode = priceRuleEdge.getJSONObject(
                                        "node"
                                    )
                                    var target = ""
                                    if (priceRuleNode.has("target")) {
                                        target = priceRuleNode.getString("target")
                                    }
                                    if (priceRuleNode.has("discountCodes")) {
                                        val discountCodes = priceRuleNode.getJSONObject(
                                            "discountCodes"
                                        )
                                        if (discountCodes.has("edges")) {
                                            val codeEdges = discountCodes.getJSONArray("edges")
                                            val codeCount = codeEdges.length()
                                            for (j in 0 until codeCount) {
                                                val codeEdge = codeEdges.getJSONObject(j)
                                                if (codeEdge.has("node")) {
                                                    val codeNode = codeEdge.getJSONObject(
                                                        "node"
                                                    )
                                                    if (codeNode.has("code")) {
                                                        val code = codeNode.getString("code")
                                                        // Comparison ignores case, so "SAVE10" in the
                                                        // response matches "save10" typed by the user; a
                                                        // null discountCode never matches.
                                                        if (code.equals(discountCode, ignoreCase = true)) {
                                                            // A code counts as matched only when its price rule
                                                            // targets SHIPPING_LINE; a code found under any
                                                            // other target leaves isMatched false and the search
                                                            // continues.
                                                            if (target.equals("SHIPPING_LINE", ignoreCase = true)) {
                                                                isMatched = true
                                                                val discountCodeModel = DiscountCode("0", true, discountCode)
                                                                discountCodeModel.setMatched(true)
                                                                discountCodeModel.setShippingLine(true)
                                                                // The matched code is stored through CartModel, so
                                                                // the caller can read the shipping-line discount
                                                                // after this returns true.
                                                                CartModel.setDiscountCode(discountCodeModel)
                                                            }
                                                        }
                                                    }
                                                }
                                                // Stops scanning this rule's codes after the first
                                                // shipping match; the outer break below stops
                                                // scanning further price rules.
                                                if (isMatched) {
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                if (isMatched) break
                            }
                            // Returning early only when the full edges list was scanned; any
                            // missing level ("shop", "priceRules", "edges") instead falls through
                            // to return the default false.
                            if (!isMatched) {
                                return false
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isMatched
    }

    /**
     * Each parsed item is also added to the local cart with addItem before being returned, so
     * calling this twice adds the items twice.
     */
    fun parseData(jsonObjectResponse: JSONObject): List<ShoppingCartItem> {
        val itemList = ArrayList<ShoppingCartItem>()
        try {
            val itemArray = jsonObjectResponse.optJSONObject(
                "json_data"
            )?.optJSONObject("cart")?.optJSONArray("items")
            // A response without json_data.cart.items yields an empty list rather than an error.
            if (itemArray != null) {
                val length = itemArray.length()
                for (i in 0 until length) {
                    val itemJson = itemArray.getJSONObject(i)
                    val shoppingCartLineItems = getShoppingCartItem(itemJson)
                    addItem(shoppingCartLineItems, true)
                    itemList.add(shoppingCartLineItems)
                    // Only the last unavailable item is kept, since each call overwrites the
                    // previous one.
                    if (!shoppingCartLineItems.isAvailableForSale) {
                        storeWebViewNotAvailableProductItem(shoppingCartLineItems)
                    }
                }
            }
            return itemList
        } catch (e: Exception) {
            e.printStackTrace()
            // Items parsed before the failure are still returned.
            return itemList
        }
    }

    private fun storeWebViewNotAvailableProductItem(shoppingCartItem: ShoppingCartItem?) {
        notAvailableShippingProtectionItem = shoppingCartItem
    }

    private var notAvailableShippingProtectionItem: ShoppingCartItem? = null

    /**
     * Builds one cart line from either a full product JSON or a compact line JSON, selected by the
     * "type" field.
     */
    private fun getShoppingCartItem(product: JSONObject): ShoppingCartItem {
        val shoppingCartItem = ShoppingCartItem()
        val productModel = ProductModel()
        try {
            val gson = Gson()
            // An empty or absent "type" selects the full product layout with variant, option and
            // image lists; any non-empty type uses the compact layout in the else branch with a
            // single variant.
            if ("".equals(
                    product.optString("type"),
                    ignoreCase = true
                )
            ) {
                val variantArray = product.getJSONArray("variantList")
                val variantList = ArrayList<Variant>()
                val optionArray = product.optJSONArray(
                    "optionList"
                )
                val optionList = ArrayList<ProductOptions>()
                if (optionArray != null) {
                    val length = optionArray.length()
                    for (i in 0 until length) {
                        val optionJson = optionArray.getJSONObject(i)
                        val option = ProductOptions()
                        option.position = optionJson.optInt(
                            "position",
                            0
                        )
                        option.name = optionJson.optString(
                            "name",
                            ""
                        )
                        optionList.add(option)
                    }
                }
                val variantCount = variantArray.length()
                for (i in 0 until variantCount) {
                    val variantJson = variantArray.getJSONObject(i)
                    val variant = Variant()
                    variant.title = variantJson.optString(
                        "title",
                        ""
                    )
                    variant.variants_Id = variantJson.optString(
                        "variants_Id",
                        ""
                    )
                    // Missing prices default to "0.0", but a present non-numeric string throws
                    // NumberFormatException, which is caught below and leaves the item partly
                    // filled.
                    variant.price = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "price",
                            "0.0"
                        )
                    ).toFloat()
                    variant.original_price = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "original_price",
                            "0.0"
                        )
                    ).toFloat()
                    // The "discounted_price" field feeds total_discount, not a price field.
                    variant.total_discount = java.lang.Float.parseFloat(
                        variantJson.optString(
                            "discounted_price",
                            "0.0"
                        )
                    ).toFloat()
                    variant.quantityCheck = false
                    val variantOptionArray = variantJson.optJSONArray(
                        "optionList"
                    )
                    if (variantOptionArray != null) {
                        val variantOptions = ArrayList<ProductOptions>()
                        val optionCount = variantOptionArray.length()
                        for (j in 0 until optionCount) {
                            val variantOptionJson = variantOptionArray.getJSONObject(j)
                            val option2 = ProductOptions()
                            option2.position = variantOptionJson.optInt(
                                "position",
                                0
                            )
                            option2.name = variantOptionJson.optString(
                                "name",
                                ""
                            )
                            variantOptions.add(option2)
                        }
                        variant.optionList = variantOptions
                    }
                    val variantImageArray = variantJson.optJSONArray(
                        "imageInfoArray"
                    )
                    if (variantImageArray != null) {
                        val variantImages = ArrayList<ImageInfo>()
                        val imageCount = variantImageArray.length()
                        for (j in 0 until imageCount) {
                            val imageJson = variantImageArray.getJSONObject(j)
                            val variantImage = ImageInfo()
                            variantImage.src = imageJson.optString(
                                "src",
                                ""
                            )
                            variantImage.imageId = imageJson.optString(
                                "image_id",
                                ""
                            )
                            variantImages.add(variantImage)
                        }
                    }
                    variantList.add(variant)
                }
                // excludeProperties is copied as a raw string without parsing.
                if (product.has("excludeProperties")) {
                    productModel.excludeProperties = product.getString(
                        "excludeProperties"
                    )
                }
                val customAttributes = LinkedHashMap<String, String>()
                if (product.has("properties")) {
                    val properties = product.getJSONObject("properties")
                    val keys = properties.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Properties keep their JSON key order in a LinkedHashMap, which matters
                        // because line item ids are derived from these attributes.
                        customAttributes[key] = properties.getString(key)
                    }
                }
                val imageInfo = ImageInfo()
                val imageInfoList = ArrayList<ImageInfo>()
                // "imageInfoList" takes precedence; "imageInfoArray" is read only when the list
                // key is absent.
                if (product.has("imageInfoList")) {
                    val imageInfoArray = product.getJSONArray("imageInfoList")
                    val imageCount = imageInfoArray.length()
                    for (i in 0 until imageCount) {
                        val imageJson = imageInfoArray.getJSONObject(i)
                        val listImage = ImageInfo()
                        listImage.created_at = imageJson.optString("created_at")
                        listImage.updated_at = imageJson.optString("updated_at")
                        listImage.originalSrc =
                            imageJson.optString("originalSrc")
                        listImage.src = imageJson.optString("src")
                        listImage.videoUrl =
                            imageJson.optString("videoUrl")
                        listImage.id = imageJson.optString("id")
                        listImage.imageId = imageJson.optString("imageId")
                        imageInfoList.add(listImage)
                    }
                } else if (product.has("imageInfoArray")) {
                    val imageArray = product.getJSONArray("imageInfoArray")
                    val imageCount = imageArray.length()
                    for (i in 0 until imageCount) {
                        val imageJson = imageArray.getJSONObject(i)
                        val arrayImage = ImageInfo()
                        arrayImage.src = imageJson.optString("src")
                        arrayImage.imageId = imageJson.optString("image_id")
                        imageInfoList.add(arrayImage)
                    }
                }
                if (product.has("imageInfo")) {
                    val imageInfoJson = product.getJSONObject("imageInfo")
                    imageInfo.created_at = imageInfoJson.optString("created_at")
                    imageInfo.updated_at = imageInfoJson.optString("updated_at")
                    // getString throws if imageInfo lacks originalSrc, unlike the optional fields
                    // around it.
                    imageInfo.originalSrc = imageInfoJson.getString("originalSrc")
                    imageInfo.src = imageInfoJson.optString("src")
                    imageInfo.videoUrl = imageInfoJson.optString("videoUrl")
                    imageInfo.id = imageInfoJson.optString("id")
                    imageInfo.imageId = imageInfoJson.optString("imageId")
                }
                productModel.title = product.optString("title")
                productModel.product_id = product.optString("id")
                productModel.vendor = product.optString("vendor")
                productModel.description =
                    product.optString("description")
                productModel.created_at = product.optString("created_at")
                productModel.updated_at = product.optString("updated_at")
                productModel.published_at = product.optString("published_at")
                productModel.tags = product.optString("tags")
                productModel.productHandle =
                    product.optString("productHandle")
                productModel.tags = product.optString("tags")
                productModel.productURL = product.optString("productURL")
                productModel.variantList = variantList
                productModel.imageInfo = imageInfo
                productModel.imageInfoList = imageInfoList
                productModel.optionList = optionList
                // Serialized after every product field above is set, so the stored JSON reflects
                // the complete model; moving this earlier would store a partial snapshot.
                productModel.jsonObject = gson.toJson(productModel)
                shoppingCartItem.product = productModel
                shoppingCartItem.variant_id = product.optString("selected_variant_id")
                shoppingCartItem.quantity = product.optInt("quantity")
                if (product.has("available_quantity")) {
                    shoppingCartItem.availQuantity =
                        product.getInt("available_quantity")
                } else {
                    // -1 marks that the response gave no available quantity, distinct from a real
                    // stock of 0.
                    shoppingCartItem.availQuantity = -1
                }
                shoppingCartItem.selling_plan_id =
                    product.optString("selling_plan_id")
                shoppingCartItem.selling_plan_name =
                    product.optString("selling_plan_name")
                shoppingCartItem.subscriptionString =
                    product.optString("subscription_string")
                if (product.has("subscription_only")) {
                    shoppingCartItem.subscriptionOnly =
                        product.optString("subscription_only")
                } else {
                    // Absent subscription_only defaults to "0", kept as a string like the other
                    // subscription fields.
                    shoppingCartItem.subscriptionOnly = "0"
                }
                shoppingCartItem.setIsOutOfStock(false)
                shoppingCartItem.customAttributes = customAttributes
            } else {
                productModel.product_id = product.optString("product_id")
                productModel.product_type = product.optString("type")
                shoppingCartItem.quantity = product.optInt("quantity")
                val variantId = product.optString("variant_id")
                shoppingCartItem.variant_id = variantId
                val singleVariantList = ArrayList<Variant>()
                val selectedVariant = Variant()
                selectedVariant.variants_Id = variantId
                if (product.has("price")) {
                    selectedVariant.price = java.lang.Float.parseFloat(
                        product.getString(
                            "price"
                        )
                    ).toFloat()
                }
                singleVariantList.add(selectedVariant)
                productModel.variantList = singleVariantList
                // The compact layout keeps the raw item JSON instead of a Gson serialization of
                // the sparse model.
                productModel.jsonObject = product.toString()
                shoppingCartItem.product = productModel
                shoppingCartItem.setIsOutOfStock(false)
            }
            shoppingCartItem.cartLineItemId =
                product.optString("cart_line_item_id")
            // Items default to available for sale when the flag is absent; only an explicit false
            // reaches the not-available tracking in parseData.
            if (product.has("is_available_for_sale")) {
                shoppingCartItem.isAvailableForSale =
                    product.getBoolean("is_available_for_sale")
            } else {
                shoppingCartItem.isAvailableForSale = true
            }
            // The detail model arrives as a JSON string, so it is parsed into a JSONArray before
            // being handed to the parser.
            if (product.has("cart_line_detail_model")) {
                shoppingCartItem.cartLineDetailsModel =
                    CartLineDetailsParser(context).parse(JSONArray(product.getString("cart_line_detail_model")))
            }
            shoppingCartItem.has_discount_allocation =
                product.optInt("has_discount_allocation") // check for discount allocation
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return shoppingCartItem
    }

    /**
     * Converts any object to classOfT by a Gson round trip through JSON, so only fields Gson can
     * serialize carry over.
     */
    fun <T> Any.convert(classOfT: Class<T>): T {
        return Gson().fromJson(Gson().toJson(this), classOfT)
    }

    // for local delivery integration request
    suspend fun localDeliveryIntegrationRequest(integrationsModel: IntegrationsModel): Pair<Boolean, ArrayList<String>>? {
        var result: Pair<Boolean, ArrayList<String>>? = null
        if (integrationsModel.type == "local_delivery") {
            val availabilityRequest = CartAvailabilityRequest(context, integrationsModel)
            val launch = scope.launch(Dispatchers.IO) {
                result = localDeliveryRequestData(availabilityRequest)
            }
            // join suspends the caller until the request coroutine finishes, so result holds its
            // outcome, or stays null if the type is not "local_delivery".
            launch.join()
        }
        return result
    }
}
