/*
 * Builds live-stream API URLs by appending a path and query string to one fixed base and logging
 * each URL before returning it; query values are concatenated as passed, with no encoding.
 */
package ecommerce.privaza.shopify.livestream

import privaza.android.baselib.cart.AppLog

internal object LiveStreamUrls {

    private val TAG = LiveStreamUrls::class.java.simpleName

    private val BASE_URL = "https://www.storeplatform.example/api/apps/v1.1/"

    fun createTokenUrl(shop: String, user: String): String {
        val url = BASE_URL + "liveStreaming/createToken?shop=" + shop + "&user=" + user
        AppLog.log(TAG, "api url >> $url")
        return url
    }

    fun getChatUrl(app_key: String, streamId: String): String {
        // streamId is sent as the event_id parameter.
        val url = BASE_URL + "liveStreaming/getChat?app_key=" + app_key + "&event_id=" + streamId
        AppLog.log(TAG, "api url >> $url")
        return url
    }

    fun getStreamsUrl(app_key: String): String {
        val url = BASE_URL + "liveStreaming/getStreams?app_key=" + app_key
        AppLog.log(TAG, "api url >> $url")
        return url
    }

    fun saveChatUrl(): String {
        val url = BASE_URL + "liveStreaming/saveChat"
        AppLog.log(TAG, "api url >> $url")
        return url
    }

}
