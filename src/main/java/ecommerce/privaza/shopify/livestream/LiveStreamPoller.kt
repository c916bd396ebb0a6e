/*
 * Polls the live-stream list through a handler. Each poll cancels whatever the handler had queued,
 * checks the feature flag and reads the interval. It then fetches the list on the io scheduler
 * and, after a success or a failure, posts itself again after the interval.
 */
package ecommerce.privaza.shopify.livestream

import android.content.Context
import android.os.Handler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.cart.ApiCredentials

/**
 * Keeps the stored live-stream list ("livestreamingresponse") fresh while a screen is shown. When
 * the store's config enables live streaming, the list is read from the live shopping service now
 * and then every poll_seconds of that config (60 by default); each answer is stored and the
 * screen told through onUpdated, on the handler's thread.
 */
object LiveStreamPoller {

    @JvmStatic
    fun poll(context: Context, handler: Handler, disposables: CompositeDisposable, onUpdated: Runnable) {
        // Drops every pending callback and message on this handler, so a repeated call restarts
        // the cycle instead of queuing a second one; other posts to the same handler are dropped
        // too.
        handler.removeCallbacksAndMessages(null)
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        if (!prefs.getBoolean("livestreaming", false)) return
        // A missing key or invalid JSON both fall back to 60 seconds; a stored 30 gives a 30000 ms
        // delay.
        val seconds = try {
            JSONObject(prefs.getString("livestreamingextra_details", "{}")!!).optLong("poll_seconds", 60)
        } catch (e: Exception) {
            60L
        }
        val next = Runnable { poll(context, handler, disposables, onUpdated) }
        disposables.add(LiveStreamClient.instance!!.fetchGet(LiveStreamUrls.getStreamsUrl(ApiCredentials.app_key))
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                handler.post {
                    prefs.edit().putString("livestreamingresponse", response).apply()
                    onUpdated.run()
                    handler.postDelayed(next, seconds * 1000)
                }
            }, { handler.postDelayed(next, seconds * 1000) }))
    }
}
