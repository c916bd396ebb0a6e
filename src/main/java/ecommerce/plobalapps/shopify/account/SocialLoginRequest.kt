/*
 * Performs the social-login call to the backend and turns its reply into a Customer carrying a
 * decoded password. login builds the URL, headers and JSON body right away from the app details,
 * AppConfig and the given customer. It returns a Single that makes the blocking HTTP call only
 * when subscribed, on the subscribing thread. A successful reply goes through parseCustomer, which
 * writes the password into the same Customer instance passed to the constructor and emits that
 * instance. The type argument decides between POST and a PUT that also carries the password.
 */
package ecommerce.plobalapps.shopify.account

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import ecommerce.plobalapps.shopify.AppResourceIds
import ecommerce.privaza.shopify.buy3.model.Customer
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import java.util.concurrent.TimeUnit

class SocialLoginRequest(private val mContext: Context,
                         private val app_details: JSONObject,
                         private val customer: Customer,
                         private val type: String) {
    private val functions: AnalyticsTracker = AnalyticsTracker.getInstance(mContext)

    fun login(): Single<Customer> {
        var apiKey = ""
        var appID = ""
        try {
            // If either key is missing, the empty defaults stay, so the request is still sent with
            // empty Api-Key and App-Id headers.
            apiKey = app_details.getString("api_key")
            appID = app_details.getString("app_id")
        } catch (io: Exception) {
        }
        var url: String = functions.getBaseUrl(mContext)
        url += "social-login"
        val jsonBody= JSONObject()
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        var method = "POST"
        try {
            jsonBody.put("fb_user_id", customer.fbUserId)
            jsonBody.put("email", customer.email)
            jsonBody.put("first_name", customer.firstName)
            jsonBody.put("last_name", customer.lastName)
            jsonBody.put("app_key", AppConfig.instance.app_key)

        } catch (io: Exception) {
        }
        // In preview builds a non-empty stored preview code is sent twice, as a code query
        // parameter and as a code body field; an empty or absent code adds neither.
        if(AppConfig.instance.is_preview_app()){
            val sharedPreferences: SharedPreferences =
                mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
            val previewCode: String? = sharedPreferences.getString(mContext.getString(AppResourceIds.StringIds.previewCodeKey),"")
            if(!TextUtils.isEmpty(previewCode)){
                url += "?code=$previewCode"
                jsonBody.put("code",previewCode)
            }
        }
        val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES).build()

        val builder = Request.Builder()
        builder.addHeader("Api-Key", apiKey)
                .addHeader("App-Id", appID)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .addHeader("Content-Type", "application/json")

        // Only the exact value UPDATE switches to PUT and adds the password; any other type keeps
        // POST and sends no password.
        if (!TextUtils.isEmpty(type) && type == "UPDATE") {
            method = "PUT"
            // The password is sent Base64-encoded and repeated twice
            val passwordEncoded: String = Base64.encodeToString(customer.password.toByteArray(), 0).replace("\n", "")
            jsonBody.put("password", passwordEncoded + passwordEncoded)
        }

        val body: RequestBody = RequestBody.create(JSON, jsonBody.toString())
        builder.url(url).method(method, body)
        return Single.create { emitter ->
            try {
                val response: Response = client.newCall(builder.build()).execute()
                var status = false
                // Success needs all three checks to pass: an HTTP 2xx, error equal to 0, and a
                // non-null result from parseCustomer. Any miss emits an error with an empty
                // message. A body with no error key makes getInt throw, which the catch turns into
                // onError.
                if (response.isSuccessful) {
                    val json: String = response.body!!.string()
                    val jsonObject = JSONObject(json)
                    if (jsonObject.getInt("error") == 0) {
                        val customer: Customer? = parseCustomer(jsonObject)
                        if (customer != null) {
                            status = true
                            emitter.onSuccess(customer)
                        }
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
     * Returns null when data or data.password is absent or null, or when decoding throws;
     * otherwise it returns the constructor's customer with its password replaced.
     */
    fun parseCustomer(jsonObject: JSONObject): Customer? {
        try {
            if (!jsonObject.isNull("data")) {
                val dataObject = jsonObject.getJSONObject("data")
                if (!dataObject.isNull("password")) {
                    // Only the first half of the returned value is decoded as the password
                    val encryptedPassword: String = dataObject.getString("password")
                    // Undoes the doubling done on update. A returned value of length 16 keeps
                    // characters 0 to 7. An odd length such as 17 keeps 0 to 7 as well, because
                    // integer division rounds down.
                    val passwordActual: String = encryptedPassword.substring(0, encryptedPassword.length / 2)
                    customer.password = String(Base64.decode(passwordActual.toByteArray(), 0))
                    return customer
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null

    }
}
