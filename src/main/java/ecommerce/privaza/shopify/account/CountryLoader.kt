/*
 * Fetches a country list over an authenticated GET, parses the JSON into CountryModel lists and
 * emits them through an RxJava Observable. fetchCountries only builds the client and request; the
 * blocking call happens in subscribeCountries when something subscribes. subscribeCountries then
 * passes the body to parseCountries, which calls parseCountry for each full entry. If the Bundle
 * holds the all_counties key, a static list is fetched and its raw text is only cached in Utility.
 * A later response containing the wildcard code "*" reads that cache, so the cached load must have
 * run first. When shipping data is stored in shared preferences, only countries named in it are
 * kept.
 */
package ecommerce.privaza.shopify.account

import android.content.Context
import android.os.Bundle
import android.util.Base64
import ecommerce.privaza.shopify.R
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.loader.BaseLoader
import privaza.android.baselib.model.CountryModel
import java.io.IOException
import java.util.concurrent.TimeUnit

class CountryLoader constructor(private var context: Context,
                                private val bundle: Bundle?) : BaseLoader(){
    /**
     * Supplies the endpoint, the API key and token used for Basic auth, and the cached
     * all-countries response that the wildcard path reads.
     */
    private val utility: Utility = Utility.getInstance(context)

    fun fetchCountries(): Observable<ArrayList<CountryModel>>{
        // Default endpoint; the block below replaces it only when the caller asks for the full
        // country list.
        var url = utility.getURL(24)
        // A new client is built on every call, with one-minute timeouts, so there is no shared
        // connection state between loads.
        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(this.BasicAuthenticator())
                .build()
        // Only the presence of the all_counties key matters; its value is never read. The same
        // check in parseCountries turns that response into a cache write.
        if (bundle != null) {
            if(bundle!!.containsKey(context.resources.getString(R.string.all_counties)))
                url = "https://static-assets.example/assets/json/countries.json"
        }
        val request = Request.Builder()
        request.url(url)
                .get()
        // NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
        // would make the request invalid.
        val cre = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        request.addHeader("Authorization", cre)
        // Nothing runs until subscription, and execute() then blocks the subscribing thread, so
        // subscribers must pick a background scheduler.
        return Observable.create { s ->
            subscribeCountries(client, request, this,s)
        }
    }

    @Throws(JSONException::class)
    private fun parseCountries(response: String): ArrayList<CountryModel>{
        val countriesList = ArrayList<CountryModel>()
        // The shipping flag and payload are read on every parse, so the filter always reflects the
        // latest stored values.
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val shippingAvailable = sp.getBoolean(context.getString(R.string.key_shipping_available), false)
        val payload = sp.getString(context.getString(R.string.key_shipping_payload), null)
        val countryMap = LinkedHashMap<String, java.util.ArrayList<String>>()
        // With shipping enabled but no stored payload, countryMap stays empty and both filters
        // below drop every country.
        if (shippingAvailable && payload != null) {
            val responsePayload = JSONObject(payload)
            val it = responsePayload.keys()
            while (it.hasNext()) {
                val currentKey = it.next()
                // Each payload value must be a JSON array with at least two entries. Anything else
                // throws here, outside the try, so subscribeCountries reports it through onError.
                val currentArray = responsePayload.get(currentKey) as JSONArray
                val provinceDetails = ArrayList<String>()
                provinceDetails.add(currentArray.getString(0))
                provinceDetails.add(currentArray.getString(1))
                countryMap.put(currentKey, provinceDetails)
            }
        }
        try {
            if (bundle != null) {
                // The raw static-list text is stored for later wildcard responses and nothing is
                // emitted as countries; the list returned is empty.
                if (bundle!!.containsKey(context.resources.getString(R.string.all_counties))) {
                    utility.setAllCountriesResponse(response)
                    return countriesList
                }
            }
            // This is a plain substring test on the raw text, so it matches only the exact form
            // "code":"*" with no whitespace. In that case the names come from the cached
            // all-countries JSON array, not from this response.
            if (response.contains("\"code\":\"*\"")){
                val countryResponse = utility.getAllCountriesResponse()
                val countriesArray = JSONArray(countryResponse)
                for (j in 0..countriesArray.length()-1){
                    val countryName = countriesArray.getString(j)
                    // A name is kept if shipping is on and the name is a key in the payload, or if
                    // shipping is off. For example, with payload {"Canada":[..]} and shipping on,
                    // only Canada survives.
                    if(shippingAvailable && countryMap.keys.contains(countryName)){
                        val country = CountryModel()
                        country.setName(countryName)
                        country.setProvinces(ArrayList<CountryModel>())
                        countriesList.add(country)
                    }else {
                        if(!shippingAvailable){
                            val country = CountryModel()
                            country.setName(countryName)
                            country.setProvinces(ArrayList<CountryModel>())
                            countriesList.add(country)
                        }
                    }
                }
            }else {
                // Non-wildcard responses must be an object with a "countries" array; without that
                // key the list stays empty.
                val jsonObject = JSONObject(response)
                if (jsonObject.has("countries")) {
                    val jsonArray = jsonObject.getJSONArray("countries")
                    for (z in 0..jsonArray.length()-1) {
                        val jItem = jsonArray.getJSONObject(z)
                        val countryModel: CountryModel
                        val countryName = jItem.getString("name")
                        if (shippingAvailable && countryMap.keys.contains(countryName)) {
                            countryModel = parseCountry(jItem, countryName)
                            countriesList.add(countryModel)

                        }else {
                            if(!shippingAvailable){
                                countryModel = parseCountry(jItem, countryName)
                                countriesList.add(countryModel)
                            }
                        }

                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return countriesList
    }

    @Throws(JSONException::class)
    private fun parseCountry(jItem: JSONObject, countryName: String): CountryModel {
        // id, tax, code and tax_name are required; a missing one throws JSONException, which ends
        // the loop in parseCountries.
        val country = CountryModel()
        val id = jItem.getLong("id")
        val tax = jItem.getDouble("tax")
        val code = jItem.getString("code")
        val tax_name = jItem.getString("tax_name")
        country.setId(id)
        country.setName(countryName)
        country.setTax(tax)
        country.setCode(code)
        country.setTax_name(tax_name)
        // Provinces reuse CountryModel and also carry country_id and tax_type. Without a
        // "provinces" key the model's provinces are left as they were.
        if (jItem.has("provinces")) {
            val provinces = jItem.getJSONArray("provinces")
            val provinceList = ArrayList<CountryModel>()
            for (wr in 0..provinces.length()-1) {
                val itemJo = provinces.get(wr) as JSONObject
                val provinceModel = CountryModel()
                val id = itemJo.getLong("id")
                val countryId = itemJo.getLong("country_id")
                val name = itemJo.getString("name")
                val pCode = itemJo.getString("code")
                val pTax = itemJo.getDouble("tax")
                val pTaxName = itemJo.getString("tax_name")
                val pTaxType = itemJo.getString("tax_type")
                provinceModel.setId(id)
                provinceModel.setCountry_id(countryId)
                provinceModel.setName(name)
                provinceModel.setCode(pCode)
                provinceModel.setTax(pTax)
                provinceModel.setTax_name(pTaxName)
                provinceModel.setTax_type(pTaxType)
                provinceList.add(provinceModel)

            }
            country.setProvinces(provinceList)
        }
        return country
    }
    /**
     * OkHttp calls authenticate after a 401, using the credential built from Utility at that
     * moment.
     */
    inner class BasicAuthenticator : Authenticator {

        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            val credential = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            // If the failed request already carried this same credential, returning null stops
            // OkHttp from retrying in an endless 401 loop.
            if (credential == response.request.header("Authorization")) {
                return null
            }
            return response.request.newBuilder()
                    .header("Authorization", credential)
                    .build()
        }
    }
    companion object {
        private val TAG = "ShopHandler"

        /**
         * Runs on the subscribing thread. It emits the parsed list once on a successful status and
         * errors on other statuses or exceptions.
         */
        private fun subscribeCountries(client: OkHttpClient, request: Request.Builder, loader: CountryLoader, subscriber: ObservableEmitter<ArrayList<CountryModel>>){
                try {
                    val response = client.newCall(request.build()).execute()
                    var isApiCalled = response.isSuccessful
                    val body = response.body
                    if (response.isSuccessful) {
                        // string() reads the whole body and closes it; JSON errors raised outside
                        // parseCountries' own try are caught below.
                        val countriesList = loader.parseCountries(body!!.string())
                        if (countriesList != null){
                            subscriber.onNext(countriesList)
                        }
                        else
                            isApiCalled = false
                    }
                    // A non-2xx status ends in an error carrying an empty message, so callers
                    // cannot tell the status code from it.
                    if (!isApiCalled)
                        subscriber.onError(Throwable(""))

                } catch (e: Exception) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }

        }
    }
}
