/*
 * Lists live streams grouped by status and rebuilds the list when the stored stream response
 * changes. onLiveStreamUpdated reads the JSON saved under "livestreamingresponse", copies the
 * adapter's current rows and passes the text to updateStreams. updateStreams parses it, puts a
 * header row before each status group and calls updateAdapter. The adapter is created once; after
 * that its rows are replaced only when the row count or the newest lastModified differs.
 */
package beltanex.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.adapter.LiveStreamAdapter
import beltanex.android.app.helpers.AppPreferences
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.model.livestream.LiveStreamInfo
import privaza.android.baselib.model.livestream.LiveStreamResponse

class LiveStreamingListActivity : BaseShopActivity() {

    private val TAG = LiveStreamingListActivity::class.java!!.simpleName
    lateinit var responseJson: String

    lateinit var liveStreamResponse: LiveStreamResponse

    lateinit var handler: Handler

    lateinit var runnable: Runnable
    private var adapter: LiveStreamAdapter? = null
    /**
     * Set from the "stream_id" extra and cleared once matched, so that stream opens only once.
     */
    private var pendingStreamId = ""
    private var liveStreamList: List<LiveStreamInfo> = ArrayList()
    private var displayedItems = mutableListOf<LiveStreamInfo>()
    private var previousItems = mutableListOf<LiveStreamInfo>()

    private var viewCache: MutableMap<Int, View?> = mutableMapOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream_list)

        val extraIntent = intent
        if (extraIntent.hasExtra("stream_id")) {
            pendingStreamId = "${extraIntent.getStringExtra("stream_id")}"
        }

        findCachedView(ViewIdHolder.Ids.backButton)!!.setOnClickListener { onBackPressed() }


    }

    override fun onLiveStreamUpdated() {
        val response = preferences.getString("livestreamingresponse", "")!!

        AppLog.log(TAG, "response >> " + response)
        if (response.length > 0) {
            adapter?.let {
                // The adapter's current rows are kept so updateAdapter can tell whether
                // anything changed.
                previousItems = it.streams.toMutableList()
            }
            updateStreams(response)

        } else {
            (findCachedView(ViewIdHolder.Ids.emptyView) as TextView).visibility = View.VISIBLE
            (findCachedView(ViewIdHolder.Ids.recyclerView) as RecyclerView).visibility = View.GONE

        }

    }

    private fun updateStreams(response: String) {

        liveStreamResponse = Gson().fromJson(response, LiveStreamResponse::class.java)
        liveStreamList = liveStreamResponse.liveStreamList


        AppLog.log(TAG, "setButtonLiveStream size >> " + liveStreamList.size)

        var pendingItem: LiveStreamInfo? = null
        if (liveStreamList.size > 0) {
            (findCachedView(ViewIdHolder.Ids.emptyView) as TextView).visibility = View.GONE
            (findCachedView(ViewIdHolder.Ids.recyclerView) as RecyclerView).visibility = View.VISIBLE
            displayedItems.clear()
            // Holds the previous stream's status, so a header is added at each change. For
            // example, statuses scheduled, scheduled, ended give the rows header, s1, s2, header,
            // e1. A status that comes back later gets a second header. The change test ignores
            // case, but the in_progress test does not.
            var status = ""
            for (info in liveStreamList) {
                if (!TextUtils.isEmpty(pendingStreamId) && "${info.id}" == pendingStreamId) {
                    pendingStreamId = ""
                    pendingItem = info
                }
                // a header row starts each new status group, except for streams in progress
                if (status.isEmpty() || !status.equals(info.status,true)) {
                    status = info.status
                    if (!status.equals("in_progress")) {
                        val statusItem = LiveStreamInfo()
                        // viewType 0 marks a header row, which getMaxLastModified skips.
                        statusItem.viewType = 0
                        statusItem.status = status
                        displayedItems.add(statusItem)
                    }
                }
                displayedItems.add(info)
            }

            updateAdapter()
            responseJson = response
            // The matched stream is saved as JSON under "livestreaming" plus the integrations
            // string, and then LiveStreamingActivity starts.
            if (pendingItem != null) {
                val key = "livestreaming" + getString(R.string.integrations)
                val json = "${Gson().toJson(pendingItem)}"
                AppPreferences.getInstance(applicationContext).saveString(key, json)

                startActivity(Intent(this@LiveStreamingListActivity, LiveStreamingActivity::class.java))
            }


        } else {
            (findCachedView(ViewIdHolder.Ids.emptyView) as TextView).visibility = View.VISIBLE
            (findCachedView(ViewIdHolder.Ids.recyclerView) as RecyclerView).visibility = View.GONE

        }
        // isInitialized guards the lateinit handler, which would throw if read before it is
        // assigned.
        if (this::handler.isInitialized) handler.removeCallbacks(runnable)

    }

    private fun updateAdapter() {
        if (adapter == null) {
            AppLog.log(TAG, "setAdapter")
            adapter = LiveStreamAdapter(this, displayedItems)
            (findCachedView(ViewIdHolder.Ids.recyclerView) as RecyclerView).adapter = adapter
        } else if (previousItems.size != displayedItems.size) {
            AppLog.log(TAG, "setAdapter: not same size reset")
            adapter!!.streams = displayedItems
        } else if (getMaxLastModified(displayedItems) != getMaxLastModified(previousItems)) {
            AppLog.log(TAG, "setAdapter: adapter data modified")
            adapter!!.streams = displayedItems
        }
    }

    /**
     * Returns the largest lastModified among stream rows, or 0 when the list is empty, holds only
     * headers, or has no positive values.
     */
    private fun getMaxLastModified(list: List<LiveStreamInfo>): Int {
        var max = 0
        for (info in list) {
            if (info.viewType != 0 && info.lastModified > max) {
                max = info.lastModified
            }
        }
        return max
    }
    /**
     * Calls findViewById only on a cache miss; a null result is returned but not cached, so a
     * later call searches again.
     */
    fun findCachedView(id : Int) : View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
