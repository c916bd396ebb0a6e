/*
 * Reads per-screen JSON settings from the app's preferences and repackages them into the numbered
 * object slots of a ConfigModel for the order, login, register, guest-login, checkout,
 * product-list and home screens. Each Observable-returning method does its work inside
 * Observable.create, so nothing is read until a subscriber arrives, and what each slot holds
 * differs from method to method. getWebviews and getObservers are shared helpers that turn
 * webview-script arrays into IntegrationsModel lists with attached observer lists. The two
 * directive methods build a Storefront in-context directive from the currency or shipping country
 * held in AppConfig, and return an empty list when no country resolves.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.graphql.support.Directive
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.R
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ObserverModel

/**
 * Builds screen-level settings from JSON strings held in the app's private SharedPreferences file
 * named after the package. Each getXConfig returns an Observable that emits one ConfigModel and then
 * completes, or emits only the error if any parse step throws.
 */
object GetConfigHandlerNew {

    /**
     * Fills object1 with the raw tracking JSON, object2 with a features object (reorder,
     * order_tracking type, enabled fulfillment actions), object3 with the cancel-order enabled
     * flag and object4 with the enabled order actions. The order of reads matters: order_tracking
     * must be parsed before order_actions, because its type decides which actions are dropped.
     */
    fun getMyOrderConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                var jsonString = ""


                val configModel = ConfigModel()

                //Getting Tracking JSON
                jsonString = prefs.getString("tracking", "") ?: ""
                // A missing key yields "" through the default, so the block is skipped and the
                // slot stays unset; a non-empty but malformed string throws and ends in onError
                // instead.
                if (!TextUtils.isEmpty(jsonString)) {
                    val trackingConfig = JSONObject(jsonString)
                    configModel.object1 = trackingConfig
                }

                //getting reorder and order type
                var orderTrackingType = ""
                // This object goes into object2 even when no feature was found, so callers always
                // get at least an empty JSON object there.
                val featuresOrder = JSONObject()
                jsonString = prefs.getString("reorder", "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val reorderConfig = JSONObject(jsonString)
                    featuresOrder.put("reorder", reorderConfig)
                }

                // getting cancel order
                jsonString = prefs.getString("cancelorder", "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val cancelConfig = JSONObject(jsonString)
                    // Without an "enabled" key object3 stays unset rather than becoming false; a
                    // non-boolean value makes getBoolean throw.
                    if (cancelConfig.has("enabled")) {
                        configModel.object3 = cancelConfig.getBoolean("enabled")

                    }
                }



                // Example: {"type":"fulfillment_wise"} stores "fulfillment_wise" under
                // order_tracking and keeps it in orderTrackingType for the action filter below. A
                // stored object with no "type" still writes order_tracking, with "" as its value.
                jsonString = prefs.getString("order_tracking", "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val orderTrackingConfig = JSONObject(jsonString)
                    if (orderTrackingConfig.has("type")) {
                        orderTrackingType = orderTrackingConfig.getString("type")
                    }
                    featuresOrder.put("order_tracking", orderTrackingType)
                }

                // get fulfillment action config
                jsonString = prefs.getString("fulfillment_actions", "") ?: ""
                // The stored value must be a JSON array of objects. Only entries whose "enabled"
                // is true survive: for [{"enabled":true},{"enabled":false},{}] one entry is kept.
                // The key is added only when at least one survives.
                if (!TextUtils.isEmpty(jsonString)) {
                    val fulfillFeatureArray = JSONArray(jsonString)
                    val enabledFulfillments = JSONArray()
                    fulfillFeatureArray.length().let {
                        for (j in 0 until it) {
                            val subFeature = fulfillFeatureArray.getJSONObject(j)
                            if (subFeature.has("enabled") && subFeature.getBoolean("enabled"))
                                enabledFulfillments.put(subFeature)
                        }
                    }
                    if (enabledFulfillments.length() > 0) {
                        featuresOrder.put("fulfillment_actions", enabledFulfillments)
                    }
                }

                // Assigned only after reorder, order_tracking and fulfillment_actions have all
                // been gathered into featuresOrder.
                configModel.object2 = featuresOrder

