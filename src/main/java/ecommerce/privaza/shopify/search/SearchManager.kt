/*
 * Runs product searches against the search endpoint configured in an IntegrationsModel, either by
 * keyword or by collection id, and turns the JSON reply into a ConfigModel holding products,
 * paging data and filter facets. Each search method first copies its arguments into instance
 * fields, then builds a GET URL and returns an RxJava Observable that runs the OkHttp call and
 * calls parseSearchResponse when subscribed. The parse helpers read those fields (context,
 * keyword, includeOutOfStock, integrationsModel), so parsing follows whichever search call last
 * set them. Because getSharedInstance hands out one shared object, that state is shared by every
 * caller. buildFilterQuery produces the filter string that callers pass back into a search, and
 * sortParam turns a sort code into a query parameter.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import io.reactivex.Observable
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.SortItems
import privaza.android.baselib.model.Variant

class SearchManager {

    /**
     * Read by parseSearchResponse, which parses facets only when isFilterEnabled is true.
     */
    private var integrationsModel: IntegrationsModel? = null

    /**
     * Set to null by searchByCategory. parseFacet uses that null to drop the collection_name
     * facet, and parsePagination copies this value into its result.
     */
    private var keyword: String? = null

    /**
     * Kept as text and placed in the URL as it is; an empty value becomes "1".
     */
    private var pageNo: String = ""

    private var extraParam: String? = null

    private var filter: String = ""

    private var sortOrder: String = ""

    /**
     * Fills the "[siteId]" placeholder in keyword searches, and is appended as siteId when the URL
     * does not already contain that text.
     */
    private var siteId: String = ""

    /**
     * When false, parseProduct drops items whose ss_available is exactly "0".
     */
    private var includeOutOfStock: Boolean = true

    /**
     * Assigned at the start of each parseFilterValues call, before its first use there.
     */
    lateinit var plobalFunctions: AnalyticsTracker

    /**
     * Used for string resources, error reports and shared preferences. parsePagination
     * dereferences it with !!.
     */
    private var context: Context? = null

    /**
     * Sent as resultsPerPage on every request from either search method.
     */
    private val resultsPerPage: Int = 10

    companion object {

        private val TAG = SearchManager::class.java.getSimpleName()
        private var instance: SearchManager? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(): SearchManager? {
            if (instance == null) {
                instance = SearchManager()
            }
            return instance
        }
    }

    /**
     * Builds a keyword query URL and returns an Observable that does nothing until subscribed. For
     * example, with a configured URL that has no "?", keyword "red shoes" and an empty page, it
     * appends "?q=red+shoes&page=1&resultsPerPage=10", then "&resultsFormat=native" and
     * "&siteId=..." unless the URL already contains those names.
     */
    fun searchByKeyword(context: Context?,
                        integrationsModel: IntegrationsModel,
                        keyword: String,
                        pageNo: String,
                        filter: String,
                        includeOutOfStock: Boolean,
                        extraParam: String?): Observable<ConfigModel> {

        this.context = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.extraParam = extraParam
        this.filter = filter
        this.siteId = integrationsModel.siteId
        this.includeOutOfStock = includeOutOfStock
        // Both null and empty pages are caught here, so the URL always carries a page number.
        if (TextUtils.isEmpty(this.pageNo)) {
            this.pageNo = "1"
        }

        var url = integrationsModel.url.replace("[siteId]", siteId)

        // The keyword is URL encoded before it is inserted.
        val encodedKeyword = URLEncoder.encode(keyword, "utf-8")
        // The configured URL may already carry a query string, so the first added parameter starts
        // with "&" in that case and with "?" otherwise.
        url += if (!url.contains("?"))
            "?q=" + encodedKeyword + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        else
            "&q=" + encodedKeyword + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage

        if (filter.isNotEmpty()) {
            url += "&" + filter
        }

        // The check looks at the whole URL text, so a resultsFormat already set in the configured
        // URL is kept and not duplicated.
        if (!url.contains("resultsFormat")) {
            url += "&resultsFormat=native"
        }

        if (!url.contains("siteId")) {
            url += "&siteId=$siteId"
        }

        AppLog.log("Customer URL", url)
        // A new client is created for each search call.
        val client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        // execute() blocks, so the request runs on whichever thread subscribes. Each subscription
        // sends the request again. On success it emits one ConfigModel through onNext, and
        // onComplete is not called.
        return Observable.create<ConfigModel> { subscriber ->
            var isSuccess = false
            var responseBodyString: String
            try {
                val response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    responseBodyString = response.body!!.string()
                    val configModel = parseSearchResponse(responseBodyString)
                    val parse = configModel != null
                    if (parse) {
                        isSuccess = true
                        if (!subscriber.isDisposed) {
                            subscriber.onNext(configModel!!)
                        }
                    }
                }
                // A non-success HTTP status, or a body that parseSearchResponse returns null for,
                // ends in an error whose message is empty.
                if (!isSuccess) {
                    if (!subscriber.isDisposed) {
                        subscriber.onError(Throwable(""))
                    }
                }
            } catch (e: Exception) {
                // Network and body-read exceptions reach the subscriber as onError. Each emission
                // is skipped if the subscriber has already disposed.
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }
    }

    /**
     * Works like searchByKeyword but filters by collection id instead of a query. It also appends
     * a sort parameter and does not replace "[siteId]" in the configured URL. For example,
     * category_id 42 with filter "" and sort "PRICE-ASC" adds
     * "bgfilter.collection_id=42&page=1&resultsPerPage=10&sort.ss_price=asc".
     */
    fun searchByCategory(context: Context?,
                         integrationsModel: IntegrationsModel,
                         categoryModel: CategoryModel,
                         pageNo: String,
                         filter: String,
                         sortOrder: String,
                         includeOutOfStock: Boolean,
                         extraParam: String?): Observable<ConfigModel> {

        this.context = context
        this.integrationsModel = integrationsModel
        this.extraParam = extraParam
        this.siteId = integrationsModel.siteId
        this.pageNo = pageNo
        // Clearing the keyword marks category mode for parseFacet and parsePagination.
        this.keyword = null
        this.filter = filter
        this.sortOrder = sortOrder
        this.includeOutOfStock = includeOutOfStock
        if (TextUtils.isEmpty(pageNo)) {
            this.pageNo = "1"
        }

        var url = integrationsModel.url
        url += if (!url.contains("?"))
            "?bgfilter.collection_id=" + categoryModel.category_id + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        else
            "&bgfilter.collection_id=" + categoryModel.category_id + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage

        if (filter.isNotEmpty()) {
            url += "&" + filter
        }
        // Any non-empty code not listed in sortParam falls through to its default.
        if (sortOrder.isNotEmpty()) {
            url += sortParam(sortOrder)
        }

        if (!url.contains("resultsFormat")) {
            url += "&resultsFormat=native"
        }

        if (!url.contains("siteId")) {
            url += "&siteId=$siteId"
        }

        AppLog.log("Customer URL", url)
        val client = OkHttpClient()

        val request = Request.Builder()
                .url(url)
                .get()
                .build()
        return Observable.create<ConfigModel> { emitter ->
            var isSuccess = false
            var responseBodyString: String
            try {
                val response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    responseBodyString = response.body!!.string()
                    val configModel = parseSearchResponse(responseBodyString)
                    val parse = configModel != null
                    if (parse) {
                        isSuccess = true
                        if (!emitter.isDisposed) {
                            emitter.onNext(configModel!!)
                        }
                    }
                }
                if (!isSuccess) {
                    if (!emitter.isDisposed) {
                        emitter.onError(Throwable(""))
                    }
                }
            } catch (e: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Returns null for a null or empty body, or when any step throws, for example when "results"
     * is missing or one facet lacks a field. Otherwise it returns a model in which only the
     * sections present in the reply are filled.
     */
    fun parseSearchResponse(responseBody: String?): ConfigModel? {
        var configModel: ConfigModel? = null
        try {
            if (!TextUtils.isEmpty(responseBody)) {
                configModel = ConfigModel()
                val responseObject = JSONObject(responseBody)

                val jsonArray = responseObject.getJSONArray("results")
                // An empty results array leaves object1 unset instead of setting an empty list.
                if (jsonArray.length() > 0) {
                    val length = jsonArray.length()
                    val productModels = ArrayList<ProductModel>()
                    (0 until length).forEach { index ->
                        val productModel = parseProduct(context, jsonArray.getJSONObject(index))
                        if (productModel != null) {
                            productModels.add(productModel)
                        }
                    }
                    configModel.object1 = productModels
                }

                if (responseObject.has("pagination")) {
                    configModel.object2 = parsePagination(responseObject.getJSONObject("pagination"))
                }

                if (responseObject.has("facets") && integrationsModel?.isFilterEnabled == true) {
                    configModel.object5 = parseFacets(responseObject.getJSONArray("facets"))
                }

                // The returned list is discarded here. The call matters for its side effect of
                // saving the options to shared preferences.
                if (responseObject.has("sorting")) {
                    val sortingObject = responseObject.getJSONObject("sorting")
                    if (sortingObject.has("options")) {
                        parseSortItems(sortingObject.getJSONArray("options"))
                    }
                }

                AppLog.log("SearchSprintResult", responseObject.toString())
                return configModel
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures are reported with the configured app id before null is returned.
            ErrorReportTask(context, e, AppConfig.config.app_id, "", javaClass.simpleName).execute()
        }

        return null
    }

    /**
     * Builds a paging object from the reply. For example, totalResults 25, begin 11, currentPage 2
     * and totalPages 3 give REQUEST_STATUS true, products_end false and TAG 3. On page 3,
     * products_end is true and TAG stays 3. If begin exceeds totalResults, only REQUEST_STATUS
     * false and totalItems are set. A JSONException returns whatever was put before it.
     */
    private fun parsePagination(responseObject: JSONObject): JSONObject {
        val paramObj: JSONObject = JSONObject()
        try {
            // org.json removes a key when put with a null value, so category searches store no
            // keyword entry.
            paramObj.put(context!!.getString(AppResourceIds.StringIds.searchKeyword), keyword)
            val totalResults = responseObject.getInt("totalResults")
            val begin = responseObject.getInt("begin")
            paramObj.put("totalItems", totalResults)
            if (begin <= totalResults) {
                paramObj.put("REQUEST_STATUS", true)
                val currentPage = responseObject.getInt("currentPage")
                val isEndOfData = currentPage >= responseObject.getInt("totalPages")
                paramObj.put("products_end", isEndOfData)
                paramObj.put("TAG", if (!isEndOfData) currentPage + 1 else currentPage)
            } else {
                paramObj.put("REQUEST_STATUS", false)

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return paramObj
    }

    /**
     * Returns null when price is empty, when name, uid, price or msrp is missing or unparsable, or
     * when out-of-stock items are excluded. Other failures are also swallowed and give null.
     */
    private fun parseProduct(context: Context?, item: JSONObject): ProductModel? {
        try {
            val model = ProductModel()
            val gson = Gson()

            val itemParser = CartLineDetailsParser(context)

            if (!item.isNull("imageUrl")) {
                var imageSrc = item.getString("imageUrl")
                if (!TextUtils.isEmpty(imageSrc)) {
                    val imageInfo = ImageInfo()
                    // Cut a size suffix such as "_100x" off the file name
                    if (imageSrc[imageSrc.indexOf(".") - 1].toString() == "x")
                        // The code removes the text from the first "_" up to the first "." only
                        // when the character before that "." is "x". For example, "img_100x.jpg"
                        // becomes "img.jpg".
                        imageSrc = imageSrc.replaceRange(imageSrc.indexOf("_"), imageSrc.indexOf("."), "")
                    imageSrc = itemParser.resolveImageSrc(context, imageSrc)
                    imageInfo.src = imageSrc
                    // originalSrc keeps the unmodified URL, while src holds the trimmed URL as
                    // passed through CartLineDetailsParser.
                    imageInfo.originalSrc = item.getString("imageUrl")
                    model.imageInfo = imageInfo
                }
            }

            if (item.has("handle")) {
                model.productHandle = item.getString("handle")
            }

            model.title = item.getString("name")
            model.product_id = item.getString("uid")

            // A missing or null ss_available counts as available.
            var inStock = if (item.has("ss_available") && !item.isNull("ss_available")) {
                item.getString("ss_available")
            } else {
                "1"
            }

            // Any value other than "1" marks the item out of stock, not only "0".
            model.setIsOutOfStock(inStock != "1")

            try {
                // A missing ss_tags array is caught here, so the product is still parsed. Tags are
                // joined with a trailing comma, for example ["a","b"] gives "a,b,".
                val userMetaFields = item.getJSONArray("ss_tags")
                if (userMetaFields.length() > 0) {
                    val tags = StringBuilder()
                    (0 until userMetaFields.length())
                            .forEach { index ->
                                tags.append(userMetaFields[index]).append(",")
                            }
                    model.tags = tags.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val variantList = ArrayList<Variant>()
            val actualPrice = item.getString("price")
            if (TextUtils.isEmpty(actualPrice)) {
                return null
            }
            val variant = Variant()
            val price = actualPrice.toFloat()
            val mrp = item.getString("msrp").toFloat()
            variant.price = price
            variant.original_price = mrp
            // A zero msrp skips the discount to avoid dividing by zero. For example, msrp 50 and
            // price 40 give 20.
            if (mrp != 0f) {
                variant.total_discount = ((mrp - price) * 100 / mrp)
            }

            if (item.has("ss_inventory_count")) {
                val count = item.getString("ss_inventory_count")
                variant.quantity = count.toInt()
            }
            variantList.add(variant)
            // Zero inventory forces out of stock even when ss_available is "1".
            if (variant.quantity == 0) {
                model.setIsOutOfStock(true)
            }

            model.variantList = variantList
            // The model is serialized after its variant list is set, so the JSON includes the
            // variant.
            model.jsonObject = gson.toJson(model)

            // Only an exact "0" is dropped here. An item flagged out of stock by zero inventory is
            // still returned.
            if (inStock == "0" && !includeOutOfStock) {
                return null
            }
            return model
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Facets that parseFacet rejects are skipped. An exception from one facet is not caught here,
     * so parseSearchResponse returns null for the whole reply.
     */
    private fun parseFacets(responseObject: JSONArray): ArrayList<FilterModel> {
        val arr: ArrayList<FilterModel> = ArrayList()
        (0 until responseObject.length()).forEach { i ->
            val model = parseFacet(responseObject.getJSONObject(i))
            if (model != null) {
                arr.add(model)
            }
        }
        return arr
    }

    private fun parseFacet(responseObject: JSONObject): FilterModel? {
        val filterModel = FilterModel()
        filterModel.id = responseObject.getString("field")
        filterModel.name = responseObject.getString("label")
        val valuesArray = responseObject.getJSONArray("values")
        filterModel.values = parseFilterValues(valuesArray)
        filterModel.selectedValues = ArrayList()
        // Every facet is given the "select" type, whatever kind of values it holds.
        filterModel.type = "select"

        // During category searches, the collection_name facet is dropped.
        if (keyword == null &&
                filterModel.id == "collection_name")
            return null

        return filterModel
    }

    private fun parseFilterValues(valuesArray: JSONArray): ArrayList<FilterValueModel> {
        val arr: ArrayList<FilterValueModel> = ArrayList()
        plobalFunctions = AnalyticsTracker.getInstanceOfPlobalFunctions(context)
        (0 until valuesArray.length()).forEach { index ->
            val value = valuesArray.getJSONObject(index)
            val filterValueModel = FilterValueModel()
            filterValueModel.input_type = value.getString("type")

            // Range values are labelled with formatted prices, and "*" marks an open end. For
            // example, low "10" and high "*" give "More than " plus the formatted 10, while low
            // "10" and high "50" give "<from> to <to>".
            if (filterValueModel.input_type.equals("range", true)) {
                filterValueModel.range_low = value.getString("low")
                filterValueModel.range_high = value.getString("high")
                filterValueModel.value = value.getString("label")

                val rangeLow = filterValueModel.range_low
                val rangeHigh = filterValueModel.range_high

                val from = if (rangeLow != "*")
                    plobalFunctions.formatPrice(rangeLow, "product.price")
                else null
                val to = if (rangeHigh != "*")
                    plobalFunctions.formatPrice(rangeHigh, "product.price")
                else null

                if (from.isNullOrEmpty()) {
                    filterValueModel.label = "Less than $to"
                } else {
                    if (to.isNullOrEmpty()) {
                        filterValueModel.label = "More than $from"
                    } else {
                        filterValueModel.label = "$from to $to"
                    }
                }

            } else {
                filterValueModel.value = value.getString("value")
                filterValueModel.label = value.getString("label")
            }

            // Every parsed value starts enabled.
            filterValueModel.is_enabled = true
            arr.add(filterValueModel)
        }

        return arr
    }

    /**
     * Joins the selected values of each FilterModel into "&"-separated parameters. For example,
     * color values "Red" and "Dark Blue" plus an ss_price range of 10 to 50 give
     * "filter.color=Red&filter.color=Dark+Blue&filter.ss_price.low=10&filter.ss_price.high=50".
     * Price bounds are not URL-encoded, and a null or empty list gives "".
     */
    fun buildFilterQuery(selectedFilters: ArrayList<FilterModel>?): String {
        val query = StringBuilder()
        if (selectedFilters != null && selectedFilters.size > 0) {
            selectedFilters.forEachIndexed { index, filterModel ->
                if (filterModel.selectedValues.size > 0) {
                    filterModel.selectedValues.forEachIndexed { ind, value ->
                        if (!filterModel.id.equals("ss_price", true)) {
                            try {
                                query
                                        .append("filter." + filterModel.id + "=" + URLEncoder.encode(value.value, "utf-8"))
                                        .append("&")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            value.range_low?.let {
                                query
                                        .append("filter." + filterModel.id + ".low=$it")
                                        .append("&")
                            }
                            value.range_high?.let {
                                query
                                        .append("filter." + filterModel.id + ".high=$it")
                                        .append("&")
                            }
                        }
                    }
                }
            }
            if (query.isNotEmpty()) {
                // Only the trailing "&" from the last appended parameter is removed.
                query.deleteCharAt(query.lastIndexOf("&"))
            }
        } else {
            query.append("")
        }
        AppLog.debug(TAG, "getAlgoliaFilters string >>> $query")
        return query.toString()
    }

    /**
     * Parses the sort options and saves the list's toString text under "sorting" in preferences
     * named after the package. With a null context nothing is saved. A JSONException returns the
     * items parsed so far, without saving.
     */
    private fun parseSortItems(sortArray: JSONArray): ArrayList<SortItems> {
        val arrayList = ArrayList<SortItems>()
        val context = this.context
        val sharedPreferences =
                context?.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        try {
            (0 until sortArray.length()).forEach { i ->
                val object1 = sortArray.getJSONObject(i)
                val sortItems = SortItems()
                val id = object1.getString("field")
                val name = object1.getString("label")
                if (object1.has("direction")) {
                    sortItems.sort_by = object1.getString("direction")
                }
                sortItems.id = id
                sortItems.name = name
                arrayList.add(sortItems)
            }
            sharedPreferences?.edit()?.putString("sorting", arrayList.toString())?.apply()
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return arrayList
    }

    /**
     * Maps the app's sort codes to the search API's sort fields. Any code not listed, including an
     * unknown one, gives ss_days_since_published descending.
     */
    private fun sortParam(sortOrder: String): String {
        return when (sortOrder) {
            "PRICE-ASC" -> {
                "&sort.ss_price=asc"
            }

            "PRICE-DESC" -> {
                "&sort.ss_price=desc"
            }
            "TITLE-ASC" -> {
                "&sort.title=asc"
            }
            "TITLE-DESC" -> {
                "&sort.title=desc"
            }
            "CREATED-ASC" -> {
                "&sort.ss_days_since_published=asc"
            }
            else -> {
                "&sort.ss_days_since_published=desc"
            }
        }
    }
}
