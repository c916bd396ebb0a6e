/*
 * Queries a remote product search service over HTTP and turns its JSON reply into a ConfigModel
 * holding products, paging info and filter options. The two entry points, keyword search and
 * collection search, store their arguments in fields, build a GET URL and return an Observable
 * whose subscription runs the request on the subscribing thread and parses the body. Parsing reads
 * those fields (keyword, pageNo, pageSize, showOutOfStock, context, integrationsModel), so an
 * entry point must set them before its response is parsed. buildFilterQuery goes the other way,
 * turning the user's selected filter values into the query fragment that callers pass back in as
 * filter.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cart.CartLineDetailsParser
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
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
import privaza.android.baselib.model.Variant

/**
 * Request parameters live in mutable fields rather than being passed along, because the parsing
 * helpers read them while building paging info, dropping out-of-stock products and deciding which
 * filters to keep.
 */
class ProductSearchApi {

    /**
     * Sent as the limit parameter and compared with the returned product count to tell whether the
     * last page has been reached.
     */
    private var pageSize = 10
    /**
     * Null marks a collection search: parseFilter then drops the collection filter, and the paging
     * info stores null under the keyword key.
     */
    private var keyword: String ? = null
    /**
     * Kept as a string but parsed with toInt in buildPagingInfo, so it must hold a number; both
     * entry points replace an empty value with "1".
     */
    private var pageNo: String?= null
    private var requestTag: String ? = null
    private var sortOrder: String ? = null
    private var showOutOfStock = true
    private var context: Context? = null
    /**
     * Assigned in parseFilterModel, which runs before parsePriceRangeFilter calls formatAmount on
     * it; reading it before any filter has been parsed throws because it is lateinit.
     */
    lateinit var plobalFunctions : AnalyticsTracker
    private var filter: String? = null
    /**
     * Supplies the base URL the search path is appended to and the isFilterEnabled switch that
     * decides whether filter options are parsed.
     */
    private var integrationsModel: IntegrationsModel ? = null

    fun searchProducts(context: Context?,
                       integrationsModel: IntegrationsModel,
                       keyword: String,
                       pageNo: String,
                       filter: String,
                       showOutOfStock: Boolean,
                       requestTag: String?): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.requestTag = requestTag
        this.filter = filter
        this.showOutOfStock=showOutOfStock
        // An empty page number falls back to the first page, so the URL always carries a page
        // value.
        if (TextUtils.isEmpty(pageNo)){
            this.pageNo="1"
        }
        // keyword is URL encoded before it is appended to the query string. filter is expected to
        // be already joined, as produced by
        // buildFilterQuery.
        val url = integrationsModel.url + (if (filter.isEmpty()) "search?shop=${AppConfig.current.myshopify_domain}&page=${this.pageNo}&limit=$pageSize&build_filter_tree=true&q=" + URLEncoder.encode(keyword, "utf-8")
            else "search?shop=${AppConfig.current.myshopify_domain}&page=${this.pageNo}&limit=$pageSize&build_filter_tree=true&q=" + URLEncoder.encode(keyword, "utf-8") +"&"+ filter)
        AppLog.log("Customer URL",url )