                // get order actions config
                jsonString = prefs.getString("order_actions", "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val enabledOrderActions = JSONArray()
                    val orderActionsArray = JSONArray(jsonString)
                    for (j in 0 until orderActionsArray.length()) {
                        val subFeature = orderActionsArray.getJSONObject(j)
                        // An enabled action is kept unless its link_type is "tracking" while the
                        // tracking type is "fulfillment_wise". Example: with that type,
                        // [{"enabled":true,"link_type":"tracking"},{"enabled":true,"link_type":"reorder"}]
                        // keeps only the reorder entry.
                        if (subFeature.has("enabled") && subFeature.getBoolean("enabled")) {
                            // filter tracking link type
                            if (subFeature.has("link_type") && !TextUtils.isEmpty(orderTrackingType)
                                    && subFeature.getString("link_type") == "tracking"
                                    && orderTrackingType == "fulfillment_wise") {
                                // tracking actions are skipped when tracking is fulfillment wise
                            } else {
                                enabledOrderActions.put(subFeature)
                            }
                        }
                    }
                    // When no action survives, object4 is left unset rather than holding an empty
                    // array.
                    if (enabledOrderActions.length() > 0)
                        configModel.object4 = enabledOrderActions
                }


                // Exactly one model is emitted before completion; an exception thrown earlier
                // skips both calls and goes to onError.
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * The preference key is the key_config string resource followed by key_login. "app_name",
     * "is_native" and "hide_email_login_option" are read as booleans into object1, object2 and
     * object6, and the webview integrations go into object3. Absent or JSON-null keys leave their
     * slot unset, while a present value of the wrong type makes getBoolean throw, so the
     * Observable errors.
     */
    fun getLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                var jsonString = ""
                val configModel = ConfigModel()
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                jsonString = prefs.getString(mContext.getString(R.string.key_config) + mContext.getString(R.string.key_login), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val loginJason = JSONObject(jsonString)
                    if (loginJason.has("app_name") && !loginJason.isNull("app_name"))
                        configModel.object1 = loginJason.getBoolean("app_name")
                    if (loginJason.has("is_native") && !loginJason.isNull("is_native"))
                        configModel.object2 = loginJason.getBoolean("is_native")
                    if(loginJason.has("hide_email_login_option") && !loginJason.isNull("hide_email_login_option"))
                        configModel.object6 = loginJason.getBoolean("hide_email_login_option")
                    // The path integrations → scripts → webviews must be present and non-null at
                    // every level. getJSONObject throws when a level is not an object.
                    if (loginJason.has("integrations") && !loginJason.isNull("integrations")) {
                        val integrations = loginJason.getJSONObject("integrations")

                        if (integrations.has("scripts") && !integrations.isNull("scripts")) {
                            val scripts = integrations.getJSONObject("scripts")
                            if (scripts.has("webviews") && !scripts.isNull("webviews")) {
                                val webviews = scripts.getJSONArray("webviews")
                                // parse webviews array here
                                if (webviews != null && webviews.length() > 0) {
                                    val webviewsIntegrations = getWebviews(webviews)
                                    // If every webview has "show" false, the list is empty and
                                    // object3 stays unset.
                                    if (webviewsIntegrations.size > 0)
                                        configModel.object3 = webviewsIntegrations
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * Same parsing as getLoginConfig, without the hide-email flag, reading the key built from
     * key_config followed by key_register.
     */
    fun getRegisterConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                var jsonString = ""
                val configModel = ConfigModel()
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                jsonString = prefs.getString(mContext.getString(R.string.key_config) + mContext.getString(R.string.key_register), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val registerJason = JSONObject(jsonString)
                    if (registerJason.has("app_name") && !registerJason.isNull("app_name"))
                        configModel.object1 = registerJason.getBoolean("app_name")
                    if (registerJason.has("is_native") && !registerJason.isNull("is_native"))
                        configModel.object2 = registerJason.getBoolean("is_native")
                    if (registerJason.has("integrations") && !registerJason.isNull("integrations")) {
                        val integrations = registerJason.getJSONObject("integrations")

                        if (integrations.has("scripts") && !integrations.isNull("scripts")) {
                            val scripts = integrations.getJSONObject("scripts")
                            if (scripts.has("webviews") && !scripts.isNull("webviews")) {
                                val webviews = scripts.getJSONArray("webviews")
                                // parse webviews array here
                                if (webviews != null && webviews.length() > 0) {
                                    val webviewsIntegrations = getWebviews(webviews)
                                    if (webviewsIntegrations.size > 0)
                                        configModel.object3 = webviewsIntegrations
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * Same parsing as getRegisterConfig, reading the key built from key_config followed by
     * key_guest_login.
     */
    fun getGuestLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                var jsonString = ""
                val configModel = ConfigModel()
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                jsonString = prefs.getString(mContext.getString(R.string.key_config) + mContext.getString(R.string.key_guest_login), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val guestLoginJason = JSONObject(jsonString)
                    if (guestLoginJason.has("app_name") && !guestLoginJason.isNull("app_name"))
                        configModel.object1 = guestLoginJason.getBoolean("app_name")
                    if (guestLoginJason.has("is_native") && !guestLoginJason.isNull("is_native"))
                        configModel.object2 = guestLoginJason.getBoolean("is_native")
                    if (guestLoginJason.has("integrations") && !guestLoginJason.isNull("integrations")) {
                        val integrations = guestLoginJason.getJSONObject("integrations")

                        if (integrations.has("scripts") && !integrations.isNull("scripts")) {
                            val scripts = integrations.getJSONObject("scripts")
                            if (scripts.has("webviews") && !scripts.isNull("webviews")) {
                                val webviews = scripts.getJSONArray("webviews")
                                // parse webviews array here
                                if (webviews != null && webviews.length() > 0) {
                                    val webviewsIntegrations = getWebviews(webviews)
                                    if (webviewsIntegrations.size > 0)
                                        configModel.object3 = webviewsIntegrations
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * Each element must carry a boolean "show" and, when shown, a "link" string; either one
     * missing throws JSONException to the caller. "id" and "position" are optional, and the type
     * is always set to "webview". Hidden entries are skipped, so the result can be empty but is
     * never null.
     */
    @Throws(JSONException::class)
    fun getWebviews(arrangementJsonArray: JSONArray): ArrayList<IntegrationsModel> {
        val integrationModelList = ArrayList<IntegrationsModel>()
        for (i in 0 until arrangementJsonArray.length()) {
            val arrangementJsonObject = arrangementJsonArray.getJSONObject(i)
            if (arrangementJsonObject.getBoolean("show")) {
                val integrationModel = IntegrationsModel()
                if (arrangementJsonObject.has("id"))
                    integrationModel.setIntegration_id(arrangementJsonObject.getString("id"))
                integrationModel.setType("webview")
                integrationModel.setValue(arrangementJsonObject.getString("link"))

                if (arrangementJsonObject.has("position"))
                    integrationModel.setPosition(arrangementJsonObject.getString("position"))

                // org.json's isNull is true for an absent key as well as for JSON null, so
                // observers are parsed only when the key is present with a value.
                if (!arrangementJsonObject.isNull("observer")) {
                    val observer = arrangementJsonObject.getJSONArray("observer")
                    val observerModel = getObservers(observer)
                    // getObservers returns null for an empty array and may return an empty list,
                    // so both cases are checked here.
                    if (observerModel != null && observerModel.size > 0)
                        integrationModel.setObserverModelArrayList(observerModel)
                }
                integrationModelList.add(integrationModel)
            }
        }
        return integrationModelList
    }   

    /**
     * Returns null only when the input array is empty. Otherwise it returns the enabled entries,
     * which can be none. Example: [{"enabled":false}] gives an empty list, not null. Each entry
     * needs "enabled", and an enabled entry also needs "on" and "action", or JSONException is
     * thrown.
     */
    @Throws(JSONException::class)
    fun getObservers(observerJSONArray: JSONArray): ArrayList<ObserverModel>? {
        if (observerJSONArray.length() > 0) {
            val observerModelList = ArrayList<ObserverModel>()
            for (i in 0 until observerJSONArray.length()) {
                val observerModel = ObserverModel()
                val subObject = observerJSONArray.getJSONObject(i)
                if (subObject.getBoolean("enabled")) {
                    observerModel.on = subObject.getString("on")
                    observerModel.action = subObject.getString("action")
                    observerModelList.add(observerModel)
                }
            }
            return observerModelList
        }
        return null
    }

    /**
     * Converts one integration object. It returns null when "show" is false, and also when "show",
     * "link" or "position" is missing or mistyped, because the catch below absorbs the exception.
     * "version" falls back to "" when absent or null.
     */
    fun getIntegrationModel(mContext: Context, singleIntegrationJsonObject: JSONObject): IntegrationsModel? {
        try {
            if (singleIntegrationJsonObject.getBoolean("show") ) {
                val integrationModel = IntegrationsModel()
                if (singleIntegrationJsonObject.has("id"))
                    integrationModel.setIntegration_id(singleIntegrationJsonObject.getString("id"))

                var version = ""
                if (!singleIntegrationJsonObject.isNull("version")) {
                    version = singleIntegrationJsonObject.getString("version")
                }
                if (singleIntegrationJsonObject.has("title"))
                    integrationModel.setLabel(singleIntegrationJsonObject.getString("title"))
                integrationModel.setVersion(version)
                integrationModel.setType("webview")
                integrationModel.setValue(singleIntegrationJsonObject.getString("link"))
                integrationModel.setPosition(singleIntegrationJsonObject.getString("position"))
                // Always stored as a JSON string, "{}" when none of the four optional keys is
                // present with a value.
                val detailsObject = JSONObject()
                if (!singleIntegrationJsonObject.isNull("replace_link_macro")) {
                    detailsObject.put("replace_link_macro", singleIntegrationJsonObject.getString("replace_link_macro"))
                }
                if (!singleIntegrationJsonObject.isNull("icon_path")) {
                    detailsObject.put("icon_path", singleIntegrationJsonObject.getString("icon_path"))
                }
                if (!singleIntegrationJsonObject.isNull("align_variant_name")) {
                    detailsObject.put("align_variant_name", singleIntegrationJsonObject.getString("align_variant_name"))
                }
                if (!singleIntegrationJsonObject.isNull("replace_language_macro")) {
                    detailsObject.put("replace_language_macro", singleIntegrationJsonObject.getString("replace_language_macro"))
                }
                integrationModel.setDetailsObject(detailsObject.toString())
                return integrationModel
            }
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Reads two preferences: key_checkout followed by "scripts", whose webviews become
     * observer-only models in object1, and key_checkout followed by key_config, stored raw as
     * object2. Each read sits in its own try, so a bad string leaves only that slot unset instead
     * of failing the Observable.
     */
    fun getCheckoutConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                // getting integration config
                var jsonString = prefs.getString(mContext.getString(R.string.key_checkout) + "scripts", "") ?: ""
                val intList = ArrayList<IntegrationsModel>()
                if (!TextUtils.isEmpty(jsonString)) {
                    // If an exception is thrown partway through the loop, the models already added
                    // to intList are kept, because the list lives outside this try.
                    try {
                        val scripts = JSONObject(jsonString)
                        if (scripts.has("webviews") && !scripts.isNull("webviews")) {
                            val webviews = scripts.getJSONArray("webviews")
                            // parse webviews array here
                            if (webviews != null && webviews.length() > 0) {
                                for (i in 0 until webviews.length()) {
                                    val arrangementJsonObject = webviews.getJSONObject(i)
                                    // A missing "show" throws, is caught by the inner catch, and
                                    // stops processing of the remaining webviews.
                                    if (arrangementJsonObject.getBoolean("show")) {
                                        val integrationModel = IntegrationsModel()

                                        if (!arrangementJsonObject.isNull("observer")) {
                                            val observer = arrangementJsonObject.getJSONArray("observer")
                                            val observerModel = getObservers(observer)
                                            if (observerModel != null && observerModel.size > 0)
                                                integrationModel.setObserverModelArrayList(observerModel)
                                        }

                                        intList.add(integrationModel)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }

                val configModel = ConfigModel()
                // object1 is set only when at least one shown webview was collected.
                if (intList.size > 0)
                    configModel.object1 = intList

                // getting checkout config
                jsonString = prefs.getString(mContext.getString(R.string.key_checkout) + mContext.getString(R.string.key_config), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        val checkoutConfigJson = JSONObject(jsonString)
                        configModel.object2 = checkoutConfigJson
                    } catch (e: Exception) {

                    }
                }


                emitter.onNext(configModel)
                emitter.onComplete()

            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * object1 takes the first enabled entry from the key built from key_plp followed by
     * key_integrations, and object2 takes the first enabled entry from "global" followed by
     * key_extras and key_integrations. In both objects every value is keyed by an integration
     * name, which becomes the model type. Unlike in checkout, a parse error here fails the whole
     * Observable.
     */
    fun getPLPConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                var jsonString = ""
                val configModel = ConfigModel()
                val packageName = mContext.packageName
                val prefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE)

                // getting PLP integrations
                jsonString = prefs.getString(mContext.getString(R.string.key_plp) +  mContext.getString(R.string.key_integrations), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val plpJSON = JSONObject(jsonString)
                    val keys = plpJSON.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // Values read before the first enabled one must be objects with a boolean
                        // "enabled", or the call throws. Entries after the break are never read.
                        // Example: {"a":{"enabled":false},"b":{"enabled":true},"c":"x"} picks b
                        // and never touches c.
                        val plpObj = plpJSON.getJSONObject(key)
                        val enabled = plpObj.getBoolean("enabled")
                        if (enabled) {
                            val integrationsModel = IntegrationsModel()
                            integrationsModel.setType(key)
                            if (!plpObj.isNull("url")) {
                                integrationsModel.setUrl(plpObj.optString("url"))
                            }

                            if (plpObj.has("siteId")) {
                                integrationsModel.setSiteId(plpObj.getString("siteId"))
                            }

                            if (plpObj.has("filters")) {
                                // A present "filters" must be an object with a boolean "enabled".
                                integrationsModel.setFilterEnabled(plpObj.getJSONObject("filters").getBoolean("enabled"))
                            }

                            if (plpObj.has("param")) {
                                // The "param" object is stored as its JSON text.
                                integrationsModel.setDetailsObject(plpObj.getJSONObject("param").toString())
                            }

                            // only the first enabled entry is used
                            configModel.object1 = integrationsModel
                            break
                        }
                    }
                }

                jsonString = prefs.getString("global" + mContext.getString(R.string.key_extras) + mContext.getString(R.string.key_integrations), "") ?: ""
                if (!TextUtils.isEmpty(jsonString)) {
                    val extrasGlobalJson = JSONObject(jsonString)
                    val keys = extrasGlobalJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val extraObj = extrasGlobalJson.getJSONObject(key)
                        val enabled = extraObj.getBoolean("enabled")
                        if (enabled) {
                            val integrationsModel = IntegrationsModel()
                            integrationsModel.setType(key)
                            // optString gives "" when "url" is missing, so no exception is thrown
                            // here.
                            integrationsModel.setUrl(extraObj.optString("url"))
                            integrationsModel.setDetailsObject(extraObj)
                            // only the first enabled entry is used
                            configModel.object2 = integrationsModel
                            break
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * Looks up the feature JSON for appFeatureId through AnalyticsTracker and exposes
     * elements_json.configuration as object1. object1 stays unset when either level is absent.
     */
    fun getHomeScreen51Config(mContext: Context, appFeatureId: String) : Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val configModel = ConfigModel()
                val analyticsTracker = AnalyticsTracker.getInstance(mContext)
                val screenObj = analyticsTracker.getAppFeatureJson(appFeatureId)

                if (screenObj.has("elements_json")) {
                    //Parsing Elements_json
                    val elementJsonObject = screenObj.getJSONObject("elements_json")

                    if (elementJsonObject.has("configuration")) {
                        configModel.object1 = elementJsonObject.getJSONObject("configuration")
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (error: Exception) {
                error.printStackTrace()
                emitter.onError(error)
            }
        }
    }

    /**
     * Returns a one-element list when the selected currency's country code yields a non-null
     * country, and otherwise an empty list, so callers can pass the result directly as a directive
     * list.
     */
    fun getIncontextDirective(): List<Directive> {
        val inContextDirective = Storefront.InContextDirective()
        inContextDirective.country = Storefront.CountryCode.fromGraphQl(AppConfig.instance.selectedCurrency?.countryCode)
        return if (inContextDirective.country != null){
            listOf<Directive>(inContextDirective)
        }else{
            emptyList<Directive>()
        }
    }



    /**
     * A non-empty shipping code wins, except that "invalid" in any letter case forces no country.
     * Only a null or empty shipping code falls back to the currency country. Example: "INVALID"
     * returns an empty list even when the currency has a country.
     */
    fun getIncontextDirectiveForShipping(): List<Directive> {
        val inContextDirective = Storefront.InContextDirective()
        val shippingCountryCode = AppConfig.instance.shippingCountryCode
        if(shippingCountryCode != null && shippingCountryCode.isNotEmpty()) {
            if (!shippingCountryCode.equals("invalid", ignoreCase = true)) {
                inContextDirective.country =
                        Storefront.CountryCode.fromGraphQl(AppConfig.instance.shippingCountryCode)
            }else{
                inContextDirective.country = null
            }

        }else {
            inContextDirective.country =
                    Storefront.CountryCode.fromGraphQl(AppConfig.instance.selectedCurrency?.countryCode)
        }
        return if (inContextDirective.country != null){
            listOf<Directive>(inContextDirective)
        }else{
            emptyList<Directive>()
        }
    }
}
