/*
 * Loads the filter options for one category and reports them through a Messenger, and turns the
 * filter values a user selected into Storefront product filters. fetchFilters runs the repository
 * query on the io scheduler and observes on the main thread. It sends a success message carrying
 * the list or a failure message, both with what 33 and the same TAG string. buildProductFilters is
 * separate from that flow and reads only each selected value's JSON input type and value.
 * fetchFilters needs the three-argument constructor, because the no-argument one leaves
 * categoryModel and messenger unset.
 */
package ecommerce.privaza.shopify.catalog

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import com.shopify.graphql.support.Input
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.FilterModel

class CategoryFilterHandler {

    private var sdkUtility: SDKUtility? = null
    private var messenger: Messenger? = null
    private var context: Context? = null
    private lateinit var categoryModel:CategoryModel
    private val categoryRepository = CategoryFilterRepository(SDKUtility.getNoCacheGraphClient())

    constructor()

    /**
     * Keeps the messenger and context that the result messages and resource lookups use; if either
     * is null, sending fails inside a try whose exception is swallowed.
     */
    constructor(messenger: Messenger?, context: Context?,categoryModel: CategoryModel) : this() {
        sdkUtility = SDKUtility.getInstance(context)
        this.messenger = messenger
        this.context = context
        this.categoryModel = categoryModel
    }

    /**
     * function to fetch filters
     */

    fun fetchFilters() {

        sdkUtility = SDKUtility.getInstance(context)

        // The category id of the constructor's model selects the filters; callbacks run on the
        // main thread, where the Messenger is sent.
        categoryRepository.fetchFilters(categoryModel.getCategory_id()).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<FilterModel>> {
            override fun onSubscribe(d: Disposable) {

            }
            override fun onNext(t: List<FilterModel>) {
                sendFilters(t)
            }
            // Sends REQUEST_STATUS false under the same TAG so the receiver can tell failure from
            // success; any exception while sending, such as a null messenger, is swallowed.
            override fun onError(e: Throwable) {
                try {
                    val message = Message.obtain(null, 33)
                    val extras = Bundle()
                    extras.putBoolean("REQUEST_STATUS", false)
                    extras.putString("TAG", context!!.getString(R.string.app_category_filters))
                    message.data = extras
                    messenger!!.send(message)
                } catch (er: java.lang.Exception) {
                }
            }
            override fun onComplete() {
            }

            // The list is stored under the filter resource string, the same text as TAG; the cast
            // requires a java.util.ArrayList, otherwise the exception goes to onError and a
            // failure message is sent.
            fun sendFilters(filterModelsArrayList: List<FilterModel>){
                try {
                    val message = Message.obtain(null, 33)
                    val extras = Bundle()
                    extras.putBoolean("REQUEST_STATUS", true)
                    extras.putString("TAG", context!!.getString(R.string.app_category_filters))
                    extras.putParcelableArrayList(context!!.getResources().getString(R.string.app_category_filters), filterModelsArrayList as java.util.ArrayList<out Parcelable>)
                    message.data = extras
                    messenger!!.send(message)
                } catch (er: java.lang.Exception) {
                    er.message
                    onError(er)
                }

            }
        })
    }

    /**
     * function to buld productFilters
     */

    fun buildProductFilters(list: ArrayList<FilterModel>?):ArrayList<Storefront.ProductFilter> {
        // Each selected value yields one ProductFilter, and the first key matched in the order
        // below decides which single field is set.
        var productFiltersList = ArrayList<Storefront.ProductFilter>()
        if (list != null && list.size > 0) {
            for (filterModel in list) {// Each Filter Modal
                if(filterModel.getSelectedValues().size > 0){
                    for(filterValues in filterModel.getSelectedValues()){ // Each Selecter Filter Values
                        try{
                            // A value whose input type is not valid JSON is logged and skipped
                            // without affecting the others.
                            var inputJson = JSONObject(filterValues.getInput_type())
                            var mFilter = Storefront.ProductFilter()
                            if(inputJson.has("available")){
                                mFilter.setAvailableInput(Input.value(inputJson.getBoolean("available")))
                            }else if(inputJson.has("productType")){
                                mFilter.setProductTypeInput(Input.value(inputJson.getString("productType")))
                            }else if(inputJson.has("productVendor")){
                                mFilter.setProductVendorInput(Input.value(inputJson.getString("productVendor")))
                            }
                            else if(inputJson.has("variantOption")){
                                var variantOptionsJson = inputJson.getJSONObject("variantOption")
                                mFilter.setVariantOptionInput(Input.value(Storefront.VariantOptionFilter(variantOptionsJson.getString("name").toString(),variantOptionsJson.getString("value"))))
                            }
                            else if(inputJson.has("price")){
                                // The price range comes from the value, not the JSON: "10,50"
                                // gives min 10.0 and max 50.0; a value without a comma throws, and
                                // that value is skipped.
                                val minMaxPrice = filterValues.getValue()
                                val arrayMinMax = minMaxPrice.split(",")
                                val priceFilter = Storefront.PriceRangeFilter()
                                priceFilter.setMinInput(Input.value(arrayMinMax[0].toDouble()))
                                priceFilter.setMaxInput(Input.value(arrayMinMax[1].toDouble()))
                                mFilter.setPriceInput(Input.value(priceFilter))
                            }else if(inputJson.has("productMetafield")){
                                var productMetaFieldJson = inputJson.getJSONObject("productMetafield")
                                mFilter.setProductMetafieldInput(Input.value(Storefront.MetafieldFilter(productMetaFieldJson.getString("namespace").toString(),productMetaFieldJson.getString("key"),productMetaFieldJson.getString("value"))))
                            }else if(inputJson.has("variantMetafield")){
                                var variantMetaFieldJson = inputJson.getJSONObject("variantMetafield")
                                mFilter.setVariantMetafieldInput(Input.value(Storefront.MetafieldFilter(variantMetaFieldJson.getString("namespace").toString(),variantMetaFieldJson.getString("key"),variantMetaFieldJson.getString("value"))))
                            }
                            // If no key matched, a filter with no field set is still added.
                            productFiltersList.add(mFilter)
                        }catch (e:java.lang.Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        // A null or empty list, or one with no selected values, yields an empty list.
        return productFiltersList
    }
}
