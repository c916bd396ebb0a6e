/*
 * Builds GET requests against the app's backend and wraps each one in a cold RxJava Observable
 * that makes the blocking OkHttp call when subscribed. Each public fetch method builds its URL, a
 * new client with one-minute timeouts and the credential headers. It then hands the emitter to a
 * matching companion helper, which executes the call, parses the body and emits at most one value
 * followed by completion, or one error. The helpers call back into the handler for its context and
 * response check. The request runs on whatever thread subscribes, so callers need a background
 * scheduler, because Android rejects network calls on the main thread.
 */
package ecommerce.privaza.shopify.api

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.R
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.ConfigModel
import java.util.concurrent.TimeUnit

/**
 * Holds the context used for resource strings, preferences and broadcasts; url is read only by
 * fetchData, while the notification methods build their own URLs from the API base URL.
 */
class ApiRequestHandler(private val context: Context, private val url: String){

    private val utility = Utility.getInstance(context)

    /**
     * Function to fetch data from the server
     *
     * @return the data string from server
     */
    fun fetchData() : Observable<String>{
        // Connect, write and read may each take up to one minute; a timeout surfaces as an
        // exception that the helper passes to onError.
        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        // The credential headers come from ApiCredentials; the Code-Version sent here differs from
        // the one the notification requests send.
        val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("Api-Key", ApiCredentials.apiKey)
                .addHeader("App-Id", ApiCredentials.appId)
                .addHeader("sdk", "true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .build()


        // Nothing is sent until subscription, and each new subscriber triggers its own request.
        return Observable.create{ subscriber ->
            executeRequest(client, request, this, subscriber)
        }
    }

    /**
     * Returns the body unchanged when it is non-empty and null for an empty string, which
     * executeRequest treats as a failed call.
     */
    fun validateResponse(dataResponse: String): String? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                return dataResponse
            }

        } catch (er: Exception) {
            er.printStackTrace()
        }
        return null
    }

    /**
     * Requests one page of notifications; a non-empty scroll becomes the only query parameter, so
     * base "B/" with scroll "abc" gives "B/notification?scroll=abc".
     */
    fun fetchNotifications(scroll: String): Observable<ArrayList<NotificationModel>> {
        var url = AnalyticsTracker.getInstance(context).getApiBaseUrl(context)

        // No separator is inserted between the base URL and the path.
        if (!TextUtils.isEmpty(url)) {
            url = "${url}notification"
        }

        if (!TextUtils.isEmpty(scroll)) {
            url += "?scroll=$scroll"
        }


        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("Api-Key", ApiCredentials.apiKey)
                .addHeader("App-Id", ApiCredentials.appId)
                .addHeader("sdk", "true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "17")
                .build()

        return Observable.create{ subscriber ->
            executeNotificationsRequest(client, request, this, subscriber)
        }
    }

    /**
     * Asks how many notifications arrived after a cutoff; the emitted ConfigModel is empty and
     * only signals success, while the count itself is stored in AppConfig.notificationCount.
     */
    fun fetchNotificationCount() : Observable<ConfigModel> {

        var url = AnalyticsTracker.getInstance(context).getApiBaseUrl(context)

        if (!TextUtils.isEmpty(url)) {
            url = "${url}notification?action=count"
        }

        val preferenceUtil = SharedPreferenceUtility.getInstance()
        // Both preferences are read from the file named after the package, and -1 marks a value
        // that was never stored.
        val lastVisitedNotificationId = preferenceUtil.getLong(
                context,
                context.packageName,
                "last_visited_notification_id",
                -1
        )

        // Example: last_visited_notification_id -1 and first_launch 42 give
        // "...action=count&time_after=42"; if both are -1, no time_after is sent.
        if (lastVisitedNotificationId == -1L) {
            val firstLaunch = preferenceUtil.getLong(
                    context,
                    context.packageName,
                    "first_launch",
                    -1
            )

            if (firstLaunch != -1L) {
                url += "&time_after=$firstLaunch"
            }
        } else {
            // A stored last visited id such as 7 wins over first_launch and yields time_after=7.
            url += "&time_after=$lastVisitedNotificationId"
        }


        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("content-type", "application/json")
                .addHeader("Api-Key", ApiCredentials.apiKey)
                .addHeader("App-Id", ApiCredentials.appId)
                .addHeader("sdk", "true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "17")
                .build()

        return Observable.create{ subscriber ->
            executeCountRequest(client, request, this, subscriber)
        }
    }


    companion object {
        private const val TAG = "GetAPIHandler"
        /**
         * Emits the validated body once, or calls onError on a non-2xx status, an empty body or
         * any exception; a disposed subscriber receives nothing.
         */
        private fun executeRequest(client: OkHttpClient, request: Request, apiHandler: ApiRequestHandler, subscriber: ObservableEmitter<String>) {
            try {
                val response = client.newCall(request).execute()
                var successfulCall = response.isSuccessful
                if (successfulCall) {
                    // string() consumes the body, so it can be read only once.
                    var responseString: String? = response.body!!.string()
                    responseString = apiHandler.validateResponse(responseString!!)
                    // A null validation result or a disposed subscriber both count as failure, but
                    // only the null case reaches onError, because the check below skips disposed
                    // subscribers.
                    successfulCall = when {
                        responseString == null -> false
                        !subscriber.isDisposed -> {
                            subscriber.onNext(responseString)
                            subscriber.onComplete()
                            true
                        }
                        else -> false
                    }
                }

                if (!successfulCall && !subscriber.isDisposed) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }

        /**
         * Expects a JSON envelope whose integer "error" is 0; a non-2xx status, malformed JSON or
         * a missing required key ends in onError, so one bad entry fails the whole page.
         */
        private fun executeNotificationsRequest(client: OkHttpClient, request: Request, apiHandler: ApiRequestHandler, subscriber: ObservableEmitter<ArrayList<NotificationModel>>) {
            try {
                val response = client.newCall(request).execute()
                var successfulCall = response.isSuccessful
                if (successfulCall) {
                    val responseString = response.body!!.string()
                    val body = JSONObject(responseString)
                    // getInt throws if "error" is absent or not numeric, and the catch below turns
                    // that into onError.
                    val errorCode = body.getInt("error")

                    if(errorCode == 0) {
                        // Optional fields keep the model's defaults when their key is absent.
                        val notifications = body.getJSONArray("notifications")
                        val notificationsList = ArrayList<NotificationModel>()
                        if (notifications != null) {
                            if (notifications.length() > 0) {
                                for (i in 0 until notifications.length()) {
                                    val notification = notifications.getJSONObject(i)
                                    val item = NotificationModel()
                                    if (notification.has("notification_id")) {
                                        item.notificationId = notification.getString("notification_id")
                                    }
                                    // post_title takes precedence over title when both are
                                    // present.
                                    if (notification.has("post_title")) {
                                        item.title = notification.getString("post_title")
                                    } else if(notification.has("title")) {
                                        item.title = notification.getString("title")
                                    }
                                    if (notification.has("message")) {
                                        item.message = notification.getString("message")
                                    }
                                    if (notification.has("push_date")) {
                                        item.pushDate = notification.getLong("push_date")
                                    }
                                    if (notification.has("image_url")) {
                                        item.imageUrl = notification.getString("image_url")
                                    }

                                    //deep link info
                                    if (!notification.isNull("app_deep_link") && notification.get("app_deep_link") is JSONObject) {
                                        // A deep link object with a resource key is chosen first,
                                        // and its id and title are then read as well.
                                        val deepLinkJson = notification.getJSONObject("app_deep_link")
                                        if (deepLinkJson.has("resource")) {
                                            item.deepLinkResource = deepLinkJson.getString("resource")
                                            item.deepLinkId = deepLinkJson.getString("id")
                                            item.deepLinkTitle = deepLinkJson.getString("title")
                                        }
                                    }
                                    //external url
                                    if (TextUtils.isEmpty(item.deepLinkResource) && !notification.isNull("external_url"))  {
                                        // Used only when no deep link set a resource; for example
                                        // {external_url: "u"} gives the resource_weblink string as
                                        // resource and "u" as deepLinkId.
                                        val externalUrl = notification.getString("external_url")
                                        if(!TextUtils.isEmpty(externalUrl)) {
                                            item.deepLinkResource = apiHandler.context.getString(R.string.resource_weblink)
                                            item.deepLinkId = externalUrl
                                        }
                                    }
                                    //fallback
                                    if (TextUtils.isEmpty(item.deepLinkResource)) {
                                        // Last resort: the entry targets the app feature in
                                        // app_feature_id, so getString throws if that key is
                                        // missing.
                                        item.deepLinkResource = "feature_link"
                                        item.deepLinkId = notification.getString("app_feature_id")
                                    }

                                    notificationsList.add(item)
                                }
                            }
                        }

                        // An empty notifications array still emits an empty list and completes.
                        subscriber.onNext(notificationsList)
                        subscriber.onComplete()
                    } else{
                        // A non-zero error code falls through to the onError below.
                        successfulCall = false
                    }
                }

                if (!successfulCall && !subscriber.isDisposed) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }

        /**
         * Reads "count" from an envelope with error 0, updates AppConfig.notificationCount and
         * emits an empty ConfigModel; any other outcome produces onError.
         */
        private fun executeCountRequest(client: OkHttpClient, request: Request, apiHandler: ApiRequestHandler, subscriber: ObservableEmitter<ConfigModel>) {
            try {
                val response = client.newCall(request).execute()
                var successfulCall = response.isSuccessful
                if (successfulCall) {
                    val responseString = response.body!!.string()
                    val body = JSONObject(responseString)
                    val errorCode = body.getInt("error")

                    if(errorCode == 0 && body.has("count")) {
                        val count = body.getInt("count")
                        // Example: a stored count of 3 and a server count of 5 send the broadcast
                        // and store 5, while 5 again is stored without a broadcast.
                        if (AppConfig.notificationCount != count) {
                            //Notify that the notification count changed
                            val intent = Intent("pull_notifications_update_broadcast")
                            LocalBroadcastManager.getInstance(apiHandler.context).sendBroadcast(intent)
                        }
                        AppConfig.notificationCount = count

                        subscriber.onNext(ConfigModel())
                        subscriber.onComplete()
                    } else{
                        successfulCall = false
                    }
                }

                if (!successfulCall && !subscriber.isDisposed) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!subscriber.isDisposed) {
                    subscriber.onError(e)
                }
            }
        }

    }
}
