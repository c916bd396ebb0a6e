/*
 * Reads the chosen stream as JSON from AppPreferences, builds the viewer's chat id and joins.
 * Joining is a GET for a token; when its error code is 0, the chat is fetched and shown. Sending
 * posts the app key, stream id, viewer id and text. On success it clears the input and fetches the
 * chat again. All three requests run on io threads, deliver results on the main thread and are
 * held in compositeDisposable.
 */
package beltanex.android.app.activities

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import beltanex.android.app.R
import beltanex.android.app.adapter.ChatAdapter
import beltanex.android.app.helpers.AppPreferences
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.livestream.LiveStreamClient
import ecommerce.privaza.shopify.livestream.LiveStreamUrls
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.model.livestream.ChatInfo
import privaza.android.baselib.model.livestream.LiveStreamInfo

/**
 * One live stream, opened from the live-stream list, which saves the chosen stream under
 * "livestreaming" + integrations first. The viewer joins with a token of the live shopping
 * service, reads the stream's chat and sends messages to it.
 */
class LiveStreamingActivity : BaseShopActivity() {

    /**
     * Assigned in onCreate before any request can use it.
     */
    private lateinit var stream: LiveStreamInfo
    private lateinit var userId: String
    private lateinit var statusView: TextView
    private lateinit var chatList: RecyclerView
    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_streaming)
        val saved = AppPreferences.getInstance(applicationContext).getString("livestreaming" + getString(R.string.integrations), "")
        // Gson parses empty text as null, so this screen relies on the saved entry being present.
        stream = Gson().fromJson(saved, LiveStreamInfo::class.java)
        setHtmlTitle(Html.fromHtml(stream.name))
        statusView = findViewById(R.id.live_stream_status)
        chatList = findViewById(R.id.live_stream_chat_list)
        input = findViewById(R.id.live_stream_chat_input)
        // Chat ids are "<shop>-<viewer>"; the chat list shows and compares the part after the first
        // '-', so the shop part goes without its own '-'.
        val email = AppPreferences.getInstance(applicationContext).getUserString("EMAIL", "")
        // For example, shop url my-shop with no saved EMAIL gives myshop-guest.
        userId = Utility.getInstance(applicationContext).getShop_url().replace("-", "") + "-" + if (TextUtils.isEmpty(email)) "guest" else email
        findViewById<Button>(R.id.live_stream_chat_send).setOnClickListener { sendMessage() }
        join()
    }

    private fun join() {
        // The token URL takes the shop url as stored, '-' included, while userId uses the shop
        // part without it.
        val url = LiveStreamUrls.createTokenUrl(Utility.getInstance(applicationContext).getShop_url(), userId)
        compositeDisposable.add(LiveStreamClient.instance!!.fetchGet(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (JSONObject(response).optInt("error", 1) == 0) {
                    statusView.text = getString(R.string.live_stream_joined)
                    loadChat()
                } else {
                    statusView.text = getString(R.string.live_stream_unavailable)
                }
            }, { statusView.text = getString(R.string.live_stream_unavailable) }))
    }

    private fun loadChat() {
        compositeDisposable.add(LiveStreamClient.instance!!.fetchGet(LiveStreamUrls.getChatUrl(ApiCredentials.app_key, stream.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val data = JSONObject(response).optJSONArray("data")
                // Missing data gives an empty list. Every reload builds a new adapter over the
                // whole chat.
                val chats: List<ChatInfo> = if (data == null) ArrayList() else Gson().fromJson(data.toString(), object : TypeToken<List<ChatInfo>>() {}.type)
                chatList.adapter = ChatAdapter(this, chats, userId)
                // Scrolls to the last, newest message. An empty chat stays where it is.
                if (chats.isNotEmpty()) chatList.scrollToPosition(chats.size - 1)
            }, { }))
    }

    /** An empty message is not sent; a sent one clears the box and the chat is read again. */
    private fun sendMessage() {
        // Trimmed, so a message of only spaces is not sent.
        val text = input.text.toString().trim()
        if (TextUtils.isEmpty(text)) return
        val body = JSONObject()
        body.put("app_key", ApiCredentials.app_key)
        body.put("event_id", stream.id)
        body.put("user_id", userId)
        body.put("message", text)
        compositeDisposable.add(LiveStreamClient.instance!!.postRequest(LiveStreamUrls.saveChatUrl(), body.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (JSONObject(response).optInt("error", 1) == 0) {
                    input.setText("")
                    loadChat()
                }
            }, { }))
    }
}