        // Nothing is sent yet; the call is made only when the returned Observable is subscribed,
        // and again on every further subscription.
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        // The request is executed synchronously inside the emitter, so it runs on whatever thread
        // subscribes. Parsing reads a copy of the fields set above, so a second search on the
        // single shared instance from getInstance does not change keyword, pageNo or
        // showOutOfStock under it.
        val api = snapshot()
        return Observable.create<ConfigModel> { emitter -> runProductSearch(client, request, api, emitter) }
    }

    /**
     * Copies every field except plobalFunctions, which the copy assigns for itself when it parses
     * filters; context and integrationsModel are shared references, not copies.
     */
    private fun snapshot(): ProductSearchApi {
        val copy = ProductSearchApi()
        copy.pageSize = pageSize
        copy.keyword = keyword
        copy.pageNo = pageNo
        copy.requestTag = requestTag
        copy.sortOrder = sortOrder
        copy.showOutOfStock = showOutOfStock
        copy.context = context
        copy.filter = filter
        copy.integrationsModel = integrationsModel
        return copy
    }


    /**
     * Same flow as searchProducts, but scoped to one collection by its category_id instead of a
     * search text, with an optional sort order.
     */
    fun searchCategoryProducts(context: Context?,
                       integrationsModel: IntegrationsModel,
                       categoryModel: CategoryModel,
                       pageNo: String,
                       filter: String,
                       sort_order: String,
                       showOutOfStock: Boolean,
                       requestTag: String?): Observable<ConfigModel> {
        this.context = context
        this.integrationsModel = integrationsModel
        this.requestTag = requestTag
        this.pageNo = pageNo
        // Clearing keyword is what makes parsing treat this as a collection search, so the
        // collection filter is dropped from the returned filters.
        keyword=null
        this.filter = filter
        this.sortOrder = sort_order
        this.showOutOfStock=showOutOfStock
        if (TextUtils.isEmpty(pageNo)){
            this.pageNo="1"
        }
        var url = integrationsModel.url + (if (filter.isEmpty()) "search?shop=${AppConfig.current.myshopify_domain}&page=${this.pageNo}&limit=$pageSize&build_filter_tree=true&collection_scope=" + categoryModel.category_id
        else "search?shop=${AppConfig.current.myshopify_domain}&page=${this.pageNo}&limit=$pageSize&build_filter_tree=true&collection_scope=" + categoryModel.category_id +"&"+ filter)
        // The sort parameter goes after any filter fragment; an unrecognised sort code adds
        // nothing, leaving the server's default order.
        if (sort_order.isNotEmpty())
            url+=getSortParam(sort_order)
        AppLog.log("Customer URL",url )

        val client = OkHttpClient()
        val request = Request.Builder()
                .url(url)
                .get()
                .build()

        // Unlike searchProducts this passes the instance itself, so parsing reads its fields as
        // they stand when the response arrives.
        return Observable.create<ConfigModel> { emitter -> runCategorySearch(client, request, this, emitter) }
    }

    /**
     * Maps a sort code to a query fragment by exact, case-sensitive match, e.g. "PRICE-ASC" gives
     * "&sort=price-ascending" and "price-asc" gives an empty string.
     */
    private fun getSortParam(sort_order: String): String {
        return if (sort_order.equals("TITLE-DESC")) "&sort=title-descending"
        else if (sort_order.equals("BEST_SELLING-DESC")) "&sort=best-selling-descending"
        else if (sort_order.equals("PRICE-DESC")) "&sort=price-descending"
        else if (sort_order.equals("MANUAL-ASC")) "&sort=manual"
        else if (sort_order.equals("CREATED-DESC")) "&sort=created-descending"
        else if (sort_order.equals("TITLE-ASC")) "&sort=title-ascending"
        else if (sort_order.equals("PRICE-ASC")) "&sort=price-ascending"
        else if (sort_order.equals("BEST_SELLING-ASC")) "&sort=best-selling-ascending"
        else if (sort_order.equals("CREATED-ASC")) "&sort=created-ascending"
        else ""
    }

    /**
     * Runs the blocking HTTP call and emits one ConfigModel on success; every emission first
     * checks isDisposed so nothing reaches a subscriber that has already gone.
     */
    private fun runProductSearch(client: OkHttpClient, request: Request, api: ProductSearchApi, configModelEmitter: ObservableEmitter<ConfigModel>) {

        try {
            var result = false
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val responseText = response.body!!.string()
                val configModel = api.parseSearchResponse(responseText)
                if (configModel != null && !configModelEmitter.isDisposed) {
                    configModelEmitter.onNext(configModel)
                    result = true
                }
            }
            // A non-2xx status or a body that parses to null both end in an error with an empty
            // message, so subscribers cannot tell these two cases apart.
            if (!result && !configModelEmitter.isDisposed) {
                configModelEmitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            if (!configModelEmitter.isDisposed) {
                // Network and I/O failures from execute, and any exception thrown from parsing,
                // are passed on unchanged as the error.
                configModelEmitter.onError(e)
            }
        }

    }

    /**
     * Same steps as runProductSearch, used by collection searches.
     */
    private fun runCategorySearch(client: OkHttpClient, request: Request, api: ProductSearchApi, configModelEmitter: ObservableEmitter<ConfigModel>) {

        try {
            var result = false
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val responseText = response.body!!.string()
                val configModel = api.parseSearchResponse(responseText)
                if (configModel != null && !configModelEmitter.isDisposed) {
                    configModelEmitter.onNext(configModel)
                    result = true
                }
            }
            if (!result && !configModelEmitter.isDisposed) {
                configModelEmitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            if (!configModelEmitter.isDisposed) {
                configModelEmitter.onError(e)
            }
        }

    }

    /**
     * Returns null for an empty body or any parse failure; for a reply with no products it returns
     * an empty ConfigModel whose product, paging and filter slots stay unset.
     */
    fun parseSearchResponse(result: String): ConfigModel? {
        var configModel: ConfigModel? = ConfigModel()
        try {
            if (!TextUtils.isEmpty(result)) {

                val jsonObject = JSONObject(result)
                // A reply without a products array makes getJSONArray throw, which lands in the
                // catch below and yields null.
                val jsonArray = jsonObject.getJSONArray("products")


                if (jsonArray.length() > 0) {
                    val productModels = ArrayList<ProductModel?>()
                    for (i in 0 until jsonArray.length()) {
                        val productModel = parseProduct(jsonArray.getJSONObject(i))
                        // Products that parseProduct rejects for being out of stock are skipped,
                        // so object1 can hold fewer entries than the reply did.
                        productModel?.let { productModels.add(it) }
                    }
                    configModel?.object1 = productModels
                    // Paging uses the raw count from the reply, not the filtered list, so hiding
                    // out-of-stock products does not make a full page look like the last one.
                    configModel?.object2 = buildPagingInfo(jsonObject, jsonArray.length())
                    if (jsonObject.has("filter")) {
                        // Filter options are parsed only when the reply has a filter object with
                        // options and the integration has filters switched on.
                        if (integrationsModel?.isFilterEnabled == true) {
                            if (jsonObject.getJSONObject("filter").has("options")) {
                                var json = jsonObject.getJSONObject("filter").getJSONArray("options")
                                configModel?.object5 = parseFilters(json)
                            }
                        }
                    }
                }
                AppLog.log("BoostCommerceResult", jsonObject.toString())
            } else {
                configModel = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            configModel = null
            // Parse failures are reported through ErrorReportTask with the app id and this class's
            // name before null is returned.
            ErrorReportTask(context, e, AppConfig.current.app_id, "", javaClass.getSimpleName()).execute()
        }

        return configModel
    }

    /**
     * Builds the paging object: with pageSize 10 and pageNo "3", a reply of 10 products gives
     * products_end false and TAG 4, while 7 products gives products_end true and TAG 3.
     */
    private fun buildPagingInfo(jsonObject: JSONObject?, size: Int): JSONObject {
        val pagingInfo: JSONObject

        pagingInfo = JSONObject()
        try {
            // A null context throws here, and that exception is not a JSONException, so it escapes
            // to parseSearchResponse.
            pagingInfo.put(context!!.getString(AppResourceIds.StringIds.search_keyword), keyword)
            // A missing total_product throws a JSONException that is caught below, leaving an
            // object that holds only the keyword.
            pagingInfo.put("totalItems", jsonObject!!.getInt("total_product"))
            if (size <= pageSize) {
                pagingInfo.put("REQUEST_STATUS", true)
                // A non-numeric pageNo throws NumberFormatException, which is not caught here and
                // makes parseSearchResponse return null.
                val pageNumber = pageNo?.toInt() ?: 1
                val productEnd = size < pageSize
                pagingInfo.put("products_end", productEnd)
                // TAG is the page to request next; it stays on the current page once the last one was reached
                pagingInfo.put("TAG", if (productEnd) pageNumber else pageNumber + 1)
            } else
                pagingInfo!!.put("REQUEST_STATUS", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return pagingInfo


    }

    /**
     * Maps one product from the reply to a ProductModel, returning null when it is unavailable and
     * out-of-stock products are hidden.
     */
    private fun parseProduct(jsonObject: JSONObject):  ProductModel? {
        var variant: Variant
        val productModel = ProductModel()
        val productViewParser = CartLineDetailsParser(context)
        val gson = Gson()
        // Read outside the try, so a product without available fails the whole response rather
        // than just this product.
        val available = jsonObject.getBoolean("available")
        try {
            val tags = jsonObject.getJSONArray("tags")

            if (tags.length() > 0) {
                val sb = StringBuilder()
                for (i in 0 until tags.length()) {
                    // Each tag is followed by a comma, so ["a","b"] is stored as "a,b," with a
                    // trailing comma.
                    sb.append(tags.get(i)).append(",")
                }
                productModel.tags = sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        /*
        * Implemented for displaying multiple product image
        * */
        if (!jsonObject.isNull("images_info")) {
            val images_jsonArray = jsonObject.getJSONArray("images_info")
            if (images_jsonArray.length() > 0) {
                val imageInfoArrayList = ArrayList<ImageInfo>()
                for (imgCount in 0 until images_jsonArray.length()) {
                    val imageInfo = ImageInfo()
                    // Both src and originalSrc start as the raw src value; only the first image is
                    // resolved further below.
                    imageInfo.src = images_jsonArray.getJSONObject(imgCount).getString("src")
                    imageInfo.originalSrc = images_jsonArray.getJSONObject(imgCount).getString("src")
                    imageInfo.id = images_jsonArray.getJSONObject(imgCount).getLong("id").toString()
                    imageInfoArrayList.add(imageInfo)
                }

                //set images list to product model
                productModel.imageInfoList = imageInfoArrayList
            }
        }

        /*
        * Adding the first product image as a product model main image
        * */
        if (productModel.imageInfoList != null && productModel.imageInfoList!!.size > 0) {
            // This is the same object as the list's first entry, so the resolved URL also shows up
            // in imageInfoList.
            val imageInfo = productModel.imageInfoList!![0]
            imageInfo.src = productViewParser.resolveImageUrl(context, imageInfo.src)
            imageInfo.originalSrc = imageInfo.src
            productModel.imageInfo = imageInfo
        }


        // Only one variant is built, describing the product's lowest price, not each of its real
        // variants.
        val variantList = ArrayList<Variant?>()
        variant = Variant()
        val price = jsonObject.getDouble("price_min").toFloat()
        var compareAtPrice: Double = 0.0
        if (jsonObject.has("compare_at_price_min") && !jsonObject.isNull("compare_at_price_min"))
            compareAtPrice = jsonObject.getDouble("compare_at_price_min");
        variant.price= price
        // A compare-at price of zero, or a missing one, means no sale: e.g. price_min 20 and
        // compare_at_price_min 25 give price 20 and original_price 25, plus percent_sale_min as
        // the discount when present.
        if (compareAtPrice!=0.0) {
            variant.original_price = compareAtPrice.toFloat()
            if (jsonObject.has("percent_sale_min") && !jsonObject.isNull("percent_sale_min"))
                variant.total_discount=jsonObject.getDouble("percent_sale_min").toFloat()
        }
        variantList.add(variant)
        productModel.variantList = variantList

        productModel.title = jsonObject.getString("title")
        productModel.product_id = jsonObject.getLong("id").toString()
        productModel.variantList = variantList
        productModel.isOutOfStock = !available
        productModel.published_at = "Integration"
        // Serialised after all fields above are set, so the stored JSON holds the title, id,
        // variants, stock flag and images.
        productModel.jsonObject = gson.toJson(productModel)
        return if (available || showOutOfStock) productModel else null

    }

    /**
     * Builds the filter list in reply order, leaving out every option that parseFilter rejects.
     */
    private fun parseFilters(jsonArray: JSONArray): ArrayList<FilterModel> {
        val filterModels = ArrayList<FilterModel>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val filterModel = parseFilter(jsonObject)
            filterModel?.let { filterModels.add(it) }
        }
        return filterModels
    }

    private fun parseFilter(jsonObject: JSONObject): FilterModel? {
        // The model is built before the collection check, and getString throws if filterType is
        // missing, failing the whole response.
        val filterModel = parseFilterModel(jsonObject, jsonObject.getString("filterType"))

        // Only collection searches, where keyword is null, drop the collection filter, matched
        // case-insensitively.
        if (keyword==null && jsonObject.getString("filterType").equals("collection", true)) {
            return null
        }

        return filterModel
    }

    /**
     * Branch order decides the filter kind: price lists and percent sales become labelled ranges,
     * review ratings and multi-level tags are dropped, range display becomes a slider, and any
     * other non-empty values array becomes a list of options.
     */
    private fun parseFilterModel(jsonObject: JSONObject, filterType: String): FilterModel? {
        val filterValueModels = ArrayList<FilterValueModel?>()
        val filterModel = FilterModel()
        // Assigned here because parsePriceRangeFilter, called just below, uses it to format
        // prices.
        plobalFunctions = AnalyticsTracker.getInstanceOfPlobalFunctions(context)
        if (jsonObject.has("values")) {
            // A price filter with any display type other than list falls through to the range and
            // option branches below.
            if (filterType.equals("price", true) && jsonObject.getString("displayType") == "list") {//Price Range Parsing Results({'filter'})
                return parsePriceRangeFilter(jsonObject, "price")
            } else if (filterType.equals("percent_sale", true)) {//Percentage Parsing Results({'filter'})
                return parsePriceRangeFilter(jsonObject, "percent")
            } else if (filterType == "review_ratings") {
                return null
            } else if (filterType == "multi_level_tag") {
                return null
            } else if (jsonObject.getString("displayType") == "range") {//Price Range Parsing({'filter'})
                var value = jsonObject.getJSONObject("values")
                // A range filter without a minimum is dropped rather than shown as an empty
                // slider.
                if (value.isNull("min"))
                    return null
                filterModel.id = jsonObject.getString("filterOptionId")
                filterModel.name = jsonObject.getString("label")
                filterModel.values = parseFacetStats(value)
                filterModel.selectedValues = ArrayList<FilterValueModel>()
                filterModel.type = "slider"
                return filterModel
            } else if (jsonObject.getJSONArray("values").length() > 0) {//Parsing and Listing options under Filter
                var jsonValuesArray = jsonObject.getJSONArray("values")
                for (k in 0 until jsonValuesArray.length()) {
                    var jsonArrayObject = jsonValuesArray.getJSONObject(k)
                    var filterValueModel = FilterValueModel()

                    filterValueModel.value = jsonArrayObject.getString("key")
                    if (jsonArrayObject.has("label")) {
                        filterValueModel.label = jsonArrayObject.getString("label")
                    } else {
                        filterValueModel.label = jsonArrayObject.getString("key")
                    }
                    filterValueModel.is_enabled = true
                    // Options without a doc_count, or with a count of zero, are left out, and a
                    // filter with no options left is dropped.
                    if (jsonArrayObject.has("doc_count")) {
                        if (jsonArrayObject.getInt("doc_count") > 0) {
                            filterValueModels.add(filterValueModel)
                        }
                    }

                }

                if (filterValueModels.size > 0) {
                    filterModel.id = jsonObject.getString("filterOptionId")
                    filterModel.name = jsonObject.getString("label")
                    filterModel.values = filterValueModels
                    filterModel.selectedValues = ArrayList<FilterValueModel>()
                    if (jsonObject.has("selectType"))
                        // selectType from the reply wins; otherwise the filter defaults to single
                        // select.
                        filterModel.type = jsonObject.getString("selectType")
                    else
                        filterModel.type = "select"

                    return filterModel
                } else {
                    return null
                }
            }
        }
        return null

    }

    /**
     * Turns from/to buckets into labelled options; type "price" formats bounds as amounts, any
     * other type appends a percent sign.
     */
    private fun parsePriceRangeFilter(jsonObject: JSONObject, type: String): FilterModel? {

        var filterValueModels = ArrayList<FilterValueModel?>()
        var filterModel = FilterModel()

        val jsonArray = jsonObject.getJSONArray("values")
        for (i in 0 until jsonArray.length()) {
            val job = jsonArray.getJSONObject(i)

            val filterValueModel = FilterValueModel()
            if (job.has("from"))
                // getInt truncates a decimal bound, so a from of 9.99 is stored as "9"; a missing
                // bound is kept as an empty string.
                filterValueModel.range_low = job.getInt("from").toString()
            else
                filterValueModel.range_low = ""

            if (job.has("to"))
                filterValueModel.range_high = job.getInt("to").toString()
            else
                filterValueModel.range_high = ""

            val range_low = if(filterValueModel.range_low!="") {
                if (type.equals("price", true))
                    plobalFunctions.formatAmount(filterValueModel.range_low,"product.price")
                else
                    ""+filterValueModel.range_low +"%"
            }else null

            val range_high = if(filterValueModel.range_high!="") {
                if (type.equals("price", true))
                    plobalFunctions.formatAmount(filterValueModel.range_high,"product.price")
                else
                    ""+filterValueModel.range_high+"%"
            }else null

            // A missing lower bound gives "Under X", a missing upper bound "Above Y", and both
            // give "X - Y", e.g. "10% - 20%" for percent buckets 10 and 20.
            if(range_low.isNullOrEmpty()) {
                filterValueModel.label = "Under $range_high"
            }else if(range_high.isNullOrEmpty()){
                filterValueModel.label = "Above $range_low"
            }else{
                filterValueModel.label = "$range_low - $range_high"
            }

            filterValueModel.value = job.getString("key")
            // The list display view, together with a non-null range_low, is what makes
            // buildFilterQuery send this option as low:high.
            filterValueModel.display_view ="list"

            if (job.has("doc_count")) {
                if (job.getInt("doc_count") > 0) {
                    filterValueModels.add(filterValueModel)
                }
            }
        }

        if (filterValueModels.size > 0) {
            filterModel.id = jsonObject.getString("filterOptionId")
            filterModel.name = jsonObject.getString("label")
            filterModel.values = filterValueModels
            filterModel.selectedValues = ArrayList<FilterValueModel>()
            if (jsonObject.has("selectType"))
                filterModel.type = jsonObject.getString("selectType")
            else
                filterModel.type = "select"

            return filterModel
        } else {
            return null
        }


    }

    /**
     * Builds the single slider value as "min,max": min 5 and max 120 give "5.0,120", because min
     * is read as a double and max as text; any exception yields null.
     */
    private fun parseFacetStats(jsonObject: JSONObject?): ArrayList<FilterValueModel?>? {
        var list: ArrayList<FilterValueModel?>? = null
        try {
            if (jsonObject != null) {
                val min = jsonObject.optDouble("min")
                val max = jsonObject.optString("max")
                val range_value = "$min,$max"

                val hint_text = "$min,$max"
                list = createRangeValue(range_value, hint_text, -1)
            } else {
                AppLog.log("BoostCommerceFilterStatus", "FACET STATS NULL")
            }
        } catch (e: Exception) {
        }

        return list
    }

    /**
     * Wraps one value in a list, marked with the range display view that buildFilterQuery splits
     * back into low and high.
     */
    private fun createRangeValue(range_value: String?, range_label: String?, position: Int): ArrayList<FilterValueModel?> {
        val filterValueModel = FilterValueModel()
        filterValueModel.value = range_value
        filterValueModel.label = range_label
        filterValueModel.position = position
        filterValueModel.required = false
        filterValueModel.display_view = "range"
        val value = ArrayList<FilterValueModel?>()
        value.add(filterValueModel)
        return value
    }

    /**
     * Joins every selected value into one query fragment, each as id[]=value and separated by &,
     * e.g. two picks give "id1[]=a&id2[]=b"; no filters, or no selections, give an empty string.
     */
    fun buildFilterQuery(filterList: ArrayList<FilterModel>?): String {

        val new_filter = StringBuilder()
        if (filterList != null && filterList.size > 0) {
            for (f in filterList) {

                if(f.selectedValues.size>0)
                    for (fv in f.selectedValues) {
                        // Review-rating selections are sent as their low and high bounds, whatever
                        // their display view.
                        if(f.id.equals("pf_r_review_ratings",true)){
                            new_filter.append(f.id).append("[]=").append(fv.range_low).append(":").append(fv.range_high)
                            new_filter.append("&")
                        }else if (fv.display_view=="range"){
                            val value = fv.value
                            // Splits at the first comma, so a slider value "5.0,120" is sent as
                            // id[]=5.0:120.
                            val commaIndex = value.indexOf(",")
                            val lowRange = value.substring(0,commaIndex)
                            val highRange = value.substring(commaIndex+1,value.length)
                            new_filter.append(f.id).append("[]=").append(lowRange).append(":").append(highRange)
                            new_filter.append("&")
                        }else if (fv.display_view=="list" && fv.range_low!=null){
                            new_filter.append(f.id).append("[]=").append(fv.range_low).append(":").append(fv.range_high)
                            new_filter.append("&")
                        }else {
                            try {
                                // A collection selection replaces the collection_scope parameter
                                // instead of adding a filter key.
                                if (f.id.equals("pf_c_collection",true))
                                    new_filter.append("collection_scope=" + URLEncoder.encode(fv.value, "utf-8"))
                                else if (f.id == "pf_st_stock_status"){
                                    // Stock status is sent as a boolean: "in-stock" gives true and
                                    // any other value gives false.
                                    if (fv.value=="in-stock")
                                        new_filter.append(f.id).append("[]=true")
                                    else
                                        new_filter.append(f.id).append("[]=false")
                                }else
                                    new_filter.append(f.id).append("[]=" + URLEncoder.encode(fv.value, "utf-8"))
                                // The separator is added inside the try, so a value whose encoding
                                // fails is skipped without leaving a stray &.
                                new_filter.append("&")
                            } catch (e: Exception) {
                                }
                            }
                        }
                }

            // Removes the trailing & left by the last value.
            if (new_filter.length > 0) new_filter.deleteCharAt(new_filter.length - 1)
        }else{
            new_filter.append("")
        }

        Log.d(LOG_TAG, "getBoostCommerceFilter string >>> "+new_filter)
        return new_filter.toString()

    }

    companion object {

        /**
         * One shared instance; its fields are overwritten by every search call made through it.
         */
        private var instance: ProductSearchApi? = null
        private val LOG_TAG = ProductSearchApi::class.java.getSimpleName()

        /**
         * Synchronized so that concurrent first calls create only one instance; after the first
         * call it never returns null.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ProductSearchApi? {
            if (instance == null) {
                instance = ProductSearchApi()
            }
            return instance
        }
    }


}
